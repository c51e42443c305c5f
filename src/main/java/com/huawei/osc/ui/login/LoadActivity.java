package com.huawei.osc.ui.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.ui.login.UpgradeService;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.WifiMobileFlow;
import com.huawei.osc.library.utils.WifiPadFlow;
import com.huawei.osc.library.utils.log.LogX;

/**
 * Start page: checks for a new client version, starts the traffic counters,
 * reads the device info, then goes on to the login page.
 */
public class LoadActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load);
        
        try
        {
            // If the lookup fails, versionName keeps its previous value and the error is only
            // logged.
            FusionField.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogX.trace(TAG, e.getMessage(), 4);
        }
        FusionField.deviceInfo = Util.getDeviceInfo();
        
        // traffic of this month
        WifiMobileFlow.initFlow();
        // Both traffic counters are started before any page can transfer data.
        WifiPadFlow.initFlow();
        
        // version check; its dialog shows on the current page
        startService(new Intent(this, UpgradeService.class));
        
        // Does not wait for the version check; its dialog shows on whichever page is current.
        jumpToPage(LoginActivity.class, null, true);
    }
}
