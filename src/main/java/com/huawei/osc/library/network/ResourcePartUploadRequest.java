package com.huawei.osc.library.network;

import android.text.TextUtils;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.model.UploadModule;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.oscobject.InitiatePartUpLoadItem;
import com.huawei.osc.library.oscobject.PartUnitItem;
import com.huawei.osc.library.oscobject.PartUpLoadList;
import com.huawei.osc.library.utils.DateTools;
import com.huawei.osc.library.utils.EncoderUtil;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.WifiMobileFlow;
import com.huawei.osc.library.utils.WifiPadFlow;
import com.huawei.osc.library.utils.log.LogX;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Uploads one local file in 5 MB parts: an initiate request (skipped on reUpload), one request per
 * part, then a finish request carrying the list of parts. Progress goes to the listener as
 * UploadModule objects.
 */
public class ResourcePartUploadRequest extends Request{

    private static final String TAG = "---PartUploadRequest---";

    private String accessKey;
    private String secretKey;

    private String uploadId = null;

    private String token = null;

    private String endPoint = null;

    private long backFileSize = 0;

    private String lastModified = null;

    private String requestUri = null;
    private String cloudPath = null;

    private String fileName = null;

    /**
     * Number of 5 MB parts in the file. It is set by getPartNum() when the upload starts.
     */
    private int partNum = 1;
    /**
     * Number of the last part known to be uploaded. It is 0 before any part, and the loop resumes
     * at partID + 1.
     */
    private int partID = 0;

    /**
     * Comma separated part ids that are already uploaded. It is only read when reUpload is true.
     */
    private String partIDs = null;
    private PartUpLoadList partUpLoadList = null;
    private File file = null;

    private boolean reUpload = false;

    /**
     * Goes into every request signature, so it must be set before execute.
     */
    private String containerId = "";

    /**
     *
     * constructor function.
     *
     * @param host String object, the host of server.
     * @param port int object, the port of server
     * @param service String object, the service of server
     * @param serviceAPI ServiceAPI object, public class for http or https request.
     * @param method int object, the method type of http request. GET POST HEAD PUT
     * @param connectionType int object, for https request or http request.
     * @param requestId int object, the request id.
     * @param uploadId String object, the upload id of this resource
     * @param partID String object, the comma separated ids of the parts that are already uploaded
     * @param headKeys ArrayList<String> object, the key of parameter in http head.
     * @param headValues ArrayList<String> object, the value of parameter in http head.
     * @param localFilePath String object, the local file need to be upload
     * @param cloudPath String object, the cloud path of this resource.
     * @param fileName String object, the cloud name of this resource.
     * @param listener RequestCompletedListener object, request complete or error has occurred will callback this
     *         interface to notify user.
     */
    public ResourcePartUploadRequest(String host, int port, String service, ServiceAPI serviceAPI, int method,
                                     int connectionType, int requestId, String uploadId,String partID,
                                     ArrayList<String> headKeys, ArrayList<String> headValues, String localFilePath,
                                     String cloudPath, String fileName, RequestCompletedListener listener, boolean bResponseHeaderMap,boolean reUpload) {
        super(host, port, service, serviceAPI, method, connectionType, requestId, 2, null, null,
                headKeys, headValues, null, listener, bResponseHeaderMap, false);
        this.cloudPath = cloudPath;
        this.fileName = fileName;
        this.file = new File(localFilePath);
        // On reUpload the initiate step is skipped, so uploadId must be the id of an upload that
        // already exists.
        this.reUpload = reUpload;
        this.uploadId = uploadId;
        this.partIDs = partID;
    }

    /**
     *
     * constructor function.
     *
     * @param host String object, the host of server.
     * @param port int object, the port of server
     * @param service String object, the service of server
     * @param serviceAPI ServiceAPI object, public class for http or https request.
     * @param method int object, the method type of http request. GET POST HEAD PUT
     * @param connectionType int object, for https request or http request.
     * @param requestId int object, the request id.
     * @param uriKeys ArrayList<String> object, the key of parameter in uri.
     * @param uriValues ArrayList<String> object, the value of parameter in uri.
     * @param headKeys ArrayList<String> object, the key of parameter in http head.
     * @param headValues ArrayList<String> object, the value of parameter in http head.
     * @param localFilePath String object, the local file need to be upload
     * @param cloudPath String object, the cloud path of this resource.
     * @param fileName String object, the cloud name of this resource.
     * @param listener RequestCompletedListener object, request complete or error has occurred will callback this
     *         interface to notify user.
     */
    public ResourcePartUploadRequest(String host, int port, String service, ServiceAPI serviceAPI, int method,
                                     int connectionType, int requestId, ArrayList<String> uriKeys,
                                     ArrayList<String> uriValues, ArrayList<String> headKeys,
                                     ArrayList<String> headValues, String localFilePath, String cloudPath, String fileName,
                                     RequestCompletedListener listener, boolean bResponseHeaderMap) {
        super(host, port, service, serviceAPI, method, connectionType, requestId, 2, uriKeys,
                uriValues, headKeys, headValues, null, listener, bResponseHeaderMap, false);
        // This constructor never sets reUpload or uploadId, so the upload always starts with a new
        // initiate request.
        this.cloudPath = cloudPath;
        this.fileName = fileName;
        this.file = new File(localFilePath);
    }


