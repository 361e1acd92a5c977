package com.github.ltsopensource.tasktracker.runner;

import com.github.ltsopensource.core.domain.Action;
import com.github.ltsopensource.core.domain.Job;
import com.github.ltsopensource.core.domain.JobMeta;
import com.github.ltsopensource.tasktracker.Result;
import com.github.ltsopensource.tasktracker.domain.Response;
import com.github.ltsopensource.tasktracker.domain.TaskTrackerAppContext;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * LTS 1.7.0 同名类的替身，仅在测试和示例的类路径上、排在lts-tasktracker之前，不进入类库jar。
 * 原类依赖JDK 9起已移除的sun.nio.ch.Interruptible和sun.misc.SharedSecrets，在JDK 17上任务到不了RunnerFactory。
 * 这里只保留RunnerPool和RunningJobManager调用的成员：逐个运行推送来的任务，把结果交给callback，
 * 再继续运行callback返回的下一个任务。
 */
public class JobRunnerDelegate implements Runnable {

    private final TaskTrackerAppContext appContext;

    private final RunnerCallback callback;

    private JobMeta jobMeta;

    private volatile Thread thread;

    public JobRunnerDelegate(TaskTrackerAppContext appContext, JobMeta jobMeta, RunnerCallback callback) {
        this.appContext = appContext;
        this.jobMeta = jobMeta;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only the running thread is recorded here, for currentThread to return. The LTS class
        // also installs an interrupt hook that can pass an interruption on to an interruptible
        // runner. No such hook or interrupt handling exists in this stub.
        thread = Thread.currentThread();
        RunnerPool runnerPool = appContext.getRunnerPool();
        while (jobMeta != null) {
            runnerPool.getRunningJobManager().in(jobMeta.getJobId(), this);
            Response response = new Response();
            response.setJobMeta(jobMeta);
            response.setReceiveNewJob(true);
            try {
                Job job = jobMeta.getJob();
                job.setTaskId(jobMeta.getRealTaskId());
                JobContext jobContext = new JobContext();
                jobContext.setJob(job);
                Result result = runnerPool.getRunnerFactory().newRunner().run(jobContext);
                response.setAction(result == null || result.getAction() == null ? Action.EXECUTE_SUCCESS : result.getAction());
                response.setMsg(result == null ? null : result.getMsg());
            } catch (Throwable t) {
                StringWriter stackTrace = new StringWriter();
                t.printStackTrace(new PrintWriter(stackTrace));
                response.setAction(Action.EXECUTE_EXCEPTION);
                response.setMsg(stackTrace.toString());
            } finally {
                runnerPool.getRunningJobManager().out(jobMeta.getJobId());
            }
            jobMeta = callback.runComplete(response);
        }
    }

    public Thread currentThread() {
        return thread;
    }
}
