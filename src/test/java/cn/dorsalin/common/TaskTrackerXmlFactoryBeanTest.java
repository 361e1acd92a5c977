/*
 * Validation checks on TaskTrackerXmlFactoryBean: blank registry address, cluster name or system
 * name make afterPropertiesSet throw, runner class names must load and be job runners, and the
 * node group length is limited. Each factory gets an empty refreshed context, so no system.name
 * can come from it.
 */
package cn.dorsalin.common;

import cn.dorsalin.common.util.taskSchedule.JobRunnerDispatcher;
import cn.dorsalin.common.util.taskSchedule.TaskTrackerException;
import cn.dorsalin.common.util.taskSchedule.TaskTrackerXmlFactoryBean;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

import static org.junit.Assert.*;

/**
 * TaskTrackerXmlFactoryBean的配置检查（上下文中没有system.name）
 */
public class TaskTrackerXmlFactoryBeanTest {

    private static TaskTrackerXmlFactoryBean factory(String registryAddress, String clusterName, String systemName) {
        TaskTrackerXmlFactoryBean factory = new TaskTrackerXmlFactoryBean();
        factory.setRegistryAddress(registryAddress);
        factory.setClusterName(clusterName);
        factory.setSystemName(systemName);
        GenericApplicationContext context = new GenericApplicationContext();
        // Refreshed while empty so it is a usable ApplicationContext with no beans when handed to
        // the factory.
        context.refresh();
        factory.setApplicationContext(context);
        return factory;
    }

    @Test
    public void blankSettingsAreRefused() {
        for (TaskTrackerXmlFactoryBean factory : new TaskTrackerXmlFactoryBean[]{
                factory(" ", "cluster", "system"), factory("zookeeper://127.0.0.1:2181", "", "system"),
                factory("zookeeper://127.0.0.1:2181", "cluster", null)}) {
            try {
                factory.afterPropertiesSet();
                fail();
            } catch (Exception e) {
                // Checked with instanceof because afterPropertiesSet is declared to throw plain
                // Exception.
                assertTrue(e instanceof TaskTrackerException);
            }
        }
    }

    @Test
    public void runnerClassesMustExistAndBeJobRunners() {
        // One name that cannot be loaded and one class that is not a job runner; start must fail
        // for both with the class name leading the message.
        for (String name : new String[]{"cn.dorsalin.NoSuchRunner", "java.lang.String"}) {
            TaskTrackerXmlFactoryBean factory = factory("zookeeper://127.0.0.1:2181", "cluster", "system");
            factory.setJobRunnersName(Arrays.asList(name));
            try {
                factory.start();
                fail(name);
            } catch (TaskTrackerException e) {
                assertTrue(e.getMessage().startsWith(name));
            }
        }
    }

    @Test
    public void nodeGroupTooLongEvenWithoutRunnerIsRefused() {
        // The system name alone is 36 characters and JobRunnerDispatcher adds 19, well past 38, so
        // start refuses even though the runner class itself is valid.
        TaskTrackerXmlFactoryBean factory = factory("zookeeper://127.0.0.1:2181", "cluster", "a_system_name_longer_than_lts_allows");
        factory.setJobRunnersName(Arrays.asList(JobRunnerDispatcher.class.getName()));
        try {
            factory.start();
            fail();
        } catch (RuntimeException e) {
            assertEquals("系统名称+NodeGroup（类名）不得超过38个字符", e.getMessage());
        }
    }
}
