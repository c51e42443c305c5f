/*
 * Coordinates a pool of worker threads through the queue's own monitor. It holds the waiting task
 * handles, the worker list and an idle counter. Workers block in obtainTask until a task exists,
 * then take tasks first-in, first-out and mark each one running under their own thread. A waiting
 * task is cancelled by removing it, while a running one is marked cancel-running and its thread
 * interrupted.
 */
package com.huawei.osc.library.threadpool;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 任务队列：等待的任务由最多maxThreadCount个TaskThread依次执行
 */
public class TaskQueue
{

    private final LinkedList<TaskHandleImpl> waitingTasks = new LinkedList<TaskHandleImpl>();

    private final ArrayList<TaskThread> threads = new ArrayList<TaskThread>();

    private final int maxThreadCount;

    private int idleCount = 0;

    /**
     * 构造函数
     * @param maxThreadCount 最大线程数
     */
    public TaskQueue(int maxThreadCount)
    {
        this.maxThreadCount = maxThreadCount;
    }

    /**
     * 取下一个等待的任务，没有任务时等待
     */
    protected synchronized TaskHandleImpl obtainTask(TaskThread taskThread) throws InterruptedException
    {
        // A loop rather than a single wait covers spurious wakeups and another worker taking the
        // task first.
        while (waitingTasks.isEmpty())
        {
            wait();
        }
        TaskHandleImpl taskHandle = waitingTasks.removeFirst();
        taskHandle.setTaskThread(taskThread);
        taskHandle.setState(TaskHandle.TASK_STATE_RUNNING);
        return taskHandle;
    }

    /**
     * 移除等待中的任务
     */
    protected synchronized boolean removeTask(TaskHandleImpl taskHandle)
    {
        // Only a task still waiting can be removed. False means it has already started or was
        // never queued, and its state is left unchanged.
        boolean removed = waitingTasks.remove(taskHandle);
        if (removed)
        {
            taskHandle.setState(TaskHandle.TASK_STATE_CANCEL);
        }
        return removed;
    }

    /**
     * 中断正在执行任务的线程
     */
    protected synchronized void terminateTaskRunning(TaskThread taskThread, TaskHandleImpl taskHandle)
    {
        taskHandle.setState(TaskHandle.TASK_STATE_CANCELRUNNING);
        if (taskThread != null)
        {
            taskThread.interrupt();
        }
    }

    protected synchronized void increaseIdleCount()
    {
        idleCount++;
    }

    protected synchronized void decreaseIdleCount()
    {
        idleCount--;
    }

    protected synchronized int getThreadCount()
    {
        return threads.size();
    }

    protected int getMaxThreadCount()
    {
        return maxThreadCount;
    }

    protected synchronized void deleteThread(TaskThread taskThread)
    {
        threads.remove(taskThread);
    }
}
