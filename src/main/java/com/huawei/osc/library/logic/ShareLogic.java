/*
 * Wraps the folder-sharing requests of the shared REST service API and turns each asynchronous
 * listener callback into a message on the caller's Handler. The requests cover folder access
 * lists, sharers, shared folders, sharing and cancelling, user and group lookups, and path checks.
 * Each method passes a fixed task id with its arguments. Most listeners choose a success or
 * failure what code, and a failure carries the error code as obj when an error object exists.
 * getGroupInfo and checkSharePathExist only write trace logs and send nothing to the handler.
 */
package com.huawei.osc.library.logic;

import android.os.Handler;
import android.util.Log;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.oscobject.AccessControlList;
import com.huawei.osc.library.requestobject.OSCShareOperator;
import com.huawei.osc.library.utils.log.LogX;

import java.util.HashMap;

public class ShareLogic{

    private final static String TAG = "---ShareLogic---";
    /**
     * Created lazily on the first getInstance call; later calls return the same object.
     */
    private static ShareLogic instance;

    public static ShareLogic getInstance() {
        if (null == instance) {
            instance = new ShareLogic();
        }
        return instance;
    }

    /**
     * 获取指定目录下共享给的用户列表
     * @param handler
     * @param userID
     * @param folderPath
     */
    public void getDirAccessUserList(final Handler handler, String userID, String folderPath)
    {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getDirAccessUserList(5001, userID, folderPath, new OSCShareOperator.OnDirAccessUserListGetListener() {

            @Override
            public void onDirAccessUserListGet(int taskid, Object result, com.huawei.osc.library.oscobject.Error error)
            {
                // Success is chosen on result alone, so a non-null result sends 16 even when error
                // is also set. Only when result is null does error decide: 17 with its code, or 17
                // with no obj when both are null.
                if (result != null) {
                    LogX.trace(TAG, result.toString(), 2);
                    handler.sendMessage(handler.obtainMessage(16, result));
                } else if(error != null) {
                    LogX.trace(TAG, error.getErrorMessage(), 4);
                    handler.sendMessage(handler.obtainMessage(17, error.getErrorCode()));
                } else {
                    handler.sendEmptyMessage(17);
                }
            }
        });
    }


    /**
     * 获取共享给我的用户列表
     * @param handler
     * @param userID
     */
    public void getShareUserList(final Handler handler, String userID)
    {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getShareUserList(5002, userID, new OSCShareOperator.OnShareUserListGetListener()
        {
            @Override
            public void onShareUserListGet(int taskid, Object result,
                                           com.huawei.osc.library.oscobject.Error error)
            {
                // Both conditions are needed for 21. A result that arrives together with an error
                // goes to the error branch and sends 22 with the code.
                if (result != null && error == null) {
                    LogX.trace(TAG, result.toString(), 2);
                    handler.sendMessage(handler.obtainMessage(21, result));
                } else if(error != null){
                    LogX.trace(TAG, error.getErrorMessage(), 4);
                    handler.sendMessage(handler.obtainMessage(22, error.getErrorCode()));
                } else {
                    handler.sendEmptyMessage(22);
                }
            }
        });
    }

    /**
     *  获取共享给我的用户的具体共享文件夹列表
     * @param handler
     * @param userID
     * @param sharerID
     */
    public void getShareFolderList(final Handler handler, String userID, String sharerID)
    {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getShareFolderList(5003, userID, sharerID, new OSCShareOperator.OnShareFolderListGetListener()
        {
            @Override
            public void onShareFolderListGet(int taskid, Object result,
                                             com.huawei.osc.library.oscobject.Error error) {
                // The branch depends only on error, not on result. Success sends 24 with the
                // result as obj, and failure sends 23 with the error code.
                if(error == null){
                    LogX.trace(TAG,result.toString(),2);
                    Log.e("DEV", "******folderresultData" + result);
                    handler.sendMessage(handler.obtainMessage(24,result));
                }
                else{
                    LogX.trace(TAG,error.getErrorMessage(),4);
                    handler.sendMessage(handler.obtainMessage(23,error.getErrorCode()));
                }

            }
        });
    }

