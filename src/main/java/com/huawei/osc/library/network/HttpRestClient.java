/*
 * Builds, sends and reads back one HTTP request made from a method code, URI, port, header map and
 * optional body. The client comes from HttpClientFactory, and execute() tries the request up to
 * three times. execute() must run before the response accessors, because they read the
 * httpResponse it stores and most of them do not check it for null. Cookies for the request's host
 * are read from ServiceAPI before sending and written back after a successful reply.
 */
package com.huawei.osc.library.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;

public final class HttpRestClient {

    /**
     * The four method codes accepted by createHttpRequest.
     */
    public static final int HTTP_GET = 0;

    public static final int HTTP_POST = 1;

    public static final int HTTP_PUT = 2;

    public static final int HTTP_DELETE = 3;

    /**
     * A timeout of 0 means no limit in HttpConnectionParams. No member of this class changes
     * requestTimeoutLength, so requests use DEFAULT_TIMEOUT.
     */
    public static final int NO_TIMEOUT = 0;
    /**
     * 30 seconds expressed in milliseconds.
     */
    public static final int DEFAULT_TIMEOUT = 30 * 1000;
    // Buffer size used to read buffer from http entity
    private static final int INPUT_READ_BUFFER_SIZE = 4096;
    private static final String TAG = "HttpRestClient";
    /**
     * Rebuilt by createHttpRequest on every execute call.
     */
    private HttpRequestBase httpRequest = null;

    /**
     * Null until an attempt succeeds. getLocationHeader, getResponseHeader, getDataBytes and
     * getDataInputStream dereference it without a check, so calling them first throws
     * NullPointerException; only getStatusCode guards it.
     */
    private HttpResponse httpResponse = null;

    private int requestType = -1;

    private String requestUri = null;

    /**
     * -1 means no explicit port; HttpClientFactory turns it into 80.
     */
    private int requestPort = -1;

    private int requestTimeoutLength = DEFAULT_TIMEOUT;

    /**
     * Sent as request headers, not query parameters. Adding the same key twice keeps only the last
     * value, and HashMap iteration leaves the header order unspecified.
     */
    private HashMap<String, String> requestParams = null;

    /*
     * This holds the body of the Request. The type of the object can be Byte array, String or FileEntity
     */
    private Object requestBody = null;

    /**
     * Supplies and receives cookies by host. It must be non-null because execute dereferences it
     * before sending.
     */
    private ServiceAPI serviceAPI;

    public HttpRestClient(int requestType, String uri, int port, ServiceAPI serviceAPI) {
        this.requestType = requestType;
        this.requestPort = port;
        this.requestUri = uri;
        this.requestParams = new HashMap<>();
        this.serviceAPI = serviceAPI;
    }

    public final int getRequestType() {
        return this.requestType;
    }

    public String getUri() {
        return this.requestUri;
    }

    public final void addRequestParameter(String key, String value) {
        this.requestParams.put(key, value);
    }

    /**
     * Returns the live map, so changes made by the caller affect the headers sent.
     */
    public final HashMap<String, String> getRequestParameters() {
        return this.requestParams;
    }

    public final void setRequestBody(Object body) {
        this.requestBody = body;
    }

