/*
 * Ties one TaskObject to the TaskQueue that holds it and the TaskThread that runs it, and records
 * its state so cancellation can act on that state. TaskThread sets the finished state and calls
 * cancel afterwards to drop the task reference. A cancel while waiting removes the task from the
 * queue; a cancel while running asks the queue to stop its thread.
 */
package com.huawei.osc.library.threadpool;

/**
 * 任务对象 
 */
public class TaskHandleImpl implements TaskHandle
{

    private TaskQueue taskQueue = null;

    private TaskObject taskObject = null;

    private TaskThread taskThread = null;

    private int state = TASK_STATE_INITIALIZE;
    
    /**
     * 构造函数
     * @param taskQueue 任务队列
     * @param taskObject 任务对象
     */
    protected TaskHandleImpl(TaskQueue taskQueue, TaskObject taskObject)
    {
        this.taskQueue = taskQueue;
        this.taskObject = taskObject;
    }

    /**  
     * {@inheritDoc}
     */
    @Override
    public boolean cancel()
    {
        // Without a queue there is nothing to remove from or interrupt, so cancel reports failure
        // and keeps the task reference.
        if (taskQueue == null)
        {
            return false;
        }
        boolean isReturnValue = false;
        if (taskObject != null)
        {
            // The timeout timer is stopped before the state is examined, whatever the state is.
            taskObject.stopTimeoutTimer();
        }
        switch (state)
        {
            // 如果当前任务处于等待状态，那么将该任务从任务队列中移除
            case TASK_STATE_WAITING:
                isReturnValue = taskQueue.removeTask(this);
                // 任务取消后，回调任务正在取消的接口通知用户
                taskObject.onCancelTask();
                break;
            // 如果当前任务处于正在运行状态，那么终止该任务运行的线程，并且抛异常中断
            case TASK_STATE_RUNNING:
                taskQueue.terminateTaskRunning(taskThread, this);
                // 任务取消后，回调任务正在取消接口通知用户
                taskObject.onCancelTask();
                isReturnValue = true;
                break;
            // 任务已经处于取消状态
            case TASK_STATE_CANCEL:
                isReturnValue = true;
                break;
            // The initial and finished states return false, but the task reference is still
            // released below.
            default:
                break;
        }
        // 断开引用
        taskObject = null;
        return isReturnValue;
    }

    /**  
     * {@inheritDoc}
     */
    @Override
    public TaskObject getTaskObject()
    {
        return taskObject;
    }

    protected TaskThread getTaskThread()
    {
        return taskThread;
    }

    protected void setTaskThread(TaskThread taskThread)
    {
        this.taskThread = taskThread;
    }

    /**
     * 设置任务状态
     * @param state
     */
    protected void setState(int state)
    {
        this.state = state;
    }

    /**
     * 获取任务的状态
     */
    @Override
    public int getState()
    {
        return state;
    }
}
