/*
 * Runner bean whose greeting is injected from a resolved placeholder; run always reports
 * EXECUTE_SUCCESS with the greeting, a full-width comma and the name parameter.
 */
package cn.dorsalin.common.example;

import cn.dorsalin.common.util.taskSchedule.JobRunnerCustom;

import com.github.ltsopensource.core.domain.Action;
import com.github.ltsopensource.tasktracker.Result;
import com.github.ltsopensource.tasktracker.runner.JobContext;

/**
 * 示例任务处理器：用配置中心下发的问候语问候任务参数name
 */
public class GreetingJobRunner implements JobRunnerCustom {

    private String greeting;

    @Override
    public Result run(JobContext jobContext) {
        // A missing name parameter or an unset greeting shows as null in the message.
        return new Result(Action.EXECUTE_SUCCESS, greeting + "，" + jobContext.getJob().getParam("name"));
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }
}
