/*
 * Creates and starts LTS TaskTracker nodes from Spring configuration. afterPropertiesSet checks
 * the registry address and cluster name and fills a missing system name from the system.name
 * context property. start must then be called, after the application context is set; it turns each
 * configured runner class name into a TaskTrackerCustom and launches one TaskTracker per entry.
 * Each tracker gets its runner through a RunnerFactory that asks the context for a bean this class
 * registers on the fly, named LTS_ plus the runner's simple class name.
 */
package cn.dorsalin.common.util.taskSchedule;

import cn.dorsalin.common.util.CimmngPropertyPlaceholderConfigurer;

import com.github.ltsopensource.spring.tasktracker.JobDispatcher;
import com.github.ltsopensource.tasktracker.TaskTracker;
import com.github.ltsopensource.tasktracker.runner.JobRunner;
import com.github.ltsopensource.tasktracker.runner.RunnerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 根据配置创建并启动LTS TaskTracker
 * 
 */
public class TaskTrackerXmlFactoryBean implements InitializingBean, ApplicationContextAware{

    /**
     * Holds both injected tracker settings and those that start derives from jobRunnersName; start
     * appends to this list before launching every entry.
     */
    private List<TaskTrackerCustom> taskTrackerCustoms = new ArrayList<TaskTrackerCustom>();

    /**
     * Fully qualified class names; each must be loadable and implement JobRunner.
     */
    private List<String> jobRunnersName = new ArrayList<String>();

    private String registryAddress;

    private String clusterName;

    private String systemName;

    private ApplicationContext applicationContext;

    @Override
    public void afterPropertiesSet() throws Exception {
        if (StringUtils.isBlank(registryAddress)){
            throw new TaskTrackerException("注册中心地址不能为空");
        }
        if (StringUtils.isBlank(clusterName)){
            throw new TaskTrackerException("集群名称不能为空");
        }
        if (StringUtils.isBlank(systemName)){
            // An explicit systemName wins; the context property is only a fallback, and a blank
            // value in both places aborts startup.
            if(StringUtils.isBlank(CimmngPropertyPlaceholderConfigurer.getContextProperty("system.name"))){
                throw new TaskTrackerException("本系统名称不能为空");
            }else{
                systemName = CimmngPropertyPlaceholderConfigurer.getContextProperty("system.name");
            }
        }
    }