    /**
     *
     * constructor function.
     *
     * @param startUri String object, this constructor function has one parameter which is a String object.
     *            The startUri parameter is a part uri.
     * @param serviceAPI ServiceAPI object, public class for http or https request.
     * @param method int object, the method type of http request. GET POST HEAD PUT
     * @param connectionType int object, for https request or http request.
     * @param requestId int object, the request id.
     * @param uploadId String object, the upload id of this resource
     * @param partID String object, the comma separated ids of the parts that are already uploaded
     * @param headKeys ArrayList<String> object, the key of parameter in http head.
     * @param headValues ArrayList<String> object, the value of parameter in http head.
     * @param localFilePath String object, the local file need to be upload
     * @param cloudPath String object, the cloud path of this resource.
     * @param fileName String object, the cloud name of this resource.
     * @param listener RequestCompletedListener object, request complete or error has occurred will callback this
     *         interface to notify user.
     */
    public ResourcePartUploadRequest(String startUri, ServiceAPI serviceAPI, int method, int connectionType,
                                     int requestId, String uploadId, String partID, ArrayList<String> headKeys, ArrayList<String> headValues,
                                     String localFilePath, String cloudPath, String fileName,
                                     RequestCompletedListener listener, boolean bResponseHeaderMap,boolean reUpload) {
        super(startUri, serviceAPI, method, connectionType, requestId, 2, null, null, headKeys,
                headValues, null, listener, bResponseHeaderMap, false);
        this.cloudPath = cloudPath;
        this.fileName = fileName;
        this.file = new File(localFilePath);
        this.reUpload = reUpload;
        this.uploadId = uploadId;
        this.partIDs = partID;
    }

    /**
     *
     * constructor function.
     *
     * @param startUri String object, this constructor function has one parameter which is a String object.
     *            The startUri parameter is a part uri.
     * @param serviceAPI ServiceAPI object, public class for http or https request.
     * @param method int object, the method type of http request. GET POST HEAD PUT
     * @param connectionType int object, for https request or http request.
     * @param requestId int object, the request id.
     * @param uriKeys ArrayList<String> object, the key of parameter in uri.
     * @param uriValues ArrayList<String> object, the value of parameter in uri.
     * @param headKeys ArrayList<String> object, the key of parameter in http head.
     * @param headValues ArrayList<String> object, the value of parameter in http head.
     * @param localFilePath String object, the local file need to be upload
     * @param cloudPath String object, the cloud path of this resource.
     * @param fileName String object, the cloud name of this resource.
     * @param listener RequestCompletedListener object, request complete or error has occurred will callback this
     *         interface to notify user.
     */
    public ResourcePartUploadRequest(String startUri, ServiceAPI serviceAPI, int method, int connectionType,
                                     int requestId, ArrayList<String> uriKeys, ArrayList<String> uriValues,
                                     ArrayList<String> headKeys, ArrayList<String> headValues, String localFilePath,
                                     String cloudPath, String fileName, RequestCompletedListener listener,
                                     boolean bResponseHeaderMap) {
        super(startUri, serviceAPI, method, connectionType, requestId, 2, uriKeys, uriValues,
                headKeys, headValues, null, listener, bResponseHeaderMap, false);
        this.cloudPath = cloudPath;
        this.fileName = fileName;
        this.file = new File(localFilePath);
    }

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    protected Object doInBackground(String... parts) {
        // Only spaces are percent-encoded here. Every other character of the path is sent as
        // given.
        requestUri = getStartUrl() + parts[0].replaceAll(" ", "%20");
        // Must run before the reUpload branch, which adds items to the list created here.
        getPartNum();
        Object object = null;
        if(!reUpload){
            object = doPreUploadRequest();
            if (object == null || object instanceof Error) {
                return object;
            }
        }else{
            // The listed parts are put back into the finish list and are not sent again. partID
            // takes the last id in the string, so the ids must be ascending. A non-numeric id
            // throws NumberFormatException. An empty string leaves partID at 0, so every part is
            // uploaded.
            if(!TextUtils.isEmpty(partIDs)){
                String[] pNum = partIDs.split(",");
                for(int i = 0;i<pNum.length;i++){
                    PartUnitItem item = new PartUnitItem();
                    item.setPartID(pNum[i]);
                    partUpLoadList.addPartUnitItem(item);
                    if(i == pNum.length -1){
                        partID = Integer.valueOf(pNum[i]);
                    }
                }
            }
        }
        // parts are 5 MB (5242880 bytes) each
        while (++partID <= partNum) {
            if (isCancel) {
                LogX.trace(TAG, "***doPartUploadRequest.isCancel1: " + isCancel, 4);
                // partID was already incremented for a part that was never sent. Stepping back
                // makes the reported length and resume point cover only finished parts. requestId
                // 7007 tells the listener the upload was cancelled.
                partID--;
                requestId = 7007;
                return getUploadInfo();
            }
            // Inclusive byte range of the part. For example, part 3 covers bytes 10485760 to
            // 15728639.
            object = doPartUploadRequest(partID, (partID - 1) * 5242880L, partID * 5242880L - 1);
            if (isCancel) {
                LogX.trace(TAG, "***doPartUploadRequest.isCancel2: " + isCancel, 4);
                // The part just sent is not recorded, so a resumed upload sends it again.
                partID--;
                requestId = 7007;
                return getUploadInfo();
            }
            // A null result counts as success, the same as any non-Error object.
            if (object == null || (object != null && !(object instanceof Error))) {
                PartUnitItem item = new PartUnitItem();
                item.setPartID(partID + "");
                partUpLoadList.addPartUnitItem(item);
                publishProgress(getUploadInfo());
            } else {
                // This is the last Error after three attempts. partID stays on the failed part,
                // and the finish step is skipped.
                return object;
            }
        }
        // Reached only when every part from 1 to partNum is in partUpLoadList.
        object = doFinishUploadRequest();
        return object;
    }

