/*
 * Downloads a thumbnail from its start into a per-container copy of the cloud path under the user
 * download root, without progress reports. It reuses DownloadRequest except that a completed
 * download, signalled by a null result, is replaced with the local file path. Listeners therefore
 * get either that path or an Error.
 */
package com.huawei.osc.library.network;

import com.huawei.osc.library.fusion.FusionField;

import java.util.ArrayList;

/**
 * 缩略图下载请求：保存到FusionField.DOWNLOAD_PATH + 容器 + 云端路径 + 文件名，成功时返回该路径
 */
public class DownloadThumbnailRequest extends DownloadRequest {

    private String localFile;

    public DownloadThumbnailRequest(String requestUrl, ServiceAPI api, int methodType, int requestType,
                                    String containerId, String accessKey, String secretKey,
                                    ArrayList<String> headKeys, ArrayList<String> headValues, int executionType,
                                    String cloudPath, String cloudFileName, RequestCompletedListener l,
                                    boolean saveResponseHeaders) {
        // Offset and size both start at zero, so the whole file is requested and fileSize comes
        // from the response.
        super(requestUrl, api, methodType, requestType, containerId, accessKey, secretKey,
                FusionField.DOWNLOAD_PATH + containerId + cloudPath, headKeys, headValues, executionType,
                cloudPath, cloudFileName, 0, 0, l, saveResponseHeaders, 0);
        localFile = FusionField.DOWNLOAD_PATH + containerId + cloudPath + cloudFileName;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object result = super.doInBackground(params);
        return result == null ? localFile : result;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // 缩略图不报告进度
    }
}
