/*
 * Sends container-level requests to a storage service: it reads and writes properties, ACLs,
 * policies and metadata, lists pending uploads, public links, shared directories and operation
 * logs, and downloads a log file. Each public method follows the same sequence. It fills two
 * parallel lists of header names and values with a Date header and an Authorization signature
 * built from that same date and the credentials in FusionField. It then builds a path from
 * FusionField.container, or from a caller-supplied id or path, wraps the caller's listener in a
 * Request.RequestCompletedListener, and hands everything to the inherited executeRequest. Results
 * arrive only through the listener, and setUpContainerACL and setUpContainerPolicy also send an
 * XML body rendered by private helpers.
 */
package com.huawei.osc.library.requestobject;

import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.network.ServiceAPI;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.utils.DateTools;
import com.huawei.osc.library.utils.EncoderUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds no state of its own. The constructor arguments go to ApiGroup, and every request method
 * reads the container name and credentials from FusionField's static fields at call time, so the
 * values current at the moment of the call are the ones signed and addressed.
 */
public class OSCContainerOperator extends ApiGroup {

    /**
     * 获取容器属性
     */
    public interface OnContainerPropertyGetListener {
        /**
         * 获取容器属性回调
         * @param requestId 若存在， 则返回实参值
         * @param resultData 请求返回的数据
         * @param error 错误信息
         * @param responseHeaderMap 响应Header
         */
        void onContainerPropertyGot(int requestId, Object resultData, Error error, HashMap<String, String> responseHeaderMap);
    }

    /**
     * 设置容器ACL
     */
    public interface OnContainerACLSetUpListener {
        /**
         * 设置容器ACL回调
         * @param requestId 若存在， 则返回实参值
         * @param error 错误信息
         */
        void onContainerACLSetUp(int requestId, Error error);
    }

    /**
     * 获取容器ACL
     */
    public interface OnContainerACLGetListener {
        /**
         * 获取容器ACL回调
         * @param requestId 若存在， 则返回实参值
         * @param resultData 请求返回的数据
         * @param error 错误信息
         */
        void onContainerACLGot(int requestId, Object resultData, Error error);
    }

    /**
     * 获取未上传文件列表
     */
    public interface OnUnUploadedFileListGetListener {
        /**
         * 获取未上传文件列表回调
         * @param requestId 若存在， 则返回实参值
         * @param resultData 请求返回的数据
         * @param error 错误信息
         */
        void onUnUploadedFileListGot(int requestId, Object resultData, Error error);
    }

    /**
     * 公共下载盘根目录下所有文件链接列表
     */
    public interface OnPublicLinkDownLoadFileGetListener {
        /**
         * 公共下载盘根目录下所有文件链接列表回调
         * @param requestId 若存在， 则返回实参值
         * @param resultData 请求返回的数据
         * @param error 错误信息
         */
        void onPublicLinkDownLoadFileGot(int requestId, Object resultData, Error error);
    }

    /**
     * 获取所有设置共享的目录
     */
    public interface OnAllSetShareDirGetListener {
        /**
         * 获取所有设置共享的目录回调
         * @param requestId 若存在， 则返回实参值
         * @param resultData 请求返回的数据
         * @param error 错误信息
         */
        void onAllSetShareDirGot(int requestId, Object resultData, Error error);
    }

    /**
     * 是否存在新的好友共享
     */
    public interface OnExistNewFriendShareListener {
        /**
         * 是否存在新的好友共享回调
         * @param requestId 若存在， 则返回实参值
         * @param resultData 请求返回的数据
         * @param error 错误信息
         */
        void onExistNewFriendShare(int requestId, Object resultData, Error error);
    }

    /**
     * 设置容器策略
     */
    public interface OnContainerPolicySetUpListener {
        /**
         * 设置容器策略回调
         * @param requestId 若存在， 则返回实参值
         * @param error 错误信息
         */
        void onContainerPolicySetUp(int requestId, Error error);
    }

    /**
     * 获取容器策略
     */
    public interface OnContainerPolicyGetListener {
        /**
         * 获取容器策略回调
         * @param requestId 若存在， 则返回实参值
         * @param resultData 请求返回的数据
         * @param error 错误信息
         */
        void onContainerPolicyGot(int requestId, Object resultData, Error error);
    }

    /**
     * 设置容器Meta信息
     */
    public interface OnContainerSetUpMetaListener {
        /**
         * 设置容器Meta信息回调
         * @param requestId 若存在， 则返回实参值
         * @param error 错误信息
         */
        void onContainerMetaSetUp(int requestId, Error error);
    }

