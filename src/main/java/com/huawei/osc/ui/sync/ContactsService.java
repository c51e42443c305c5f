package com.huawei.osc.ui.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.huawei.osc.library.utils.log.LogX;

import java.util.ArrayList;

/**
 * 通讯录备份、恢复的Service
 */
public class ContactsService extends Service {
    private static final String TAG = "---ContactsService---";

    protected int mProgress = 0;// 进度值
    protected int mMidProgress = 0;// 中间进度值

    /**
     * Any number of clients may register. Every progress or info message goes to all of them, and
     * a client whose send throws RemoteException is removed.
     */
    protected ArrayList<Messenger> mClients = new ArrayList<Messenger>(); // Messenger列表
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;

    public static final int MSG_START_UPLOAD = 3;
    public static final int MSG_START_DOWNLOAD = 4;
    public static final int MSG_START_PARSE = 5;

    protected String fileName;

    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * Handler of incoming messages from clients.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every command runs on the thread that created this handler, so subclass overrides of
            // the three start methods run there too.
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_START_UPLOAD:
                    // obj must be the backup file name, because uploadContacts reads fileName
                    // immediately after.
                    fileName = (String) msg.obj;
                    uploadContacts();
                    break;
                case MSG_START_DOWNLOAD:
                    downloadContacts();
                    break;
                case MSG_START_PARSE:
                    startParse();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onCreate() {
        mProgress = 0;
    }

    @Override
    public void onDestroy() {
        mProgress = 0;
        mClients.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogX.trace(TAG, "ContactsService.onBind() ", 2);
        return mMessenger.getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        LogX.trace(TAG, "ContactsService.onRebind() ", 2);
        super.onRebind(intent);
    }

    /**
     * 更新进度值
     */
    public void updateProgressBy(int handlerCode, int progress) {
        // Adds the step to the running total and caps it at 100. For example, 98 plus 3 stores
        // 100. A negative step lowers the total, with no floor.
        mProgress += progress;
        if (mProgress >= 100) {
            mProgress = 100;
        }
        LogX.trace(TAG, "updateProgressBy().mProgress: ", mProgress);
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                // arg1 carries the running total, not the step just added.
                mClients.get(i).send(
                        Message.obtain(null, handlerCode, mProgress, 0));
            } catch (RemoteException e) {
                // The client is dead. Remove it from the list; we are going
                // through the list from back to front so this is safe to do
                // inside the loop.
                mClients.remove(i);
            }
        }
    }

    public void sendInfo(int flag) {
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                mClients.get(i).send(Message.obtain(null, flag));
            } catch (RemoteException e) {
                // The client is dead. Remove it from the list; we are going
                // through the list from back to front so this is safe to do
                // inside the loop.
                mClients.remove(i);
            }
        }
    }

    /**
     * obj travels as the message payload. The subclasses pass an error code string here.
     */
    public void sendMsg(int what, Object obj) {
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                mClients.get(i).send(Message.obtain(null, what, obj));
            } catch (RemoteException e) {
                // The client is dead. Remove it from the list; we are going
                // through the list from back to front so this is safe to do
                // inside the loop.
                mClients.remove(i);
            }
        }
    }

    /**
     * ContactsBackupService reads this value when it computes the part-upload progress.
     */
    public void setMidProgress(int midProgress) {
        this.mMidProgress = midProgress;
    }

    public int getMidProgress() {
        return mMidProgress;
    }

    public int getProgress() {
        return mProgress;
    }
    
    /*******************  需要在子类中重写的基类的空方法  *******************/
    
    protected void uploadContacts() {
        // 需要子类重载实现具体业务
    }
    
    /**
     * The default does nothing, so a subclass that does not override it leaves the matching
     * command with no effect.
     */
    protected void downloadContacts() {
        // 需要子类重载实现具体业务
    }
    
    protected void startParse() {
        // 需要子类重载实现具体业务
    }
}
