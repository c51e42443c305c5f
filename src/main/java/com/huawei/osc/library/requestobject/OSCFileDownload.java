/*
 * Downloads stored file content in three ways: a byte range returned through executeRequest in the
 * form chosen by requestType, a whole file through executeDownloadRequest given a local path, and
 * a thumbnail through executeDownloadThumbRequest. The range reader builds its own Date, Range and
 * Authorization headers from the global FusionField container and keys. The file and thumbnail
 * methods take container and credentials as arguments, pass them on and return the Request they
 * get back. The two typed wrappers only fix requestType before delegating, and every result is
 * relayed unchanged through OnDownloadListener.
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
 * 文件下载操作类
 */
public class OSCFileDownload extends ApiGroup {

    /**
     * Passes host, port and service name straight to ApiGroup together with mrsApi.
     */
    public OSCFileDownload(String host, int port, String service, ServiceAPI mrsApi) {
        super(host, port, service, mrsApi);
    }

    /**
     * Alternative form that takes one complete request URL.
     */
    public OSCFileDownload(String requestUrl, ServiceAPI mrsApi) {
        super(requestUrl, mrsApi);
    }

    /**
     * 直接下载云端的文件内容
     * @param flag int类型，请求id
     * @param remotePath String类型，云端的文件路径
     * @param remoteFilename String类型，云端的文件名
     * @param versionID String类型，版本号，可选
     * @param start long类型，读取的开始位置
     * @param end long类型，读取的结束位置，起始范围是0，要读取全部的话，end为文件长度减1
     * @param requestType int类型，返回值类型(String，Stream，文件)
     * @param listener OnDownloadListener对象
     */
    public void getCloudFileContent(int flag, String remotePath,
                                     String remoteFilename, String versionID, long start, long end,
                                     int requestType, final OnDownloadListener listener) {
        // Path and file name are checked separately, so, unlike the directory operations, each
        // must be non-null on its own.
        if (remotePath == null) {
            throw new InvalidParameterException("file path must not be null.");
        }
        if (remoteFilename == null) {
            throw new InvalidParameterException("file name must not be null.");
        }
        // A non-empty versionID is appended raw as the only query parameter, so it starts with ?
        // here rather than &.
        String path = "/" + FusionField.container + Util.encodeUrl(remotePath) + Util.encodeUrl(remoteFilename);
        if (versionID != null && !"".equals(versionID)) {
            path += "?versionID=" + versionID;
        }
        ArrayList<String> nameList = new ArrayList<String>();
        ArrayList<String> valueList = new ArrayList<String>();
        // curDate is shared between the Date header and the signature, so both carry the same
        // string.
        String curDate = DateTools.getRFC1123Format(new Date());
        nameList.add("Date");
        valueList.add(curDate);
        // The signed resource is the unencoded path and name only; neither versionID nor the byte
        // range enters the signature.
        String sign = EncoderUtil.getSignature(0, FusionField.container, remotePath + remoteFilename, curDate, FusionField.accessKeyId, FusionField.secretKey);
        nameList.add("Range");
        // Inclusive byte range: start 0 and end 99 request the first 100 bytes, and a 500-byte
        // file is read whole with start 0, end 499.
        valueList.add("bytes=" + start + "-" + end);
        nameList.add("Authorization");
        valueList.add(sign);
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int flag, Object body, Error error, HashMap<String, String> responseHeaderMap) {
                listener.OnDownload(flag, body, error, responseHeaderMap);
            }
        };
        // requestType goes into the slot that the string and stream wrappers fill with 1 and 3;
        // the headers go out in the order Date, Range, Authorization.
        executeRequest(1, 0, flag, requestType, nameList, valueList, requestCompletedListener, true, false, true, path);

    }

    /**
     * 直接下载字符串格式的云端的文件内容
     * @param flag int类型，请求id
     * @param remotePath String类型，云端的文件路径
     * @param remoteFilename String类型，云端的文件名
     * @param versionID String类型，版本号，可选
     * @param start long类型，读取的开始位置
     * @param end long类型，读取的结束位置，起始范围是0，要读取全部的话，end为文件长度减1
     * @param listener OnDownloadListener对象
     */
    public void getCloudFileContentForString(int flag, String remotePath,
                                             String remoteFilename, String versionID, long start, long end,
                                             OnDownloadListener listener) {
        // Fixes requestType to 1 for string content; checks and signing happen in
        // getCloudFileContent.
        getCloudFileContent(flag, remotePath, remoteFilename, versionID, start,
                end, 1, listener);
    }

    /**
     * 直接下载InputStream格式的云端的文件内容
     * @param flag int类型，请求id
     * @param remotePath String类型，云端的文件路径
     * @param remoteFilename String类型，云端的文件名
     * @param versionID String类型，版本号，可选
     * @param start long类型，读取的开始位置
     * @param end long类型，读取的结束位置，起始范围是0，要读取全部的话，end为文件长度减1
     * @param listener OnDownloadListener对象
     */
    public void getCloudFileContentForStream(int flag, String remotePath,
                                           String remoteFilename, String versionID, long start, long end,
                                           OnDownloadListener listener) {
        // Fixes requestType to 3 for InputStream content; otherwise identical to the string
        // wrapper.
        getCloudFileContent(flag, remotePath, remoteFilename, versionID, start,
                end, 3, listener);
    }

    /**
     * 下载云端的文件
     * @param flag int类型，后台运行标志
     * @param container String类型，container ID
     * @param accessKeyId String类型，AK
     * @param secretKey String类型，SK
     * @param remotePath String类型，云端的文件路径
     * @param remoteFilename String类型，云端的文件名
     * @param localPath String类型，本地的文件路径
     * @param versionID String类型，版本号，可选
     * @param fileSize long类型，下载文件的大小
     * @param limitSize long类型，下载的起始位置
     * @param isBlocking boolean类型，是否立即执行
     * @param listener OnDownloadListener对象
     * @param visitorType int类型，访问者类型
     * @return Request Request的实例
     */
    public Request downloadFile(int flag, String container, String accessKeyId, String secretKey, String remotePath,
                                String remoteFilename, String localPath, String versionID, long fileSize, long limitSize, boolean isBlocking,
                                final OnDownloadListener listener, int visitorType) {
        // Same separate null checks as getCloudFileContent; container, credentials and localPath
        // are not checked here.
        if (remotePath == null) {
            throw new InvalidParameterException("file path must not be null.");
        }
        if (remoteFilename == null) {
            throw new InvalidParameterException("file name must not be null.");
        }
        // Unlike getCloudFileContent, the container comes from the argument rather than from
        // FusionField.
        String path = "/" + container + Util.encodeUrl(remotePath) + Util.encodeUrl(remoteFilename);
        if (versionID != null && !"".equals(versionID)) {
            path += "?versionID=" + versionID;
        }
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int flag, Object body, Error error, HashMap<String, String> responseHeaderMap) {
                listener.OnDownload(flag, body, error, responseHeaderMap);
            }
        };
        // No header lists are built here. Container, keys, the unencoded remote path and name,
        // sizes, the blocking choice, the encoded path, versionID and visitorType all go to
        // executeDownloadRequest, and its Request is returned to the caller.
        return executeDownloadRequest(1, 0, container, accessKeyId,
                secretKey, localPath, null, null, flag, remotePath,
                remoteFilename, fileSize, limitSize, requestCompletedListener, true,
                isBlocking, path, versionID, visitorType);

    }

    /**
     * 获取云端文件的缩略图
     * @param flag int类型，后台运行标志
     * @param accessKeyId String类型，AK
     * @param secretKey String类型，SK
     * @param remotePath String类型，云端的文件路径
     * @param remoteFilename String类型，云端的文件名
     * @param requestType int类型，返回值类型(String，Stream，文件)
     * @param container String类型，container ID
     * @param accessKey String类型，AK
     * @param secret String类型，SK
     * @param listener OnDownloadListener对象
     * @param blockingRequest boolean类型，是否立即执行
     * @return Request Request的实例
     */
    public Request getFileThumbContent(int flag, String accessKeyId,
                                       String secretKey, String remotePath, String remoteFilename,
                                       int requestType, String container, String accessKey, String secret,
                                       final OnDownloadListener listener, boolean blockingRequest) {
        if (remotePath == null) {
            throw new InvalidParameterException("file path must not be null.");
        }
        if (remoteFilename == null) {
            throw new InvalidParameterException("file name must not be null.");
        }
        // ?thumbnail is the whole query, so this path never selects a version.
        String path = "/" + container + Util.encodeUrl(remotePath) + Util.encodeUrl(remoteFilename) + "?thumbnail";
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener() {
            @Override
            public void OnRequestCompleted(int flag, Object body, Error error, HashMap<String, String> responseHeaderMap) {
                listener.OnDownload(flag, body, error, responseHeaderMap);
            }
        };
        // Like downloadFile, this leaves headers to the inherited helper and returns its Request;
        // blockingRequest fills the slot that downloadFile fills with isBlocking.
        return executeDownloadThumbRequest(1, 0, container, accessKeyId,
                secretKey, null, null, flag, remotePath,
                remoteFilename, requestCompletedListener, true,
                blockingRequest, path);

    }

    /**
     * 下载OSC的文件的返回监听
     */
    public interface OnDownloadListener {
        /**
         * Single callback for all four download routes; body is passed on as the request produced
         * it.
         */
        void OnDownload(int flag, Object body, Error error, HashMap<String, String> responseHeaderMap);
    }
}
