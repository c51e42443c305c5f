/*
 * Wraps the general REST service API's file operations (partial update, content read, delete,
 * rename, move, copy, versions, access links and ranged download) in methods that start a request
 * and turn its asynchronous callback into Android Handler messages. Each method passes a fixed
 * request id and an anonymous listener. The listener checks whether an Error came back and sends a
 * success or failure message code to the caller's Handler, attaching the result or the error code
 * as the message object where there is one. Delete, rename, move and copy also write a user log
 * entry through LogX and return the Request. Their overloads that take container, access and
 * secret forward those credentials. One lazily created instance is shared through getInstance.
 */
package com.huawei.osc.library.logic;

import android.os.Handler;
import android.util.Log;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.requestobject.OSCFileDownload.OnDownloadListener;
import com.huawei.osc.library.requestobject.OSCFileOperator.OnCopyFileListener;
import com.huawei.osc.library.requestobject.OSCFileOperator.OnCreateFileVersionListener;
import com.huawei.osc.library.requestobject.OSCFileOperator.OnDeleteFileAccessLinkListener;
import com.huawei.osc.library.requestobject.OSCFileOperator.OnDeleteFileListener;
import com.huawei.osc.library.requestobject.OSCFileOperator.OnGetFileAccessLinkCodeListListener;
import com.huawei.osc.library.requestobject.OSCFileOperator.OnGetFileContentListener;
import com.huawei.osc.library.requestobject.OSCFileOperator.OnGetFileVersionListListener;
import com.huawei.osc.library.requestobject.OSCFileOperator.OnGetSpecifyFileAccessLinkContentListener;
import com.huawei.osc.library.requestobject.OSCFileOperator.OnMoveFileListener;
import com.huawei.osc.library.requestobject.OSCFileOperator.OnRenameFileListener;
import com.huawei.osc.library.requestobject.OSCFileOperator.OnSetUpFileAccessLinkListener;
import com.huawei.osc.library.requestobject.OSCFileOperator.OnUpdateFileRandomListener;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.log.LogX;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Holds no per-call state; everything a callback needs is captured from the final or effectively
 * final parameters of the method that built its listener.
 */
public class FileOperatLogic {
    /**
     * Used only as the trace tag when the two download methods log what they received.
     */
    private static final String TAG = "---FileOperatLogic---";
    /**
     * Stays null until the first getInstance call and then keeps the single instance for the rest
     * of the process.
     */
    private static FileOperatLogic instance;

    /**
     * Private so that the only way to obtain an instance is getInstance.
     */
    private FileOperatLogic() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FileOperatLogic getInstance() {
        if (instance == null) {
            instance = new FileOperatLogic();
        }
        return instance;
    }

