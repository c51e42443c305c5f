/*
 * Base for groups of service calls that send requests to one base URL through a shared ServiceAPI.
 * Each protected helper builds a particular Request subtype (plain, part upload, resource part
 * upload, file download or thumbnail download) from the caller's method, command, function ids,
 * headers and flags. Every helper then either runs the request through executeThreadSwitch when
 * needTask is true or only calls setParams, and returns the request. Subclasses supply the URL,
 * either through the url constructor or by assigning requestUrl.
 */
package com.huawei.osc.library.requestobject;

import com.huawei.osc.library.network.DownloadRequest;
import com.huawei.osc.library.network.DownloadThumbnailRequest;
import com.huawei.osc.library.network.PartUploadRequest;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.network.Request.RequestCompletedListener;
import com.huawei.osc.library.network.ResourcePartUploadRequest;
import com.huawei.osc.library.network.ServiceAPI;

import java.util.ArrayList;

public abstract class ApiGroup {
    
    private ServiceAPI serviceAPI;
    
    private String host;
    private int port; 
    private String service;
    /**
     * Passed as the target URL to every request built here. Only the url constructor sets it, so a
     * subclass built with host, port and service must assign it before calling any helper.
     */
    protected String requestUrl;
    
    /**
     * Stores host, port, service and the ServiceAPI, but leaves requestUrl null.
     */
    public ApiGroup(String host, int port, String service, ServiceAPI serviceAPI) {
        this.serviceAPI = null;
        requestUrl = null;
        this.host = host;
        this.port = port;
        this.service = service;
        this.serviceAPI = serviceAPI;
    }
    
    /**
     * Takes requestUrl directly from url; host, port and service stay at their default values.
     */
    public ApiGroup(String url, ServiceAPI serviceAPI) {
        this.serviceAPI = null;
        requestUrl = null;
        requestUrl = url;
        this.serviceAPI = serviceAPI;
    }
    /**
     * Full form, carrying query parameters, headers and a request body in sendData. isXml and
     * needParseXml go unchanged to the Request constructor.
     */
    protected Request executeRequest(int reqMethod, int reqCommond, int functionID, int resultFunctionID, ArrayList<String> urlParasName, 
            ArrayList<String> urltParamsValue, ArrayList<String> headFieldNames, ArrayList<String> headFieldValues, 
            Object sendData, RequestCompletedListener requestCompletedListener, boolean isXml, 
            boolean needParseXml, boolean needTask, String threadName)
    {
        Request request = new Request(requestUrl, serviceAPI, reqMethod, reqCommond, functionID, resultFunctionID, urlParasName, urltParamsValue, headFieldNames, headFieldValues, sendData, requestCompletedListener, isXml, needParseXml);
        // With needTask true, the request is handed to executeThreadSwitch under threadName; with
        // false, it only receives threadName through setParams. Every helper below ends with the
        // same choice.
        if (needTask) {
            request.executeThreadSwitch(threadName);
        } else {
            request.setParams(threadName);
        }
        return request;
    }
    /**
     * Same as the full form but with no body: sendData is passed as null.
     */
    protected Request executeRequest(int reqMethod, int reqCommond, int functionID, int resultFunctionID, 
            ArrayList<String> urlParasName, ArrayList<String> urltParamsValue, 
            ArrayList<String> headFieldNames, ArrayList<String> headFieldValues, 
            RequestCompletedListener requestCompletedListener, boolean isXml, 
            boolean needParseXml, boolean needTask, String threadName)
    {
        Request request = new Request(requestUrl, serviceAPI, reqMethod, reqCommond, functionID, resultFunctionID, urlParasName, urltParamsValue, headFieldNames, headFieldValues, null, requestCompletedListener, isXml, needParseXml);
        if (needTask) {
            request.executeThreadSwitch(threadName);
        } else {
            request.setParams(threadName);
        }
        return request;
    }
    /**
     * Headers only: the query parameter lists and the body are all passed as null.
     */
    protected Request executeRequest(int reqMethod, int reqCommond, int functionID, int resultFunctionID, 
            ArrayList<String> headFieldNames, ArrayList<String> headFieldValues, 
            RequestCompletedListener requestCompletedListener, boolean isXml, 
            boolean needParseXml, boolean needTask, String threadName)
    {
        Request request = new Request(requestUrl, serviceAPI, reqMethod, reqCommond, functionID, resultFunctionID, null, null, headFieldNames, headFieldValues, null, requestCompletedListener, isXml, needParseXml);
        if (needTask) {
            request.executeThreadSwitch(threadName);
        } else {
            request.setParams(threadName);
        }
        return request;
    }
    