    /**
     * 共享指定文件夹给指定用户
     * @param handler
     * @param userID
     * @param folderPath
     * @param acl
     */
    public void shareFolderTo(final Handler handler, String userID, String folderPath, AccessControlList acl)
    {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().shareFolderTo(5004, userID, folderPath, acl,
                new OSCShareOperator.OnSetShareSuccessListener() {

                    @Override
                    public void onSetShareSuccess(int taskid, HashMap<String, String> responseMap,
                                                  com.huawei.osc.library.oscobject.Error error) {
                        // Success means a map whose statusCode is exactly "200". For example,
                        // "201" or a missing statusCode leads to failure code 13. The failure
                        // carries the error code as obj whenever an error is present, whether or
                        // not a map arrived.
                        if (responseMap != null) {
                            String statusCode = responseMap.get("statusCode");
                            LogX.trace(TAG, "statusCode = " + statusCode, 2);
                            if (statusCode != null && "200".equals(statusCode)) {
                                handler.sendEmptyMessage(12);
                            } else if (error != null){
                                handler.sendMessage(handler.obtainMessage(13, error.getErrorCode()));
                            } else {
                                handler.sendEmptyMessage(13);
                            }
                        } else if (error != null) {
                            handler.sendMessage(handler.obtainMessage(13, error.getErrorCode()));
                        } else {
                            handler.sendEmptyMessage(13);
                        }
                    }
                });
    }

    /**
     * 取消文件夹共享给用户
     * @param handler
     * @param userID
     * @param folderPath
     */
    public void cancelShare(final Handler handler, String userID, String folderPath )
    {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().cancelShare(5005, userID, folderPath, new OSCShareOperator.OnCancelShareSuccessListener()
        {

            @Override
            public void onCancelShareSuccess(int taskid, HashMap<String, String> responseMap,
                                             com.huawei.osc.library.oscobject.Error error)
            {
                // Same decision as shareFolderTo, with its own codes: "200" sends 3, and anything
                // else sends 4, with the error code as obj when error is set.
                if (responseMap != null)
                {
                    String statusCode = responseMap.get("statusCode");
                    LogX.trace(TAG, "statusCode = " + statusCode, 2);
                    if ((statusCode != null) && ("200".equals(statusCode)))
                    {
                        handler.sendEmptyMessage(3);
                    } else if (error != null){
                        handler.sendMessage(handler.obtainMessage(4, error.getErrorCode()));
                    } else{
                        handler.sendEmptyMessage(4);
                    }
                }
                else if (error != null)
                {
                    handler.sendMessage(handler.obtainMessage(4, error.getErrorCode()));
                } else{
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }

    public void getUserInfo(final Handler handler, String username, String corporationid)
    {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getUserInfo(5006, username, corporationid, new OSCShareOperator.OnUserInfoGetListener()
        {
            @Override
            public void onUserInfoGet(int taskid, HashMap<String, String> responseMap,
                                      com.huawei.osc.library.oscobject.Error error)
            {
                // Requires both no error and a non-null map; otherwise 20 is sent with no obj, and
                // the error code is not passed on. A statusCode of "404" sends 19, and any other
                // or absent statusCode sends 18 with the whole map as obj.
                if ((error == null) && (responseMap != null))
                {
                    LogX.trace(TAG, responseMap.toString(), 2);
                    if (responseMap.containsKey("statusCode") && "404".equals(responseMap.get("statusCode")))
                    {
                        handler.sendEmptyMessage(19);
                    } else {
                        handler.sendMessage(handler.obtainMessage(18, responseMap));
                    }
                }
                else
                {
                    handler.sendEmptyMessage(20);
                }
            }

        });
    }

    public void getGroupInfo(final Handler handler, String userID, String groupName)
    {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getGroupInfo(5007, userID, groupName, new OSCShareOperator.OnGroupInfoGetListener()
        {
            @Override
            public void onGroupInfoGet(int taskid, HashMap<String, String> responseMap,
                                       com.huawei.osc.library.oscobject.Error error)
            {
                // Only logs the map and its groupid. The handler receives no message in any case,
                // so callers cannot wait on it for a result.
                if (responseMap != null)
                {
                    LogX.trace(TAG, responseMap.toString(), 2);
                    LogX.trace(TAG, "groupid = " + responseMap.get("groupid"), 2);
                }
            }

        });
    }

    public void checkSharePathExist(final Handler handler, String userID, String sharePath)
    {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().checkSharePathExist(5008, userID, sharePath, new OSCShareOperator.OnCheckCompleteListener()
        {
            @Override
            public void onCheckComplete(int taskid, com.huawei.osc.library.oscobject.Error error)
            {
                // A null error is traced as the path existing and any error as it not existing.
                // The outcome only reaches the log, not the handler.
                if (error == null)
                {
                    LogX.trace(TAG, "sharePath exist!", 2);
                }
                else
                {
                    LogX.trace(TAG, "sharePath not exist!", 2);
                }
            }

        });
    }
}
