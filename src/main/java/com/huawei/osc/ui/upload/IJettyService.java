/*
 * Runs an embedded HTTP server as an Android service and tells other components about its state
 * through broadcasts. Creation picks a free loopback port, takes a screen-dim wake lock and starts
 * the server on a worker thread, because the server's start call blocks until the server stops.
 * Later start commands restart the server only when it is not running. Destruction releases the
 * wake lock and stops the server on another worker thread, whose progress messages reach the
 * main-thread handler.
 */
package com.huawei.osc.ui.upload;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.huawei.osc.library.utils.log.LogX;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class IJettyService extends Service {
    private static final String TAG = "---JettyService---";
    public static final int HANDLER_START_PROGRESS_DIALOG = 0;
    /**
     * Shares the value 0 with HANDLER_START_PROGRESS_DIALOG, so a message with either constant
     * lands in the HANDLER_STARTED case of the handler below.
     */
    public static final int HANDLER_STARTED = 0;
    public static final int HANDLER_NOT_STARTED = 0x1;
    public static final int HANDLER_STOPPED = 0x2;
    public static final int HANDLER_NOT_STOPPED = 0x3;
    public static final int HANDLER_STARTING = 0x4;
    public static final int HANDLER_STOPPING = 0x5;
    public static final int HANDLER_GET_UPLAOD_FILE_NAME = 0x6;
    public static final int HANDLER_FILE_UPLOAD_FINISHED = 0x7;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of this service
     * has been created or after the last one is destroyed.
     */
    public static Application app = null;
    /**
     * port
     */
    private int mPort = 800;
    /**
     * isStarted
     */
    private boolean isStarted = false;
    /**
     * WakeLock
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * NotificationManager
     */
    private NotificationManager mNM;
    /**
     * JettyServer
     */
    private JettyServer mJettyServer;
    /**
     * LocalBinder
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Handler that broadcasts server state changes
     */
    private Handler mHandler;

    public IJettyService() {
        LogX.trace(TAG, "***new IJettyService() ", 2);

        // Created without an explicit Looper, so it binds to the thread that constructs the
        // service, which the framework does on the main thread; messages sent from the stopper
        // thread are therefore handled there.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Only the started and stopped codes produce broadcasts; stopping, not-stopped and
                // all other codes are ignored.
                switch (msg.what) {
                    case HANDLER_STARTED:
                        Intent intent = new Intent("com.huawei.osc.pcupload.service.start");
                        intent.putExtra("filename", "this is test");
                        intent.addCategory("android.intent.category.DEFAULT");
                        IJettyService.this.sendBroadcast(intent);
                        break;
                    case HANDLER_STOPPED:
                        Intent stopIntent = new Intent("com.huawei.osc.pcupload.exit");
                        stopIntent.addCategory("android.intent.category.DEFAULT");
                        IJettyService.this.sendBroadcast(stopIntent);
                        break;
                    default:
                        break;
                }
            }

            ;
        };
    }

    /**
     * onBind(Intent intent)
     *
     * @param intent Intent
     * @return IBinder
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Same-process clients that bind receive the LocalBinder and reach this instance through
        // it.
        return mBinder;
    }

    /**
     * getPort()
     *
     * @return int
     */
    public int getPort() {
        return mPort;
    }

    /**
     * initServer()
     *
     * @return void
     */
    private void initServer() {
        // judge the port off the main thread
        Thread portThread = new Thread() {
            public void run() {
                checkPort();
            }
        };
        // Joining right away means the caller still waits for the whole port scan; mPort holds the
        // chosen port once join returns, unless the wait was interrupted.
        portThread.start();
        try {
            portThread.join();
        } catch (InterruptedException e) {
            LogX.trace(TAG, e.getMessage(), 2);
        }
        try {
            LogX.trace(TAG, "OnCreate.port: " + mPort, 2);
            // acquire wake lock
            PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
            // Releases a lock still held from an earlier initServer call before replacing it, so a
            // restart leaves only one lock held.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            // A screen-dim lock keeps the screen on (dimmed) and the CPU awake while the server
            // runs; onDestroy releases it.
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "IJetty");
            mWakeLock.acquire();
            // run the start thread
            new JettyStarterThread().start();
            // send broadcast to client
            Intent intent = new Intent("com.huawei.osc.pcupload.service.start");
            // The broadcast goes out as soon as the starter thread is launched, before the server
            // is known to be listening, and carries the chosen port.
            intent.putExtra("port", mPort);
            intent.addCategory("android.intent.category.DEFAULT");
            this.sendBroadcast(intent);
        } catch (Exception e) {
            LogX.trace(TAG, "Error starting jetty", 4);
        }
    }

    /**
     * onCreate()
     *
     * @return void
     */
    @Override
    public void onCreate() {
        LogX.trace(TAG, "IJettyService.onCreate() ", 2);
        app = getApplication();
        // Marks the first onStartCommand after creation so that call skips the restart logic,
        // since initServer has just run here.
        this.isStarted = true;
        this.initServer();
    }

    /**
     * onRebind(Intent intent)
     *
     * @param intent Intent
     * @return void
     */
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        LogX.trace(TAG, "IJettyService.onRebind() ", 2);
    }

    /**
     * onStartCommand(Intent intent, int flags, int startId)
     *
     * @param intent  Intent
     * @param flags   int
     * @param startId int
     * @return int
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogX.trace(TAG, "IJettyService.onStartCommand() ", 2);
        // isStarted is true only on the first call after onCreate. On every later call the server
        // is restarted when it is not running, stopping any earlier server first. For example:
        // onCreate, then a start command (skipped, flag cleared), then a second command after the
        // server has stopped leads to stopJetty and then initServer.
        if (!this.isStarted) {
            // if the Jetty is running,just return;
            if (this.mJettyServer != null && mJettyServer.isRuning()) {
                LogX.trace(TAG, "mJettyServer is runing ###" + mJettyServer.isRuning() + "@@@@@@@", 2);
            } else {
                // stop it and restart;
                if (this.mJettyServer != null) {
                    try {
                        this.stopJetty();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.initServer();
            }
        }
        // Cleared after every call so that all later commands take the restart path.
        this.isStarted = false;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * onUnbind(Intent intent)
     *
     * @param intent Intent
     * @return boolean
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogX.trace(TAG, "IJettyService.onUnbind() ", 2);
        return super.onUnbind(intent);
    }

    /**
     * onDestroy()
     *
     * @return void
     */
    @Override
    public void onDestroy() {
        IJettyService.app = null;
        try {
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
            if (mJettyServer != null) {
                // Stopping runs on its own thread because JettyServer.stop joins the server; that
                // thread reports progress to mHandler.
                new JettyStopperThread(mHandler).start();
            } else {
                LogX.trace(TAG, "Jetty not running", 2);
            }
        } catch (Exception e) {
            LogX.trace(TAG, "Error stopping jetty", 4);
        }
    }

    /**
     * onLowMemory()
     *
     * @return void
     */
    @Override
    public void onLowMemory() {
        LogX.trace(TAG, "Low on memory", 2);
        super.onLowMemory();
    }

    /**
     * checkPort(): picks the first local port from 8080 on that nothing answers on
     */
    public void checkPort() {
        try {
            String host = "127.0.0.1";
            // Scans 8080 up to 49999 on the loopback address. A successful connect means something
            // listens there, while a refused connect (IOException) marks the port free and ends
            // the loop. For example, with 8080 and 8081 answering and 8082 refused, mPort becomes
            // 8082. If every port answers, mPort keeps its earlier value.
            int start = 8080;
            int end = 50000;
            InetAddress theAddress = InetAddress.getByName(host);
            Socket socket;
            for (int i = start; i < end; i++) {
                try {
                    socket = new Socket(theAddress, i);
                    LogX.trace(TAG, "there is a serve on port" + i + " of " + host, 2);
                } catch (IOException e) {
                    mPort = i;
                    break;
                }
            }
        } catch (UnknownHostException e) {
            LogX.trace(TAG, e.getMessage(), 2);
        } catch (Exception e1) {
            LogX.trace(TAG, e1.getMessage(), 2);
        }
    }

    /**
     * startJetty()
     *
     * @throws Exception Exception
     * @return void
     */
    protected void startJetty() throws Exception {
        // Called from JettyStarterThread and does not return while the server runs, because
        // JettyServer.start joins it.
        this.mJettyServer = new JettyServer(mPort);
        this.mJettyServer.start(mHandler);
    }

    /**
     * stopJetty()
     *
     * @throws Exception Exception
     * @return void
     */
    protected void stopJetty() throws Exception {
        try {
            LogX.trace(TAG, "Jetty stopping", 2);
            this.mJettyServer.stop();
            Log.i(TAG, "Jetty server stopped");
        } finally {
            try {
                // This second stop is a no-op after a successful first one, since JettyServer.stop
                // does nothing once the shared server is null or not running.
                if (this.mJettyServer != null) {
                    this.mJettyServer.stop();
                }
                LogX.trace(TAG, "Finally stopped", 2);
            } catch (Exception e2) {
                throw e2;
            }
        }
    }

    /**
     * LocalBinder
     */
    public class LocalBinder extends Binder {
        /**
         * getService()
         *
         * @return IJettyService
         */
        IJettyService getService() {
            // Returns the enclosing service, giving a bound same-process client direct access to
            // getPort and the other members.
            return IJettyService.this;
        }
    }

    /**
     * JettyStarterThread
     */
    public class JettyStarterThread extends Thread {
        /**
         * _handler
         */
        Handler _handler;

        /**
         * run()
         *
         * @return void
         */
        public void run() {
            try {
                // Failures are only logged; no message reaches the handler on this path.
                startJetty();
            } catch (Exception e) {
                LogX.trace(TAG, "Error starting jetty", 4);
            }
        }
    }

    /**
     * JettyStopperThread
     */
    public class JettyStopperThread extends Thread {
        /**
         * _handler
         */
        Handler _handler;

        /**
         * JettyStopperThread(Handler handler)
         *
         * @param handler Handler
         */
        public JettyStopperThread(Handler handler) {
            this._handler = handler;
        }

        /**
         * run()
         *
         * @return void
         */
        public void run() {
            try {
                // Reports STOPPING before the blocking stop, then STOPPED (which broadcasts the
                // exit intent), or NOT_STOPPED if stopJetty throws.
                _handler.sendEmptyMessage(HANDLER_STOPPING);
                stopJetty();
                LogX.trace(TAG, "Jetty stopped", 2);
                _handler.sendEmptyMessage(HANDLER_STOPPED);
            } catch (Exception e) {
                this._handler.sendEmptyMessage(HANDLER_NOT_STOPPED);
                LogX.trace(TAG, "Error stopping jetty", 4);
            }
        }
    }
}
