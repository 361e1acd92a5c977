/*
 * Unchecked exception carrying a message for task tracker configuration and startup errors.
 */
package cn.dorsalin.common.util.taskSchedule;

/**
 * 自定义异常
 */
public class TaskTrackerException extends RuntimeException{

    /**
     * 创建 TaskTrackerException
     */
    public TaskTrackerException(String detail) {
        super(detail);
    }
}
