/*
 * Runs a resumable HTTP GET for one cloud file as a background task. It signs the request with the
 * container credentials, asks for bytes from offset onward, and streams the body into a local file
 * at the matching position. Progress goes to the listener as a DownloadModule whenever the
 * computed progress value changes. A cancel flag, checked per buffer, stops the copy and reports
 * the partial length. Server failures come back as Error objects; a null result from the
 * background step means the file was written completely.
 */
package com.huawei.osc.library.network;

import com.huawei.osc.library.logic.model.DownloadModule;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.utils.DateTools;
import com.huawei.osc.library.utils.EncoderUtil;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.WifiMobileFlow;
import com.huawei.osc.library.utils.WifiPadFlow;
import com.huawei.osc.library.utils.log.LogX;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 文件下载请求：从offset处续传，写到localDir + cloudFileName，以DownloadModule报告进度
 */
public class DownloadRequest extends Request {

    /**
     * 类日志标记
     */
    private static final String TAG = "---DownloadRequest---";
    /**
     * 取消下载时返回的请求ID
     */
    private static final int REQUEST_CANCEL_ID = 37006;
    /**
     * 版本号（已拼在URL中）
     */
    public String versionID;

    /**
     * Container and key pair are used only to build the Authorization signature.
     */
    private String containerId;

    private String accessKey;

    private String secretKey;
    /**
     * 本地保存目录
     */
    private String localDir;
    /**
     * 云端路径
     */
    private String cloudPath;
    /**
     * 云端文件名
     */
    private String cloudFileName;
    /**
     * 文件总大小
     */
    private long fileSize;
    /**
     * 已下载的字节数
     */
    private long offset;

    /**
     * The request id is fixed to the download id and the result type to a stream. fileSize is a
     * starting estimate that doInBackground may replace. offset is where writing resumes.
     */
    public DownloadRequest(String requestUrl, ServiceAPI api, int methodType, int requestType, String containerId,
                           String accessKey, String secretKey, String localDir, ArrayList<String> headKeys,
                           ArrayList<String> headValues, int executionType, String cloudPath, String cloudFileName,
                           long fileSize, long offset, RequestCompletedListener l, boolean saveResponseHeaders,
                           int downloadMode) {
        super(requestUrl, api, methodType, requestType, RequestCode.REQUEST_DOWNLOAD_ID, RESULT_STREAM,
                executionType, null, null, headKeys, headValues, null, l, saveResponseHeaders, false);
        this.containerId = containerId;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.localDir = localDir;
        this.cloudPath = cloudPath;
        this.cloudFileName = cloudFileName;
        this.fileSize = fileSize;
        this.offset = offset;
    }

    @Override
    protected Object doInBackground(String... params) {
        // Spaces in the path are percent-encoded so the URL parses, while the signature uses the
        // raw cloudPath plus cloudFileName.
        String url = getStartUrl() + params[0].replaceAll(" ", "%20");
        HttpGet get = new HttpGet(url);
        // One date string feeds both the Date header and the signed string, so the two always
        // match.
        String date = DateTools.getRFC1123Format(new Date());
        get.addHeader("Date", date);
        // Method index 0 selects GET in the signature.
        get.addHeader("Authorization", EncoderUtil.getSignature(0, containerId, cloudPath + cloudFileName,
                date, accessKey, secretKey));
        // Open-ended range: offset 1000 asks for bytes=1000- and offset 0 asks for the whole file.
        get.addHeader("Range", "bytes=" + offset + "-");
        try {
            HttpResponse response = HttpClientFactory.getHttpClient(url, port, HttpRestClient.DEFAULT_TIMEOUT)
                    .execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            // Headers and the status code are recorded only when responseHeaderMap exists, so the
            // listener can read them afterwards.
            if (responseHeaderMap != null) {
                for (Header header : response.getAllHeaders()) {
                    responseHeaderMap.put(header.getName(), header.getValue());
                }
                responseHeaderMap.put(HttpManager.STATUSCODE, statusCode + "");
            }
            HttpEntity entity = response.getEntity();
            // Anything other than full or partial content becomes an Error. The body is read as
            // text so getError can parse an XML error.
            if (statusCode != 200 && statusCode != 206) {
                return getError(statusCode, entity == null ? "" : EntityUtils.toString(entity, "UTF-8"));
            }
            // 服务器不支持Range时从头写
            long start = statusCode == 206 ? offset : 0;
            // 文件长度以服务器所发为准（历史版本的大小与列表中的不同）
            if (entity.getContentLength() >= 0) {
                // A 206 reply from offset 1000 with Content-Length 4000 makes fileSize 5000. An
                // unknown length of -1 keeps the passed-in size.
                fileSize = start + entity.getContentLength();
            }
            // A null return from writeFile signals a finished download.
            return writeFile(get, entity.getContent(), start);
        } catch (InterruptedIOException | SocketException e) {
            return new Error("error_client_network_timeout", "");
        } catch (IOException e) {
            LogX.trace(TAG, "download error: " + e.getMessage(), 4);
            return new Error("error_client", "");
        }
    }