    /**
     * The request has to be created before headers, body and cookies are attached, because each of
     * those steps writes into httpRequest. The retry loop makes at most three attempts with the
     * same request object. The first two failures are swallowed, and the third throws a new
     * exception of the matching type without the original cause. Anything other than the three
     * checked types is rethrown as IOException. Cookies are stored only after an attempt succeeds.
     */
    public final HttpResponse execute()
            throws ClientProtocolException, IOException, SocketTimeoutException {
        boolean executeSuccess;
        int retryCount = 3;
        this.createHttpRequest();

        // Add parameters
        this.addParamsToRequest();

        // Add the body to request if any
        this.addBodyToRequest();

        // Add the cookies to the request
        this.addCookiesToRequest(this.httpRequest);

        // Get the HTTP Client object
        HttpClient httpClient = HttpClientFactory
                .getHttpClient(this.requestUri, this.requestPort, this.requestTimeoutLength);

        executeSuccess = false;
        while (retryCount > 0 && !executeSuccess) {
            retryCount--;
            try {
                // Example: if the first attempt times out, retryCount is 2 and the loop tries
                // again. A timeout on the third attempt leaves retryCount at 0 and throws.
                this.httpResponse = httpClient.execute(this.httpRequest);
                executeSuccess = true;
            } catch (SocketTimeoutException e) {
                executeSuccess = false;
                if (retryCount <= 0) {
                    throw new SocketTimeoutException();
                }
            } catch (ClientProtocolException e) {
                executeSuccess = false;
                if (retryCount <= 0) {
                    throw new ClientProtocolException();
                }
            } catch (IOException e) {
                executeSuccess = false;
                if (retryCount <= 0) {
                    throw new IOException();
                }
            } catch (Exception e) {
                executeSuccess = false;
                if (retryCount <= 0) {
                    throw new IOException();
                }
            }
        }

        this.storeCookiesFromResponse();
        return this.httpResponse;
    }

    private void createHttpRequest() {
        // Any other requestType only logs an error and leaves httpRequest as it was, null on a
        // first call. execute then throws NullPointerException when addCookiesToRequest reads the
        // request's URI.
        switch (this.requestType) {
            case HttpRestClient.HTTP_GET:
                // Create GET instance
                this.httpRequest = new HttpGet(this.requestUri);
                break;

            case HttpRestClient.HTTP_POST:
                // Create POST instance
                this.httpRequest = new HttpPost(this.requestUri);
                break;

            case HttpRestClient.HTTP_PUT:
                // Create PUT instance
                this.httpRequest = new HttpPut(this.requestUri);
                break;

            case HttpRestClient.HTTP_DELETE:
                // Create DELETE instance
                this.httpRequest = new HttpDelete(this.requestUri);
                break;

            default:
                Log.e(TAG, "Invalid request type: " + this.requestType);
        }
    }

