/*
 * Starts cloud uploads of local files through the general service API held by the application and
 * turns each callback into a Handler message for the caller. fileUpload chooses between a
 * multipart upload and a single-request upload by file size, and partUpload and entiretyUpload
 * wrap those two requests. A failed multipart step triggers cancelPartUploadFile with the same
 * Handler. getPartUploadFileList and cancelPartUploadFile report only success or failure, as
 * payload-free message codes. The only state is the lazily created singleton, and every callback
 * posts to the Handler passed in, so results arrive on that Handler's Looper thread.
 */
package com.huawei.osc.library.logic;

import android.os.Handler;
import android.os.Message;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.logic.model.UploadModule;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.requestobject.OSCFileUpload.OnEntiretyUploadListener;
import com.huawei.osc.library.requestobject.OSCFileUpload.OnPartUploadFileCancelListener;
import com.huawei.osc.library.requestobject.OSCFileUpload.OnPartUploadFileListGetListener;
import com.huawei.osc.library.requestobject.OSCFileUpload.OnPartUploadListener;
import com.huawei.osc.library.requestobject.OSCFileUpload.OnRepeatUploadListener;
import com.huawei.osc.library.utils.log.LogX;

import java.io.File;
import java.util.HashMap;

public class UploadLogic {

    private static final String TAG = "---UploadLogic---";

    /**
     * Single shared instance, created on the first getInstance call and then kept in this static
     * field.
     */
    private static UploadLogic instance;

    /**
     * Private so that getInstance is the way to obtain an instance.
     */
    private UploadLogic() {

    }

    /**
     * Returns the shared instance, creating it on first use; later calls return the same object.
     */
    public static UploadLogic getInstance() {
        if (instance == null) {
            instance = new UploadLogic();
        }
        return instance;
    }

    /**
     * Measures the local file with File.length and delegates. A 6291456-byte file goes to
     * partUpload, while exactly 5242880 bytes still goes to entiretyUpload because the test is
     * strictly greater. A missing file has length 0 and is also sent to entiretyUpload. Returns
     * the Request from whichever path was chosen.
     */
    public Request fileUpload(final Handler handler, String cloudPath, String cloudFileName, String fileLocalPath, boolean doNow) {
        File file = new File(fileLocalPath);
        // files larger than 5 MB are uploaded in parts
        if (file.length() > 5242880L){
            return partUpload(handler, cloudPath, cloudFileName, fileLocalPath, doNow);
        }else{
            return entiretyUpload(handler, cloudPath, cloudFileName, fileLocalPath, null, doNow);
        }
    }

    /**
     * Same size rule as the overload above, but it relies on the caller's fileLength instead of
     * reading the file, so a wrong length can choose the other upload path.
     */
    public Request fileUpload(final Handler handler, String cloudPath, String cloudFileName, String fileLocalPath, long fileLength, boolean doNow) {
        if (fileLength > 5242880L){
            return partUpload(handler, cloudPath, cloudFileName, fileLocalPath, doNow);
        }else{
            return entiretyUpload(handler, cloudPath, cloudFileName, fileLocalPath, null, doNow);
        }
    }

    /**
     * Starts a multipart upload and branches on the requestId reported back to decide which
     * Handler message to send. The string "true" and the trailing null are passed to the API
     * unchanged.
     */
    public Request partUpload(final Handler handler, final String cloudPath, final String cloudFileName, final String fileLocalPath, final boolean doNow) {
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().partUpload(cloudPath, cloudFileName, fileLocalPath, "true",
                doNow,
                new OnPartUploadListener() {

                    @Override
                    public void onPartUpload(int requestId, Object result, Error error,
                                             HashMap<String, String> headerInfo) {
                        if (error == null) {
                            // requestId 441 carries no payload, so the caller only gets empty
                            // message 7001.
                            if (441 == requestId) {
                                handler.sendEmptyMessage(7001);
                            } else if (443 == requestId) {
                                // Forwards the result as the obj of message 7002 only when its
                                // exact class is UploadModule, because equals on Class rejects
                                // subclasses; any other result sends nothing.
                                if (result != null && result.getClass().equals(UploadModule.class)) {
                                    Message msg = handler.obtainMessage(7002, result);
                                    handler.sendMessage(msg);
                                }
                            } else if (444 == requestId) {
                                // Here the result must not be an UploadModule. A new UploadModule
                                // is built from the call's own cloud path, name and local path, so
                                // the receiver of 7003 gets the same object shape as from
                                // entiretyUpload. The user log entry uses 0 here and 1 in the
                                // error branch.
                                if (result != null && !(result instanceof UploadModule)) {
                                    LogX.insertUserLogInfo(0, cloudPath + cloudFileName, "", 0);
                                    UploadModule item = new UploadModule();
                                    item.setCloudPath(cloudPath);
                                    item.setCloudName(cloudFileName);
                                    item.setLocalPath(fileLocalPath);
                                    Message msg = handler.obtainMessage(7003, item);
                                    handler.sendMessage(msg);
                                }
                            }
                        } else {
                            // On any error, this logs with flag 1, sends 7004 carrying the error
                            // code, and then cancels the multipart upload using error.getId() as
                            // the upload ID with doNow forced to true. The cancel result arrives
                            // later as 7005 or 0 on the same Handler.
                            LogX.insertUserLogInfo(0, cloudPath + cloudFileName, "", 1);
                            Message msg = handler.obtainMessage(7004, error.getErrorCode());
                            handler.sendMessage(msg);
                            cancelPartUploadFile(handler, cloudPath, cloudFileName, error.getId(), true);
                        }
                    }
                }, null);
    }

