/*
 * Runs the login and user-info requests through the application's REST service API and reports
 * each outcome to the caller's Android Handler as a message code. Each login method first calls
 * checkIsKilled and then issues its request with a listener. On success, the listener copies
 * container id, access keys, user type and account details from the response map into static
 * FusionField fields and the application instance. It then builds per-user download paths and
 * sends 10001, or 10002 when no container id came back. Because this state is static, it persists
 * after the call and stays until the next login overwrites it.
 */
package com.huawei.osc.library.logic;

import android.os.Handler;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.requestobject.OSCLoginOparetor;
import com.huawei.osc.library.utils.log.LogX;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class LoginLogic {
    /**
     * Created on the first getInstance call and reused after that. The private constructor leaves
     * getInstance as the only way to obtain it.
     */
    private static LoginLogic instance;

    private LoginLogic() {

    }

    public static LoginLogic getInstance() {
        if (null == instance) {
            instance = new LoginLogic();
        }

        return instance;
    }

    /**
     * Copy of the response headers without the secret keys, for logging.
     */
    private static HashMap<String, String> withoutSecrets(HashMap<String, String> responseMap) {
        // Copying first leaves the caller's map unchanged. Removing a key that is absent does
        // nothing, so a response that lacks either key is logged as it is.
        HashMap<String, String> copy = new HashMap<String, String>(responseMap);
        copy.remove("secretkey");
        copy.remove("CommonResLibSecretKey");
        return copy;
    }

    /**
     * Logs in with a user name and password. The result does not come back as a return value; it
     * arrives later as a message on the handler, sent from the listener callback.
     */
    public void loginUser(final Handler handler, String userNameStr, String userPwdStr)
    {
        // Runs before the request so that a null or blank request URL on the service API is reset
        // first.
        checkIsKilled();
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().loginUser(21, userNameStr, userPwdStr, new OSCLoginOparetor.OnUserLoginListener()
        {

            @Override
            public void onUserLogin(int taskid, Object result, com.huawei.osc.library.oscobject.Error error, HashMap<String, String> responseMap)
            {
                if (error == null) {
                    // statusCode may be absent, and only a value that is present gets parsed. A
                    // non-numeric value makes new Integer throw NumberFormatException inside the
                    // callback, before any message is sent.
                    String statusCodeStr = responseMap.get("statusCode");
                    if (statusCodeStr != null)
                    {
                        int statusCode = new Integer(statusCodeStr);
                        // For example, statusCode "401" sends an empty message with what 401 and
                        // returns. No FusionField or application field is written, so the previous
                        // login's values remain. Other codes, such as "200", fall through to the
                        // success path.
                        if (statusCode == 401) {
                            handler.sendEmptyMessage(401);
                            return;
                        }
                        else if (statusCode == 404) {
                            handler.sendEmptyMessage(404);
                            return;
                        }
                    }
                    // Map lookups return null for missing keys, so any of these fields can become
                    // null. Only container is checked afterwards, to choose the result message.
                    FusionField.container = responseMap.get("containerid");
                    FusionField.accessKeyId = responseMap.get("accesskey");
                    FusionField.secretKey = responseMap.get("secretkey");

                    FusionField.commonResLibAccessKey = ((String)responseMap.get("CommonResLibAccessKey"));
                    FusionField.commonResLibSecretKey = ((String)responseMap.get("CommonResLibSecretKey"));

                    FusionField.userRealName = responseMap.get("realname");
                    if (FusionField.userRealName != null) {
                        try
                        {
                            // Decodes percent-escapes and plus signs; for example "A%20B+C"
                            // becomes "A B C". If the exception is thrown, the assignment is
                            // skipped and userRealName keeps the raw encoded text.
                            FusionField.userRealName = URLDecoder.decode(FusionField.userRealName, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // A missing name is stored as an empty string, so this path never leaves
                        // userRealName null.
                        FusionField.userRealName = "";
                    }
                    String tempType = responseMap.get("usertype");

                    if (tempType == null) {
                        // The default "0" makes a missing usertype parse to 0. A present but
                        // non-numeric value throws NumberFormatException on the next line.
                        tempType = "0";
                    }
                    FusionField.userType = new Integer(tempType).intValue();

                    String name = responseMap.get("username");
                    if (name == null) {
                        // Falls back to the name typed at login when the response has no username
                        // entry.
                        name = userNameStr;
                    }
                    OSClibraryApplication.getInstance().setAccountName(name);
                    OSClibraryApplication.getInstance().setAccountID(responseMap.get("accountid"));
                    OSClibraryApplication.getInstance().setCorporationID(responseMap.get("corporationid"));
                    OSClibraryApplication.getInstance().setFsintfRequestUrl(
                            "http://" + responseMap.get("cloudfsaddress"));

                    // Both paths use the typed user name, not the one returned by the server. For
                    // example, user u1 gives /sdcard/OSC/DownLoad/u1/NetDisk, with no trailing
                    // slash, and /sdcard/OSC/DownLoad/u1/share/, with one.
                    FusionField.DOWNLOAD_NET_DISK_PATH = "/sdcard/OSC/DownLoad/" + userNameStr + "/NetDisk";
                    FusionField.DOWNLOAD_SHARE_FILE_PATH = "/sdcard/OSC/DownLoad/" + userNameStr + "/share/";

                    // The result depends only on containerid: null sends 10002 and any value sends
                    // 10001. In both cases every field above has already been written.
                    if (FusionField.container == null) {
                        handler.sendEmptyMessage(10002);
                    } else {
                        handler.sendEmptyMessage(10001);
                    }
                    // Runs after the handler message. It logs the filtered copy, so the secretkey
                    // and CommonResLibSecretKey entries do not appear in the trace.
                    LogX.trace("---LoginLogic---", withoutSecrets(responseMap).toString(), 2);
                }
                else
                {
                    // A request error sends what 10002 with the error code as obj. A missing
                    // container also sends 10002 but with no obj, and the obj is what tells the
                    // two apart.
                    handler.sendMessage(handler.obtainMessage(10002, error.getErrorCode()));
                }
            }

        });
    }

    /**
     * Same flow as the three-argument loginUser, except that corporationNameStr is passed to the
     * service API after the listener. The callback body is identical.
     */
    public void loginUser(final Handler handler, String userNameStr, String userPwdStr, String corporationNameStr)
    {
        checkIsKilled();
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().loginUser(21, userNameStr, userPwdStr, new OSCLoginOparetor.OnUserLoginListener()
        {

            @Override
            public void onUserLogin(int taskid, Object result, com.huawei.osc.library.oscobject.Error error, HashMap<String, String> responseMap)
            {
                if (error == null) {
                    String statusCodeStr = responseMap.get("statusCode");
                    if (statusCodeStr != null)
                    {
                        int statusCode = new Integer(statusCodeStr);
                        if (statusCode == 401) {
                            handler.sendEmptyMessage(401);
                            return;
                        }
                        else if (statusCode == 404) {
                            handler.sendEmptyMessage(404);
                            return;
                        }
                    }
                    FusionField.container = responseMap.get("containerid");
                    FusionField.accessKeyId = responseMap.get("accesskey");
                    FusionField.secretKey = responseMap.get("secretkey");

                    FusionField.commonResLibAccessKey = ((String)responseMap.get("CommonResLibAccessKey"));
                    FusionField.commonResLibSecretKey = ((String)responseMap.get("CommonResLibSecretKey"));

                    FusionField.userRealName = responseMap.get("realname");
                    if (FusionField.userRealName != null) {
                        try
                        {
                            FusionField.userRealName = URLDecoder.decode(FusionField.userRealName, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    } else {
                        FusionField.userRealName = "";
                    }
                    String tempType = responseMap.get("usertype");

                    if (tempType == null) {
                        tempType = "0";
                    }
                    FusionField.userType = new Integer(tempType).intValue();

                    String name = responseMap.get("username");
                    if (name == null) {
                        name = userNameStr;
                    }
                    OSClibraryApplication.getInstance().setAccountName(name);
                    OSClibraryApplication.getInstance().setAccountID(responseMap.get("accountid"));
                    OSClibraryApplication.getInstance().setCorporationID(responseMap.get("corporationid"));
                    OSClibraryApplication.getInstance().setFsintfRequestUrl(
                            "http://" + responseMap.get("cloudfsaddress"));

                    FusionField.DOWNLOAD_NET_DISK_PATH = "/sdcard/OSC/DownLoad/" + userNameStr + "/NetDisk";
                    FusionField.DOWNLOAD_SHARE_FILE_PATH = "/sdcard/OSC/DownLoad/" + userNameStr + "/share/";

                    if (FusionField.container == null) {
                        handler.sendEmptyMessage(10002);
                    } else {
                        handler.sendEmptyMessage(10001);
                    }
                    LogX.trace("---LoginLogic---", withoutSecrets(responseMap).toString(), 2);
                } else {
                    handler.sendMessage(handler.obtainMessage(10002, error.getErrorCode()));
                }
            }

        }, corporationNameStr);
    }

    /**
     * Personal-account variant. It calls loginPersonUser and writes fewer fields. realname and the
     * CommonResLib keys are never read here, so userRealName, commonResLibAccessKey and
     * commonResLibSecretKey keep whatever an earlier login stored.
     */
    public void loginPersonUser(final Handler handler, String userNameStr, String userPwdStr)
    {
        checkIsKilled();
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().loginPersonUser(21, userNameStr, userPwdStr, new OSCLoginOparetor.OnUserLoginListener()
        {

            @Override
            public void onUserLogin(int taskid, Object result, com.huawei.osc.library.oscobject.Error error, HashMap<String, String> responseMap)
            {
                if (error == null) {
                    String statusCodeStr = responseMap.get("statusCode");
                    if (statusCodeStr != null)
                    {
                        int statusCode = new Integer(statusCodeStr);
                        if (statusCode == 401) {
                            handler.sendEmptyMessage(401);
                            return;
                        }
                        else if (statusCode == 404) {
                            handler.sendEmptyMessage(404);
                            return;
                        }
                    }
                    FusionField.container = responseMap.get("containerid");
                    FusionField.accessKeyId = responseMap.get("accesskey");
                    FusionField.secretKey = responseMap.get("secretkey");
                    String tempType = responseMap.get("usertype");

                    if (tempType == null) {
                        tempType = "0";
                    }
                    FusionField.userType = new Integer(tempType).intValue();

                    // The account name is always the typed user name here; the response's username
                    // entry is not consulted.
                    OSClibraryApplication.getInstance().setAccountName(userNameStr);
                    OSClibraryApplication.getInstance().setAccountID(responseMap.get("accountid"));
                    OSClibraryApplication.getInstance().setCorporationID(responseMap.get("corporationid"));
                    OSClibraryApplication.getInstance().setFsintfRequestUrl(
                            "http://" + responseMap.get("cloudfsaddress"));

                    FusionField.DOWNLOAD_NET_DISK_PATH = "/sdcard/OSC/DownLoad/" + userNameStr + "/NetDisk";
                    FusionField.DOWNLOAD_SHARE_FILE_PATH = "/sdcard/OSC/DownLoad/" + userNameStr + "/share/";

                    if (FusionField.container == null) {
                        handler.sendEmptyMessage(10002);
                    } else {
                        handler.sendEmptyMessage(10001);
                    }
                    LogX.trace("---LoginLogic---", withoutSecrets(responseMap).toString(), 2);
                } else {
                    handler.sendMessage(handler.obtainMessage(10002, error.getErrorCode()));
                }
            }

        });
    }

    /**
     * 获取详细用户信息
     * @param handler
     */
    public void getUserInfo(final Handler handler)
    {
        // Unlike the login methods, this does not call checkIsKilled and writes no shared state.
        // The response map itself is handed to the handler.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getUserInfo(5012, new OSCLoginOparetor.OnGetUserInfoListener()
        {

            @Override
            public void onUserInfo(int taskid, Object result, com.huawei.osc.library.oscobject.Error error, HashMap<String, String> responseMap)
            {
                if (error == null) {
                    String statusCodeStr = responseMap.get("statusCode");
                    if (statusCodeStr != null)
                    {
                        // No return is needed here because the three branches are exclusive. Any
                        // code other than 401 or 404 (for example "200"), or an absent statusCode,
                        // sends what 1000 with the whole response map as obj.
                        int statusCode = new Integer(statusCodeStr);
                        if (statusCode == 401) {
                            handler.sendEmptyMessage(401);
                        }
                        else if (statusCode == 404) {
                            handler.sendEmptyMessage(404);
                        }
                        else
                        {
                            handler.sendMessage(handler.obtainMessage(1000, responseMap));
                        }
                    }
                    else
                    {
                        handler.sendMessage(handler.obtainMessage(1000, responseMap));
                    }
                } else {
                    // Request errors use what 1001 with the error code as obj, a different code
                    // from the 10002 used by the login paths.
                    handler.sendMessage(handler.obtainMessage(1001, error.getErrorCode()));
                }
            }

        });
    }

    public void checkIsKilled()
    {
        // A request URL that is null or only whitespace, such as "  ", triggers resetServiceAPI.
        // Any other value leaves the service API untouched.
        if ((OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getRequestUrl() == null) ||
                (OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getRequestUrl().trim().equals("")))
        {
            OSClibraryApplication.getInstance().resetServiceAPI();
        }
    }
}
