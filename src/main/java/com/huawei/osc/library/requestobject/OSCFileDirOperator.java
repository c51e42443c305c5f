/*
 * Builds and dispatches signed requests for directory operations on a container path: listing,
 * creating, deleting, renaming, moving, copying and sharing. Every method rejects a null path,
 * then fills two parallel lists of header names and values. It takes one RFC 1123 date that is
 * both sent as the Date header and fed into EncoderUtil.getSignature to make the Authorization
 * header. It then wraps the caller's listener in a RequestCompletedListener adapter and passes
 * everything to the inherited executeRequest. Most operations come in pairs: one form reads
 * container and keys from the shared static FusionField settings, and the other takes them as
 * arguments. When FusionField.isEnterPrise is set, create, delete, rename, move and copy also send
 * identity headers read from the OSClibraryApplication singleton.
 */
package com.huawei.osc.library.requestobject;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.network.Request.RequestCompletedListener;
import com.huawei.osc.library.network.ServiceAPI;
import com.huawei.osc.library.oscobject.AccessControlList;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.utils.DateTools;
import com.huawei.osc.library.utils.EncoderUtil;
import com.huawei.osc.library.utils.Util;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Api group about file and directory operation.
 *
 */
public class OSCFileDirOperator extends ApiGroup{
    
    /**
     * Get a single directory detail listener.
     *
     */
    public interface OnSingleDirDetailGetListener {
        /**
         * Receives the result object and error unchanged from the request. All three listing
         * methods that call this drop the response header map.
         */
        void onSingleDirDetailGot(int requestId, Object resultData, Error error);
    }
    
    /**
     * Create directory listener.
     *
     */
    public interface OnDirectoryCreateListener {
        /**
         * Besides the copy callback, this is the only callback here that also receives the
         * response header map, passed through exactly as the request delivered it.
         */
        void onDirectoryCreated(int requestId, Object resultData, Error error,HashMap<String, String> responseHeaderMap);
    }
    
    /**
     * Delete directory listener.
     *
     */
    public interface OnDirectoryDeleteListener {
        /**
         * Has no result parameter. Both delete adapters discard the request's result object and
         * forward only the id and error.
         */
        void onDirectoryDeleted(int requestId, Error error);
    }
    
    /**
     * Rename directory listener.
     *
     */
    public interface OnDirectoryRenameListener {
        /**
         * Like the delete callback, it receives only the id and error. The rename adapters ignore
         * both the result and the headers.
         */
        void onDirectoryRenamed(int requestId, Error error);
    }
    
    /**
     * Move directory listener.
     *
     */
    public interface OnDirectoryMoveListener {
        void onDirectoryMoved(int requestId, Error error);
    }
    
    /**
     * Copy directory listener.
     *
     */
    public interface OnDirectoryCopyListener {
        /**
         * Copy is the only write operation besides create whose adapter forwards the result object
         * and the response headers.
         */
        void onDirectoryCopied(int requestId, Object resultData, Error error,HashMap<String, String> responseHeaderMap);
    }
    
    /**
     * Set up shared directory listener.
     *
     */
    public interface OnDirectoryShareSetUpListener {
        /**
         * Receives only the id and error. setUpShareDirectory returns nothing, so this callback is
         * the only way its outcome reaches the caller.
         */
        void onDirectoryShareSetUp(int requestId, Error error);
    }
    
    /**
     * Get the shared directory listener.
     *
     */
    public interface OnDirectoryShareGetListener {
        /**
         * Receives the result and error of getShareDirectory. Its adapter drops the response
         * headers.
         */
        void onDirectoryShareGot(int requestId, Object resultData, Error error);
    }
    
    /**
     * Constructor.
     *
     * @param urlRoot service root url
     * @param portNumber   port number
     * @param urlPrefix   url prefix
     * @param api   {@link ServiceAPI}
     */
    public OSCFileDirOperator(String urlRoot, int portNumber, String urlPrefix, ServiceAPI api) {
        // Delegates to the ApiGroup constructor and passes all four values on unchanged.
        super(urlRoot, portNumber, urlPrefix, api);
    }
    
    /**
     * Constructor.
     *
     * @param urlPrefix   url prefix
     * @param api   {@link ServiceAPI}
     */
    public OSCFileDirOperator(String urlPrefix, ServiceAPI api) {
        // Delegates with only the prefix and the api. This constructor supplies no root or port.
        super(urlPrefix, api);
    }
    
