/*
 * Shared by main and TaskScheduleTest. startLts must run first, because startJobClient reads the
 * lts.* system properties it sets; job must run after a context has loaded, because it needs
 * system.name from the resolved properties.
 */
package cn.dorsalin.common.example;

import cn.dorsalin.common.util.CimmngPropertyPlaceholderConfigurer;
import cn.dorsalin.common.util.taskSchedule.JobRunnerDispatcher;

import com.github.ltsopensource.core.domain.Job;
import com.github.ltsopensource.core.domain.JobResult;
import com.github.ltsopensource.jobclient.JobClient;
import com.github.ltsopensource.jobclient.support.JobCompletedHandler;
import com.github.ltsopensource.jobtracker.JobTracker;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例：业务系统在Spring中使用远程配置、结果码上传和LTS任务。
 * 先在本JVM中启动LTS（内嵌ZooKeeper，连本机MariaDB的JobTracker），再加载Spring上下文，
 * 然后像另一个系统那样用JobClient提交两个任务并打印反馈。需要已启动的配置中心替身（见README）。
 */
public class Example {

    public static void main(String[] args) throws Exception {
        startLts();
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example/example.xml", "example/lts.xml");
        System.out.println("配置属性：" + CimmngPropertyPlaceholderConfigurer.getContextPropertyAll());
        System.out.println("注入的问候语：" + context.getBean(GreetingJobRunner.class).getGreeting());

        // Counts down once per feedback; two jobs are submitted, so await returns when both have
        // reported or after 60 seconds.
        final CountDownLatch feedbacks = new CountDownLatch(2);
        JobClient jobClient = startJobClient(new JobCompletedHandler() {
            @Override
            public void onComplete(List<JobResult> jobResults) {
                for (JobResult jobResult : jobResults) {
                    System.out.println("任务" + jobResult.getJob().getTaskId() + (jobResult.isSuccess() ? "成功：" : "失败：") + jobResult.getMsg());
                    feedbacks.countDown();
                }
            }
        });
        long now = System.currentTimeMillis();
        jobClient.submitJob(job("greeting-" + now, "greetingRunner"));
        jobClient.submitJob(job("nobody-" + now, "nobody"));
        feedbacks.await(60, TimeUnit.SECONDS);
        // Exits explicitly because the started servers, clients and context are never stopped.
        System.exit(0);
    }

    /**
     * 启动内嵌ZooKeeper和JobTracker，注册中心地址和集群名称放进系统属性lts.registry、lts.cluster
     */
    public static void startLts() throws Exception {
        File dir = Files.createTempDirectory("zookeeper").toFile();
        // Port 0 lets the OS choose, and getLocalPort below reads the chosen port for the registry
        // address; 100 is the limit on client connections.
        ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 100);
        // The temp directory serves as both snapshot and log directory; 2000 is the tick time in
        // milliseconds.
        factory.startup(new ZooKeeperServer(dir, dir, 2000));
        System.setProperty("lts.registry", "zookeeper://127.0.0.1:" + factory.getLocalPort());
        System.setProperty("lts.cluster", "example_cluster");

        JobTracker jobTracker = new JobTracker();
        jobTracker.setRegistryAddress(System.getProperty("lts.registry"));
        jobTracker.setClusterName(System.getProperty("lts.cluster"));
        // Binding port 0 finds a free port, which is released before the JobTracker is given it.
        try (ServerSocket socket = new ServerSocket(0)) {
            jobTracker.setListenPort(socket.getLocalPort());
        }
        jobTracker.addConfig("java.compiler", "jdk");
        jobTracker.addConfig("job.logger", "console");
        // Jobs are queued in MySQL-compatible storage, so a database named lts must be reachable
        // at this JDBC URL with the user configured below before start.
        jobTracker.addConfig("job.queue", "mysql");
        jobTracker.addConfig("jdbc.url", "jdbc:mysql://127.0.0.1:3306/lts");
        jobTracker.addConfig("jdbc.username", "lts");
        jobTracker.addConfig("jdbc.password", "lts");
        jobTracker.start();
    }

    public static JobClient startJobClient(JobCompletedHandler handler) {
        JobClient jobClient = new JobClient();
        // The client's own node group; feedback for the jobs it submits goes to the handler set
        // below.
        jobClient.setNodeGroup("example_client");
        jobClient.setRegistryAddress(System.getProperty("lts.registry"));
        jobClient.setClusterName(System.getProperty("lts.cluster"));
        jobClient.setJobCompletedHandler(handler);
        jobClient.start();
        return jobClient;
    }

    /**
     * 提交给JobRunnerDispatcher节点组（系统名称-类名）的任务，按type分发
     */
    public static Job job(String taskId, String type) {
        Job job = new Job();
        job.setTaskId(taskId);
        // type names the runner bean the dispatcher hands the job to; name is what
        // GreetingJobRunner greets.
        job.setParam("type", type);
        job.setParam("name", "张三");
        // Must equal the node group of the TaskTracker for JobRunnerDispatcher; with system.name
        // example this gives example-JobRunnerDispatcher.
        job.setTaskTrackerNodeGroup(CimmngPropertyPlaceholderConfigurer.getContextProperty("system.name")
                + "-" + JobRunnerDispatcher.class.getSimpleName());
        // Without this the JobClient's completed handler would not be called for the job.
        job.setNeedFeedback(true);
        return job;
    }
}
