/*
 * Uploads a local file to cloud storage in 5 MB parts as one background task. doInBackground
 * builds the target URI and counts the parts. It then either starts a new multipart upload, which
 * yields an upload ID, or rebuilds the list of already-sent parts from a comma-separated ID
 * string. It sends the parts one by one and finally posts the part list to complete the upload.
 * The fields partID, partUpLoadList, uploadId and requestId, and the header lists inherited from
 * Request, carry state from step to step, so getPartNum must run before anything touches
 * partUpLoadList. Progress and cancel snapshots are UploadModule objects built by getUploadInfo
 * and passed with a request ID through publishProgress.
 */
package com.huawei.osc.library.network;

import android.text.TextUtils;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.model.UploadModule;
import com.huawei.osc.library.oscobject.InitiatePartUpLoadItem;
import com.huawei.osc.library.oscobject.PartUnitItem;
import com.huawei.osc.library.oscobject.PartUpLoadList;
import com.huawei.osc.library.utils.DateTools;
import com.huawei.osc.library.utils.EncoderUtil;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.WifiMobileFlow;
import com.huawei.osc.library.utils.WifiPadFlow;
import com.huawei.osc.library.utils.log.LogX;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 分段文件上传请求处理类
 */
public class PartUploadRequest extends Request {

    /**
     * 类日志标记
     */
    private static final String TAG = "---PartUploadRequest---";
    /**
     * 返回的上传ID
     */
    private String uploadId = null;
    /**
     * 返回uplink路径token
     */
    private String token = null;
    /**
     * 返回uplink的地址
     */
    private String endPoint = null;
    /**
     * 返回上传文件的大小
     */
    private long backFileSize = 0;
    /**
     * 返回的上传文件时间
     */
    private String lastModified = null;
    /**
     * 最终拼成的文件上传URL
     */
    private String requestUri = null;
    /**
     * 上传云地址
     */
    private String cloudPath = null;
    /**
     * 上传文件名
     */
    private String fileName = null;
    /**
     * 分片个数
     */
    private int partNum = 1;
    /**
     * 分片ID
     */
    private int partID = 0;
    /**
     * 所有分片ID
     */
    private String partIDs = null;
    /**
     * 分片信息列表
     */
    private PartUpLoadList partUpLoadList = null;
    /**
     * 本地文件
     */
    private File file = null;
    /**
     * 判断是重传还是刚开始上传
     */
    private boolean reUpload = false;

    /**
     * 文件上传-该方法为普通域名地址使用
     *
     * @param host             域名地址
     * @param port             端口号
     * @param service          接口服务
     * @param api              接口类型
     * @param methodType       HTTP方法类型
     * @param requestType      请求类型
     * @param id               不同请求的标识
     * @param uploadID         上传ID
     * @param partIDS          分片ID
     * @param headKeys         发送给服务器的特有参数
     * @param headVals         发送给服务器的参数内容
     * @param fileLocalPath    文件上传本地路径
     * @param cloudPath        文件上传云端路径
     * @param fileName         文件上传名称
     * @param rcl              请求监听事件
     * @param isResponseHeader 是否需要返回响应头
     * @param isReUpload       是否为重传
     */
    public PartUploadRequest(String host, int port, String service, ServiceAPI api, int methodType, int requestType, int id,
                             String uploadID, String partIDS, ArrayList<String> headKeys, ArrayList<String> headVals, String fileLocalPath, String
                                     cloudPath, String fileName, RequestCompletedListener rcl, boolean isResponseHeader, boolean isReUpload) {
        // The upload ID and comma-separated part ID string kept here matter only when isReUpload
        // is true; doInBackground then skips the pre-upload request and carries on after the last
        // listed part.
        super(host, port, service, api, methodType,
                requestType, id, 2, null, null,
                headKeys, headVals, null, rcl, isResponseHeader, false);
        this.cloudPath = cloudPath;
        this.fileName = fileName;
        // The file is not read here; its length is first taken in getPartNum, so a missing file
        // gives length 0 and no parts.
        file = new File(fileLocalPath);
        reUpload = isReUpload;
        uploadId = uploadID;
        partIDs = partIDS;
    }

