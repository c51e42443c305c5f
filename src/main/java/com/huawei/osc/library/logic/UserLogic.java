/*
 * Fetches a corporation's user list and a user's group list through the application's general
 * service API and relays each answer to a caller Handler. Both methods follow one pattern: a
 * non-null result is logged and sent as the message obj, and otherwise an error code or an empty
 * message goes out under the failure code. getInstance lazily creates a shared instance.
 */
package com.huawei.osc.library.logic;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.requestobject.OSCShareOperator.OnAllGroupListGetListener;
import com.huawei.osc.library.requestobject.OSCShareOperator.OnAllUserListGetListerner;
import com.huawei.osc.library.utils.log.LogX;

public class UserLogic {
    private static final String TAG = "---AllUserLogic---";
    /**
     * Shared instance created by getInstance. There is no declared constructor, so the default
     * public one still allows other instances.
     */
    private static UserLogic instance;

    public static UserLogic getInstance() {
        if (instance == null) {
            instance = new UserLogic();
        }
        return instance;
    }

    /**
     * Requests users under requestId 5010 for corporationId and the begin/end strings. Result is
     * checked before error, so a callback with both set counts as success (25). An error sends 26
     * with its code, and a callback with neither set sends an empty 26.
     */
    public void getAllUserList(final Handler hd, String corporationId, String begin, String end) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getAllUserList(5010, corporationId, begin, end,
                new OnAllUserListGetListerner() {

                    @Override
                    public void onAllUserListGet(int requestId, Object result,
                                                 Error error) {
                        if (result != null) {
                            LogX.trace(TAG, result.toString(), 2);
                            Message msg = hd.obtainMessage(25, result);
                            hd.sendMessage(msg);
                        } else if (error != null) {
                            LogX.trace(TAG, error.getErrorMessage(), 4);
                            Message msg = hd.obtainMessage(26, error.getErrorCode());
                            hd.sendMessage(msg);
                        } else {
                            hd.sendEmptyMessage(26);
                        }
                    }
                });
    }

    /**
     * Works like getAllUserList but for userId's groups under requestId 5011. It sends 27 on
     * success and 28 on failure, checking the result before the error in the same way.
     */
    public void getAllGroupList(final Handler hd, String userId, String begin, String end) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getAllGroupList(5011, userId, begin, end,
                new OnAllGroupListGetListener() {

                    @Override
                    public void onAllGroupListGet(int requestId, Object result,
                                                  Error error) {
                        if (result != null) {
                            Log.e("GSY", "RESULTDATA" + result);
                            LogX.trace(TAG, result.toString(), 2);
                            Message msg = hd.obtainMessage(27, result);
                            hd.sendMessage(msg);
                        } else if (error != null) {
                            LogX.trace(TAG, error.getErrorMessage(), 4);
                            Message msg = hd.obtainMessage(28, error.getErrorCode());
                            hd.sendMessage(msg);
                        } else {
                            hd.sendEmptyMessage(28);
                        }
                    }
                });
    }

}