    /**
     * Sends a partial (ranged) update with request id 447. The range and contentmd5 strings go
     * through unchanged. The result and response headers are ignored; only success or failure
     * reaches the handler. The handler is final because the anonymous listener captures it.
     */
    public void updateFileRandom(final Handler handler, String path, String filename, String range, String contentmd5) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().updateFileRandom(447, path, filename, range,
                contentmd5, new OnUpdateFileRandomListener() {

                    @Override
                    public void onFileRandomUpdated(int requestId, Object result, Error error, HashMap<String, String> responseHeaders) {
                        // Only "what" codes 1 for success and 0 for failure are sent, with no
                        // object, so a receiver cannot learn the error code from this message.
                        if (error == null) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * Requests file content (request id 448) for an optional version and range, but the returned
     * content is dropped; the handler only hears 1 on success or 0 on failure.
     */
    public void getFileContent(final Handler handler, String path, String filename, String versionID, String range) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getFileContent(448, path, filename, versionID, range,
                new OnGetFileContentListener() {

                    @Override
                    public void onFileContentGot(int requestId, Object result, Error error, HashMap<String, String> responseHeaders) {
                        if (error == null) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * Issues a delete with request id 449 and returns the API's Request, with isExecuteNow
     * forwarded unchanged. filepath and filename are final because the callback uses them to build
     * the logged path.
     */
    public Request deleteFile(final Handler handler, final String filepath, final String filename, String versionID, String deletemode, boolean isExecuteNow) {
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().deleteFile(449, filepath, filename, versionID, deletemode,
                isExecuteNow, new OnDeleteFileListener() {

                    @Override
                    public void onFileDeleted(int requestId, Error error) {
                        if (error == null) {
                            // Log kind 2 records the path as plain concatenation of filepath and
                            // filename, so filepath must end with its separator for a readable
                            // path, for example "docs/" plus "a.txt" gives "docs/a.txt". The last
                            // argument is 0 in the success branch and 1 in the failure branch.
                            LogX.insertUserLogInfo(2, filepath + filename, "", 0);
                            handler.sendEmptyMessage(30006);
                        } else {
                            LogX.insertUserLogInfo(2, filepath + filename, "", 1);
                            // Message 30007 carries the error code as its object; success is the
                            // empty message 30006.
                            handler.sendMessage(handler.obtainMessage(30007, error.getErrorCode()));
                        }
                    }
                });

    }

    /**
     * Same delete as the overload above, also request id 449, but passes an explicit container and
     * access and secret credentials to the API. The callback behaves the same way, with messages
     * 30006 and 30007.
     */
    public Request deleteFile(final Handler handler, String container, String access, String secret, final String filepath, final String filename, String versionID, String deletemode, boolean isExecuteNow) {
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().deleteFile(449, container, access, secret, filepath, filename, versionID, deletemode,
                isExecuteNow, new OnDeleteFileListener() {

                    @Override
                    public void onFileDeleted(int requestId, Error error) {
                        if (error == null) {
                            LogX.insertUserLogInfo(2, filepath + filename, "", 0);
                            handler.sendEmptyMessage(30006);
                        } else {
                            LogX.insertUserLogInfo(2, filepath + filename, "", 1);
                            handler.sendMessage(handler.obtainMessage(30007, error.getErrorCode()));
                        }
                    }
                });

    }

    /**
     * Renames with request id 4410. The callback logs kind 4 with the source path stripped of its
     * container by StringUtil and with the new filename, then sends 30012 on success or 30013 on
     * failure.
     */
    public Request renameFile(final Handler handler, String filepath, final String filename, final String sourcepath, boolean isExecuteNow) {
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().renameFile(4410, filepath, filename, sourcepath,
                isExecuteNow, new OnRenameFileListener() {

                    @Override
                    public void onFileRenamed(int requestId, Error error) {
                        if (error == null) {
                            LogX.insertUserLogInfo(4, StringUtil.removeContainerFromPath(sourcepath), filename, 0);
                            handler.sendEmptyMessage(30012);
                        } else {
                            LogX.insertUserLogInfo(4, StringUtil.removeContainerFromPath(sourcepath), filename, 1);
                            // The failure object here is a single string of the error code, a "|"
                            // and the error message. The credential overload below sends only the
                            // error code, so a receiver of 30013 must accept both shapes.
                            handler.sendMessage(handler.obtainMessage(30013, error.getErrorCode() + "|" + error.getErrorMessage()));
                        }
                    }
                });
    }

    /**
     * Credential overload of renameFile, also request id 4410. It differs from the overload above
     * only in the forwarded container and keys and in the failure payload.
     */
    public Request renameFile(final Handler handler, String container, String access, String secret, String filepath, final String filename, final String sourcepath, boolean isExecuteNow) {
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().renameFile(4410, container, access, secret, filepath, filename, sourcepath,
                isExecuteNow, new OnRenameFileListener() {

                    @Override
                    public void onFileRenamed(int requestId, Error error) {
                        if (error == null) {
                            LogX.insertUserLogInfo(4, StringUtil.removeContainerFromPath(sourcepath), filename, 0);
                            handler.sendEmptyMessage(30012);
                        } else {
                            LogX.insertUserLogInfo(4, StringUtil.removeContainerFromPath(sourcepath), filename, 1);
                            handler.sendMessage(handler.obtainMessage(30013, error.getErrorCode()));
                        }
                    }
                });
    }

    /**
     * Moves with request id 4411. The log entry, kind 4 in rename and kind 5 here, pairs the
     * container-stripped source path with the destination path argument rather than with the
     * filename.
     */
    public Request moveFile(final Handler handler, final String path, String filename, final String sourcepath, boolean isExecuteNow) {
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().moveFile(4411, path, filename, sourcepath,
                isExecuteNow, new OnMoveFileListener() {

                    @Override
                    public void onFileMoved(int requestId, Error error) {
                        if (error == null) {
                            LogX.insertUserLogInfo(5, StringUtil.removeContainerFromPath(sourcepath), path, 0);
                            handler.sendEmptyMessage(30008);
                        } else {
                            LogX.insertUserLogInfo(5, StringUtil.removeContainerFromPath(sourcepath), path, 1);
                            // The error code and message are joined with no separator, so code
                            // "404" and message "Not Found" arrive as "404Not Found". The
                            // credential overload below sends the code alone in message 30009.
                            handler.sendMessage(handler.obtainMessage(30009, error.getErrorCode() + error.getErrorMessage()));
                        }
                    }
                });
    }

    /**
     * Credential overload of moveFile. The callback is the same apart from the failure object,
     * which holds only the error code.
     */
    public Request moveFile(final Handler handler, String container, String access, String secret, final String path, String filename, final String sourcepath, boolean isExecuteNow) {
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().moveFile(4411, container, access, secret, path, filename, sourcepath,
                isExecuteNow, new OnMoveFileListener() {

                    @Override
                    public void onFileMoved(int requestId, Error error) {
                        if (error == null) {
                            LogX.insertUserLogInfo(5, StringUtil.removeContainerFromPath(sourcepath), path, 0);
                            handler.sendEmptyMessage(30008);
                        } else {
                            LogX.insertUserLogInfo(5, StringUtil.removeContainerFromPath(sourcepath), path, 1);
                            handler.sendMessage(handler.obtainMessage(30009, error.getErrorCode()));
                        }
                    }
                });
    }

    /**
     * Creates a version (request id 4412) from the given versionID and reports only success (1) or
     * failure (0) to the handler, discarding the result object.
     */
    public void createFileVersion(final Handler handler, String path, String filename, String versionID) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().createFileVersion(4412, path, filename, versionID,
                new OnCreateFileVersionListener() {

                    @Override
                    public void onFileVersionCreated(int requestId, Object result, Error error) {
                        if (error == null) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * Lists versions with request id 4413, using the container and keys passed in. Success sends
     * 9024 with the raw result object and failure sends 9025 with the error code. These codes sit
     * in a different range from the 300xx codes the other list and link calls use.
     */
    public void getFileVersionList(final Handler handler, String path, String filename, String container, String accessKeyId, String secretKey) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getFileVersionList(4413, path, filename, container, accessKeyId,
                secretKey, new OnGetFileVersionListListener() {

                    @Override
                    public void onFileVersionListGot(int requestId, Object result, Error error) {
                        if (error == null) {
                            handler.sendMessage(handler.obtainMessage(9024, result));
                        } else {
                            handler.sendMessage(handler.obtainMessage(9025, error.getErrorCode()));
                        }
                    }
                });
    }

    /**
     * Copies with request id 4415 and forwards overwritemode and isExecuteNow. The callback logs
     * kind 7 from the container-stripped source to filepath plus filename, then sends 30010 on
     * success or 30011 with the error code on failure.
     */
    public Request copyFile(final Handler handler, String filepath, String filename, String sourcepath, String overwritemode, boolean isExecuteNow) {
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().copyFile(4415, filepath, filename,
                sourcepath, overwritemode, isExecuteNow, new OnCopyFileListener() {

                    @Override
                    public void onFileCopied(int requestId, Object result, Error error, HashMap<String, String> responseHeaders) {
                        if (error == null) {
                            LogX.insertUserLogInfo(7, StringUtil.removeContainerFromPath(sourcepath), filepath + filename, 0);
                            handler.sendEmptyMessage(30010);
                        } else {
                            LogX.insertUserLogInfo(7, StringUtil.removeContainerFromPath(sourcepath), filepath + filename, 1);
                            handler.sendMessage(handler.obtainMessage(30011, error.getErrorCode()));
                        }
                    }
                });
    }

    /**
     * Credential overload of copyFile. It uses the same request id, log entry and messages as the
     * overload above.
     */
    public Request copyFile(final Handler handler, String container, String access, String secret, String filepath, String filename, String sourcepath, String overwritemode, boolean isExecuteNow) {
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().copyFile(4415, container, access, secret, filepath, filename,
                sourcepath, overwritemode, isExecuteNow, new OnCopyFileListener() {

                    @Override
                    public void onFileCopied(int requestId, Object result, Error error, HashMap<String, String> responseHeaders) {
                        if (error == null) {
                            LogX.insertUserLogInfo(7, StringUtil.removeContainerFromPath(sourcepath), filepath + filename, 0);
                            handler.sendEmptyMessage(30010);
                        } else {
                            LogX.insertUserLogInfo(7, StringUtil.removeContainerFromPath(sourcepath), filepath + filename, 1);
                            handler.sendMessage(handler.obtainMessage(30011, error.getErrorCode()));
                        }
                    }
                });
    }

    /**
     * Creates an access link with request id 4416 from a pickcode, a share count and an
     * invalidation date. Unlike most callbacks here, the outcome is chosen by whether a result
     * string came back, not by whether an error did.
     */
    public void setUpFileAccessLink(final Handler handler, String filepath, String filename, String pickcode, String sheranumber, String invalidationDate) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().setUpFileAccessLink(4416, filepath, filename, pickcode,
                sheranumber, invalidationDate, new OnSetUpFileAccessLinkListener() {

                    @Override
                    public void onFileAccessLinkSetUp(int requestId, Error error, String result) {
                        // A non-null result wins even if an error is also present and is sent in
                        // 30019. Otherwise, 30020 carries the error code, or no object at all when
                        // result and error are both null.
                        if (result != null) {
                            handler.sendMessage(handler.obtainMessage(30019, result));
                        } else if (error != null) {
                            handler.sendMessage(handler.obtainMessage(30020, error.getErrorCode()));
                        } else {
                            handler.sendMessage(handler.obtainMessage(30020));
                        }
                    }
                });
    }

    /**
     * Person variant that also uses request id 4416. On success it sends 300190 with the pickcode
     * the caller supplied, not the server's result string, so the receiver gets back its own
     * input.
     */
    public void setUpFileAccessLinkPerson(final Handler handler, String filepath, String filename, final String pickcode, String sheranumber, String invalidationDate) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().setUpFileAccessLinkPerson(4416, filepath, filename, pickcode,
                sheranumber, invalidationDate, new OnSetUpFileAccessLinkListener() {

                    @Override
                    public void onFileAccessLinkSetUp(int requestId, Error error, String result) {
                        if (error == null) {
                            handler.sendMessage(handler.obtainMessage(300190, pickcode));
                        } else {
                            handler.sendMessage(handler.obtainMessage(30020, error.getErrorCode()));
                        }
                    }
                });
    }

    /**
     * Fetches the access-link codes for allPath (request id 4419). 30021 carries the raw result
     * object and 30022 carries the error code.
     */
    public void getFileAccessLinkCodeList(final Handler handler, String allPath) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getFileAccessLinkCodeList(4419, allPath,
                new OnGetFileAccessLinkCodeListListener() {

                    @Override
                    public void onFileAccessLinkCodeListGot(int requestId, Object result, Error error) {
                        if (error == null) {
                            handler.sendMessage(handler.obtainMessage(30021, result));
                        } else {
                            handler.sendMessage(handler.obtainMessage(30022, error.getErrorCode()));
                        }
                    }
                });
    }

    /**
     * Credential overload of setUpFileAccessLink. The container and keys are forwarded after the
     * listener, an argument order that differs from the delete, rename, move and copy overloads.
     */
    public void setUpFileAccessLink(final Handler handler, String filepath, String filename, String pickcode, String sheranumber, String invalidationDate, String container, String accessKeyId, String secretKey) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().setUpFileAccessLink(4416, filepath, filename, pickcode,
                sheranumber, invalidationDate, new OnSetUpFileAccessLinkListener() {

                    @Override
                    public void onFileAccessLinkSetUp(int requestId, Error error, String result) {
                        // There is no branch for both values being null: the else branch reads the
                        // error code, so it expects a non-null error whenever result is null.
                        if (result != null) {
                            handler.sendMessage(handler.obtainMessage(30019, result));
                        } else {
                            handler.sendMessage(handler.obtainMessage(30020, error.getErrorCode()));
                        }
                    }
                }, container, accessKeyId, secretKey);
    }

    /**
     * Credential overload of getFileAccessLinkCodeList, with the container and keys passed after
     * the listener. The messages, 30021 and 30022, are the same as in the plain version.
     */
    public void getFileAccessLinkCodeList(final Handler handler, String allPath, String container, String accessKeyId, String secretKey) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getFileAccessLinkCodeList(4419, allPath,
                new OnGetFileAccessLinkCodeListListener() {

                    @Override
                    public void onFileAccessLinkCodeListGot(int requestId, Object result, Error error) {
                        if (error == null) {
                            handler.sendMessage(handler.obtainMessage(30021, result));
                        } else {
                            handler.sendMessage(handler.obtainMessage(30022, error.getErrorCode()));
                        }
                    }
                }, container, accessKeyId, secretKey);
    }

    /**
     * Removes the access link identified by code (request id 4417). It writes no user log and
     * returns no Request; the handler gets only 1 or 0.
     */
    public void deleteFileAccessLink(final Handler handler, String filepath, String filename, String code) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().deleteFileAccessLink(4417, filepath, filename, code,
                new OnDeleteFileAccessLinkListener() {

                    @Override
                    public void onFileAccessLinkDeleted(int requestId, Error error) {
                        if (error == null) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * Reads the content behind a pickcode-protected link (request id 4418). The content is
     * discarded, and the handler gets only 1 on success or 0 on failure.
     */
    public void getSpecifyFileAccessLinkContent(final Handler handler, String filepath, String filename, String pickcode) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getSpecifyFileAccessLinkContent(4418, filepath, filename,
                pickcode, new OnGetSpecifyFileAccessLinkContentListener() {

                    @Override
                    public void onSpecifyFileAccessLinkContentGot(int requestId, Object result, Error error) {
                        if (error == null) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * Downloads the byte range from start to end of a cloud file as a String, with no request id
     * argument. On success the text is written to the trace log at INFO level. On failure nothing
     * is sent or logged.
     */
    public void getCloudFileContentForString(Handler handler, String cloudPath, String fileName, String versionID, long start, long end) {

        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getCloudFileContentForString(cloudPath, fileName, versionID, start, end,
                new OnDownloadListener() {

                    @Override
                    public void OnDownload(int requestId, Object result, Error error, HashMap<String, String> responseHeaders) {
                        if (error == null) {
                            // The cast assumes the String variant of the API delivers a String
                            // result; any other type would throw ClassCastException inside the
                            // callback.
                            String responseString = (String) result;
                            LogX.trace(TAG, responseString, Log.INFO);
                        }
                    }
                });
    }

    /**
     * Stream counterpart of the String download. On success it traces the InputStream object's
     * toString, not the bytes. The stream is not read here, so the file data itself never reaches
     * the log or the handler.
     */
    public void getCloudFileContentForStream(Handler handler, String cloudPath, String fileName, String versionID, long start, long end) {

        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getCloudFileContentForStream(cloudPath, fileName, versionID, start, end,
                new OnDownloadListener() {

                    @Override
                    public void OnDownload(int requestId, Object result, Error error, HashMap<String, String> responseHeaders) {
                        if (error == null) {
                            InputStream responseStream = (InputStream) result;
                            LogX.trace(TAG, responseStream.toString(), Log.INFO);
                        }
                    }
                });
    }

}