    /**
     * 文件上传-该方法为普通域名地址使用
     *
     * @param host             域名地址
     * @param port             端口号
     * @param service          接口服务
     * @param api              接口类型
     * @param methodType       HTTP方法类型
     * @param requestType      请求类型
     * @param id               不同请求的标识
     * @param uriKeys          发送给服务器的特有参数
     * @param uriVals          发送给服务器的参数内容
     * @param headKeys         发送给服务器的特有参数
     * @param headVals         发送给服务器的参数内容
     * @param fileLocalPath    文件上传本地路径
     * @param cloudPath        文件上传云端路径
     * @param fileName         文件上传名称
     * @param rcl              请求监听事件
     * @param isResponseHeader 是否需要返回响应头
     */
    public PartUploadRequest(String host, int port, String service, ServiceAPI api, int methodType, int requestType, int id,
                             ArrayList<String> uriKeys, ArrayList<String> uriVals, ArrayList<String> headKeys, ArrayList<String> headVals, String
                                     fileLocalPath, String cloudPath, String fileName, RequestCompletedListener rcl, boolean isResponseHeader) {
        // This form never sets reUpload, uploadId or partIDs, so doInBackground always begins with
        // a pre-upload request that must supply the upload ID.
        super(host, port, service, api, methodType,
                requestType, id, 2, uriKeys, uriVals,
                headKeys, headVals, null, rcl, isResponseHeader, false);
        this.cloudPath = cloudPath;
        this.fileName = fileName;
        file = new File(fileLocalPath);
    }

    /**
     * 文件上传-该方法为完整URL地址使用
     *
     * @param requestURL       请求URL地址
     * @param api              接口类型
     * @param methodType       HTTP方法类型
     * @param requestType      请求类型
     * @param id               不同请求的标识
     * @param uploadID         上传ID
     * @param partIDS          分片ID
     * @param headKeys         发送给服务器的特有参数
     * @param headVals         发送给服务器的参数内容
     * @param fileLocalPath    文件上传本地路径
     * @param cloudPath        文件上传云端路径
     * @param fileName         文件上传名称
     * @param rcl              请求监听事件
     * @param isResponseHeader 是否需要返回响应头
     * @param isReUpload       是否为重传
     */
    public PartUploadRequest(String requestURL, ServiceAPI api, int methodType, int requestType, int id, String uploadID, String partIDS,
                             ArrayList<String> headKeys, ArrayList<String> headVals, String fileLocalPath, String cloudPath, String fileName,
                             RequestCompletedListener rcl, boolean isResponseHeader, boolean isReUpload) {
        super(requestURL, api, methodType,
                requestType, id, 2, null, null,
                headKeys, headVals, null, rcl, isResponseHeader, false);
        this.cloudPath = cloudPath;
        this.fileName = fileName;
        file = new File(fileLocalPath);
        reUpload = isReUpload;
        uploadId = uploadID;
        partIDs = partIDS;
    }

    /**
     * 文件上传-该方法为完整URL地址使用
     *
     * @param requestURL       请求URL地址
     * @param api              接口类型
     * @param methodType       HTTP方法类型
     * @param requestType      请求类型
     * @param id               不同请求的标识
     * @param uriKeys          发送给服务器的特有参数
     * @param uriVals          发送给服务器的参数内容
     * @param headKeys         发送给服务器的特有参数
     * @param headVals         发送给服务器的参数内容
     * @param fileLocalPath    文件上传本地路径
     * @param cloudPath        文件上传云端路径
     * @param fileName         文件上传名称
     * @param rcl              请求监听事件
     * @param isResponseHeader 是否需要返回响应头
     */
    public PartUploadRequest(String requestURL, ServiceAPI api, int methodType, int requestType, int id, ArrayList<String> uriKeys,
                             ArrayList<String> uriVals, ArrayList<String> headKeys, ArrayList<String> headVals, String fileLocalPath, String cloudPath,
                             String fileName, RequestCompletedListener rcl, boolean isResponseHeader) {
        super(requestURL, api, methodType,
                requestType, id, 2, uriKeys, uriVals,
                headKeys, headVals, null, rcl, isResponseHeader, false);
        this.cloudPath = cloudPath;
        this.fileName = fileName;
        file = new File(fileLocalPath);
    }

