package cn.dorsalin.common.util.taskSchedule;

import com.github.ltsopensource.tasktracker.runner.JobRunner;

/**
 * 任务处理器
 */
public interface JobRunnerCustom extends JobRunner {

}
