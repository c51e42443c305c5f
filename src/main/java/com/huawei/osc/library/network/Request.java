package com.huawei.osc.library.network;

import android.util.Log;

import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.utils.TaskObject;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;

/**
 * <p>
 * This generic class handles all http requests to the server. The request parameters can be
 * configured by the user.
 * <p>
 * User should create a new instance for every request he wants to make. Supply all relevant
 * parameters in the supply request for the request. Once request is finished, the result will be
 * returned on the RequestCompletedListener registered on object. Requests run in background are
 * handled in separate threads.
 */
public class Request extends TaskObject
{
    /**
     * execiton in foreground.
     */
    public static final int RUN_IN_FOREGROUND = 2;

    /**
     * execute in background.
     */
    public static final int RUN_IN_BACKGROUND = 1;

    /**
     * Method type is HTTP.
     */
    public static final int METHOD_HTTP = 1;

    /**
     * Method type is HTTPS.
     */
    public static final int METHOD_HTTPS = 2;

    /**
     * The return value is a String.
     */
    public static final int RESULT_STRING = 1;

    /**
     * The return value is a XML object.
     */
    public static final int RESULT_XML = 2;

    /**
     * The return value is a InputStream.
     */
    public static final int RESULT_STREAM = 3;

    /**
     * The return value is a byte[].
     */
    public static final int RESULT_BYTES = 4;
    
    private static final String TAG = "---Request---";
    
    public static String requestGet = null;

    /**
     * This interface will be implemented to receive the request completed callbacks.
     */
    public interface RequestCompletedListener
    {
        /**
         * Callback of Request Object. When an Request job finishes, this callback will be called to
         * notify the finish.
         * 
         * @param requestId request ID
         * @param result the return value of request
         * @param error the returned error
         * @param hashMap the response headers, or null
         */
        void OnRequestCompleted(int requestId, Object result, Error error,
            HashMap<String, String> hashMap);
    }

    protected String parameterString;

    protected ServiceAPI serviceAPI;

    /**
     * After construction this is always 1 or 2, because every constructor goes through
     * setExecutionType, which maps unknown values to background.
     */
    private int executionType = -1;

    protected int requestId = -1;

    protected int requestType = -1;

    protected ArrayList<String> headKeys = null;

    protected ArrayList<String> headValues = null;

    protected Object requestBody = null;

    /**
     * Null unless saveHeaderJson was true. HttpManager receives it to fill with response headers,
     * and the listener gets it only on success.
     */
    protected HashMap<String, String> responseHeaderMap = null;

    protected RequestCompletedListener listener = null;

    /**
     * When set, the body of the first response is taken as the URL of a second request.
     */
    protected boolean redirectRequired = false;

    private String startUrl = null;

    protected String host = null;

    protected int port = -1;

    protected String service = null;

    protected String requestUrl = null;

    private int methodType = METHOD_HTTPS;

    protected int resultType = RESULT_STRING;
    
    public static HttpResponse firstResponse = null;
    
    public static HttpResponse redirectResponse = null;

    /**
     * Builds the URL from host, port and service. requestUrl stays null, so getStartUrl uses the
     * host form for every method type.
     */
    public Request(String host, int port, String service, ServiceAPI serviceAPI,
        int methodType, int requestType, int requestId, int resultType, int executionType,
        ArrayList<String> keys, ArrayList<String> values, ArrayList<String> headKeys,
        ArrayList<String> headValues, Object requestBody, RequestCompletedListener listener,
        boolean saveHeaderJson, boolean redirectRequired)
    {
        super();
        initialiseRequest(host, port, service, serviceAPI, methodType, requestType, requestId,
            resultType, executionType, keys, values, headKeys, headValues, requestBody, listener,
            saveHeaderJson, redirectRequired);
    }