    /**
     * 获取容器Meta信息
     */
    public interface OnContainerGetMetaListener {
        /**
         * 获取容器Meta信息回调
         * @param requestId 若存在， 则返回实参值
         * @param responseHeaderMap 响应Header，包含容器Meta信息
         * @param error 错误信息
         */
        void onContainerMetaGot(int requestId, HashMap<String, String> responseHeaderMap, Error error);
    }

    /**
     * 获取指定容器的操作日志列表
     */
    public interface OnContainerAssignGetOperatLogListListener {
        /**
         * 获取指定容器的操作日志列表回调
         * @param requestId 若存在， 则返回实参值
         * @param resultData 请求返回的数据
         * @param error 错误信息
         */
        void onContainerAssignOperatListLogGot(int requestId, Object resultData, Error error);
    }

    /**
     * 下载指定的操作日志文件
     */
    public interface OnContainerAssignGetOperatLogFileListener {
        /**
         * 下载指定的操作日志文件回调
         * @param requestId 若存在， 则返回实参值
         * @param resultData 请求返回的数据
         * @param error 错误信息
         */
        void onContainerAssignOperatLogFileGot(int requestId, Object resultData, Error error);
    }

    /**
     * 构造参数
     * @param fusionNasAddress 服务器地址
     * @param port 服务器端口
     * @param fusionNasPath 服务路径
     * @param serviceAPI RequestHandler状态对象
     * @see ServiceAPI
     */
    public OSCContainerOperator(String fusionNasAddress, int port, String fusionNasPath, ServiceAPI serviceAPI) {
        // Passes the address parts unchanged to ApiGroup; no checks are added here.
        super(fusionNasAddress, port, fusionNasPath, serviceAPI);
    }

    /**
     * 同上
     * @param apiUrl url
     * @param serviceAPI mrsApi
     */
    public OSCContainerOperator(String apiUrl, ServiceAPI serviceAPI) {
        // Alternative form that takes one complete API URL instead of a separate address, port and
        // path, and also delegates unchanged to ApiGroup.
        super(apiUrl, serviceAPI);
    }