    /**
     * Computes the number of 5 MB parts of the local file and resets the part list.
     *
     */
    private void getPartNum() {
        // Worked example: a 12582912-byte file gives 2 full parts plus a remainder, so 3 parts. An
        // empty file gives 0 parts, and the finish request is sent with an empty list.
        long length = file.length();
        partNum = (int) (length / 5242880L);
        partNum += (length % 5242880L == 0) ? 0 : 1;
        partUpLoadList = new PartUpLoadList();
    }

    private Object doPreUploadRequest() {
        // Reports progress before uploadId is known, with uploaded length 0.
        publishProgress(getUploadInfo());
        String tempUri = requestUri + "?uploads";
        String date = DateTools.getRFC1123Format(new Date());

        // The constructor's headers are kept here. Later steps clear them first.
        headKeys.add("Date");
        headValues.add(date);

        headKeys.add("Authorization");
        // The signature covers the same date string sent in the Date header, so both must come
        // from one value.
        headValues.add(EncoderUtil.getSignature(2, containerId, cloudPath + fileName, date, accessKey, secretKey));
        String response = HttpManager.execute(requestId, requestType, tempUri, port, headKeys, headValues, null,
                serviceAPI, responseHeaderMap, redirectRequired);
        Object object = ObjectFactory.createObjectFromXml(requestId, response);
        // uploadId is only replaced when the response parses to an InitiatePartUpLoadItem.
        if (object != null && object instanceof InitiatePartUpLoadItem) {
            uploadId = ((InitiatePartUpLoadItem) object).getUploadID();
            publishProgress(getUploadInfo());
        }
        if(responseHeaderMap!=null){
            token = responseHeaderMap.get("x-cdmi-token");
            endPoint = responseHeaderMap.get("x-cdmi-endpoint");
            // Cleared so the finish step reads only its own response headers.
            responseHeaderMap.clear();
        }
        return object;
    }