    /**
     * Same as the constructor above, but always runs in the background.
     */
    public Request(String host, int port, String service, ServiceAPI serviceAPI,
        int methodType, int requestType, int requestId, int resultType, ArrayList<String> keys,
        ArrayList<String> values, ArrayList<String> headKeys, ArrayList<String> headValues,
        Object requestBody, RequestCompletedListener listener, boolean saveHeaderJson,
        boolean redirectRequired)
    {
        super();
        initialiseRequest(host, port, service, serviceAPI, methodType, requestType, requestId,
            resultType, RUN_IN_BACKGROUND, keys, values, headKeys, headValues, requestBody,
            listener, saveHeaderJson, redirectRequired);
    }

    /**
     * Takes a full URL. getStartUrl uses it only when methodType is not METHOD_HTTPS.
     */
    public Request(String requestUrl, ServiceAPI serviceAPI, int methodType,
        int requestType, int requestId, int resultType, int executionType,
        ArrayList<String> keys, ArrayList<String> values, ArrayList<String> headKeys,
        ArrayList<String> headValues, Object requestBody, RequestCompletedListener listener,
        boolean saveHeaderJson, boolean redirectRequired)
    {
        super();
        initialiseRequest(requestUrl, serviceAPI, methodType, requestType, requestId,
            resultType, executionType, keys, values, headKeys, headValues, requestBody, listener,
            saveHeaderJson, redirectRequired);
    }

    /**
     * Full-URL form that always runs in the background.
     */
    public Request(String requestUrl, ServiceAPI serviceAPI, int methodType,
        int requestType, int requestId, int resultType, ArrayList<String> keys,
        ArrayList<String> values, ArrayList<String> headKeys, ArrayList<String> headValues,
        Object requestBody, RequestCompletedListener listener, boolean saveHeaderJson,
        boolean redirectRequired)
    {
        super();
        initialiseRequest(requestUrl, serviceAPI, methodType, requestType, requestId,
            resultType, RUN_IN_BACKGROUND, keys, values, headKeys, headValues, requestBody,
            listener, saveHeaderJson, redirectRequired);
    }

    private void initialiseRequest(String host, int port, String service, ServiceAPI serviceAPI,
        int methodType, int requestType, int requestId, int resultType, int runInBackground,
        ArrayList<String> keys, ArrayList<String> values, ArrayList<String> headKeys,
        ArrayList<String> headValues, Object requestBody, RequestCompletedListener listener,
        boolean saveHeaderJson, boolean redirectRequired)
    {
        this.host = host;
        this.port = port;
        this.service = service;
        this.serviceAPI = serviceAPI;
        this.methodType = methodType;
        this.requestType = requestType;
        this.requestId = requestId;
        this.resultType = resultType;
        this.headKeys = headKeys;
        this.headValues = headValues;
        this.requestBody = requestBody;
        this.listener = listener;
        this.redirectRequired = redirectRequired;
        // makeParameterString below overwrites this, leaving it null when keys or values is null.
        this.parameterString = "";

        if (saveHeaderJson)
        {
            this.responseHeaderMap = new HashMap<String, String>();
        }

        makeParameterString(keys, values);
        setExecutionType(runInBackground);
    }

    private void initialiseRequest(String requestUrl, ServiceAPI serviceAPI, int methodType,
        int requestType, int requestId, int resultType, int runInBackground,
        ArrayList<String> keys, ArrayList<String> values, ArrayList<String> headKeys,
        ArrayList<String> headValues, Object requestBody, RequestCompletedListener listener,
        boolean saveHeaderJson, boolean redirectRequired)
    {
        this.requestUrl = requestUrl;
        this.serviceAPI = serviceAPI;
        this.methodType = methodType;
        this.requestType = requestType;
        this.requestId = requestId;
        this.resultType = resultType;
        this.headKeys = headKeys;
        this.headValues = headValues;
        this.requestBody = requestBody;
        this.listener = listener;
        this.redirectRequired = redirectRequired;
        this.parameterString = "";

        if (saveHeaderJson)
        {
            this.responseHeaderMap = new HashMap<String, String>();
        }

        makeParameterString(keys, values);
        setExecutionType(runInBackground);
    }

