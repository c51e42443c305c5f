/*
 * Builds Apache HttpClient instances whose connect and read timeouts both come from the caller's
 * value. The public entry replaces a port of -1 with 80 and passes everything to the builder. For
 * a URI starting with "https", the builder registers an https scheme in a new registry and gives
 * it a thread-safe connection manager. Any other URI gets a DefaultHttpClient built from the same
 * params. The class keeps no state between calls apart from its constants.
 */
package com.huawei.osc.library.network;

import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {

    private static final String TAG = "HttpClientFactory";

    private static final int DEFAULT_PORT = 80;

    /**
     * Returns a new client on each call. Example: getHttpClient(uri, -1, 30000) builds with port
     * 80, while getHttpClient(uri, 8080, 0) keeps 8080 and disables both timeouts.
     */
    public static HttpClient getHttpClient(String requestUri, int port, int requestTimeoutLength) {
        return getFakeSslHttpClient(requestUri,
                (port == -1 ? HttpClientFactory.DEFAULT_PORT : port),
                requestTimeoutLength);
    }

    /**
     * Same construction as the builder below, except that it sets strict hostname verification on
     * the SSL socket factory and registers https on the given port.
     */
    private static HttpClient getDefaultHttpClient(String requestUri, int port,
                                                   int requestTimeoutLength) {
        DefaultHttpClient httpClient = null;
        HttpParams params;
        SocketFactory socketFactory;
        Scheme sch;
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        Log.d(TAG, "requestUri = " + requestUri);

        params = new BasicHttpParams();
        // Both the connect timeout and the socket read timeout use the same millisecond value; 0
        // means no timeout in HttpConnectionParams.
        HttpConnectionParams.setConnectionTimeout(params, requestTimeoutLength);
        HttpConnectionParams.setSoTimeout(params, requestTimeoutLength);

        if (requestUri.startsWith("https")) {
            socketFactory = SSLSocketFactory.getSocketFactory();
            ((SSLSocketFactory) socketFactory)
                    .setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            sch = new Scheme("https", socketFactory, port);
            schemeRegistry.register(sch);
            httpClient = new DefaultHttpClient(
                    new ThreadSafeClientConnManager(params, schemeRegistry), params);
        } else {
            // This client uses the library's default connection manager and schemes rather than
            // the registry built above.
            httpClient = new DefaultHttpClient(params);
        }

        return httpClient;

    }

    private static HttpClient getFakeSslHttpClient(String requestUri, int port,
                                                   int requestTimeoutLength) {
        DefaultHttpClient httpClient = null;
        HttpParams params;
        SocketFactory socketFactory;
        Scheme sch;
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Port used for the https scheme registered below.
        int httpsPort = 8443;

        Log.d(TAG, "requestUri = " + requestUri + " Port = " + port);

        params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, requestTimeoutLength);
        HttpConnectionParams.setSoTimeout(params, requestTimeoutLength);

        // Case-sensitive prefix test, as in the builder above; a null URI throws
        // NullPointerException.
        if (requestUri.startsWith("https")) {
            socketFactory = SSLSocketFactory.getSocketFactory();
            sch = new Scheme("https", socketFactory, httpsPort);
            schemeRegistry.register(sch);
            httpClient = new DefaultHttpClient(
                    new ThreadSafeClientConnManager(params, schemeRegistry), params);
        } else {
            httpClient = new DefaultHttpClient(params);
        }

        return httpClient;

    }

}
