/*
 * Sends signed requests for the operations that files and folders share: writing and reading
 * custom metadata, reading the properties of an item or one of its versions, and keyword search in
 * the account container or the shared container. Every method follows the same sequence. It checks
 * its arguments and builds a request path from the container plus URL-encoded path segments and a
 * query tag. It then fills parallel header name and value lists ending in Date and Authorization,
 * wraps the caller's listener in a Request.RequestCompletedListener and hands everything to the
 * inherited executeRequest. Container and credentials come from the static FusionField settings
 * unless an overload or the share branch supplies others.
 */
package com.huawei.osc.library.requestobject;

import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.network.ServiceAPI;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.utils.DateTools;
import com.huawei.osc.library.utils.EncoderUtil;
import com.huawei.osc.library.utils.Util;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 文件和文件夹的公共操作类
 */
public class OSCFileDirPubOperator extends ApiGroup {

    /**
     * Passes host, port and service name straight to ApiGroup together with mrsApi.
     */
    public OSCFileDirPubOperator(String host, int port, String service, ServiceAPI mrsApi) {
        super(host, port, service, mrsApi);
    }

    /**
     * Alternative form that takes one complete request URL instead of separate host, port and
     * service.
     */
    public OSCFileDirPubOperator(String requestUrl, ServiceAPI mrsApi) {
        super(requestUrl, mrsApi);
    }