    /**
     * Set the execution type. Call this to set it to execute in the background, or in the
     * foreground.
     * 
     * @param type: run in background, or run in foreground
     */
    public void setExecutionType(int type)
    {
        if (type == RUN_IN_BACKGROUND)
        {
            executionType = RUN_IN_BACKGROUND;
        }
        else if (type == RUN_IN_FOREGROUND)
        {
            executionType = RUN_IN_FOREGROUND;
        }
        else
        {
            Log.w(TAG, "Unknown execution type set. Setting to background.");
            executionType = RUN_IN_BACKGROUND;
        }
    }

    protected String getStartUrl()
    {
        switch (this.methodType)
        {
            case METHOD_HTTPS:
                this.startUrl =
                    new StringBuilder("https://").append(host).append(":")
                        .append(port).append("/").append(service).toString();
                break;

            default:
                startUrl = requestUrl != null ? requestUrl
                    : new StringBuilder("http://").append(host).append(":")
                        .append(port).append("/").append(service).toString();
                break;
        }
        return startUrl;
    }

    /**
     * Perform request for XML.
     * 
     * @param sUrl URL
     * @return Object
     */
    protected Object performRequestForXml(String sUrl)
    {
        String url = new StringBuilder(String.valueOf(getStartUrl())).append(sUrl).toString();

        Object returnObject = null;
        if (null != parameterString)
        {
            url =
                new StringBuilder(url).append(parameterString.toString()).toString();
        }
        String returnString = null;
        try
        {
            // Only this XML path turns an IllegalArgumentException from HttpManager into an Error
            // result. The string and stream paths let it propagate.
            returnString =
                HttpManager.execute(requestId, requestType, url, port, headKeys, headValues,
                    requestBody, serviceAPI, this.responseHeaderMap, redirectRequired);
        }
        catch (IllegalArgumentException e)
        {
            returnObject = new Error("IllegalArgumentException", e.getMessage());
            return returnObject;
        }

        returnObject = ObjectFactory.createObjectFromXml(requestId, returnString);
        
        // The first response body becomes the URL of a second call with requestType 0, no headers,
        // no body and redirectRequired false, so at most one hop is followed. This is skipped when
        // the first result already parsed to an Error.
        if (redirectRequired)
        {
            if (!(returnObject instanceof Error))
            {
                // The first response holds the URL to follow
                returnString =
                    HttpManager.execute(requestId, 0, returnString, port, null,
                        null, null, serviceAPI, this.responseHeaderMap, false);
                returnObject = ObjectFactory.createObjectFromXml(requestId, returnString);
            }
        }
        
        return returnObject;
    }

    /**
     * Perform request for String.
     * 
     * @param sUrl URL
     * @return String containing the HTML data of the URL
     */
    protected String performRequestForString(String sUrl)
    {
    	String url = new StringBuilder(String.valueOf(getStartUrl())).append(sUrl).toString();
    	if (null != parameterString)
        {
            url = new StringBuilder(url).append(parameterString.toString()).toString();
        }
    	
    	String returnString =
    		HttpManager.execute(requestId, requestType, url, port, headKeys, headValues,
    				requestBody, serviceAPI, this.responseHeaderMap, redirectRequired);
        // Unlike the XML path, the second call is made whatever the first body holds, with no
        // Error check.
        if (redirectRequired)
        {
        	returnString =
        			HttpManager.execute(requestId, 0, returnString, port,
                             null, null, null, serviceAPI, this.responseHeaderMap, false);
        }
        
    	return returnString;
    }
    
