/*
 * Polls the server for shares from friends while the service runs, and broadcasts when one is
 * flagged as new. Each start command creates a daemon Timer. After 30 s, and then every 60 s, it
 * asks ShareLogic for the current account's share user list. The reply arrives as a message on the
 * handler, which stores the list, scans it with hasNewShare and, on a match, broadcasts it.
 * onDestroy cancels the timer so no checks run after the service stops.
 */
package com.huawei.osc.library.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.logic.ShareLogic;
import com.huawei.osc.library.oscobject.ShareUserList;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p> 文件名称: CloudShareService.java </p>
 * <p> 文件描述: 好友文件夹的共享服务，每隔一段时间，就够搜索一下共享信息，看有没有新共享进来</p>
 */
public class CloudShareService extends Service
{
    
    /**
     * 没有得到最新share信息的返回值 
     */
    public static final int HAS_NONE_NEW_SHARE = 0;
    
    /**
     * 获取到最新share信息的返回值 
     */
    public static final int HAS_NEW_SHARE = 1;
    
    /**
     * 有新共享时发送的广播action
     */
    public static final String NEW_FRIEND_SHARE = "firend_share";
    
    /**  首次检测延迟 */
    private static final int HEART_DELAY = 30 * 1000;
    
    /** 心跳周期*/
    private static final int HEART_PERIOD = 60 * 1000;
    
    /** 计时器，用于检测服务器是否有新共享*/
    private Timer m_oTimerNFS = null;
    
    /**
     * Holds the last list delivered to the handler; each reply replaces it rather than merging
     * into it.
     */
    private ArrayList<ShareUserList.ShareUser> shareUserList = new ArrayList<ShareUserList.ShareUser>();
    
    /**
     * The handler is built when the service object is constructed, so replies posted by ShareLogic
     * are handled on that thread, not on the timer thread.
     */
    private Handler handler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Only messages with what 21 are treated as a share list reply, and their obj must
                // then be an ArrayList of ShareUser or the cast fails.
                case 21:
                    // 取得返回数据里的共享列表
                    shareUserList = (ArrayList<ShareUserList.ShareUser>) msg.obj;
                    if (hasNewShare(shareUserList))
                    {
                        // 如果获取了最新列表，就发出广播，通知分享界面
                        Intent intent = new Intent(NEW_FRIEND_SHARE);
                        // Receivers of NEW_FRIEND_SHARE get the whole list under the key
                        // "newShare", not just the new entries.
                        intent.putParcelableArrayListExtra("newShare", shareUserList);
                        CloudShareService.this.sendBroadcast(intent);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    /** {@inheritDoc} */
    @Override
    public void onCreate()
    {
        super.onCreate();
        
    }
    
    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }
    
    /** {@inheritDoc}
     */
    @Override
    public void onDestroy()
    {
        if (m_oTimerNFS != null)
        {
            m_oTimerNFS.cancel();
            m_oTimerNFS = null;
        }
        super.onDestroy();
    }
    
    /** {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // 启动计时器
        startTimerNFS();
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * 启动计时器，定期检测是否有新共享
     * 
     */
    public void startTimerNFS()
    { // 启动计时器
        // Cancelling the old timer first means repeated start commands leave one polling timer
        // rather than one per start.
        if (m_oTimerNFS != null)
        {
            m_oTimerNFS.cancel();
        }
        // The timer is a daemon, so its thread does not keep the process alive.
        m_oTimerNFS = new Timer(true);
        m_oTimerNFS.schedule(new TimerTask()
        {
            public void run()
            {
                checkNewFriendShare();
            }
        }, HEART_DELAY, HEART_PERIOD);
    }
    
    /**
     * Runs on the timer thread; with no account ID the check is skipped silently and the next
     * period tries again.
     */
    public void checkNewFriendShare()
    {
        // 请求共享用户列表，结果由handler处理
        if (OSClibraryApplication.getInstance().getAccountID() != null)
        {
            ShareLogic.getInstance().getShareUserList(handler, OSClibraryApplication.getInstance().getAccountID());
        }
    }
    
    /**
     * <p> 功能描述: 判断是否有新共享</p>
     * @param shareUserList 共享用户列表
     * @return 是否有新共享
     */
    private boolean hasNewShare(ArrayList<ShareUserList.ShareUser> shareUserList)
    {
        // An empty list yields false; the first user whose isNewShare value equals "0" makes the
        // result true.
        for (ShareUserList.ShareUser shareUser : shareUserList)
        {
            if ("0".equals(shareUser.getIsNewShare()))
            {
                return true;
            }
        }
        return false;
    }
}