    /**
     * 设置文件或文件夹的自定义元数据属性
     *
     * @param requestId
     *            请求id
     * @param path
     *            父目录路径
     * @param filename
     *            自定义元数据对应的具体文件名
     * @param metaDataNames
     *            自定义元数据名
     * @param listener
     *            OnFileDirCustomMdataSetUpListener
     */
    public void setUpMetaData(int requestId, String path, String filename,
                              ArrayList<String> metaDataNames,
                              final OnFileDirCustomMdataSetUpListener listener) {
        // Rejects only the case where both path and filename are null; a single null argument
        // passes this check.
        if (path == null && filename == null) {
            throw new InvalidParameterException("path or filename must not be null.");
        }
        if (metaDataNames == null) {
            throw new InvalidParameterException("metaDataNames must not be null.");
        }
        // keys and values are parallel lists: the header name at index i in keys takes the value
        // at index i in values, so every add to one must be matched by an add to the other in the
        // same order.
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        // Each requested name becomes one header whose name carries the x-cdmi-meta- prefix and
        // whose value is the bare name, e.g. ["color"] gives x-cdmi-meta-color: color; an empty
        // list sends only Date and Authorization.
        for (String metaName : metaDataNames) {
            keys.add("x-cdmi-meta-" + metaName);
            values.add(metaName);
        }
        // The timestamp is taken once so the Date header carries exactly the string that is fed
        // into the signature below.
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        // The signature covers the container and the unencoded path + filename joined directly,
        // not the ?metadata query; its first argument is 2 here, while every read in this class
        // passes 0.
        values.add(EncoderUtil.getSignature(2, FusionField.container, path + filename, curDate, FusionField.accessKeyId, FusionField.secretKey));
        // Adapter that forwards only the request id and error; body and response headers are
        // dropped because OnFileDirCustomMdataSetUpListener has no parameters for them.
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int id, Object result, Error error, HashMap<String, String> responseHeaderMap) {
                listener.onMetaDataSetUp(id, error);
            }
        };
        // No separator is inserted between container, path and filename, so path has to supply its
        // own slashes for the segments to stay apart; ?metadata is appended after encoding so it
        // stays a query.
        executeRequest(1, 2, requestId, 2, keys, values, requestCompletedListener, false, false, true, "/" + FusionField.container + Util.encodeUrl(path)
                + Util.encodeUrl(filename) + "?metadata");

    }

    /**
     * 获取文件或文件夹的自定义元数据属性
     *
     * @param requestId 请求id
     * @param path      父目录路径
     * @param filename  自定义元数据对应的具体文件名
     * @param listener  OnFileDirCustomMdataGetListener
     */
    public void getMetaData(int requestId, String path, String filename,
                            final OnFileDirCustomMdataGetListener listener) {
        // Same both-null rule as setUpMetaData; with no metadata names to send, only the Date and
        // Authorization headers are built.
        if (path == null && filename == null) {
            throw new InvalidParameterException("path or filename must not be null.");
        }
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        values.add(EncoderUtil.getSignature(0, FusionField.container, path + filename, curDate, FusionField.accessKeyId, FusionField.secretKey));
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int flag, Object body, Error error, HashMap<String, String> responseHeaderMap) {
                // Unlike the set-up adapter, this one passes body and response headers through
                // unchanged, so the listener receives the metadata itself.
                listener.onMetaDataGot(flag, body, error, responseHeaderMap);
            }
        };
        executeRequest(1, 0, requestId, 2, keys, values, requestCompletedListener, true, false, true, "/" + FusionField.container + Util.encodeUrl(path)
                + Util.encodeUrl(filename) + "?metadata");

    }

    /**
     * 获取文件或文件夹的属性
     *
     * @param requestId 请求id
     * @param path      父目录路径
     * @param filename  需要获取的具体文件名
     * @param versionID 版本ID
     * @param listener  OnFileDirPropertyGetListener
     */
    public void getFileDirProperty(int requestId, String path, String filename, String versionID,
                                   int runBackgroundFlag, final OnFileDirPropertyGetListener listener) {
        if (path == null && filename == null) {
            throw new InvalidParameterException("path or filename must not be null.");
        }
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();

        // The base path already ends in the ?property query, so any later option has to be joined
        // with & rather than ?.
        StringBuffer sb = new StringBuffer("/" + FusionField.container + Util.encodeUrl(path) + Util.encodeUrl(filename) + "?property");

        // versionID is added only when non-null and non-empty, and without URL encoding; e.g. v2
        // gives ...?property&versionID=v2. It is not part of the signed resource.
        if (versionID != null && !"".equals(versionID)) {
            sb.append("&versionID=").append(versionID);
        }

        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        values.add(EncoderUtil.getSignature(0, FusionField.container, path + filename, curDate, FusionField.accessKeyId, FusionField.secretKey));
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int id, Object result, Error error, HashMap<String, String> responseHeaderMap) {
                listener.onFileDirPropertyGot(id, result, error, responseHeaderMap);
            }
        };
        // Uses the executeRequest overload that also takes runBackgroundFlag, passing the caller's
        // value through untouched.
        executeRequest(1, 0, requestId, 2, runBackgroundFlag, keys, values, requestCompletedListener, true,
            false, true, sb.toString());

    }

    /**
     * Variant that puts the given container into both URL and signature and may sign with
     * caller-supplied keys; the other steps match the overload above.
     */
    public void getFileDirProperty(int requestId, String path, String filename, String versionID,
            int runBackgroundFlag, final OnFileDirPropertyGetListener listener,
            String container, String accessKeyId, String secretKey) {
        if (path == null && filename == null) {
            throw new InvalidParameterException("path or filename must not be null.");
        }
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();

        StringBuffer sb = new StringBuffer("/" + container + Util.encodeUrl(path) + Util.encodeUrl(filename) + "?property");

        if (versionID != null && !"".equals(versionID)) {
            sb.append("&versionID=").append(versionID);
        }

        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        // Caller keys are used only when both are non-null; if either is missing, both fall back
        // to the FusionField pair, so one caller key is never mixed with one global key.
        if (accessKeyId != null && secretKey != null) {
            values.add(EncoderUtil.getSignature(0, container, path + filename, curDate, accessKeyId, secretKey));
        } else {
            values.add(EncoderUtil.getSignature(0, container, path + filename, curDate, FusionField.accessKeyId, FusionField.secretKey));
        }
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int id, Object result, Error error, HashMap<String, String> responseHeaderMap) {
                listener.onFileDirPropertyGot(id, result, error, responseHeaderMap);
            }
        };
        executeRequest(1, 0, requestId, 2, runBackgroundFlag, keys, values, requestCompletedListener,
            true, false, true, sb.toString());

    }

    /**
     * 查询文件或文件夹信息
     *
     * @param requestId 请求id
     * @param path      父目录路径
     * @param searchkey 关键字
     * @param marker    指示器
     * @param maxresults    最大结果
     * @param listener  OnFileDirSearchListener
     */
    public void searchFileDir(int requestId, String path, String searchkey, String marker, String maxresults, final OnFileDirSearchListener listener) {
        // Only searchkey is checked; path is not, and path alone is the signed resource, without
        // the search query.
        if (searchkey == null) {
            throw new InvalidParameterException("searchkey must not be null.");
        }
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        // searchkey is URL-encoded but marker and maxresults are appended raw, e.g. marker m1 and
        // maxresults 10 give ...?search&searchkey=<encoded key>&marker=m1&maxresults=10; null or
        // empty options are left out.
        StringBuffer sb = new StringBuffer("/" + FusionField.container + Util.encodeUrl(path) + "?search&searchkey=" + Util.encodeUrl(searchkey));
        if (marker != null && !"".equals(marker)) {
            sb.append("&marker=").append(marker);
        }
        if (maxresults != null && !"".equals(maxresults)) {
            sb.append("&maxresults=").append(maxresults);
        }
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        values.add(EncoderUtil.getSignature(0, FusionField.container, path, curDate, FusionField.accessKeyId, FusionField.secretKey));
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int id, Object result, Error error, HashMap<String, String> responseHeaderMap) {
                // Search results carry id, result and error only; response headers are not
                // forwarded.
                listener.onFileDirSearched(id, result, error);
            }
        };
        executeRequest(1, 0, requestId, 2, keys, values, requestCompletedListener, false, false, true, sb.toString());

    }

    // 共享给自己的目录查询
    public void searchOtherShareFileDir(int requestId, String path, String searchkey, String marker, String maxresults, final OnFileDirSearchListener listener) {
        // Same flow as searchFileDir, except that the URL and the signature name
        // FusionField.SHARE_CONTAINER_ID instead of the account container.
        if (searchkey == null) {
            throw new InvalidParameterException("searchkey must not be null.");
        }
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        StringBuffer sb = new StringBuffer("/" + FusionField.SHARE_CONTAINER_ID + Util.encodeUrl(path) + "?search&searchkey=" + Util.encodeUrl(searchkey));
        if (marker != null && !"".equals(marker)) {
            sb.append("&marker=").append(marker);
        }
        if (maxresults != null && !"".equals(maxresults)) {
            sb.append("&maxresults=").append(maxresults);
        }
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        // The share-specific keys are used only when both are set; otherwise the request is signed
        // with the account's own keys, still against the share container.
        if(FusionField.SHARE_ACCESS_KEY!=null&&FusionField.SHARE_SECRET_KEY!=null){
            values.add(EncoderUtil.getSignature(0, FusionField.SHARE_CONTAINER_ID, path, curDate, FusionField.SHARE_ACCESS_KEY, FusionField.SHARE_SECRET_KEY));
        }else{
            values.add(EncoderUtil.getSignature(0, FusionField.SHARE_CONTAINER_ID, path, curDate, FusionField.accessKeyId, FusionField.secretKey));
        }

        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int id, Object result, Error error, HashMap<String, String> responseHeaderMap) {
                listener.onFileDirSearched(id, result, error);
            }
        };
        executeRequest(1, 0, requestId, 2, keys, values, requestCompletedListener, false, false, true, sb.toString());

    }

    /**
     * Receives the outcome of getMetaData, with the raw body and the response headers.
     */
    public interface OnFileDirCustomMdataGetListener {
        void onMetaDataGot(int requestId, Object result, Error error, HashMap<String, String> responseHeaderMap);
    }

    /**
     * Receives the outcome of setUpMetaData; only the request id and error are reported.
     */
    public interface OnFileDirCustomMdataSetUpListener {
        void onMetaDataSetUp(int requestId, Error error);
    }

    /**
     * Shared by both getFileDirProperty overloads.
     */
    public interface OnFileDirPropertyGetListener {
        void onFileDirPropertyGot(int requestId, Object result, Error error, HashMap<String, String> responseHeaderMap);
    }

    /**
     * Shared by searchFileDir and searchOtherShareFileDir.
     */
    public interface OnFileDirSearchListener {
        void onFileDirSearched(int id, Object result, Error error);
    }
}