    /**
     * Adds the isDownload value, which selects the Request constructor that takes it, with null
     * query parameters and body.
     */
    protected Request executeRequest(int reqMethod, int reqCommond, int functionID, int resultFunctionID, 
            int isDownload,ArrayList<String> headFieldNames, ArrayList<String> headFieldValues, 
            RequestCompletedListener requestCompletedListener, boolean isXml, 
            boolean needParseXml, boolean needTask, String threadName)
    {
        Request request = new Request(requestUrl, serviceAPI, reqMethod, reqCommond, functionID, resultFunctionID, isDownload,null, null, headFieldNames, headFieldValues, null, requestCompletedListener, isXml, needParseXml);
        if (needTask) {
            request.executeThreadSwitch(threadName);
        } else {
            request.setParams(threadName);
        }
        return request;
    }
    /**
     * Starts a new part upload. The two slots before the headers, which the re-upload helpers fill
     * with uploadId and prepara2, are null here. The PartUploadRequest is built from the source
     * file, the result directory name and the result file path.
     */
    protected Request executeUploadRequest(int reqMethod, int reqCommond, int functionID,ArrayList<String> headFieldNames, 
            ArrayList<String> headFieldValues, String sourceFile,  
            String retDirectoryName, String retFilePath,RequestCompletedListener requestCompletedListener, 
            boolean isXml, boolean needTask, String threadName)
    {
        Request request = new PartUploadRequest(requestUrl, serviceAPI, reqMethod, reqCommond, functionID,null,null, headFieldNames, headFieldValues, sourceFile,  retDirectoryName, retFilePath,requestCompletedListener, isXml);
        if (needTask) {
            request.executeThreadSwitch(threadName);
        } else {
            request.setParams(threadName);
        }
        return request;
    }
    protected Request executeUploadRequest(int reqMethod, int reqCommond, int functionID,ArrayList<String> headFieldNames, 
            ArrayList<String> headFieldValues, String sourceFile,  
            String retDirectoryName, String retFilePath,RequestCompletedListener requestCompletedListener, 
            boolean isXml, boolean needTask, String threadName, String containerId, String accessKey, String secretkey)
    {
        // The object is created as a ResourcePartUploadRequest, so the casts below hold. Access
        // key, container id and secret key are set before dispatch, so they are in place when
        // executeThreadSwitch or setParams runs.
        Request request = new ResourcePartUploadRequest(requestUrl, serviceAPI, reqMethod, reqCommond, functionID,null,null, headFieldNames, headFieldValues, sourceFile,  retDirectoryName, retFilePath,requestCompletedListener, isXml);
        ((ResourcePartUploadRequest)request).setAccessKey(accessKey);
        ((ResourcePartUploadRequest)request).setContainerId(containerId);
        ((ResourcePartUploadRequest)request).setSecretKey(secretkey);
        if (needTask) {
            request.executeThreadSwitch(threadName);
        } else {
            request.setParams(threadName);
        }
        return request;
    }

    
    /**
     * Resumes an upload through the PartUploadRequest constructor that ends in true, with uploadId
     * and prepara2 filled in. The file arguments go in as retFilePath, sourceFile,
     * retDirectoryName, an order unlike executeUploadRequest's, so keep them aligned with that
     * constructor's parameter list when editing.
     */
    protected Request executeReUploadRequest(int reqMethod, int reqCommond, int functionID,ArrayList<String> headFieldNames, 
            ArrayList<String> headFieldValues, String uploadId,String prepara2, String retFilePath, String sourceFile,
            String retDirectoryName,RequestCompletedListener requestCompletedListener,
            boolean isXml, boolean needTask, String threadName)
    {
        Request request = new PartUploadRequest(requestUrl, serviceAPI, reqMethod, reqCommond, functionID,uploadId,prepara2, headFieldNames, headFieldValues, retFilePath,  sourceFile, retDirectoryName,requestCompletedListener, isXml,true);
        if (needTask) {
            request.executeThreadSwitch(threadName);
        } else {
            request.setParams(threadName);
        }
        return request;
    }
    
