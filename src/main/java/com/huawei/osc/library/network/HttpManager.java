/*
 * Runs one request through HttpRestClient and shapes the result for the caller as a String, a
 * byte[] or a live InputStream. Each method copies the paired key/value lists into the client,
 * attaches the body, executes it and skips reading the body on status 204. Each then copies
 * response headers into the caller's map. Socket and connect-timeout exceptions become an Error
 * with "error_client_network_timeout"; other failures become "error_client". The String variant
 * returns that Error as XML, the other two return the object itself. The static testResponseBody,
 * when set, makes the first two methods return without any network call.
 */
package com.huawei.osc.library.network;

import android.util.Log;

import com.huawei.osc.library.utils.log.LogX;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class HttpManager {

    /**
     * Key under which the String execute stores the status code as decimal text in headerMap; it
     * does so only when isRedirect is false.
     */
    public static final String STATUSCODE = "statusCode";
    /**
     * Static and shared by every caller and thread. When non-null, the String execute returns it
     * verbatim and executeForBytes returns null; the InputStream execute does not read it.
     */
    public static String testResponseBody = null;//for test
    private static final String TAG = "HttpManager";

    /**
     * Returns the response body decoded as text. When isRedirect is set and there is no body, it
     * returns the Location header instead. On failure it returns the XML of an Error object, so
     * callers have to tell an error document apart from a real body.
     */
    public static String execute(int requestID, int httpRequestType, String uri, int port,
                                 ArrayList<String> requestParamsKey,
                                 ArrayList<String> requestParamsValue, Object requestBody, ServiceAPI serviceAPI,
                                 HashMap<String, String> headerMap, boolean isRedirect) {
        HttpRestClient httpRestClient = new HttpRestClient(httpRequestType, uri, port, serviceAPI);

        Log.i(TAG, "URI: " + uri);

        // Keys and values pair up by index and the loop runs over the key list's size. A shorter
        // value list throws IndexOutOfBoundsException here, which is outside the try block and
        // reaches the caller.
        if (requestParamsKey != null && requestParamsValue != null) {
            for (int i = 0, len = requestParamsKey.size(); i < len; i++) {
                // Authorization and Date values go in unchanged. Every other value is passed
                // through URLEncoder.encode, which uses the platform default charset, so "a b"
                // becomes "a+b". A null value makes encode throw.
                if ("Authorization".equals(requestParamsKey.get(i))
                        || "Date".equals(requestParamsKey.get(i))) {
                    httpRestClient
                            .addRequestParameter(requestParamsKey.get(i), requestParamsValue.get(i));
                } else {
                    httpRestClient.addRequestParameter(requestParamsKey.get(i),
                            URLEncoder.encode(requestParamsValue.get(i)));
                }

            }
        }

        // requestBody is an Object, so only an empty String matches ""; an empty byte[] is still
        // attached.
        if (requestBody != null && !"".equals(requestBody)) {
            httpRestClient.setRequestBody(requestBody);
        }

        try {
            String tempString = null;
            String requestData = null;
            if (testResponseBody == null) {
                httpRestClient.execute();
                int statusCode = httpRestClient.getStatusCode();
                Log.d(TAG, "statusCode:" + statusCode);
                Log.d(TAG, "redirectRequired:" + isRedirect);

                // A 204 response has no body, so tempString stays null and the redirect or header
                // path decides the result.
                if (statusCode != 204) {
                    byte[] requestDataBytes = httpRestClient.getDataBytes();
                    if (requestDataBytes != null) {
                        // Decodes with the platform default charset. getDataBytes returns null for
                        // an empty body, so an empty response is treated like no body.
                        tempString = new String(requestDataBytes);
                    }
                }

                if (tempString != null) {
                    requestData = tempString;
                    LogX.trace(TAG, "requestData:" + requestData, 2);
                }

                // If the caller wants to re-direct, send the location header
                if (isRedirect) {
                    // The Location header is used only when the body is null; a body present on a
                    // redirect is returned instead. headerMap is not filled on this path.
                    if (requestData == null) {
                        requestData = httpRestClient.getLocationHeader();
                    }
                } else {
                    // Return the http headers
                    httpRestClient.getResponseHeader(headerMap);
                    if (headerMap != null) {
                        // Added after the headers are copied, so it overwrites any response header
                        // literally named "statusCode". Example: a 200 reply stores "200".
                        headerMap.put(STATUSCODE, statusCode + "");
                    }
                }
            } else {
                requestData = testResponseBody;
            }
            return requestData;
        } catch (SocketException e1) {
            e1.printStackTrace();
            com.huawei.osc.library.oscobject.Error error
                    = new com.huawei.osc.library.oscobject.Error("error_client_network_timeout", "");
            return error.toXml();
        } catch (SocketTimeoutException e1) {
            e1.printStackTrace();
            com.huawei.osc.library.oscobject.Error error
                    = new com.huawei.osc.library.oscobject.Error("error_client_network_timeout", "");
            return error.toXml();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            com.huawei.osc.library.oscobject.Error error
                    = new com.huawei.osc.library.oscobject.Error("error_client_network_timeout", "");
            return error.toXml();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after ClientProtocolException, IOException or any other exception, all of which
        // map to the generic "error_client" code.
        com.huawei.osc.library.oscobject.Error error
                = new com.huawei.osc.library.oscobject.Error("error_client", "");
        return error.toXml();
    }

    /**
     * Returns the raw body as byte[]: null on 204, on an empty body or in test mode. On failure it
     * returns an Error object, so callers must check the result's type with instanceof.
     */
    public static Object executeForBytes(int requestID, int httpRequestType, String uri, int port,
                                         ArrayList<String> requestParamsKey,
                                         ArrayList<String> requestParamsValue, Object requestBody, ServiceAPI serviceAPI,
                                         HashMap<String, String> headerMap, boolean isRedirect) {
        HttpRestClient httpRestClient = new HttpRestClient(httpRequestType, uri, port, serviceAPI);

        Log.i(TAG, "URI: " + uri);

        if (requestParamsKey != null && requestParamsValue != null) {
            for (int i = 0, len = requestParamsKey.size(); i < len; i++) {
                if ("Authorization".equals(requestParamsKey.get(i))
                        || "Date".equals(requestParamsKey.get(i))) {
                    httpRestClient
                            .addRequestParameter(requestParamsKey.get(i), requestParamsValue.get(i));
                } else {
                    httpRestClient.addRequestParameter(requestParamsKey.get(i),
                            URLEncoder.encode(requestParamsValue.get(i)));
                }
            }
        }

        if (requestBody != null && !"".equals(requestBody)) {
            httpRestClient.setRequestBody(requestBody);
        }

        try {
            byte[] requestDataBytes = null;
            if (testResponseBody == null) {
                httpRestClient.execute();
                int statusCode = httpRestClient.getStatusCode();
                Log.d(TAG, "statusCode:" + statusCode);
                Log.d(TAG, "redirectRequired:" + isRedirect);

                if (statusCode != 204) {
                    requestDataBytes = httpRestClient.getDataBytes();
                }

                // Headers are always copied here, whatever the value of isRedirect, and no
                // STATUSCODE entry is added.
                httpRestClient.getResponseHeader(headerMap);
            } else {
                // In test mode no request is sent and the caller gets null, not the test body.
                return null;
            }
            return requestDataBytes;
        } catch (SocketException e1) {
            e1.printStackTrace();
            com.huawei.osc.library.oscobject.Error error
                    = new com.huawei.osc.library.oscobject.Error("error_client_network_timeout", "");
            return error;
        } catch (SocketTimeoutException e1) {
            e1.printStackTrace();
            com.huawei.osc.library.oscobject.Error error
                    = new com.huawei.osc.library.oscobject.Error("error_client_network_timeout", "");
            return error;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            com.huawei.osc.library.oscobject.Error error
                    = new com.huawei.osc.library.oscobject.Error("error_client_network_timeout", "");
            return error;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.huawei.osc.library.oscobject.Error error
                = new com.huawei.osc.library.oscobject.Error("error_client", "");
        return error;
    }

    /**
     * Overload without isRedirect that returns the response entity's stream still open. The caller
     * must read and close it. The result is null on 204, or an Error object on failure.
     */
    public static Object execute(int requestID, int httpRequestType, String uri, int port,
                                 ArrayList<String> requestParamsKey,
                                 ArrayList<String> requestParamsValue, Object requestBody, ServiceAPI serviceAPI,
                                 HashMap<String, String> headerMap) {
        HttpRestClient httpRestClient = new HttpRestClient(httpRequestType, uri, port, serviceAPI);

        Log.i(TAG, "URI: " + uri);

        if (requestParamsKey != null && requestParamsValue != null) {
            for (int i = 0, len = requestParamsKey.size(); i < len; i++) {
                if ("Authorization".equals(requestParamsKey.get(i))
                        || "Date".equals(requestParamsKey.get(i))) {
                    httpRestClient
                            .addRequestParameter(requestParamsKey.get(i), requestParamsValue.get(i));
                } else {
                    httpRestClient.addRequestParameter(requestParamsKey.get(i),
                            URLEncoder.encode(requestParamsValue.get(i)));
                }
            }
        }

        if (requestBody != null && !"".equals(requestBody)) {
            httpRestClient.setRequestBody(requestBody);
        }

        try {
            InputStream requestDataBytes = null;
            httpRestClient.execute();
            int statusCode = httpRestClient.getStatusCode();
            Log.d(TAG, "statusCode:" + statusCode);

            if (statusCode != 204) {
                // The stream comes straight from the entity, so the connection stays in use until
                // the caller has consumed it.
                requestDataBytes = httpRestClient.getDataInputStream();
            }

            // Copying headers needs only the stored response, not the body, so it is valid while
            // the stream is still unread.
            httpRestClient.getResponseHeader(headerMap);
            return requestDataBytes;
        } catch (SocketException e1) {
            e1.printStackTrace();
            com.huawei.osc.library.oscobject.Error error
                    = new com.huawei.osc.library.oscobject.Error("error_client_network_timeout", "");
            return error;
        } catch (SocketTimeoutException e1) {
            e1.printStackTrace();
            com.huawei.osc.library.oscobject.Error error
                    = new com.huawei.osc.library.oscobject.Error("error_client_network_timeout", "");
            return error;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            com.huawei.osc.library.oscobject.Error error
                    = new com.huawei.osc.library.oscobject.Error("error_client_network_timeout", "");
            return error;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.huawei.osc.library.oscobject.Error error
                = new com.huawei.osc.library.oscobject.Error("error_client", "");
        return error;
    }
}