    /**
     * To get a directory detail.
     *
     * @param requestId request id
     * @param path     directory path
     * @param marker     paging marker, optional
     * @param maxresults     maximum number of results per page, optional
     * @param listener listener for listener register
     */
    public void getSingleDirDetail(int requestId, String path,String marker,String maxresults,OnSingleDirDetailGetListener listener) {
        // A null path is rejected before anything else, because the path is both concatenated into
        // the URL and signed. An empty string is not rejected.
        if (path == null) {
            throw new InvalidParameterException("path must not be null.");
        }
        
        // keys and values are parallel lists: the header name at index i pairs with the value at
        // the same index. Every add to one list must be matched by an add to the other, in the
        // same order.
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        // Only the path goes through Util.encodeUrl, and the container is inserted as it is. A
        // StringBuffer is used because optional query parameters may be appended next.
        StringBuffer sb = new StringBuffer("/" + FusionField.container + Util.encodeUrl(path));
        // Trace: marker "m1" with maxresults "20" gives
        // "/<container><path>?marker=m1&maxresults=20". Only maxresults "20" gives
        // "...?maxresults=20". A null or empty value adds nothing.
        if(marker != null && !"".equals(marker)){
            sb.append("?marker=").append(marker);
        }
        if(maxresults != null && !"".equals(maxresults)){
            // The separator depends on whether a marker was appended, so this test must stay
            // identical to the marker condition above. Otherwise the URL would get two "?" or a
            // leading "&".
            sb.append(marker != null && !"".equals(marker) ? "&maxresults=" : "?maxresults=").append(maxresults);
        }
        // One timestamp is taken and reused for both the Date header and the signature input, so
        // the signed date always matches the date sent.
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        // The signature is given the raw, unencoded path and not the query string, and it uses the
        // shared FusionField keys. The code 0 is the same value passed as executeRequest's second
        // argument below; every method in this class pairs the two this way.
        values.add(EncoderUtil.getSignature(0,FusionField.container,path,curDate, FusionField.accessKeyId, FusionField.secretKey));
        // Adapts the generic completion callback to the listener's narrower method. listener is
        // captured here, so a null listener fails only when the request completes, not when this
        // method is called.
        RequestCompletedListener requestCompletedListener = new RequestCompletedListener () {
            public void OnRequestCompleted(int requestId, Object result,Error error,HashMap<String,String> headers) {
                listener.onSingleDirDetailGot(requestId, result, error);
            }
        };
        
        // The Request returned by executeRequest is discarded. Callers of this void method get
        // results only through the listener.
        executeRequest(1, 0, requestId, 2, keys, values,
                requestCompletedListener,true,false,true,sb.toString());
    }
    
    
    /**
     * Same listing as getSingleDirDetail, except that the caller supplies the container and keys.
     * They replace FusionField both in the URL and in the signature.
     */
    public void getResourceFileDetailList(int requestId, String path,String marker,String maxresults,String container,String accessKeyID,String secretKey,OnSingleDirDetailGetListener listener) {
        if (path == null) {
            // The same null check as getSingleDirDetail. container and the keys are not checked
            // here.
            throw new InvalidParameterException("path must not be null.");
        }
         
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        StringBuffer sb = new StringBuffer("/" + container + Util.encodeUrl(path));
        if(marker != null && !"".equals(marker)){
            sb.append("?marker=").append(marker);
        }
        if(maxresults != null && !"".equals(maxresults)){
            sb.append(marker != null && !"".equals(marker) ? "&maxresults=" : "?maxresults=").append(maxresults);
        }
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        // Signs with the caller's key pair and container, so the signature stays consistent with
        // the container used in the URL above.
        values.add(EncoderUtil.getSignature(0,container,path,curDate, accessKeyID,secretKey));
        RequestCompletedListener requestCompletedListener = new RequestCompletedListener() {
            public void OnRequestCompleted(int requestId, Object result,Error error,HashMap<String,String> headers) {
                listener.onSingleDirDetailGot(requestId, result, error);
            }
        };
        
        // Dispatched with the same executeRequest arguments as getSingleDirDetail. The two
        // listings differ only in URL and credentials.
        executeRequest(1, 0, requestId, 2, keys, values,
                requestCompletedListener,true,false,true,sb.toString());
    }
    
