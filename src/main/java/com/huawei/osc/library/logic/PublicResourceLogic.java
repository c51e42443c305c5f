/*
 * Fetches the public resource library list for an account through the shared REST service API. It
 * posts what 14 with the result as obj to the caller's Handler on success, and what 15 otherwise.
 */
package com.huawei.osc.library.logic;

import android.os.Handler;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.requestobject.OSCShareOperator;
import com.huawei.osc.library.utils.log.LogX;

public class PublicResourceLogic {
    private final static String TAG = "---PublicResourceLogic---";
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static PublicResourceLogic instance;

    public static PublicResourceLogic getInstance()
    {
        if(null == instance)
        {
            instance = new PublicResourceLogic();
        }

        return instance;
    }

    public void getResourceLibraryList(final Handler handler, String accountID){
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getResourceLibraryList(5009, accountID,
                new OSCShareOperator.OnPublicResourceLibraryListener() {

                    @Override
                    public void onPublicResourceLibraryListGet(int taskid, Object result, com.huawei.osc.library.oscobject.Error error) {
                        // Success needs both a non-null result and no error. An error sends 15
                        // with its code as obj. A null result without an error also sends 15 but
                        // with no obj, so receivers must allow obj to be null.
                        if(result != null && error == null) {
                            LogX.trace(TAG, result.toString(), 2);
                            handler.sendMessage(handler.obtainMessage(14, result));
                        } else if(error != null){
                            LogX.trace(TAG, error.getErrorMessage(), 4);
                            handler.sendMessage(handler.obtainMessage(15, error.getErrorCode()));
                        } else {
                            handler.sendEmptyMessage(15);
                        }
                    }
                });
    }
}