    /**
     * Resource form of the resume helper: it passes the same constructor arguments as the one
     * above to a ResourcePartUploadRequest, then sets the three credentials before dispatch.
     */
    protected Request executeReUploadRequest(int reqMethod, int reqCommond, int functionID,ArrayList<String> headFieldNames, 
            ArrayList<String> headFieldValues, String uploadId,String prepara2,String retFilePath, String sourceFile,
            String retDirectoryName,RequestCompletedListener requestCompletedListener,
            boolean isXml, boolean needTask, String threadName, String containerId, String accessKey, String secretKey)
    {
        Request request = new ResourcePartUploadRequest(requestUrl, serviceAPI, reqMethod, reqCommond, functionID,uploadId,prepara2, headFieldNames, headFieldValues, retFilePath,  sourceFile, retDirectoryName,requestCompletedListener, isXml,true);
        ((ResourcePartUploadRequest)request).setAccessKey(accessKey);
        ((ResourcePartUploadRequest)request).setContainerId(containerId);
        ((ResourcePartUploadRequest)request).setSecretKey(secretKey);
        if (needTask) {
            request.executeThreadSwitch(threadName);
        } else {
            request.setParams(threadName);
        }
        return request;
    }
    /**
     * Builds a DownloadRequest for a local file with its size, offset, file sign and download
     * mode. The variable is typed as DownloadRequest rather than Request so that versionID can be
     * assigned on it before dispatch.
     */
    protected Request executeDownloadRequest(int reqMethod, int reqCommond, 
    		String containerId, String accessKey, 
    		String secretKey, String localFile,
            ArrayList<String> headFieldNames,
            ArrayList<String> headFieldValues, 
            int isDownload,
            String destinationFileName,
    		String fileSign, 
    		long size, 
    		long offset, 
    		RequestCompletedListener requestCompletedListener, 
    		boolean isXml, 
    		boolean needTask, 
    		String threadName,String versionID,int downloadMode)
    {
        DownloadRequest request = new DownloadRequest(requestUrl, serviceAPI, 
        		reqMethod, reqCommond, containerId, accessKey, secretKey, localFile,
        		headFieldNames, headFieldValues, isDownload,destinationFileName,
        		fileSign, size, offset, requestCompletedListener, isXml,downloadMode);
        request.versionID = versionID;
        if (needTask) {
            request.executeThreadSwitch(threadName);
        } else {
            request.setParams(threadName);
        }
        return request;
    }
    /**
     * Same download without a version id; versionID is left as DownloadRequest sets it.
     */
    protected Request executeDownloadRequest(int reqMethod, int reqCommond, 
    		String containerId, String accessKey,
            String secretKey, String localFile, 
            ArrayList<String> headFieldNames, 
            ArrayList<String> headFieldValues, 
            int isDownload, 
            String destinationFileName,
            String fileSign, 
            long size, long offset, RequestCompletedListener requestCompletedListener, 
            boolean isXml, 
            boolean needTask, 
            String threadName,int downloadMode)
    {
        Request request = new DownloadRequest(requestUrl, serviceAPI, reqMethod, reqCommond,
        		containerId, accessKey, secretKey, localFile,
        		headFieldNames, headFieldValues, isDownload,
        		destinationFileName, fileSign, size, offset, requestCompletedListener, isXml,downloadMode);
        if (needTask) {
            request.executeThreadSwitch(threadName);
        } else {
            request.setParams(threadName);
        }
        return request;
    }
    /**
     * Thumbnail download: a DownloadThumbnailRequest takes the container credentials, the
     * destination name and the file sign, but no local file, size, offset or download mode.
     */
    protected Request executeDownloadThumbRequest(int reqMethod, int reqCommond, 
    		String containerId, String accessKey,
            String secretKey,
            ArrayList<String> headFieldNames, 
            ArrayList<String> headFieldValues, int isDownload, 
            String destinationFileName,
            String fileSign,
            RequestCompletedListener requestCompletedListener,
            boolean isXml, boolean needTask, 
            String threadName)
    {
        Request request = new DownloadThumbnailRequest(requestUrl, serviceAPI,
        		reqMethod, reqCommond, containerId, accessKey, 
        		secretKey, headFieldNames, headFieldValues, isDownload, 
        		destinationFileName, fileSign, requestCompletedListener, isXml);
        if (needTask) {
            request.executeThreadSwitch(threadName);
        } else {
            request.setParams(threadName);
        }
        return request;
    }
}