    /**
     * Uploads the file in one request; fileMD5 may be null, as both fileUpload overloads pass it.
     * Outcomes are reported like the last multipart step, as 7003 with a new UploadModule or 7004
     * with the error code, so one Handler can serve both paths.
     */
    public Request entiretyUpload(final Handler handler, final String cloudPath, final String fileName, final String fileLocalPath, String fileMD5, final boolean doNow) {
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().entiretyUpload(cloudPath, fileName,
                fileLocalPath, fileMD5, "true",
                doNow,
                new OnEntiretyUploadListener() {

                    @Override
                    public void onEntiretyUpload(int requestId, Error error,
                                                 HashMap<String, String> headerInfo) {
                        if (error == null) {
                            LogX.insertUserLogInfo(0, cloudPath + fileName, "", 0);
                            UploadModule item = new UploadModule();
                            item.setCloudPath(cloudPath);
                            item.setCloudName(fileName);
                            item.setLocalPath(fileLocalPath);
                            Message msg = handler.obtainMessage(7003, item);
                            handler.sendMessage(msg);
                        } else {
                            LogX.insertUserLogInfo(0, cloudPath + fileName, "", 1);
                            Message msg = handler.obtainMessage(7004, error.getErrorCode());
                            handler.sendMessage(msg);
                        }
                    }
                }, null);
    }

    /**
     * Queries the parts of a multipart upload under the fixed requestId 445. The result object is
     * not forwarded; the Handler receives empty message 1 on success or 0 on error.
     */
    public void getPartUploadFileList(final Handler handler, String path, String fileName, String uploadID, String marker, String maxresults) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getPartUploadFileList(445, path, fileName,
                uploadID, marker, maxresults,
                new OnPartUploadFileListGetListener() {

                    @Override
                    public void onPartUploadListGot(int requestId, Error error,
                                                    Object result) {
                        if (error == null) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * Aborts a multipart upload under the fixed requestId 446 and is also reached from
     * partUpload's error branch. It sends 7005 on success and 0 on error. What 0 means depends on
     * which call the Handler is serving, since getPartUploadFileList sends it too.
     */
    public void cancelPartUploadFile(final Handler handler, final String cloudPath, final String fileName, String uploadID, boolean doNow) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().cancelPartUploadFile(446, cloudPath,
                fileName, uploadID, doNow,
                new OnPartUploadFileCancelListener() {

                    @Override
                    public void onPartUploadCanceled(int requestId, Error error) {
                        if (error == null) {
                            handler.sendEmptyMessage(7005);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * Issues a repeat-upload request under requestId 5013 and forwards overwrite, doNow, container
     * and the key pair to the API.
     */
    public void repeatUpload(final Handler handler, final String cloudPath, final String fileName, String uploadID,
                             final String overwrite, boolean doNow, String container, String accessKey, String secretKey) {
        String md5 = "";
        String sha1 = "";
        String fileLength = "";
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().repeatUploadFile(5013, cloudPath, fileName,
                md5, sha1, fileLength,
                new OnRepeatUploadListener() {

                    @Override
                    public void onRepeatUpload(int requestId, Error error,
                                               HashMap<String, String> headerInfo) {
                    }
                }, overwrite, doNow, container, accessKey, secretKey);
    }

}
