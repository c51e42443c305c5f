package com.huawei.osc.library.threadpool;

import java.util.TimerTask;

/**
 * 任务基类 
 */
public interface TaskObject
{
    /**
     * 运行成功
     */
    public static final int RESPONSE_SUCCESS = 0x00;

    /**
     * 任务在等待时已经超时
     */
    public static final int RESPONSE_TIMEOUT_ONRUN = 0x01;

    /**
     * 任务在执行时超时
     */
    public static final int RESPONSE_TIMEOUT_RUNNING = 0x02;

    /**
     * <p> 功能描述：该方法由用户实现，其中实现的内容，是用户任务线程所运行的东西</p>
     * @throws InterruptedException 任务被取消而中断时抛出
     */
    public void runTask() throws InterruptedException;

    /**
     * 设置超时任务
     * @param timeoutTask
     */
    public void setTimeoutTask(TimerTask timeoutTask);

    /**
     * <p> 功能描述：task任务取消时回调的方法</p>
     */
    public void onCancelTask();

    /**
     * <p> 功能描述：task任务执行完成或超时时回调的方法</p>
     * @param type
     */
    public void onTaskResponse(int type);

    /**
     * <p> 功能描述：开始计时</p>
     */
    public void startTimeoutTimer();

    /**
     * <p> 功能描述：停止计时</p>
     */
    public void stopTimeoutTimer();
}
