/*
 * Abstract base for a service endpoint that is addressed either by a host, port and service or by
 * one full request URL, and that keeps cookie headers per host. All three constructors pass to an
 * initialise overload, which stores the address and also fills the shared static context.
 */
package com.huawei.osc.library.network;

import android.content.Context;

import java.util.HashMap;

import org.apache.http.Header;

public abstract class ServiceAPI {
    public static final String MRS_CLIENT_TYPE = "android";

    private static final String TAG = "OSCRestfulServiceAPI";

    /**
     * Shared by every instance; initialise sets it only while it is still null, so a later
     * non-null context does not replace an earlier one.
     */
    public static Context context = null;

    public static String mrsClientVersion = "1.0";

    private HashMap<String, Header[]> cookies = new HashMap<String, Header[]>();

    protected String host = null;

    protected int port = -1;

    protected String service = null;

    protected String requestUrl = null;

    public ServiceAPI(String host, int port, String service, Context context) {
        initialise(host, port, service, context);
    }

    public ServiceAPI(String requestUrl, Context context) {
        initialise(requestUrl, context);
    }

    public ServiceAPI(String host, String service,Context context){
        // Passes -1, the same value the port field starts with.
        initialise( host, -1, service, context);
    }



    protected void initialise(String host, int port, String service, Context context) {
        if (ServiceAPI.context == null) {
            ServiceAPI.context = context;
        }
        this.host = host;
        this.port = port;
        this.service = service;
    }

    /**
     * This form sets only requestUrl and leaves host, port and service as they were.
     */
    protected void initialise(String requestUrl, Context context) {
        if (ServiceAPI.context == null) {
            ServiceAPI.context = context;
        }
        this.requestUrl = requestUrl;
    }

    protected void setServiceHostPort(String host, int port, String service) {
        this.host = host;
        this.port = port;
        this.service = service;
    }

    protected void setServiceHostPort(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public abstract String getServerVersion();

    public String getRequestUrl(){
        return requestUrl;
    }



    /**
     * Returns a clone of the stored array, so reordering or replacing its elements leaves the
     * stored entry unchanged; returns null for a host with no entry.
     */
    public synchronized Header[] getCookies(String host) {
        if (cookies.containsKey(host)) {
            Header[] cookie = cookies.get(host);
            return cookie.clone();
        }
        return null;
    }

    public synchronized void setCookies(String host, Header[] cookies) {
        this.cookies.put(host, cookies);
    }

    /**
     * Replaces the map with a new empty one, so every host's cookies are dropped.
     */
    public void resetCookies() {
        cookies.clear();
        cookies = null;
        cookies = new HashMap<String, Header[]>();
    }
}