    @Override
    protected Object doInBackground(String... params) {
        Object resultData = null;

        // params[0] is appended to the base from getStartUrl(), and only spaces are escaped, so "a
        // b.txt" becomes "a%20b.txt" while other characters pass through unchanged.
        requestUri = getStartUrl() + params[0].replaceAll(" ", "%20");

        //获取分片总个数
        getPartNum();

        // getPartNum, called just above, must come before this branch because it creates the
        // partUpLoadList that the resume branch fills.
        if (!reUpload) {
            //预上传请求
            resultData = doPreUploadRequest();
            // A null or Error result ends the task at once and is returned as is; any other result
            // only serves to fill uploadId.
            if (resultData == null || resultData instanceof com.huawei.osc.library.oscobject.Error) {
                return resultData;
            }

        } else {
            //重新上传请求，恢复已上传的分片ID
            if (!TextUtils.isEmpty(partIDs)) {
                // For example, "1,2,3" adds three items and sets partID to 3 from the last entry,
                // so the loop below resumes with part 4. Only the last entry sets the counter, and
                // Integer.valueOf throws NumberFormatException if it is not numeric.
                String[] temp = partIDs.split(",");
                for (int i = 0; i < temp.length; i++) {
                    PartUnitItem unitItem = new PartUnitItem();
                    unitItem.setPartID(temp[i]);
                    partUpLoadList.addPartUnitItem(unitItem);
                    if (i == temp.length - 1) {
                        partID = Integer.valueOf(temp[i]);
                    }
                }
            }
        }

        // partID is raised before each check, so a fresh start sends part 1 first. An empty file
        // has partNum 0, so the loop goes straight to the finish request with an empty part list.
        while (true) {
            partID++;
            // Parts are 1-based. Part n covers bytes (n-1)*5242880 through n*5242880-1, so part 1
            // is 0..5242879 and part 2 starts at 5242880; the last part's end may run past the
            // file length.
            if (partID <= partNum) {
                //当前的分片数量在总分片数量内
                if (isCancel) {
                    LogX.trace(TAG, "***doPartUploadRequest.isCancel1: " + isCancel,
                            4);
                    // partID is stepped back so the snapshot counts only parts that were actually
                    // sent.
                    partID--;
                    //取消接口
                    requestId = 7007;
                    resultData = getUploadInfo();
                    break;
                }

                //分片上传请求，每个分片5MB
                resultData = doPartUploadRequest(partID, (partID - 1) * (5 * 1024
                        * 1024L), partID * (5 * 1024 * 1024L) - 1);
                // Cancel is checked again after the send because it can be set while a part is in
                // flight. The part just sent is then neither recorded nor counted.
                if (isCancel) {
                    LogX.trace(TAG, "***doPartUploadRequest.isCancel2: " + isCancel, 4);
                    partID--;
                    //取消接口
                    requestId = 7007;
                    resultData = getUploadInfo();
                    break;
                }

                // An Error left after all retries stops the upload; it is tagged with uploadId so
                // it carries the ID needed to resume.
                if (resultData != null && resultData instanceof com.huawei.osc.library.oscobject.Error) {
                    ((com.huawei.osc.library.oscobject.Error) resultData).setId(uploadId);
                    break;
                }

                // A part is added to the list only after a non-Error result, so the list, and the
                // IDs a resume rebuilds from it, reflect only parts that got past that check.
                PartUnitItem unitItem = new PartUnitItem();
                unitItem.setPartID(partID + "");
                partUpLoadList.addPartUnitItem(unitItem);
                // requestId here is 443, set by doPartUploadRequest.
                publishProgress(getUploadInfo(), requestId);
            } else {
                //完成分片上传
                resultData = doFinishUploadRequest();
                break;
            }
        }

        return resultData;
    }

    /**
     * 打标签
     *
     * @return Object，返回打标签请求结果，无标签时返回null
     */
    private Object setFileTag() {
        // Sends the tags for the file name together with the current part list XML as the body,
        // and returns the raw response string without parsing it.
        String resultUri = requestUri + "?tags";

        // Starts from the header lists after clearHeadParam, so headers added by an earlier step
        // are not sent again.
        clearHeadParam();

        String fileTags = FileTypeIcon.getFileTagsByFileName(fileName);
        Object resultData = null;
        // With no tags for this file name, null is returned and no request is made.
        if (fileTags.equals("")) {
            return resultData;
        } else {
            headKeys.add("x-cdmi-tags");
            headValues.add(fileTags);
        }

        String dateStr = DateTools.getRFC1123Format(new Date());
        headKeys.add("Date");
        headValues.add(dateStr);
        headKeys.add("Authorization");
        // The signature uses the same dateStr as the Date header, so both must come from this one
        // value.
        headValues.add(EncoderUtil.getSignature(2, FusionField.container, cloudPath + fileName, dateStr, FusionField
                .accessKeyId, FusionField.secretKey));

        resultData = HttpManager.execute(requestId, requestType, resultUri, port, headKeys,
                headValues, partUpLoadList.toXml(), serviceAPI, responseHeaderMap, redirectRequired);

        return resultData;

    }