    /**
     * 启动任务
     */
    public void start(){
        //根据jobRunnersName实例化TaskTrackerCustom
        for (String jobRunnerName : jobRunnersName){

            Class clz;
            try {
                // Any Class.forName failure is rethrown as TaskTrackerException naming the class.
                clz = Class.forName(jobRunnerName);
            } catch (Exception e){
                throw new TaskTrackerException(jobRunnerName+" 不存在");
            }

            if(!JobRunner.class.isAssignableFrom(clz)) {
                throw new TaskTrackerException(jobRunnerName + " 没有实现JobRunner接口");
            }
            // Derived entries use the simple class name as node group and a single work thread.
            TaskTrackerCustom taskTrackerCustom = new TaskTrackerCustom();
            taskTrackerCustom.setNodeGroup(clz.getSimpleName());
            taskTrackerCustom.setJobRunnerClass(clz);
            taskTrackerCustom.setWorkThreads(1);
            taskTrackerCustoms.add(taskTrackerCustom);
        }

        for (TaskTrackerCustom taskTrackerCustom : taskTrackerCustoms) {
            final TaskTracker ltsTaskTracker = new TaskTracker();
            // 1：指定 RunnerFactory ，每一个 NodeGroup 必须对应一个 RunnerFactory
            if(null == taskTrackerCustom.getJobRunnerClass()){
                throw new TaskTrackerException("任务执行类不能为空");
            }
            final String beanName = registerRunnerBeanDefinition(taskTrackerCustom.getJobRunnerClass());
            // The factory looks the bean up on every call, so prototype runners give a fresh
            // instance per newRunner call, while JobDispatcher stays one shared instance.
            ltsTaskTracker.setRunnerFactory(new RunnerFactory() {
                public JobRunner newRunner() {
                    return (JobRunner) applicationContext.getBean(beanName);
                }
            });
            // 2：指定注册中心的地址
            ltsTaskTracker.setRegistryAddress(registryAddress);
            // 3：指定TaskTracker的节点分组，分组名为 系统名称-NodeGroup
            if(StringUtils.isBlank(taskTrackerCustom.getNodeGroup())){
                taskTrackerCustom.setNodeGroup(taskTrackerCustom.getJobRunnerClass().getSimpleName());
            }
            // The node group is prefixed with the system name, e.g.
            // billing-SettlementReconciliationDailyRunner.
            String nodeGroup = systemName+"-"+taskTrackerCustom.getNodeGroup();
            int preCharLength = "lts_executable_job_queue_".length();
            // The prefix string is 25 characters long, so the node group must stay below 39
            // characters; the 43-character example becomes 37 after dropping the trailing Runner,
            // giving 62, which passes, while anything still too long fails.
            if(preCharLength + nodeGroup.length() >= 64){
                //去除末尾Runner
                if(nodeGroup.endsWith("Runner") && (preCharLength + StringUtils.removeEnd(nodeGroup, "Runner").length() < 64)){
                    nodeGroup = StringUtils.removeEnd(nodeGroup, "Runner");
                }else {
                    // The message reports 38 characters, the largest length that passes the check.
                    throw new RuntimeException("系统名称+NodeGroup（类名）不得超过" + (64 - preCharLength -1) + "个字符");
                }
            }
            ltsTaskTracker.setNodeGroup(nodeGroup);
            // 4：指定TaskTracker的集群名称
            ltsTaskTracker.setClusterName(clusterName);
            // 5：指定 TaskTracker 执行任务的最大并发数
            if(taskTrackerCustom.getWorkThreads() == 0){
                ltsTaskTracker.setWorkThreads(1);
            }else {
                ltsTaskTracker.setWorkThreads(taskTrackerCustom.getWorkThreads());
            }
            // 6：其他配置
            for (Map.Entry<Object, Object> entry : taskTrackerCustom.getConfigs().entrySet()) {
                // Keys and values are cast to String, so a non-string config entry throws
                // ClassCastException and the remaining trackers are not started.
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                ltsTaskTracker.addConfig(key, value);
            }
            // 7：启动
            ltsTaskTracker.start();
        }
    }

    private String registerRunnerBeanDefinition(Class jobRunnerClass) {
        // Requires a ConfigurableApplicationContext whose bean factory is a
        // DefaultListableBeanFactory; otherwise the casts throw ClassCastException.
        DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory) ((ConfigurableApplicationContext)applicationContext).getBeanFactory();
        String jobRunnerBeanName = "LTS_".concat(jobRunnerClass.getSimpleName());
        // The name depends only on the simple class name, so an existing bean of that name, or an
        // earlier class with the same simple name, is reused and no new definition is registered.
        if (!beanFactory.containsBean(jobRunnerBeanName)) {
            BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(jobRunnerClass);
            // JobDispatcher is registered as an eager singleton; every other runner class gets
            // prototype scope.
            if (jobRunnerClass == JobDispatcher.class) {
                // 如果是任务分发
                builder.setScope(BeanDefinition.SCOPE_SINGLETON);
                builder.setLazyInit(false);
                builder.getBeanDefinition().getPropertyValues().addPropertyValue("shardField", null); // 防止注入shardField
            } else {
                builder.setScope(BeanDefinition.SCOPE_PROTOTYPE);
            }
            beanFactory.registerBeanDefinition(jobRunnerBeanName, builder.getBeanDefinition());
        }
        return jobRunnerBeanName;
    }

    public List<TaskTrackerCustom> getTaskTrackerCustoms() {
        return taskTrackerCustoms;
    }

    public void setTaskTrackerCustoms(List<TaskTrackerCustom> taskTrackerCustoms) {
        this.taskTrackerCustoms = taskTrackerCustoms;
    }

    public List<String> getJobRunnersName() {
        return jobRunnersName;
    }

    public void setJobRunnersName(List<String> jobRunnersName) {
        this.jobRunnersName = jobRunnersName;
    }

    public String getRegistryAddress() {
        return registryAddress;
    }

    public void setRegistryAddress(String registryAddress) {
        this.registryAddress = registryAddress;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Kept for registerRunnerBeanDefinition and the RunnerFactory lookups, so it must be set
        // before start runs.
        this.applicationContext = applicationContext;
    }

}
