/*
 * Mutable holder for one TaskTracker's settings: node group, runner class, work thread count and
 * extra LTS properties. It stores values only and checks none of them; workThreads stays 0 until
 * set.
 */
package cn.dorsalin.common.util.taskSchedule;

import java.util.Properties;

/**
 * TaskTracker配置：节点分组、任务执行类、最大并发数及其他LTS配置
 */
public class TaskTrackerCustom {

    private String nodeGroup;

    private Class jobRunnerClass;

    private int workThreads;

    /**
     * Starts as an empty Properties, so callers can add entries to the object getConfigs returns
     * and they become part of this bean's settings.
     */
    private Properties configs = new Properties();

    public String getNodeGroup() {
        return nodeGroup;
    }

    public void setNodeGroup(String nodeGroup) {
        this.nodeGroup = nodeGroup;
    }

    public Class getJobRunnerClass() {
        return jobRunnerClass;
    }

    public void setJobRunnerClass(Class jobRunnerClass) {
        this.jobRunnerClass = jobRunnerClass;
    }

    public int getWorkThreads() {
        return workThreads;
    }

    public void setWorkThreads(int workThreads) {
        this.workThreads = workThreads;
    }

    public Properties getConfigs() {
        return configs;
    }

    public void setConfigs(Properties configs) {
        this.configs = configs;
    }
}