    /**
     * 获取分片总个数
     */
    private void getPartNum() {
        // Example: a 12582912-byte file gives 2 whole parts plus a remainder of 2097152, so 3
        // parts; exactly 10485760 bytes gives 2; 0 bytes gives 0.
        long fileLocalSize = file.length();
        //上传文件分段数量
        partNum = (int) (fileLocalSize / (5 * 1024 * 1024L));
        // Each call also replaces partUpLoadList with a new empty list, dropping any parts already
        // recorded.
        partNum += fileLocalSize % (5 * 1024 * 1024L) == 0 ? 0 : 1;

        //生成partUpLoadList列表
        partUpLoadList = new PartUpLoadList();
    }

    /**
     * 预上传
     *
     * @return Object，返回预上传请求的结果
     */
    private Object doPreUploadRequest() {
        Object resultData = null;
        String data = null;

        // On a fresh start this first snapshot is published before the request, so its uploadId is
        // still null.
        publishProgress(getUploadInfo(), requestId);

        String resultUri = requestUri + "?uploads";
        String dateStr = DateTools.getRFC1123Format(new Date());
        // Unlike the later steps, no headers are cleared first, so the constructor's header keys
        // and values go out with this request.
        headKeys.add("Date");
        headValues.add(dateStr);
        headKeys.add("Authorization");
        headValues.add(EncoderUtil.getSignature(2, FusionField.container,
                cloudPath + fileName, dateStr, FusionField.accessKeyId, FusionField.secretKey));

        // The "?uploads" request carries no body.
        data = HttpManager.execute(requestId, requestType, resultUri, port, headKeys, headValues,
                null, serviceAPI, responseHeaderMap, redirectRequired);
        resultData = ObjectFactory
                .createObjectFromXml(requestId, data);

        // uploadId is set only when the response parses as InitiatePartUpLoadItem; a second
        // snapshot then goes out with the new ID.
        if (resultData != null && resultData instanceof InitiatePartUpLoadItem) {
            uploadId = ((InitiatePartUpLoadItem) resultData).getUploadID();
            publishProgress(getUploadInfo(), requestId);
        }

        // The map is cleared after token and endpoint are read, so the finish step reads only its
        // own response headers.
        if (responseHeaderMap != null) {
            token = responseHeaderMap.get("x-cdmi-token");
            endPoint = responseHeaderMap.get("x-cdmi-endpoint");
            responseHeaderMap.clear();
        }

        return resultData;
    }

    /**
     * 上传一个分片，失败时最多尝试3次
     *
     * @param partID 需要上传的分片ID
     * @param start  分片的开始位置
     * @param end    分片的结束位置
     * @return Object，返回上传一段数据请求结果
     */
    private Object doPartUploadRequest(int partID, long start, long end) {
        Object resultData = null;
        byte[] dataBuf;
        String data = null;
        String resultUri = null;

        // errorTime++ < 3 allows attempts with errorTime 0, 1 and 2, so at most three sends.
        int errorTime = 0;

        while (errorTime++ < 3) {
            resultUri = requestUri + "?partID=" + partID + "&uploadID=" + uploadId;
            // requestId is reset to 443 on each attempt so the progress published by the caller
            // reports part uploads.
            requestId = 443;

            // Each attempt rebuilds Date and Authorization with a fresh time.
            clearHeadParam();

            String dateStr = DateTools.getRFC1123Format(new Date());
            headKeys.add("Date");
            headValues.add(dateStr);
            headKeys.add("Authorization");
            headValues.add(EncoderUtil.getSignature(2, FusionField.container, cloudPath + fileName, dateStr, FusionField
                    .accessKeyId, FusionField.secretKey));

            try {
                // A local read failure returns an Error at once and is not retried.
                dataBuf = FileHelper.getLocalFileContent(file, start, end);
            } catch (IOException e) {
                e.printStackTrace();
                return new com.huawei.osc.library.oscobject.Error("upload error", "read local file error.");
            }

            data = HttpManager.execute(requestId, requestType, resultUri, port, headKeys,
                    headValues, dataBuf, serviceAPI, responseHeaderMap, redirectRequired);

            // Traffic is counted on every attempt, failed ones included.
            if (dataBuf != null) {
                // 统计手机流量
                WifiMobileFlow.sumFlow(dataBuf.length, false);
                // 统计平板流量
                WifiPadFlow.sumFlow(dataBuf.length, false, true);
            }

            // Only an Error result causes a retry; null or any other object ends the loop at once.
            // After a third Error, that Error is returned.
            resultData = ObjectFactory
                    .createObjectFromXml(443, data);

            //返回正确结果，退出
            if (resultData == null || !(resultData instanceof com.huawei.osc.library.oscobject.Error)) {
                break;
            }

        }

        return resultData;
    }