    /**
     * To create directory.
     *
     * @param requestId request id
     * @param path     directory path
     * @param metaname     meta data name
     * @param listener listener for listener register
     */
    public void createDirectory(int requestId, String path,String metaname,OnDirectoryCreateListener listener) {
        if (path == null) {
            throw new InvalidParameterException("path must not be null.");
        }
        
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        
        // The metadata header is named after metaname and also carries metaname as its value:
        // metaname "tag" sends x-cdmi-meta-tag: tag. A null or empty metaname adds no header.
        if(metaname != null && !"".equals(metaname)){
            String meta = "x-cdmi-meta-" + metaname;
            keys.add(meta);
            values.add(metaname);
        }
        // Enterprise mode adds seven identity headers, read at call time from the application
        // singleton and FusionField, so they reflect whichever account is current when the request
        // is built. x_client_id is always sent as an empty string.
        if(FusionField.isEnterPrise){
            keys.add("x_client_id");
            values.add("");
            keys.add("x_client_type");
            values.add("mobile");
            keys.add("x_username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
            keys.add("x_real_name");
            values.add(FusionField.userRealName);
            keys.add("x_user_id");
            values.add(OSClibraryApplication.getInstance().getAccountID());
            keys.add("x_corp_id");
            values.add(OSClibraryApplication.getInstance().getCorporationID());
            keys.add("x_position");
            // Requests against the default container are tagged with position myfiles. The
            // resource-library variants pick the position from library_type instead.
            values.add("myfiles");
        }
        // Date and Authorization are appended after all other headers. The signature is given only
        // the method code, container, path, date and keys, not the other headers.
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        values.add(EncoderUtil.getSignature(2,FusionField.container,path,curDate, FusionField.accessKeyId, FusionField.secretKey));
        RequestCompletedListener requestCompletedListener = new RequestCompletedListener () {
                        public void OnRequestCompleted(int requestId, Object result,Error error,HashMap<String,String> responseHeaderMap) {
                // Forwards the result and the response header map as they are, so the caller can
                // read server-returned headers after creation.
                listener.onDirectoryCreated(requestId, result, error,responseHeaderMap);
            }
        };
        // The path is encoded for the URL, while the signature above used the raw path. Create
        // sends no query part.
        executeRequest(1, 2, requestId, 2, keys, values,
                requestCompletedListener,true,false,true,"/" + FusionField.container + Util.encodeUrl(path));
    }
    
    /**
     * Resource-library form of createDirectory. The caller supplies the container and keys, and
     * x_position is chosen from FusionField.library_type.
     */
    public void createResourceDirectory(int requestId, String path,String metaname,String container,String accessKeyID,String secretKey,OnDirectoryCreateListener listener) {
        if (path == null) {
            throw new InvalidParameterException("path must not be null.");
        }

        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();

        if(metaname != null && !"".equals(metaname)){
            String meta = "x-cdmi-meta-" + metaname;
            keys.add(meta);
            values.add(metaname);
        }
        if(FusionField.isEnterPrise){
            keys.add("x_client_id");
            values.add("");
            keys.add("x_client_type");
            values.add("mobile");
            keys.add("x_username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
            keys.add("x_real_name");
            values.add(FusionField.userRealName);
            keys.add("x_user_id");
            values.add(OSClibraryApplication.getInstance().getAccountID());
            keys.add("x_corp_id");
            values.add(OSClibraryApplication.getInstance().getCorporationID());
            keys.add("x_position");
            // library_type "0", "1" and "2" map to corp_resource, dept_resource and
            // group_resource. equals is called on library_type, so it must be non-null whenever
            // enterprise mode is on.
            if(FusionField.library_type.equals("0")){
                values.add("corp_resource");
            }else if(FusionField.library_type.equals("1")){
                values.add("dept_resource");
            }else if(FusionField.library_type.equals("2")){
                values.add("group_resource");
            }
        }
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        // Signed with the caller's container and keys, so they must match the container placed in
        // the URL below.
        values.add(EncoderUtil.getSignature(2,container,path,curDate, accessKeyID,secretKey));
        RequestCompletedListener requestCompletedListener = new RequestCompletedListener () {
            public void OnRequestCompleted(int requestId, Object result,Error error,HashMap<String,String> responseHeaderMap) {
                listener.onDirectoryCreated(requestId, result, error,responseHeaderMap);
            }
        };
        executeRequest(1, 2, requestId, 2, keys, values,
                requestCompletedListener,true,false,true,"/" + container + Util.encodeUrl(path));

    }
    
    /**
     * To delete directory.
     *
     * @param requestId request id
     * @param path     directory path
     * @param deletemode     directory delete mode
     * @param doNow blocking flag
     * @param listener listener for listener register
     */
    public Request deleteDirectory(int requestId,String path, String deletemode,boolean doNow,OnDirectoryDeleteListener listener) {
        if (path == null) {
            throw new InvalidParameterException("path must not be null.");
        }
        
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        
        // Both branches add the same header name, so x-cdmi-delete-mode is always sent. A null or
        // empty deletemode falls back to "1".
        if(deletemode != null && !"".equals(deletemode)){
            keys.add("x-cdmi-delete-mode");
            values.add(deletemode);
        }else{
            keys.add("x-cdmi-delete-mode");
            values.add("1");
        }
        // The same identity block as createDirectory, with position myfiles because this form
        // targets FusionField.container.
        if(FusionField.isEnterPrise){
            keys.add("x_client_id");
            values.add("");
            keys.add("x_client_type");
            values.add("mobile");
            keys.add("x_username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
            keys.add("x_real_name");
            values.add(FusionField.userRealName);
            keys.add("x_user_id");
            values.add(OSClibraryApplication.getInstance().getAccountID());
            keys.add("x_corp_id");
            values.add(OSClibraryApplication.getInstance().getCorporationID());
            keys.add("x_position");
            values.add("myfiles");
        }
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        // Delete signs with code 3, the same code passed as executeRequest's second argument
        // below.
        values.add(EncoderUtil.getSignature(3,FusionField.container,path,curDate, FusionField.accessKeyId, FusionField.secretKey));
        RequestCompletedListener requestCompletedListener = new RequestCompletedListener() {
                        public void OnRequestCompleted(int requestId, Object result,
                    Error error,HashMap<String,String> responseHeaderMap) {
                // The result object and the response headers are discarded. Only the id and error
                // reach the listener.
                listener.onDirectoryDeleted(requestId, error);
            }
        };
        
        // Unlike create, this passes false in the first boolean slot and the caller's doNow in the
        // third. It returns the Request, so the caller keeps a handle to it.
        return executeRequest(1, 3, requestId, 2, keys, values,
                requestCompletedListener,false,false,doNow,"/" + FusionField.container + Util.encodeUrl(path));
    }
    
    /**
     * Overload taking the container and keys as arguments. Here they come before path, unlike the
     * resource forms of create and listing, where path comes first, so check the argument order
     * when calling.
     */
    public Request deleteDirectory(int requestId,String container,String accessKeyId,String secretKey,String path, String deletemode,boolean doNow,OnDirectoryDeleteListener listener) {
        if (path == null) {
            throw new InvalidParameterException("path must not be null.");
        }

        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();

        if(deletemode != null && !"".equals(deletemode)){
            keys.add("x-cdmi-delete-mode");
            values.add(deletemode);
        }else{
            keys.add("x-cdmi-delete-mode");
            values.add("1");
        }
        if(FusionField.isEnterPrise){
            keys.add("x_client_id");
            values.add("");
            keys.add("x_client_type");
            values.add("mobile");
            keys.add("x_username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
            keys.add("x_real_name");
            values.add(FusionField.userRealName);
            keys.add("x_user_id");
            values.add(OSClibraryApplication.getInstance().getAccountID());
            keys.add("x_corp_id");
            values.add(OSClibraryApplication.getInstance().getCorporationID());
            keys.add("x_position");
            // The position mapping is the same as in createResourceDirectory: "0", "1" and "2"
            // select corp, dept and group resources.
            if(FusionField.library_type.equals("0")){
                values.add("corp_resource");
            }else if(FusionField.library_type.equals("1")){
                values.add("dept_resource");
            }else if(FusionField.library_type.equals("2")){
                values.add("group_resource");
            }
        }
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        values.add(EncoderUtil.getSignature(3,container,path,curDate, accessKeyId, secretKey));
        RequestCompletedListener requestCompletedListener = new RequestCompletedListener() {
            public void OnRequestCompleted(int requestId, Object result,
                                           Error error,HashMap<String,String> responseHeaderMap) {
                listener.onDirectoryDeleted(requestId, error);
            }
        };

        // Same dispatch as the other delete, but the URL uses the caller's container.
        return executeRequest(1, 3, requestId, 2, keys, values,
                requestCompletedListener,false,false,doNow,"/" + container + Util.encodeUrl(path));
    }

    /**
     * To rename directory.
     *
     * @param requestId request id
     * @param path     directory path
     * @param sourcepath     source path of directory
     * @param doNow blocking flag
     * @param listener listener for listener register
     */
    public Request renameDirectory(int requestId,String path,String sourcepath, boolean doNow,OnDirectoryRenameListener listener) {
        // Both paths are required. path is the target that appears in the URL, and sourcepath
        // travels only in a header.
        if (path == null) {
            throw new InvalidParameterException("path must not be null.");
        }
        if (sourcepath == null) {
            throw new InvalidParameterException("sourcepath must not be null.");
        }
        
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        // sourcepath is sent raw in the x-cdmi-path-name header, not URL-encoded, while path is
        // encoded into the URL below.
        keys.add("x-cdmi-path-name");
        values.add(sourcepath);
        
        if(FusionField.isEnterPrise){
            keys.add("x_client_id");
            values.add("");
            keys.add("x_client_type");
            values.add("mobile");
            keys.add("x_username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
            keys.add("x_real_name");
            values.add(FusionField.userRealName);
            keys.add("x_user_id");
            values.add(OSClibraryApplication.getInstance().getAccountID());
            keys.add("x_corp_id");
            values.add(OSClibraryApplication.getInstance().getCorporationID());
            keys.add("x_position");
            values.add("myfiles");
        }
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        // Only the target path is signed. The source path header is not part of the signature
        // input.
        values.add(EncoderUtil.getSignature(2,FusionField.container,path,curDate, FusionField.accessKeyId, FusionField.secretKey));
        RequestCompletedListener requestCompletedListener = new RequestCompletedListener () {
                @Override
                public void OnRequestCompleted(int requestId, Object result,
                    Error error,HashMap<String,String> responseHeaderMap) {
                listener.onDirectoryRenamed(requestId, error);
            }
        };
        
        // "?rename" is appended after encoding, so it is not escaped into the path. The request is
        // the same kind as create (code 2) and is told apart only by this suffix.
        return executeRequest(1, 2, requestId, 2, keys, values,
                requestCompletedListener,false,false,doNow,"/" + FusionField.container + Util.encodeUrl(path) + "?rename");
    }
    
    /**
     * Overload with the container and keys before path, matching the delete overload's order.
     */
    public Request renameDirectory(int requestId,String container,String accessKeyId,String secretKey,String path,String sourcepath, boolean doNow,OnDirectoryRenameListener listener) {
        if (path == null) {
            throw new InvalidParameterException("path must not be null.");
        }
        if (sourcepath == null) {
            throw new InvalidParameterException("sourcepath must not be null.");
        }

        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        keys.add("x-cdmi-path-name");
        values.add(sourcepath);

        if(FusionField.isEnterPrise){
            keys.add("x_client_id");
            values.add("");
            keys.add("x_client_type");
            values.add("mobile");
            keys.add("x_username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
            keys.add("x_real_name");
            values.add(FusionField.userRealName);
            keys.add("x_user_id");
            values.add(OSClibraryApplication.getInstance().getAccountID());
            keys.add("x_corp_id");
            values.add(OSClibraryApplication.getInstance().getCorporationID());
            keys.add("x_position");
            if(FusionField.library_type.equals("0")){
                values.add("corp_resource");
            }else if(FusionField.library_type.equals("1")){
                values.add("dept_resource");
            }else if(FusionField.library_type.equals("2")){
                values.add("group_resource");
            }
        }
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        values.add(EncoderUtil.getSignature(2,container,path,curDate, accessKeyId, secretKey));
        RequestCompletedListener requestCompletedListener = new RequestCompletedListener () {
            public void OnRequestCompleted(int requestId, Object result,
                                           Error error,HashMap<String,String> responseHeaderMap) {
                // The result and headers are dropped. Rename reports only success or failure
                // through the error.
                listener.onDirectoryRenamed(requestId, error);
            }
        };

        return executeRequest(1, 2, requestId, 2, keys, values,
                requestCompletedListener,false,false,doNow,"/" + container + Util.encodeUrl(path) + "?rename");
    }
    
    /**
     * To move directory.
     *
     * @param requestId request id
     * @param path     directory path
     * @param sourcepath     source path of directory
     * @param moveMode     move mode
     * @param doNow blocking flag
     * @param listener listener for listener register
     */
    public Request moveDirectory(int requestId, String path,String sourcepath,String moveMode, boolean doNow, OnDirectoryMoveListener listener) {
        if (path == null) {
            throw new InvalidParameterException("path must not be null.");
        }
        if (sourcepath == null) {
            throw new InvalidParameterException("sourcepath must not be null.");
        }
        
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        keys.add("x-cdmi-path-name");
        values.add(sourcepath);
        
        // Only null leaves out the conflict header. An empty moveMode is still sent as an empty
        // value.
        if(moveMode != null){
            keys.add("x-cdmi-conflict-handle");
            values.add(moveMode);
        }
        if(FusionField.isEnterPrise){
            keys.add("x_client_id");
            values.add("");
            keys.add("x_client_type");
            values.add("mobile");
            keys.add("x_username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
            keys.add("x_real_name");
            values.add(FusionField.userRealName);
            keys.add("x_user_id");
            values.add(OSClibraryApplication.getInstance().getAccountID());
            keys.add("x_corp_id");
            values.add(OSClibraryApplication.getInstance().getCorporationID());
            keys.add("x_position");
            values.add("myfiles");
        }
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        // last segment of the source directory, with trailing slash
        String temp = sourcepath.substring(0, sourcepath.length()-1);
        // Trace: sourcepath "/a/b/" drops its last character to become "/a/b". lastIndexOf gives
        // 2, substring(3) is "b", and the result is "b/". The last character is always dropped, so
        // sourcepath must end with "/", since "/a/b" would give "a/". An empty sourcepath makes
        // substring throw StringIndexOutOfBoundsException.
        temp = temp.substring(temp.lastIndexOf("/")+1)+"/";
        keys.add("Authorization");
        // Signs path followed by the directory name: path "/x/" with temp "b/" signs "/x/b/". path
        // should end with "/" because temp is appended directly.
        values.add(EncoderUtil.getSignature(2,FusionField.container,path+temp,curDate, FusionField.accessKeyId, FusionField.secretKey));
        RequestCompletedListener requestCompletedListener = new RequestCompletedListener () {
            @Override
            public void OnRequestCompleted(int requestId, Object result,
                    Error error,HashMap<String,String> responseHeaderMap) {
                listener.onDirectoryMoved(requestId, error);
            }
        };
        
        // path and temp are encoded separately and joined, then "?move" is added unencoded. The
        // URL therefore addresses the same location that was signed.
        return executeRequest(1, 2, requestId, 2, keys, values,
                requestCompletedListener,false,false,doNow,"/" + FusionField.container + Util.encodeUrl(path) + Util.encodeUrl(temp) + "?move");
    }
    
    /**
     * Overload with the caller's container and keys. The name extraction and the signed location
     * follow the same steps as the other moveDirectory.
     */
    public Request moveDirectory(int requestId, String container,String accessKeyId,String secretKey,String path,String sourcepath,String moveMode, boolean doNow, OnDirectoryMoveListener listener) {
        if (path == null) {
            throw new InvalidParameterException("path must not be null.");
        }
        if (sourcepath == null) {
            throw new InvalidParameterException("sourcepath must not be null.");
        }

        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        keys.add("x-cdmi-path-name");
        values.add(sourcepath);

        if(moveMode != null){
            keys.add("x-cdmi-conflict-handle");
            values.add(moveMode);
        }
        if(FusionField.isEnterPrise){
            keys.add("x_client_id");
            values.add("");
            keys.add("x_client_type");
            values.add("mobile");
            keys.add("x_username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
            keys.add("x_real_name");
            values.add(FusionField.userRealName);
            keys.add("x_user_id");
            values.add(OSClibraryApplication.getInstance().getAccountID());
            keys.add("x_corp_id");
            values.add(OSClibraryApplication.getInstance().getCorporationID());
            keys.add("x_position");
            if(FusionField.library_type.equals("0")){
                values.add("corp_resource");
            }else if(FusionField.library_type.equals("1")){
                values.add("dept_resource");
            }else if(FusionField.library_type.equals("2")){
                values.add("group_resource");
            }
        }
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        // last segment of the source directory, with trailing slash
        String temp = sourcepath.substring(0, sourcepath.length()-1);
        // Same extraction as above: "/a/b/" gives "b/". The trailing-slash precondition on
        // sourcepath applies here too.
        temp = temp.substring(temp.lastIndexOf("/")+1)+"/";
        keys.add("Authorization");
        // The caller's container and keys sign path+temp, keeping the signature aligned with the
        // URL built below.
        values.add(EncoderUtil.getSignature(2,container,path+temp,curDate, accessKeyId, secretKey));
        RequestCompletedListener requestCompletedListener = new RequestCompletedListener () {
            @Override
            public void OnRequestCompleted(int requestId, Object result,
                                           Error error,HashMap<String,String> responseHeaderMap) {
                listener.onDirectoryMoved(requestId, error);
            }
        };

        return executeRequest(1, 2, requestId, 2, keys, values,
                requestCompletedListener,false,false,doNow,"/"  + container + Util.encodeUrl(path) + Util.encodeUrl(temp) + "?move");
    }
    
    /**
     * To copy directory.
     *
     * @param requestId request id
     * @param path     directory path
     * @param sourcepath     source path of directory
     * @param copyMode     copy mode
     * @param doNow blocking flag
     * @param listener listener for listener register
     */
    public Request copyDirectory(int requestId, String path,String sourcepath, String copyMode, boolean doNow,OnDirectoryCopyListener listener) {
        if (path == null) {
            throw new InvalidParameterException("path must not be null.");
        }
        if (sourcepath == null) {
            throw new InvalidParameterException("sourcepath must not be null.");
        }
        
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        keys.add("x-cdmi-path-name");
        values.add(sourcepath);
        
        // As with move, only a null copyMode leaves out the conflict header. An empty string is
        // sent.
        if(copyMode != null){
            keys.add("x-cdmi-conflict-handle");
            values.add(copyMode);
        }
        if(FusionField.isEnterPrise){
            keys.add("x_client_id");
            values.add("");
            keys.add("x_client_type");
            values.add("mobile");
            keys.add("x_username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
            keys.add("x_real_name");
            values.add(FusionField.userRealName);
            keys.add("x_user_id");
            values.add(OSClibraryApplication.getInstance().getAccountID());
            keys.add("x_corp_id");
            values.add(OSClibraryApplication.getInstance().getCorporationID());
            keys.add("x_position");
            values.add("myfiles");
        }
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        // Unlike move, the signature covers only path, because the URL below does not append the
        // source name.
        values.add(EncoderUtil.getSignature(2,FusionField.container,path,curDate, FusionField.accessKeyId, FusionField.secretKey));
        RequestCompletedListener requestCompletedListener = new RequestCompletedListener () {
            @Override
            public void OnRequestCompleted(int requestId, Object result,
                    Error error,HashMap<String,String> responseHeaderMap) {
                listener.onDirectoryCopied(requestId, result, error,responseHeaderMap);
            }
        };
        
        // Copy passes true in the first boolean slot, as create and the listings do, and its
        // adapter forwards the result and headers. Move, rename and delete pass false.
        return executeRequest(1, 2, requestId, 2, keys, values,
                requestCompletedListener,true,false,doNow,"/" + FusionField.container + Util.encodeUrl(path) + "?copy");
    }
    
    /**
     * Overload with the container and keys placed before path. It behaves like copyDirectory but
     * signs and addresses the caller's container.
     */
    public Request copyDirectory(int requestId, String container,String accessKeyId,String secretKey,String path,String sourcepath, String copyMode, boolean doNow,OnDirectoryCopyListener listener) {
        if (path == null) {
            throw new InvalidParameterException("path must not be null.");
        }
        if (sourcepath == null) {
            throw new InvalidParameterException("sourcepath must not be null.");
        }

        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        keys.add("x-cdmi-path-name");
        values.add(sourcepath);

        if(copyMode != null){
            keys.add("x-cdmi-conflict-handle");
            values.add(copyMode);
        }
        if(FusionField.isEnterPrise){
            keys.add("x_client_id");
            values.add("");
            keys.add("x_client_type");
            values.add("mobile");
            keys.add("x_username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
            keys.add("x_real_name");
            values.add(FusionField.userRealName);
            keys.add("x_user_id");
            values.add(OSClibraryApplication.getInstance().getAccountID());
            keys.add("x_corp_id");
            values.add(OSClibraryApplication.getInstance().getCorporationID());
            keys.add("x_position");
            if(FusionField.library_type.equals("0")){
                values.add("corp_resource");
            }else if(FusionField.library_type.equals("1")){
                values.add("dept_resource");
            }else if(FusionField.library_type.equals("2")){
                values.add("group_resource");
            }
        }
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        values.add(EncoderUtil.getSignature(2,container,path,curDate, accessKeyId, secretKey));
        RequestCompletedListener requestCompletedListener = new RequestCompletedListener () {
            @Override
            public void OnRequestCompleted(int requestId, Object result,
                                           Error error,HashMap<String,String> responseHeaderMap) {
                listener.onDirectoryCopied(requestId, result, error,responseHeaderMap);
            }
        };

        // The URL is the caller's container and encoded path plus an unencoded "?copy".
        return executeRequest(1, 2, requestId, 2, keys, values,
                requestCompletedListener,true,false,doNow,"/" + container + Util.encodeUrl(path) + "?copy");
    }
    
    /**
     * To set up shared directory.
     *
     * @param requestId request id
     * @param path     directory path
     * @param accessControlList    instance of {@link AccessControlList}
     * @param listener listener for listener register
     */
    public void setUpShareDirectory(int requestId, String path,AccessControlList accessControlList,OnDirectoryShareSetUpListener listener) {
        if (path == null) {
            throw new InvalidParameterException("path must not be null.");
        }
        
        // No enterprise identity headers are added for sharing. Only Date and Authorization are
        // sent in this method.
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        // Signed with code 2, the same code passed as executeRequest's second argument below.
        values.add(EncoderUtil.getSignature(2,FusionField.container,path,curDate, FusionField.accessKeyId, FusionField.secretKey));
        RequestCompletedListener requestCompletedListener = new RequestCompletedListener () {
            @Override
            public void OnRequestCompleted(int requestId, Object result,
                    Error error,HashMap<String,String> responseHeaderMap) {
                listener.onDirectoryShareSetUp(requestId, error);
            }
        };
        
        // Uses the longer executeRequest overload: two nulls and the ACL rendered by toXml() sit
        // between the header lists and the listener. accessControlList must be non-null, since
        // toXml() is called before dispatch. The returned Request is discarded.
        executeRequest(1, 2, requestId, 2, keys, values,null, null,accessControlList.toXml(),
                requestCompletedListener,false,false,true,"/" + FusionField.container + Util.encodeUrl(path) + "?share");
    }
    
    /**
     * To get the shared directory.
     *
     * @param requestId request id
     * @param path     directory path
     * @param listener listener for listener register
     */
    public void getShareDirectory(int requestId, String path,OnDirectoryShareGetListener listener){
        // Only path is checked. The container and keys come from FusionField.
        if (path == null) {
            throw new InvalidParameterException("path must not be null.");
        }
        
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        // These three entries go into the same parallel lists as the Date and Authorization
        // headers, ahead of them. The container and raw path are repeated here besides appearing
        // in the URL.
        keys.add("mycontainer");
        values.add(FusionField.container);
        keys.add("path");
        values.add(path);
        keys.add("share");
        values.add("share");

        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        // Code 0 matches the listing methods and the executeRequest call below.
        values.add(EncoderUtil.getSignature(0,FusionField.container,path,curDate, FusionField.accessKeyId, FusionField.secretKey));
        RequestCompletedListener requestCompletedListener = new RequestCompletedListener () {
            @Override
            public void OnRequestCompleted(int requestId, Object result,
                    Error error,HashMap<String,String> responseHeaderMap) {
                listener.onDirectoryShareGot(requestId, result, error);
            }
        };
        
        // Unlike setUpShareDirectory, the URL has no "?share" suffix. In this method the share
        // operation is marked only by the entries added above.
        executeRequest(1, 0, requestId, 2, keys, values,requestCompletedListener,
                false,false,true,"/" + FusionField.container + Util.encodeUrl(path));
    }

    /**
     * Lists a directory in the given container, and container is required. The caller's keys are
     * used only when both are non-null.
     */
    public void getOtherUserDirDetail(int requestId, String path, String container,String accessKeyID,String secretKey,String marker,String maxresults,OnSingleDirDetailGetListener listener){
        if (path == null) {
            throw new InvalidParameterException("path must not be null.");
        }
        if (container == null) {
            // The message names containerID, but the check is on the container argument, which is
            // placed directly into the URL and the signature.
            throw new InvalidParameterException("containerID must not be null.");
        }

        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        StringBuffer sb = new StringBuffer("/" + container + Util.encodeUrl(path));
        if(marker != null && !"".equals(marker)){
            sb.append("?marker=").append(marker);
        }
        if(maxresults != null && !"".equals(maxresults)){
            // The same marker and maxresults rule as getSingleDirDetail: "&" only when a marker
            // was appended, "?" otherwise.
            sb.append(marker != null && !"".equals(marker) ? "&maxresults=" : "?maxresults=").append(maxresults);
        }
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        // If either accessKeyID or secretKey is null, both fall back to the FusionField pair. A
        // half-supplied credential is never mixed with the shared one.
        if(accessKeyID != null && secretKey != null){
            keys.add("Authorization");
            values.add(EncoderUtil.getSignature(0,container,path,curDate,accessKeyID,secretKey));
        }else{
            keys.add("Authorization");
            values.add(EncoderUtil.getSignature(0,container,path,curDate, FusionField.accessKeyId, FusionField.secretKey));
        }

        RequestCompletedListener requestCompletedListener = new RequestCompletedListener () {
            public void OnRequestCompleted(int requestId, Object result,Error error,HashMap<String,String> headers) {
                listener.onSingleDirDetailGot(requestId, result, error);
            }
        };

        // Dispatched exactly like the other listings. The Request is discarded, and the result
        // arrives through the listener.
        executeRequest(1, 0, requestId, 2, keys, values,
                requestCompletedListener,true,false,true,sb.toString());
    }
}