    private Object doPartUploadRequest(int partID, long start, long end) {
        // Each part gets up to 3 attempts. Every attempt builds a new date and signature and reads
        // the byte range again.
        int errorTimes = 0;
        Object object = null;
        do {
            String tempUri = requestUri + "?partID=" + partID + "&uploadID=" + uploadId;
            // This also changes the field that onProgressUpdate reports to the listener.
            requestId = 443;
            // Without this, each attempt would add another Date and Authorization pair.
            clearHeadParam();
            String date = DateTools.getRFC1123Format(new Date());
            headKeys.add("Date");
            headValues.add(date);

            headKeys.add("Authorization");
            headValues.add(EncoderUtil.getSignature(2, containerId, cloudPath + fileName, date, accessKey, secretKey));
            byte[] data = null;
            try {
                data = FileHelper.getLocalFileContent(file, start, end);
            } catch (IOException e) {
                e.printStackTrace();
                // A local read failure ends the part at once, without retrying.
                return new Error("upload error", "read local file error.");
            }
            String response = HttpManager.execute(requestId, requestType, tempUri, port, headKeys, headValues, data,
                    serviceAPI, responseHeaderMap, redirectRequired);

            // Traffic is counted for every attempt, including failed ones.
            if (data != null) {
                WifiMobileFlow.sumFlow(data.length, false);
             WifiPadFlow.sumFlow(data.length, false, true);
            }
            object = ObjectFactory.createObjectFromXml(443, response);
            if (object == null || (object != null && !(object instanceof Error))) {
                return object;
            }
            errorTimes++;
        } while (errorTimes < 3);

        return object;
    }

    private Object doFinishUploadRequest() {
        if (isCancel) {
            LogX.trace(TAG, "***doFinishUploadRequest.isCancel1: " + isCancel, 4);
            requestId = 7007;
            return getUploadInfo();
        }
        String tempUri = requestUri + "?uploadID=" + uploadId;
        requestId = 444;
        clearHeadParam();
        // Enterprise uploads add the user and library identity headers to the finish request.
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
            if (FusionField.library_type.equals("0"))
                headValues.add("corp_resource");
            else if (FusionField.library_type.equals("1"))
                headValues.add("dept_resource");
            else if (FusionField.library_type.equals("2"))
                headValues.add("group_resource");
        }

        // The date is taken after the enterprise headers, just before signing.
        String date = DateTools.getRFC1123Format(new Date());

        headKeys.add("Date");
        headValues.add(date);

        headKeys.add("Authorization");
        headValues.add(EncoderUtil.getSignature(2, containerId, cloudPath + fileName, date, accessKey, secretKey));
        // The request body is the XML form of every recorded part.
        String response = HttpManager.execute(requestId, requestType, tempUri, port, headKeys, headValues,
                partUpLoadList.toXml(), serviceAPI, responseHeaderMap, redirectRequired);
        // When cancelled at this point, the finish response is not parsed and the call reports the
        // cancel instead.
        if (isCancel) {
            LogX.trace(TAG, "***doFinishUploadRequest.isCancel2: " + isCancel, 4);
            requestId = 7007;
            return getUploadInfo();
        }
        Object object = ObjectFactory.createObjectFromXml(444, response);
        publishProgress(getUploadInfo());
        if(responseHeaderMap!=null){
            // The size is parsed only when the header is present. A non-numeric value throws
            // NumberFormatException.
            if(!TextUtils.isEmpty(responseHeaderMap.get("x-cdmi-file-size")))
                backFileSize = Long.valueOf(responseHeaderMap.get("x-cdmi-file-size"));
            lastModified = responseHeaderMap.get("x-cdmi-create-time");
        }
        return object;
    }

    /**
     * Snapshot of the upload state for progress, cancel and resume.
     */
    private UploadModule getUploadInfo() {
        UploadModule module = new UploadModule();
        module.setFileLength(file.length());
        // partID parts times 5 MB, capped at the file size. For example, partID 3 on a
        // 12582912-byte file gives 15728640, which is capped to 12582912.
        long currLenght = partID * 5242880L;
        if (currLenght > file.length()) {
            currLenght = file.length();
        }
        module.setUploadedLength(currLenght);
        module.setPartIds(partUpLoadList.getPartIds());
        module.setUploadId(uploadId);
        module.setCloudName(fileName);
        module.setCloudPath(cloudPath);
        module.setLocalPath(file.getAbsolutePath());
        return module;
    }

    /**
     * <p>
     * Saves the mobile traffic statistics and passes the result on.
     * </p>
     *
     * @param bitmaps The parameter is the Object returned by doInBackground method.
     */
    @Override
    protected void onPostExecute(Object bitmaps) {
        // Traffic counters are saved before the result is passed on.
        WifiMobileFlow.saveFlow();
        super.onPostExecute(bitmaps);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * <p>
     * Reports the upload progress to the listener.
     * </p>
     *
     * @param progress The parameter is the value passed to publishProgress method.
     */
    @Override
    protected void onProgressUpdate(Object... progress) {
        // Progress goes through the completion callback with the current requestId, which changes
        // from the initial id to 443 during parts. The listener must tell progress from completion
        // by these ids.
        listener.OnRequestCompleted(requestId, progress[0], null, responseHeaderMap);
    }

}