    /**
     * 完成分片上传
     *
     * @return Object，返回完成分片上传的结果
     */
    private Object doFinishUploadRequest() {
        Object resultData = null;
        String data = null;
        String resultUri = null;
        // A cancel before the send returns a snapshot with requestId 7007 and makes no request.
        if (isCancel) {
            LogX.trace(TAG, "***doFinishUploadRequest.isCancel1: " + isCancel, 4);
            requestId = 7007;
            //取消接口
            resultData = getUploadInfo();
            return resultData;
        }

        // The upload ID goes in the query, and the body below is the XML of every recorded part
        // ID.
        resultUri = requestUri + "?uploadID=" + uploadId;
        requestId = 444;

        clearHeadParam();

        // Enterprise mode adds identity headers; x_client_id is sent with an empty value.
        if (FusionField.isEnterPrise) {
            headKeys.add("x_client_id");
            headValues.add("");
            headKeys.add("x_client_type");
            headValues.add("mobile");
            headKeys.add("x_username");
            headValues.add(OSClibraryApplication.getInstance().getAccountName());
            headKeys.add("x_real_name");
            headValues.add(FusionField.userRealName);
            headKeys.add("x_user_id");
            headValues.add(OSClibraryApplication.getInstance().getAccountID());
            headKeys.add("x_corp_id");
            headValues.add(OSClibraryApplication.getInstance().getCorporationID());
            headKeys.add("x_position");
            headValues.add("myfiles");
        }
        String dateStr = DateTools.getRFC1123Format(new Date());
        headKeys.add("Date");
        headValues.add(dateStr);
        headKeys.add("Authorization");
        headValues.add(EncoderUtil.getSignature(2, FusionField.container,
                cloudPath + fileName, dateStr, FusionField.accessKeyId, FusionField.secretKey));

        data = HttpManager.execute(requestId, requestType, resultUri, port, headKeys, headValues,
                partUpLoadList.toXml(), serviceAPI, responseHeaderMap, redirectRequired);

        // A cancel during the send throws away the server response and returns a cancel snapshot
        // instead.
        if (isCancel) {
            LogX.trace(TAG, "***doFinishUploadRequest.isCancel2: " + isCancel, 4);
            //取消接口
            requestId = 7007;
            resultData = getUploadInfo();
            return resultData;
        }

        resultData = ObjectFactory
                .createObjectFromXml(444, data);
        // The final snapshot is published with requestId 444 before the result is returned to
        // onPostExecute.
        publishProgress(getUploadInfo(), requestId);

        if (responseHeaderMap != null) {
            // The size header is parsed with Long.valueOf only when it is not empty; a non-numeric
            // value throws NumberFormatException.
            if (!TextUtils.isEmpty(responseHeaderMap.get("x-cdmi-file-size"))) {
                backFileSize = Long
                        .valueOf(responseHeaderMap.get("x-cdmi-file-size"));
            }

            lastModified = responseHeaderMap.get("x-cdmi-create-time");
        }

        // As with failed parts, a failed finish is tagged with the upload ID.
        if (resultData instanceof com.huawei.osc.library.oscobject.Error) {
            ((com.huawei.osc.library.oscobject.Error) resultData).setId(uploadId);
        }


        return resultData;
    }

    /**
     * The uploaded length is partID times 5 MB capped at the file length. For a 12582912-byte file
     * after part 3 that is 15728640, capped to 12582912.
     */
    private UploadModule getUploadInfo() {
        UploadModule uploadModule = new UploadModule();
        uploadModule.setFileLength(file.length());
        long tempSize = partID * (5 * 1024 * 1024L);

        if (tempSize > file.length()) {
            tempSize = file.length();
        }

        uploadModule.setUploadedLength(tempSize);
        // The part IDs come from the list built so far, which is what a later resume passes back
        // as partIDS.
        uploadModule.setPartIds(partUpLoadList.getPartIds());
        uploadModule.setUploadId(uploadId);
        uploadModule.setCloudName(fileName);
        uploadModule.setCloudPath(cloudPath);
        uploadModule.setLocalPath(file.getAbsolutePath());

        return uploadModule;
    }

    @Override
    protected void onPostExecute(final Object result) {
        // 统计手机流量
        WifiMobileFlow.saveFlow();
        // The mobile traffic totals are saved before the base class handles the result.
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Every publishProgress call in this class passes the snapshot first and the request ID
        // second. The listener gets them as a completion callback with a null third argument, so
        // changing that order breaks the Integer cast.
        listener.OnRequestCompleted((Integer) values[1], values[0], null, responseHeaderMap);
    }
}