    /**
     * 把响应写到文件的position处，取消时中止连接
     */
    private Object writeFile(HttpGet get, InputStream in, long position) throws IOException {
        // Creates the target directory tree. localDir must end with a separator, because the file
        // name is appended directly.
        new File(localDir).mkdirs();
        // Mode rw keeps existing bytes, so the part downloaded before position survives a resume.
        RandomAccessFile out = new RandomAccessFile(localDir + cloudFileName, "rw");
        // Starting at -1 makes the first chunk always publish progress.
        int lastProgress = -1;
        try {
            out.seek(position);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // The flag is tested after each read. On cancel, the chunk just read is dropped,
                // the request id switches to the cancel id, and the length written so far is
                // returned instead of null.
                if (isCancel) {
                    requestId = REQUEST_CANCEL_ID;
                    return getProgress(position);
                }
                out.write(buffer, 0, count);
                position += count;
                WifiMobileFlow.sumFlow(count, false);
                WifiPadFlow.sumFlow(count, false, false);
                // Publishing only when Util.getProgress returns a different value limits callbacks
                // to one per change instead of one per 8 KB buffer.
                int progress = Util.getProgress(position, fileSize);
                if (progress != lastProgress) {
                    lastProgress = progress;
                    publishProgress(getProgress(position));
                }
            }
            // Trims the file to the bytes written, dropping leftover tail data from an earlier,
            // longer file at the same path.
            out.setLength(position);
        } finally {
            out.close();
            // Aborting the request releases the connection whether the loop finished, was
            // cancelled or threw.
            get.abort();
        }
        return null;
    }

    private DownloadModule getProgress(long downloadedLength) {
        DownloadModule module = new DownloadModule();
        module.setDownloadedLength(downloadedLength);
        module.setFileLength(fileSize);
        return module;
    }

    /**
     * Parses the body as an Error only when its root element is Error; a parse failure is just
     * logged. A 404 always gives the message "file not found", keeping the server's code if
     * present and otherwise NoSuchFile. Any other status returns the parsed error, or error_client
     * with text such as "HTTP 503".
     */
    private Error getError(int statusCode, String xml) {
        Error error = null;
        if (Error.isXmlDataForThisObject(xml)) {
            try {
                error = Error.createObjectFromXml(xml);
            } catch (Exception e) {
                LogX.trace(TAG, "error body: " + e.getMessage(), 4);
            }
        }
        if (statusCode == 404) {
            return new Error(error == null ? "NoSuchFile" : error.getErrorCode(), "file not found");
        }
        return error != null ? error : new Error("error_client", "HTTP " + statusCode);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Each progress value goes straight to the listener with the current request id, which is
        // the cancel id once a cancel has happened.
        listener.OnRequestCompleted(requestId, values[0], null, responseHeaderMap);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Saves the accumulated mobile traffic totals before the base class delivers the result.
        WifiMobileFlow.saveFlow();
        super.onPostExecute(result);
    }
}
