/*
 * End-to-end test: starts the config service and an in-JVM JobTracker, loads the example and LTS
 * contexts so a TaskTracker comes up, then submits jobs from a JobClient and collects each
 * feedback by task id.
 */
package cn.dorsalin.common;

import cn.dorsalin.common.example.Example;

import com.github.ltsopensource.core.domain.Job;
import com.github.ltsopensource.core.domain.JobResult;
import com.github.ltsopensource.jobclient.JobClient;
import com.github.ltsopensource.jobclient.support.JobCompletedHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import static org.junit.Assert.*;

/**
 * 示例的LTS上下文端到端：TaskTrackerXmlFactoryBean启动的TaskTracker经JobRunnerDispatcher把任务交给对应的JobRunner bean
 */
public class TaskScheduleTest {

    @Test
    public void jobsReachTheRunnerBeanNamedByTypeOrTaskId() throws Exception {
        ConfigServiceSupport.start();
        Example.startLts();
        // Order matters: the lts.* system properties must exist before the contexts load, and
        // Example.job reads system.name, which exists only after the contexts have resolved their
        // properties.
        new ClassPathXmlApplicationContext("example/example.xml", "example/lts.xml");

        final Map<String, JobResult> feedbacks = new ConcurrentHashMap<String, JobResult>();
        JobClient jobClient = Example.startJobClient(new JobCompletedHandler() {
            @Override
            public void onComplete(List<JobResult> jobResults) {
                for (JobResult jobResult : jobResults) {
                    feedbacks.put(jobResult.getJob().getTaskId(), jobResult);
                }
            }
        });
        // Timestamps keep these task ids new on every run.
        String byType = "byType-" + System.currentTimeMillis();
        String nobody = "nobody-" + System.currentTimeMillis();
        // With no type the job has to be routed by its task id, GREETINGRUNNER.
        Job byTaskId = Example.job("GREETINGRUNNER", null);
        byTaskId.setParam("name", "李四");
        // Lets this fixed task id be submitted again on later runs against the same job queue.
        byTaskId.setReplaceOnExist(true);
        for (Job job : new Job[]{Example.job(byType, "greetingRunner"), byTaskId, Example.job(nobody, "nobody")}) {
            assertTrue(jobClient.submitJob(job).isSuccess());
        }
        // Waits up to 600 × 100 ms, about a minute, for feedback on all three jobs.
        for (int i = 0; i < 600 && !feedbacks.keySet().containsAll(Arrays.asList(byType, "GREETINGRUNNER", nobody)); i++) {
            Thread.sleep(100);
        }

        assertEquals("你好，张三", feedbacks.get(byType).getMsg());
        assertTrue(feedbacks.get(byType).isSuccess());
        assertEquals("你好，李四", feedbacks.get("GREETINGRUNNER").getMsg());
        // A type with no matching runner bean comes back as a failed job carrying this message,
        // not as an exception.
        assertEquals("没有找到该任务！", feedbacks.get(nobody).getMsg());
        assertFalse(feedbacks.get(nobody).isSuccess());
    }
}