    /**
     * Perform request for InputStream.
     * 
     * @param sUrl URL
     * @return the InputStream of the response, or an Error
     */
    protected Object performRequestForStream(String sUrl)
    {
    	String url = new StringBuilder(String.valueOf(getStartUrl())).append(sUrl).toString();
    
        if (null != parameterString)
        {
            url = new StringBuilder(url).append(parameterString.toString()).toString();
        }
        // This overload takes no redirect flag, so redirectRequired has no effect on stream
        // results. Anything that is neither an InputStream nor an Error comes back as null.
        Object returnObject = HttpManager.execute(requestId, requestType, url, port, headKeys,
                headValues, requestBody, serviceAPI, this.responseHeaderMap);
        InputStream stream = null;
        if (returnObject instanceof InputStream)
        {
            stream = (InputStream) returnObject;
        }
        else if (returnObject instanceof Error)
        {
            return returnObject;
        }
        return stream;
    }

    /**
     * Builds "?k1=v1&k2&" from parallel lists. Every pair ends with "&", a null or empty value
     * leaves only the key, and empty lists give "?". values must hold at least keys.size()
     * entries. The result is null when either list is null, and the perform methods then append
     * nothing.
     */
    private void makeParameterString(ArrayList<String> keys, ArrayList<String> values)
    {
        parameterString = null; // If the parameters is not required then the
                                // parameterList should be set to null by
                                // calling this method with (null, null) in the
                                // implementation of the method
        if (keys != null && values != null)
        {
            parameterString = "?";
            for (int i = 0; i < keys.size(); i++)
            {
                String key = keys.get(i);

                String value = values.get(i);

                parameterString = new StringBuilder(parameterString).append(URLEncoder.encode(key)).toString();
                if (value != null && !"".equals(value))
                {
                    parameterString =
                        new StringBuilder(parameterString).append("=").append(URLEncoder.encode(values.get(i))).toString();
                }
                parameterString = new StringBuilder(parameterString).append("&").toString();
            }
        }
    }

    @Override
    protected Object doInBackground(String... url_array)
    {
        // Only url_array[0] is used, with spaces replaced by %20 before the query string is
        // appended. RESULT_STREAM, RESULT_BYTES and any unknown type all take the stream path.
        Object result =
            resultType == RESULT_XML ? performRequestForXml(url_array[0].replaceAll(" ", "%20"))
                : resultType == RESULT_STRING ? performRequestForString(url_array[0]
                    .replaceAll(" ", "%20")) : performRequestForStream(url_array[0]
                    .replaceAll(" ", "%20"));
        return result;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        // This is an exact class match, so a subclass of Error would be delivered as a result. On
        // error the header map is withheld. listener must be non-null here.
        if (result != null && result.getClass().equals(Error.class))
        {
            listener.OnRequestCompleted(requestId, null, (Error) result, null);
            return;
        }
        listener.OnRequestCompleted(requestId, result, null, responseHeaderMap);
    }

    /**
     * Call will start the thread, if request is in background, or it will start processing if the
     * request is in foreground
     * 
     * @param startUrl URL
     */
    public void executeThreadSwitch(String startUrl)
    {
        // Foreground runs the whole pre, do and post sequence on the calling thread, so the
        // listener is called before this returns. The default branch cannot be reached because
        // executionType is always 1 or 2.
        switch (this.executionType)
        {
            case RUN_IN_FOREGROUND:
                onPreExecute();
                Object ret = doInBackground(new String[]{startUrl});
                onPostExecute(ret);
                break;
            case RUN_IN_BACKGROUND:
                execute(new String[]{startUrl});
                break;
            default:
                break;
        }
    }
    
    /**
     * Clears the lists in place. These are the same lists passed to the constructor, so the
     * caller's lists are emptied too. Afterwards both are non-null and empty.
     */
    public void clearHeadParam()
    {
    	if( null!= headKeys )
    	{
    		headKeys.clear();
    	}
    	else 
    	{
    		headKeys = new ArrayList<String>();
    	}
    	
    	if( null != headValues )
    	{
    		headValues.clear();
    	}
    	else 
    	{
    		headValues = new ArrayList<String>();
    	}
    		
    }
}
