/*
 * Base service for contacts backup and restore. It exposes a Messenger whose handler registers and
 * unregisters clients and dispatches start messages to uploadContacts, downloadContacts and
 * startParse, which subclasses override. It keeps a running percentage in mProgress, capped at
 * 100, and broadcasts progress, plain status codes or code-plus-object messages to every
 * registered client. A client whose send throws RemoteException is dropped from the list.
 */
package com.huawei.osc.library.ui.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.huawei.osc.library.utils.log.LogX;

import java.util.ArrayList;

public class ContactsService extends Service {
    private static final String TAG = "---ContactsService---";

    /**
     * Cumulative percentage from 0 to 100, raised by updateProgressBy; it is reset on create and
     * destroy, and subclasses also reset it on each start.
     */
    protected int mProgress = 0;
    protected String fileName;
    /**
     * Set only through setMidProgress; the part upload in the backup subclass reads it to size
     * each part's share.
     */
    protected int mMidProgress = 0;

    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_START_UPLOAD = 3;
    public static final int MSG_START_DOWNLOAD = 4;
    public static final int MSG_START_PARSE = 5;

    /**
     * Registration adds without checking, so a client registered twice receives every message
     * twice.
     */
    protected ArrayList<Messenger> mClients = new ArrayList<Messenger>();

    final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * MSG_START_UPLOAD must carry the file name as a String in obj; it is stored in fileName
     * before the upload starts.
     */
    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    // ArrayList.remove removes only the first entry equal to replyTo.
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_START_UPLOAD:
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
     * Adds the delta and caps the total: 98 plus 5 gives 100. Clients receive handlerCode with the
     * total in arg1.
     */
    public void updateProgressBy(int handlerCode, int progress) {
        mProgress += progress;
        if (mProgress >= 100) {
            mProgress = 100;
        }
        LogX.trace(TAG, "updateProgressBy().mProgress: ", mProgress);

        // Iterating backwards lets a failed client be removed by index without skipping the next
        // one.
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                mClients.get(i).send(Message.obtain(null, handlerCode, mProgress, 0));
            } catch (RemoteException e) {
                mClients.remove(i);
            }
        }
    }

    public void sendInfo(int flag) {
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                mClients.get(i).send(Message.obtain(null, flag));
            } catch (RemoteException e) {
                mClients.remove(i);
            }
        }
    }

    public void sendMsg(int what, Object obj) {
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                mClients.get(i).send(Message.obtain(null, what, obj));
            } catch (RemoteException e) {
                mClients.remove(i);
            }
        }
    }

    /**
     * Empty hooks; each subclass overrides the one its flow needs.
     */
    protected void uploadContacts() {

    }

    protected void downloadContacts() {

    }

    protected void startParse() {

    }

    public void setMidProgress(int midProgress) {
        mMidProgress = midProgress;
    }

    public int getMidProgress() {
        return mMidProgress;
    }

    public int getProgress() {
        return mProgress;
    }

}
