/*
 * Routes an LTS job to one of the Spring JobRunner beans. At context startup every JobRunner bean
 * is stored under its upper-cased bean name. Each run looks up the job's task id, then its type
 * parameter, and delegates to the first match.
 */
package cn.dorsalin.common.util.taskSchedule;

import com.github.ltsopensource.core.domain.Action;
import com.github.ltsopensource.core.domain.Job;
import com.github.ltsopensource.tasktracker.Result;
import com.github.ltsopensource.tasktracker.runner.JobContext;
import com.github.ltsopensource.tasktracker.runner.JobRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 任务分发器.<br/>
 * 
 */
public class JobRunnerDispatcher implements JobRunner, ApplicationContextAware {

    /**
     * Static, so every dispatcher instance shares the lookup table filled by whichever instance
     * received the application context.
     */
    private static final ConcurrentHashMap<String, JobRunner> JOB_RUNNER_MAP = new ConcurrentHashMap<String, JobRunner>();

    /**
     * 1. 按taskId（转大写）在JOB_RUNNER_MAP中找
     * 2. 按参数type（转大写）在JOB_RUNNER_MAP中找
     */
    @Override
    public Result run(JobContext jobContext) throws Throwable {
        Job job = jobContext.getJob();
        // The task id must be non-null; matching ignores case because both sides are upper-cased,
        // e.g. bean orderSync matches task id ORDERSYNC.
        JobRunner jobRunner = JOB_RUNNER_MAP.get(job.getTaskId().toUpperCase());
        if (null == jobRunner) {
            String type = job.getParam("type");
            jobRunner = type == null ? null : JOB_RUNNER_MAP.get(type.toUpperCase());
        }

        // When neither the task id nor the type parameter matches, the method returns
        // EXECUTE_FAILED instead of throwing.
        return null == jobRunner
                ? new Result(Action.EXECUTE_FAILED, "没有找到该任务！")
                : jobRunner.run(jobContext);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        Map<String, JobRunner> map = applicationContext.getBeansOfType(JobRunner.class);
        for (String type : map.keySet()) {
            JOB_RUNNER_MAP.put(type.toUpperCase(), map.get(type)); // 转换成大写
        }
    }
}
