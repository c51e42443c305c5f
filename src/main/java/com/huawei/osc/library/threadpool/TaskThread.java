/*
 * Worker loop of the pool: each thread repeatedly takes a TaskHandleImpl from its TaskQueue,
 * starts the task's timeout timer, runs runTask and reports success. It stops when the queue has
 * more threads than allowed, when obtainTask yields null, or when an interruption ends it. It
 * keeps the queue's idle count in step: counted idle on start, not idle while a task runs, idle
 * again afterwards, and uncounted before deleteThread on exit.
 */
package com.huawei.osc.library.threadpool;

/**
 * 线程类
 */
public class TaskThread extends Thread
{

    private TaskQueue taskQueue = null;

    private boolean isTerminate = false;

    /**
     * 构造函数
     * @param taskQueue
     */
    protected TaskThread(TaskQueue taskQueue)
    {
        this.taskQueue = taskQueue;
    }

    @Override
    public void run()
    {
        // 默认情况下，一旦线程被创建，说明他就是空闲的
        taskQueue.increaseIdleCount();
        while (true)
        {
            // 从TaskQueue中获取任务，如果没有任务就等待
            try
            {
                // 当当前线程数大于最大允许线程数时，该线程退出
                if (taskQueue.getThreadCount() > taskQueue.getMaxThreadCount())
                {
                    // Checked before each fetch, so surplus threads retire between tasks and never
                    // in the middle of one.
                    break;
                }
                //从工作队列中获取等待的任务对象
                TaskHandleImpl taskHandle = taskQueue.obtainTask(TaskThread.this);
                if (taskHandle == null)
                {
                    break;
                }
                // 获取到任务后，标识线程已经不是空闲的了
                taskQueue.decreaseIdleCount();
                try
                {
                    TaskObject taskObject = taskHandle.getTaskObject();
                    if (taskObject != null)
                    {
                        // 开始监听本次任务是否超时
                        taskObject.startTimeoutTimer();
                        // 用户自定义任务开始执行
                        taskObject.runTask();
                        // 当前任务已经完成,设置任务已经完成标志
                        taskHandle.setState(TaskHandle.TASK_STATE_FINISHED);
                        // 任务完成后，线程变为空闲状态
                        taskQueue.increaseIdleCount();
                        // Idle is restored before the success callback runs, so the callback's
                        // time is not counted as busy.
                        taskObject.onTaskResponse(TaskObject.RESPONSE_SUCCESS);
                        // 给handle断开引用
                        taskHandle.cancel();
                    }
                }
                catch (InterruptedException e)
                {
                    // 当前任务因为被取消而中断线程那么，如果该线程不需要退出，才将当前该线程置为空闲状态
                    if (!isTerminate())
                    {
                        taskQueue.increaseIdleCount();
                    }
                    else
                    {
                        break;
                    }
                }
            }
            catch (InterruptedException e)
            {
                //当取不到对象时，直接退出
                break;
            }
        }
        // 在退出的时候将线程转为非空闲，并且清除线程队列里面有关当前线程的数据
        taskQueue.decreaseIdleCount();
        taskQueue.deleteThread(this);
    }

    /**
     * 退出线程标志
     * @param isTerminate
     */
    public void setTerminate(boolean isTerminate)
    {
        // Synchronized so that a flag written by another thread is seen by this loop.
        synchronized (this)
        {
            this.isTerminate = isTerminate;
        }
    }

    public synchronized boolean isTerminate()
    {
        return isTerminate;
    }

}
