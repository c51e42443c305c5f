package com.huawei.osc.library.threadpool;

/**
 * 任务管理器
 */
public interface TaskHandle
{
    /**
     * 任务处于初始状态
     */
    public static final int TASK_STATE_INITIALIZE = 0x0;
    
    /**
     * 任务处于等待状态
     */
    public static final int TASK_STATE_WAITING = 0x01;
    
    /**
     * 任务处于正在运行状态
     */
    public static final int TASK_STATE_RUNNING = 0x02;
    
    /**
     * 任务完成状态
     */
    public static final int TASK_STATE_FINISHED = 0x03;
    
    /**
     * 任务取消状态
     */
    public static final int TASK_STATE_CANCEL = 0x04;
    
    /**
     * 任务取消状态且执行线程被中断
     */
    public static final int TASK_STATE_CANCELRUNNING = 0x05;
    
    /**
     * <p>
     * 功能描述：取消任务
     * </p>
     * <p>
     * 返 回 值：是否取消成功
     * </p>
     */
    public boolean cancel();

    /**
     * 获取任务对象
     * @return 任务对象
     */
    public TaskObject getTaskObject();
    
    /**
     * 获取任务状态
     * @return 任务的状态
     */
    public int getState();
}