    /**
     * 获取容器属性函数
     * @param requestId requestId
     * @param listener 监听器
     */
    public void getContainerProperty(int requestId, OnContainerPropertyGetListener listener) {
        // reqName and resValue are parallel lists: the name at index i is sent with the value at
        // index i. Every add to one must be matched by an add to the other, in the same order.
        ArrayList<String> reqName = new ArrayList<>();
        ArrayList<String> resValue = new ArrayList<>();
        // The date is formatted once and reused both as the Date header and as an input to the
        // signature, so the two always carry the same timestamp. Formatting it twice could let
        // them differ across a second boundary.
        String date = DateTools.getRFC1123Format(new Date());
        reqName.add("Date");
        resValue.add(date);
        reqName.add("Authorization");
        // The signature covers the container name and the date, with null as the extra resource
        // argument. The get methods pass 0 as the first argument and the set methods pass 2, and
        // the same value is always given as the second argument of executeRequest.
        resValue.add(EncoderUtil.getSignature(0, FusionField.container, null, date, FusionField.accessKeyId, FusionField.secretKey));
        // This wrapper forwards the response headers as well as the data, unlike most wrappers
        // here. A null listener fails only when the request completes, not at call time.
        Request.RequestCompletedListener requestCompleteListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int requestId, Object resultData, Error error, HashMap<String, String> responseHeaderMap) {
                listener.onContainerPropertyGot(requestId, resultData, error, responseHeaderMap);
            }
        };
        // Targets /<container>?property, for example /photos?property for a container named
        // photos. The first boolean is true here and in getContainerMeta, the two calls whose
        // listeners receive response headers; every other call passes false.
        executeRequest(1, 0, requestId, 2, reqName, resValue, requestCompleteListener, true, false, true, "/" + FusionField.container + "?property");
    }

    /**
     * 设置容器的ACL函数
     * @param requestId requestId
     * @param acls acls，当前未写入请求体
     * @param listener 监听器
     */
    public void setUpContainerACL(int requestId, HashMap<String, String> acls, OnContainerACLSetUpListener listener) {
        ArrayList<String> reqName = new ArrayList<>();
        ArrayList<String> resValue = new ArrayList<>();
        String date = DateTools.getRFC1123Format(new Date());
        reqName.add("Date");
        resValue.add(date);
        reqName.add("Authorization");
        // Signed with 2, matching the second argument of the body-carrying executeRequest call
        // below, as in the other set methods.
        resValue.add(EncoderUtil.getSignature(2, FusionField.container, null, date, FusionField.accessKeyId, FusionField.secretKey));
        Request.RequestCompletedListener requestCompleteListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int requestId, Object resultData, Error error, HashMap<String, String> responseHeaderMap) {
                // Only the error is reported; resultData and the response headers are dropped.
                listener.onContainerACLSetUp(requestId, error);

            }
        };
        // 发送的是默认的版本策略请求体，而不是acls
        executeRequest(1, 2, requestId, 2, null, null, reqName, resValue, getPolicySetRequestBody(), requestCompleteListener, false, false, true, "/" + FusionField.container + "?policy");
    }

    /**
     * Renders each map entry as one AccessControlUnit whose Grantee is the key and whose
     * ControlPermission is the value. For example, {user1=read} gives a unit with Grantee user1
     * and ControlPermission read inside AccessControlList. Entry order follows HashMap iteration,
     * which is unspecified. An empty map yields only the list tags, and a null map throws
     * NullPointerException.
     */
    private String getAclSetRequestBody(HashMap<String, String> acls) {
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<AccessControlList>\n");
        Iterator<Map.Entry<String, String>> entries = acls.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            sb.append("<AccessControlUnit>\n");
            sb.append("<Grantee>").append(entry.getKey()).append("</Grantee>\n");
            sb.append("<ControlPermission>").append(entry.getValue()).append("</ControlPermission>\n");
            sb.append("</AccessControlUnit>\n");
        }
        sb.append("</AccessControlList>");
        return sb.toString();
    }

    /**
     * Takes no input and returns a fixed body holding a single version policy with constant
     * attributes, so every call produces identical XML.
     */
    private String getPolicySetRequestBody() {
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<policies>\n");
        sb.append("<policy name=\"version\" enable=\"true\" versionType=\"0\" versionNum=\"100\"/>\n");
        sb.append("</policies>");
        return sb.toString();
    }

    /**
     * 获取容器的ACL函数
     * @param requestId requestId
     * @param listener 监听器
     */
    public void getContainerACL(int requestId, OnContainerACLGetListener listener) {
        ArrayList<String> reqName = new ArrayList<>();
        ArrayList<String> resValue = new ArrayList<>();
        String date = DateTools.getRFC1123Format(new Date());
        reqName.add("Date");
        resValue.add(date);
        reqName.add("Authorization");
        resValue.add(EncoderUtil.getSignature(0, FusionField.container, null, date, FusionField.accessKeyId, FusionField.secretKey));
        Request.RequestCompletedListener requestCompleteListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int requestId, Object resultData, Error error, HashMap<String, String> responseHeaderMap) {
                listener.onContainerACLGot(requestId, resultData, error);
            }
        };
        // Same read shape as getContainerProperty, but on /<container>?acl and without handing the
        // response headers to the listener.
        executeRequest(1, 0, requestId, 2, reqName, resValue, requestCompleteListener, false, false, true, "/" + FusionField.container + "?acl");
    }


    /**
     * 获取未上传文件列表
     * @param requestId requestId
     * @param listener 监听器
     */
    public void getUnUploadedFileList(int requestId, OnUnUploadedFileListGetListener listener) {
        ArrayList<String> reqName = new ArrayList<>();
        ArrayList<String> resValue = new ArrayList<>();
        String date = DateTools.getRFC1123Format(new Date());
        reqName.add("Date");
        resValue.add(date);
        reqName.add("Authorization");
        resValue.add(EncoderUtil.getSignature(0, FusionField.container, null, date, FusionField.accessKeyId, FusionField.secretKey));
        Request.RequestCompletedListener requestCompleteListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int requestId, Object resultData, Error error, HashMap<String, String> responseHeaderMap) {
                listener.onUnUploadedFileListGot(requestId, resultData, error);
            }
        };
        // Reads /<container>?uploads. The listener gets resultData exactly as the request layer
        // delivers it, with no parsing in this class.
        executeRequest(1, 0, requestId, 2, reqName, resValue, requestCompleteListener, false, false, true, "/" + FusionField.container + "?uploads");
    }

    /**
     * 公共下载盘根目录下所有文件链接列表
     * @param requestId requestId
     * @param marker marker，空字符串或者null时不加入请求
     * @param maxresults maxresults，返回文件对象的最大数量，空字符串或者null时不加入请求
     * @param listener 监听器
     */
    public void getPublicLinkDownLoadFile(int requestId, String marker, String maxresults, OnPublicLinkDownLoadFileGetListener listener) {
        ArrayList<String> reqName = new ArrayList<>();
        ArrayList<String> resValue = new ArrayList<>();
        // The path starts with the fixed ?public query, so the optional parameters can always be
        // joined with &.
        StringBuffer httpUrl = new StringBuffer("/" + FusionField.container + "?public");
        // A null or empty marker is left out entirely rather than sent as an empty value. The
        // value is appended as given, without URL encoding.
        if (marker != null && !"".equals(marker)) {
            httpUrl.append("&marker=").append(marker);
        }
        // Example: marker abc and maxresults 50 on container photos give
        // /photos?public&marker=abc&maxresults=50, and both null give /photos?public.
        if (maxresults != null && !"".equals(maxresults)) {
            httpUrl.append("&maxresults=").append(maxresults);
        }
        String date = DateTools.getRFC1123Format(new Date());
        reqName.add("Date");
        resValue.add(date);
        reqName.add("Authorization");
        resValue.add(EncoderUtil.getSignature(0, FusionField.container, null, date, FusionField.accessKeyId, FusionField.secretKey));
        Request.RequestCompletedListener requestCompleteListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int requestId, Object resultData, Error error, HashMap<String, String> responseHeaderMap) {
                listener.onPublicLinkDownLoadFileGot(requestId, resultData, error);
            }
        };
        // The only difference from the other list calls is the assembled path; the headers and
        // executeRequest flags are the same as in getContainerACL.
        executeRequest(1, 0, requestId, 2, reqName, resValue, requestCompleteListener, false, false, true, httpUrl.toString());
    }

    /**
     * 获取所有设置共享的目录
     * @param requestId requestId
     * @param marker marker，空字符串或者null时不加入请求
     * @param maxresults maxresults，返回文件对象的最大数量，空字符串或者null时不加入请求
     * @param listener 监听器
     */
    public void getAllSetShareDir(int requestId, String marker, String maxresults, OnAllSetShareDirGetListener listener) {
        ArrayList<String> reqName = new ArrayList<>();
        ArrayList<String> resValue = new ArrayList<>();
        String date = DateTools.getRFC1123Format(new Date());
        reqName.add("Date");
        resValue.add(date);
        reqName.add("Authorization");
        resValue.add(EncoderUtil.getSignature(0, FusionField.container, null, date, FusionField.accessKeyId, FusionField.secretKey));
        // The path is built after the headers here, unlike in getPublicLinkDownLoadFile. The order
        // does not matter, because the query string is not among the signature's inputs.
        StringBuffer httpUrl = new StringBuffer("/" + FusionField.container + "?share");
        // Same optional-parameter rule as getPublicLinkDownLoadFile, applied to ?share: only
        // non-null, non-empty values are appended.
        if (marker != null && !"".equals(marker)) {
            httpUrl.append("&marker=").append(marker);
        }
        if (maxresults != null && !"".equals(maxresults)) {
            httpUrl.append("&maxresults=").append(maxresults);
        }
        Request.RequestCompletedListener requestCompleteListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int requestId, Object resultData, Error error, HashMap<String, String> responseHeaderMap) {
                listener.onAllSetShareDirGot(requestId, resultData, error);
            }
        };
        executeRequest(1, 0, requestId, 2, reqName, resValue, requestCompleteListener, false, false, true, httpUrl.toString());
    }

    /**
     * 设置容器策略
     * @param requestId requestId
     * @param policies policies, name,enable,versionType,versionNum
     * @param listener 监听器
     */
    public void setUpContainerPolicy(int requestId, ArrayList<HashMap<String, String>> policies, OnContainerPolicySetUpListener listener) {
        // Checked before anything is built, so a null list throws the unchecked
        // InvalidParameterException and no request is sent. An empty list is accepted and produces
        // an empty policies element.
        if (policies == null) {
            throw new InvalidParameterException("policies must not be null.");
        }
        ArrayList<String> reqName = new ArrayList<>();
        ArrayList<String> resValue = new ArrayList<>();
        String date = DateTools.getRFC1123Format(new Date());
        reqName.add("Date");
        resValue.add(date);
        reqName.add("Authorization");
        resValue.add(EncoderUtil.getSignature(2, FusionField.container, null, date, FusionField.accessKeyId, FusionField.secretKey));
        Request.RequestCompletedListener requestCompleteListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int requestId, Object resultData, Error error, HashMap<String, String> responseHeaderMap) {
                listener.onContainerPolicySetUp(requestId, error);
            }
        };
        // Uses the longer executeRequest form that also takes a body: two nulls come before the
        // header lists, and the XML body is rendered from policies at this point.
        executeRequest(1, 2, requestId, 2, null, null, reqName, resValue, getContainerPolicySetRequestBody(policies), requestCompleteListener, false, false, true, "/" + FusionField.container + "?policy");

    }

    /**
     * Each map becomes one self-closing policy element with four attributes read by fixed keys.
     * For example, a map with name version, enable true, versionType 0 and versionNum 100 gives
     * one policy element with exactly those four attribute values.
     */
    private String getContainerPolicySetRequestBody(ArrayList<HashMap<String, String>> policies) {
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<policies>\n");
        for (HashMap<String, String> map : policies) {
            sb.append("<policy");
            // A missing key makes map.get return null, which StringBuffer appends as the text
            // null. A null map inside the list throws NullPointerException.
            sb.append(" name=\"").append(map.get("name")).append("\"");
            sb.append(" enable=\"").append(map.get("enable")).append("\"");
            sb.append(" versionType=\"").append(map.get("versionType")).append("\"");
            sb.append(" versionNum=\"").append(map.get("versionNum")).append("\"");
            sb.append("/>\n");
        }
        sb.append("</policies>");
        return sb.toString();
    }

    /**
     * 获取容器策略
     * @param requestId requestId
     * @param listener 监听器
     */
    public void getContainerPolicy(int requestId, OnContainerPolicyGetListener listener) {
        ArrayList<String> reqName = new ArrayList<>();
        ArrayList<String> resValue = new ArrayList<>();
        String date = DateTools.getRFC1123Format(new Date());
        reqName.add("Date");
        resValue.add(date);
        reqName.add("Authorization");
        resValue.add(EncoderUtil.getSignature(0, FusionField.container, null, date, FusionField.accessKeyId, FusionField.secretKey));
        Request.RequestCompletedListener requestCompleteListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int requestId, Object resultData, Error error, HashMap<String, String> responseHeaderMap) {
                listener.onContainerPolicyGot(requestId, resultData, error);
            }
        };
        // Reads the same ?policy path that setUpContainerPolicy and setUpContainerACL write to,
        // using 0 instead of 2 for both the signature and executeRequest.
        executeRequest(1, 0, requestId, 2, reqName, resValue, requestCompleteListener, false, false, true, "/" + FusionField.container + "?policy");
    }


    /**
     * 设置容器Meta信息
     * @param requestId requestId
     * @param metaDataNames metaDataNames，每个名称同时作为对应头部的值
     * @param listener 监听器
     */
    public void setUpContainerMeta(int requestId, ArrayList<String> metaDataNames, OnContainerSetUpMetaListener listener) {
        // A null list throws before any header is added. An empty list sends only Date and
        // Authorization.
        if (metaDataNames == null) {
            throw new InvalidParameterException("metaDataNames must not be null.");
        }
        ArrayList<String> reqName = new ArrayList<>();
        ArrayList<String> resValue = new ArrayList<>();
        // Metadata headers are added first, so they come before Date and Authorization in the
        // parallel lists. Each name serves as both suffix and value: [color, size] yields
        // x-cdmi-meta-color: color and x-cdmi-meta-size: size, and duplicate names give duplicate
        // header entries.
        for (String str : metaDataNames) {
            reqName.add("x-cdmi-meta-" + str);
            resValue.add(str);
        }
        String date = DateTools.getRFC1123Format(new Date());
        reqName.add("Date");
        resValue.add(date);
        reqName.add("Authorization");
        resValue.add(EncoderUtil.getSignature(2, FusionField.container, null, date, FusionField.accessKeyId, FusionField.secretKey));
        Request.RequestCompletedListener requestCompleteListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int requestId, Object resultData, Error error, HashMap<String, String> responseHeaderMap) {
                listener.onContainerMetaSetUp(requestId, error);
            }
        };
        // Uses the short executeRequest form with no body, so the metadata travels only in the
        // headers built above.
        executeRequest(1, 2, requestId, 2, reqName, resValue, requestCompleteListener, false, false, true, "/" + FusionField.container + "?metadata");
    }

    /**
     * 获取容器Meta信息
     * @param requestId requestId
     * @param listener 监听器
     */
    public void getContainerMeta(int requestId, OnContainerGetMetaListener listener) {
        ArrayList<String> reqName = new ArrayList<>();
        ArrayList<String> resValue = new ArrayList<>();

        String date = DateTools.getRFC1123Format(new Date());
        reqName.add("Date");
        resValue.add(date);
        reqName.add("Authorization");
        resValue.add(EncoderUtil.getSignature(0, FusionField.container, null, date, FusionField.accessKeyId, FusionField.secretKey));
        Request.RequestCompletedListener requestCompleteListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int requestId, Object resultData, Error error, HashMap<String, String> responseHeaderMap) {
                // Passes responseHeaderMap in the data position, because the metadata comes back
                // as headers. The headers come before the error here, an argument order that
                // differs from the other listeners.
                listener.onContainerMetaGot(requestId, responseHeaderMap, error);
            }
        };
        // Same ?metadata path as setUpContainerMeta, but read with 0 and with the first boolean
        // true so that the headers reach the wrapper.
        executeRequest(1, 0, requestId, 2, reqName, resValue, requestCompleteListener, true, false, true, "/" + FusionField.container + "?metadata");
    }

    /**
     * 获取指定容器的操作日志列表
     * @param requestId requestId
     * @param containerId containerId
     * @param marker marker，空字符串或者null时不加入请求
     * @param maxResults maxresults，请求日志文件对象的最大数量，空字符串或者null时不加入请求
     * @param listener 监听器
     */
    public void getContainerOperatLogList(int requestId, String containerId, String marker, String maxResults, OnContainerAssignGetOperatLogListListener listener) {
        ArrayList<String> reqName = new ArrayList<>();
        ArrayList<String> resValue = new ArrayList<>();
        StringBuffer httpUrl = new StringBuffer();
        // containerId is inserted as given, so a null id becomes the text null in the path.
        // Example: id c1, marker m and maxResults 10 give
        // /logging/containers/c1?list&marker=m&maxresults=10.
        httpUrl.append("/logging/containers/").append(containerId).append("?list");
        if (marker != null && !"".equals(marker)) {
            httpUrl.append("&marker=").append(marker);
        }
        if (maxResults != null && !"".equals(maxResults)) {
            httpUrl.append("&maxresults=").append(maxResults);
        }
        String date = DateTools.getRFC1123Format(new Date());
        reqName.add("Date");
        resValue.add(date);
        reqName.add("Authorization");
        // The signature is computed from FusionField.container, not from containerId.
        resValue.add(EncoderUtil.getSignature(0, FusionField.container, null, date, FusionField.accessKeyId, FusionField.secretKey));
        Request.RequestCompletedListener requestCompleteListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int requestId, Object resultData, Error error, HashMap<String, String> responseHeaderMap) {
                listener.onContainerAssignOperatListLogGot(requestId, resultData, error);
            }
        };
        // Passes the assembled logging path with the same flags as the other plain read calls.
        executeRequest(1, 0, requestId, 2, reqName, resValue, requestCompleteListener, false, false, true, httpUrl.toString());
    }

    /**
     * 下载指定的操作日志文件
     * @param requestId requestId
     * @param url url, 操作日志文件的路径，不能为null
     * @param listener 监听器
     */
    public void getContainerOperatLogFile(int requestId, String url, OnContainerAssignGetOperatLogFileListener listener) {
        // Only url is checked: a null url throws InvalidParameterException before any header is
        // built, and no request is sent.
        if (url == null) {
            throw new InvalidParameterException("url must not be null.");
        }
        ArrayList<String> reqName = new ArrayList<>();
        ArrayList<String> resValue = new ArrayList<>();
        String date = DateTools.getRFC1123Format(new Date());
        reqName.add("Date");
        resValue.add(date);
        reqName.add("Authorization");
        resValue.add(EncoderUtil.getSignature(0, FusionField.container, null, date, FusionField.accessKeyId, FusionField.secretKey));
        Request.RequestCompletedListener requestCompleteListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int requestId, Object resultData, Error error, HashMap<String, String> responseHeaderMap) {
                listener.onContainerAssignOperatLogFileGot(requestId, resultData, error);
            }
        };
        // The path is a slash, then url, then ?download, so logs/a.log gives /logs/a.log?download.
        // A url that already starts with a slash produces a doubled slash.
        executeRequest(1, 0, requestId, 2, reqName, resValue, requestCompleteListener, false, false, true, "/" + url + "?download");
    }

}