    /**
     * Every stored parameter becomes one request header with its value as given.
     */
    private void addParamsToRequest() throws UnsupportedEncodingException {
        /* Add all headers to the request, if any */
        Iterator<Map.Entry<String, String>> iterator = this.requestParams.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> e = iterator.next();
            this.httpRequest.addHeader(e.getKey(), e.getValue());
        }
    }

    /**
     * A body is attached only to POST and PUT; GET and DELETE drop it silently. A String is sent
     * as a UTF-8 StringEntity, a byte[] is wrapped in a ByteArrayEntity and a FileEntity is used
     * as-is. Any other body type is ignored.
     */
    private void addBodyToRequest() throws UnsupportedEncodingException {
        if (this.requestBody != null
                && (this.httpRequest instanceof HttpPost || this.httpRequest instanceof HttpPut)) {
            if (this.requestBody instanceof String) {
                if (this.httpRequest instanceof HttpPost) {
                    HttpPost httpPostReq = (HttpPost) this.httpRequest;
                    httpPostReq.setEntity(new StringEntity((String) this.requestBody, "UTF-8"));
                } else {
                    HttpPut httpPutReq = (HttpPut) this.httpRequest;
                    httpPutReq.setEntity(new StringEntity((String) this.requestBody, "UTF-8"));
                }
            } else if (this.requestBody instanceof byte[]) {
                if (this.httpRequest instanceof HttpPost) {
                    HttpPost httpPostReq = (HttpPost) this.httpRequest;
                    httpPostReq.setEntity(new ByteArrayEntity((byte[]) this.requestBody));
                } else {
                    HttpPut httpPutReq = (HttpPut) this.httpRequest;
                    httpPutReq.setEntity(new ByteArrayEntity((byte[]) this.requestBody));
                }
            } else if (this.requestBody instanceof FileEntity) {
                if (this.httpRequest instanceof HttpPost) {
                    HttpPost httpPostReq = (HttpPost) this.httpRequest;
                    httpPostReq.setEntity((FileEntity) this.requestBody);
                } else {
                    HttpPut httpPutReq = (HttpPut) this.httpRequest;
                    httpPutReq.setEntity((FileEntity) this.requestBody);
                }
            }
        }
    }

    /**
     * Returns only the first Location header, or null when there is none.
     */
    public String getLocationHeader() {
        Header[] headers = this.httpResponse.getHeaders("Location");
        if (headers != null && headers.length > 0) {
            return headers[0].getValue();
        }
        return null;
    }

    /**
     * A null map is a no-op. Headers that repeat a name overwrite each other, so two Set-Cookie
     * headers leave only the second in the map.
     */
    public void getResponseHeader(HashMap<String, String> headerMap) {
        if (headerMap == null) {
            return;
        }

        Header[] headers = this.httpResponse.getAllHeaders();
        if (headers == null || headers.length <= 0) {
            return;
        }

        int len = headers.length;
        for (int i = 0; i < len; i++) {
            String key = headers[i].getName();
            String value = headers[i].getValue();
            headerMap.put(key, value);
        }
    }

    /**
     * Sends each stored cookie's value as its own Cookie header. The lookup key is the host of the
     * request URI, which is null for a URI without a host.
     */
    private void addCookiesToRequest(HttpRequestBase httpRequest) {
        Header[] cookies = this.serviceAPI.getCookies(httpRequest.getURI().getHost());
        if (cookies == null) {
            return;
        }

        for (int n = 0; n < cookies.length; n++) {
            httpRequest.addHeader("Cookie", cookies[n].getValue());
            Log.i(TAG, "Adding cookie to request: " + cookies[n].getName());
        }
    }

    /**
     * All Set-Cookie headers of the response go to ServiceAPI in a single call for the request
     * host, and nothing is stored when there are none. The logged name is always "Set-Cookie",
     * because getName returns the header's name.
     */
    private void storeCookiesFromResponse() {
        Header[] cookiesTemp = this.httpResponse.getHeaders("Set-Cookie");

        if (cookiesTemp != null) {
            for (int n = 0; n < cookiesTemp.length; n++) {
                Log.i(TAG, "Storing cookie from response: " + cookiesTemp[n].getName());
            }
        }

        if (cookiesTemp != null && cookiesTemp.length > 0) {
            this.serviceAPI.setCookies(this.httpRequest.getURI().getHost(), cookiesTemp);
        }
    }

    /**
     * Returns -1 when no response has been stored yet.
     */
    public final int getStatusCode() {
        int statusCode = -1;
        if (this.httpResponse != null) {
            statusCode = this.httpResponse.getStatusLine().getStatusCode();
        }
        return statusCode;
    }

    /**
     * Reads the whole entity into memory in 4096-byte blocks. It returns null both for a missing
     * entity and for a zero-length body, so callers cannot tell the two apart. The content stream
     * is closed in finally, even when reading fails, so the body cannot be read a second time.
     */
    public final byte[] getDataBytes() throws IllegalStateException, IOException {
        byte[] responseBody = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOS = null;
        HttpEntity responseEntity = this.httpResponse.getEntity();
        byteArrayOS = new ByteArrayOutputStream();
        try {
            if (responseEntity != null) {
                inputStream = responseEntity.getContent();
                // Read the entity block by block into memory
                byte[] buffer = new byte[HttpRestClient.INPUT_READ_BUFFER_SIZE];
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    byteArrayOS.write(buffer, 0, count);
                }
                if (byteArrayOS.size() > 0) {
                    responseBody = byteArrayOS.toByteArray();
                }
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (byteArrayOS != null) {
                byteArrayOS.close();
            }
        }

        return responseBody;
    }

    /**
     * The entity is not null-checked, so a response without one throws NullPointerException. The
     * returned stream is left open for the caller.
     */
    public final InputStream getDataInputStream() throws IllegalStateException, IOException {
        InputStream inputStream = null;

        HttpEntity responseEntity = this.httpResponse.getEntity();
        inputStream = responseEntity.getContent();

        return inputStream;
    }
}
