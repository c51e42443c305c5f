/*
 * Timer callback that ends a task which outlived its time limit, acting on the handle's state at
 * the moment it fires.
 */
package com.huawei.osc.library.threadpool;

import java.util.TimerTask;

/**
 * 超时任务
 */
public class TimeoutTask extends TimerTask
{
    
    private TaskQueue taskQueue = null;
    
    private TaskHandleImpl taskHandle = null;
    
    /**
     * 超时任务的构造函数
     * 
     * @param taskQueue 任务队列
     * @param taskHandle 任务对象
     */
    protected TimeoutTask(TaskQueue taskQueue, TaskHandleImpl taskHandle)
    {
        this.taskQueue = taskQueue;
        this.taskHandle = taskHandle;
    }
    
    @Override
    public void run()
    {
        // If either the handle or the queue is null, the task does nothing.
        if (taskHandle != null && taskQueue != null)
        {
            
            // Waiting tasks are dropped from the queue and report RESPONSE_TIMEOUT_ONRUN. Running
            // tasks have their thread terminated and report RESPONSE_TIMEOUT_RUNNING. Initial,
            // finished and cancelled tasks are left alone.
            switch (taskHandle.getState())
            {
                // 如果当前任务状态为等待状态，那么删除该任务
                case TaskHandle.TASK_STATE_WAITING:
                    taskQueue.removeTask(taskHandle);
                    taskHandle.getTaskObject().onTaskResponse(TaskObject.RESPONSE_TIMEOUT_ONRUN);
                    break;
                // 如果当前任务状态为执行状态，那么停止正在执行的线程，并且回调相关方法
                case TaskHandle.TASK_STATE_RUNNING:
                    taskQueue.terminateTaskRunning(taskHandle.getTaskThread(), taskHandle);
                    taskHandle.getTaskObject().onTaskResponse(TaskObject.RESPONSE_TIMEOUT_RUNNING);
                    break;
                default:
                    break;
            }
        }
    }
}
