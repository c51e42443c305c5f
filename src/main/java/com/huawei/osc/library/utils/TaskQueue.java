/*
 * Runs tasks in FIFO order with a cap on how many may be in progress at once. A daemon worker
 * thread takes tasks from a shared list in getNextTask and posts each to mHandler, which executes
 * it on the handler's thread. A HANDLER_FINISH_TASK message lowers the running count so the worker
 * can hand out more. With auto-stop on, the worker ends once a finish leaves the list empty, and
 * addTask starts it again.
 */
package com.huawei.osc.library.utils;

import android.os.Handler;
import android.os.Message;

import com.huawei.osc.library.utils.log.LogX;

import java.util.LinkedList;

public class TaskQueue
{
    private static final String TAG = "---TaskQueue---";

    public static final int HANDLER_GET_TASK = 0;

    /**
     * The handler treats this code as a task completion; tasks receive mHandler through setHandler
     * before executing.
     */
    public static final int HANDLER_FINISH_TASK = 1;

    private static final int DEFAULT_MAX_TASK_COUNT = 3;

    private LinkedList<TaskObject> tasks;

    /**
     * Upper bound on tasks handed to the handler but not yet reported finished.
     */
    private int mMaxTaskCount = DEFAULT_MAX_TASK_COUNT;

    /**
     * Raised on the worker thread in getNextTask and lowered on the handler thread, so changes go
     * through syncObject.
     */
    private int mRunningTaskCount = 0;

    private boolean running;

    private Thread thread;

    /**
     * When true, a finish that leaves no pending tasks stops the worker thread.
     */
    private boolean mIsAutoStop;

    private Object syncObject = new Object();

    private Runnable internalRunnable;
    

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so that thread
     * needs one; tasks execute and finishes are counted there, not on the worker.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case HANDLER_GET_TASK:
                    TaskObject task = (TaskObject) msg.obj;
                    task.setHandler(mHandler);
                    task.execute(task.getParams());
                    break;

                case HANDLER_FINISH_TASK:
                    decreaseRunningTaskCount();
                    LogX.trace(TAG, "decreaseRunningTaskCount: " + mRunningTaskCount, 4);
                    break;

                default:
                    break;
            }
        }
    };

    private class InternalRunnable implements Runnable
    {
        @Override
        public void run()
        {
            internalRun();
        }
    }

    public TaskQueue(boolean isAutoStop)
    {
        this(DEFAULT_MAX_TASK_COUNT, isAutoStop);
    }

    public TaskQueue(int maxTaskCount, boolean isAutoStop)
    {
        mMaxTaskCount = maxTaskCount;
        tasks = new LinkedList<TaskObject>();
        internalRunnable = new InternalRunnable();
        mIsAutoStop = isAutoStop;
        // The worker starts at once, so tasks added right after construction are picked up.
        start();
    }

    private void start()
    {
        // The flag prevents a second worker; after stop clears it, a fresh thread is created.
        if (!running)
        {
            thread = new Thread(internalRunnable);
            thread.setDaemon(true);
            running = true;
            thread.start();
        }
    }

    /**
     * 停止任务执行线程
     */
    public void stop()
    {
        // Clearing the flag ends the internalRun loop, and the interrupt wakes a worker blocked in
        // tasks.wait.
        running = false;
        if (thread != null)
        {
            thread.interrupt();
        }
        thread = null;
    }

    /**
     * 添加任务到任务队列中去
     * 
     * @param task
     *            要添加的任务
     */
    public void addTask(TaskObject task)
    {
        // Calling start first revives the worker if auto-stop or stop ended it.
        start();
        synchronized (tasks)
        {
            // addFirst paired with removeLast gives FIFO order: adding A then B leaves [B, A], and
            // A is taken first.
            tasks.addFirst(task);
            tasks.notify();
        }
    }

    private TaskObject getNextTask()
    {
        TaskObject task = null;
        synchronized (tasks)
        {
            // The wait happens at most once; after a wake-up or interrupt the list is rechecked
            // and null may be returned, which internalRun treats as try again.
            if (tasks.isEmpty())
            {
                try
                {
                    tasks.wait();
                }
                catch (InterruptedException e)
                {
                    LogX.trace(TAG, "Task interrupted", 4);
                    if (thread == Thread.currentThread())
                    {
                        stop();
                    }
                }
            }
            // only take a task while below the running task limit
            if (!tasks.isEmpty() && mRunningTaskCount < mMaxTaskCount)
            {
                // With a limit of 3 and 3 running, no task is removed and null returns until a
                // finish message lowers the count.
                increaseRunningTaskCount();
                task = tasks.removeLast();
            }
        }
        return task;
    }

    private void increaseRunningTaskCount()
    {
        synchronized (syncObject)
        {
            mRunningTaskCount++;
        }
    }

    private void decreaseRunningTaskCount()
    {
        synchronized (syncObject)
        {
            mRunningTaskCount--;
        }
        // An empty list at this point means no task is waiting, so an auto-stop queue can end its
        // worker.
        if (mIsAutoStop && tasks.isEmpty())
        {
            stop();
        }
    }

    private void internalRun()
    {
        while (running)
        {
            TaskObject task = getNextTask();
            if (task != null)
            {
                try
                {
                    // The worker only dispatches; execution happens when the handler receives
                    // HANDLER_GET_TASK.
                    mHandler.sendMessage(mHandler.obtainMessage(HANDLER_GET_TASK, task));

                }
                catch (Throwable e)
                {
                    LogX.trace(TAG, "Task threw an exception", 4);
                }
            }
        }
    }

    public boolean isRunning()
    {
        return running;
    }

    // 清除等待缓存
    public void clearTask()
    {
        if (tasks != null)
        {
            tasks.clear();
        }
        // Resetting to zero lets getNextTask hand out up to mMaxTaskCount tasks right away,
        // whatever is still executing.
        mRunningTaskCount = 0;
    }

}
