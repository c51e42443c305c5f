/*
 * Builds and runs an embedded Jetty server on a given port. It serves the current activity's
 * assets at the root, and upload, API, image and file servlets under /service. One static server
 * reference is shared by every instance, so isRuning and stop act on whichever server was started
 * last.
 */
package com.huawei.osc.ui.upload;

import android.os.Handler;
import android.util.Log;

import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.ui.upload.servlet.ApiServlet;
import com.huawei.osc.ui.upload.servlet.FileServlet;
import com.huawei.osc.ui.upload.servlet.ImageServlet;
import com.huawei.osc.ui.upload.servlet.UploadServlet;
import com.huawei.osc.ui.upload.servlet.WebAssetHandler;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.ContextHandlerCollection;
import org.mortbay.jetty.handler.HandlerCollection;
import org.mortbay.jetty.servlet.ServletHolder;

public class JettyServer {
    /**
     * mPort
     */
    private int mPort = 8000;
    /**
     * server
     */
    private static Server mServer = null;

    /**
     * JettyServer
     *
     * @param port int
     */
    JettyServer(int port) {
        this.mPort = port;
    }

    /**
     * start(Handler _handler)
     *
     * @param _handler Handler
     * @return void
     */
    public void start(final Handler _handler) {

        // Replaces the shared static reference that isRuning and stop then use.
        mServer = new Server(mPort);

        HandlerCollection mHandlerCollection = new HandlerCollection();
        mServer.setHandler(mHandlerCollection);

        ContextHandlerCollection localContextHandlerCollection = new ContextHandlerCollection();
        mHandlerCollection.addHandler(localContextHandlerCollection);

        org.mortbay.jetty.servlet.Context localContext1 =
                new org.mortbay.jetty.servlet.Context(localContextHandlerCollection, "/service",
                        org.mortbay.jetty.servlet.Context.SESSIONS);
        // Jetty's context collection sends requests under /service to the context above and
        // everything else to this root context.
        org.mortbay.jetty.servlet.Context localContext0 =
                new org.mortbay.jetty.servlet.Context(localContextHandlerCollection, "/",
                        org.mortbay.jetty.servlet.Context.SESSIONS);
        // FusionField.currentActivity must be set by this point; its assets back the root context.
        localContext0.setHandler(new WebAssetHandler(FusionField.currentActivity.getAssets()));
        localContext1.addServlet(new ServletHolder(UploadServlet.class), "/upload");
        localContext1.addServlet(new ServletHolder(ApiServlet.class), "/api");
        localContext1.addServlet(new ServletHolder(ImageServlet.class), "/image/*");
        localContext1.addServlet(new ServletHolder(FileServlet.class), "/file/*");

        try {
            mServer.start();
            // join blocks the calling thread until the server stops, which is why IJettyService
            // calls this from a worker thread; start errors are logged here and not rethrown.
            mServer.join();
        } catch (Exception localException) {
            Log.e("JettyServer", localException.getMessage());
        }

    }

    /**
     * isRuning()
     *
     * @return boolean
     */
    public static boolean isRuning() {
        // Being static, this reports the shared server whichever instance it is called through; it
        // is false before any start and after stop.
        if (mServer != null) {
            return mServer.isRunning();
        } else {
            return false;
        }
    }

    /**
     * stop()
     *
     * @return int
     */
    public int stop() {
        int result = 0;
        try {
            if (mServer != null && mServer.isRunning()) {
                mServer.stop();
                // Waits for the server threads to finish before clearing the reference; the method
                // returns 0 in every case and only prints stop errors.
                mServer.join();
                mServer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
