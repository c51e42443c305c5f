/*
 * Shows this month's Wi-Fi and mobile traffic from WifiMobileFlow, formatted by Util.getSize. It
 * also loads the mobile-traffic watch flag and the limit into the form. Saving writes the limit,
 * converted from MB to bytes, and the flag back to WifiMobileFlow, then closes the page.
 */
package com.huawei.osc.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.WifiMobileFlow;

/**
 * Traffic of this month over Wi-Fi and the mobile network, and the limit of
 * the mobile traffic.
 */
public class FlowMonitorActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Whether mobile traffic is watched; its value is saved by saveLimit.
     */
    private CheckBox checkMonitor;
    
    /**
     * Limit entered in whole megabytes.
     */
    private EditText txtLimit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flow_monitor);
        
        TextView txtBack = (TextView)findViewById(R.id.osc000_txt_left);
        TextView txtTitle = (TextView)findViewById(R.id.osc000_txt_mid);
        TextView txtWifiFlow = (TextView)findViewById(R.id.osc010_txt_wifi_flow);
        TextView txtMobileFlow = (TextView)findViewById(R.id.osc010_txt_mobile_flow);
        checkMonitor = (CheckBox)findViewById(R.id.osc010_check_monitor_mobile_flow);
        txtLimit = (EditText)findViewById(R.id.osc010_text_mobile_flow_limit);
        Button btnSave = (Button)findViewById(R.id.osc010_btn_save_flow);
        
        txtBack.setVisibility(View.VISIBLE);
        txtBack.setText(R.string.osc010_set_homepage_title);
        txtBack.setOnClickListener(this);
        txtTitle.setText(R.string.osc010_flow_control);
        
        txtWifiFlow.setText(getString(R.string.osc010_flow_wifi, Util.getSize(WifiMobileFlow.getWifiFlow())));
        txtMobileFlow.setText(getString(R.string.osc010_flow_mobile,
            Util.getSize(WifiMobileFlow.getMobileFlow())));
        checkMonitor.setChecked(WifiMobileFlow.isMonitorMobileFlow());
        // The stored limit is in bytes and is shown in whole MB by integer division, so 1572864
        // bytes (1.5 MB) shows "1". A limit of zero or less leaves the field empty.
        long limit = WifiMobileFlow.getMobleFlowLimit();
        if (limit > 0)
        {
            txtLimit.setText(String.valueOf(limit / (1024 * 1024)));
        }
        btnSave.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.osc000_txt_left:
                finish();
                break;
            case R.id.osc010_btn_save_flow:
                saveLimit();
                break;
            default:
                break;
        }
    }
    
    /**
     * Saves the limit (MB) and whether the mobile traffic is watched.
     */
    private void saveLimit()
    {
        String text = txtLimit.getText().toString().trim();
        // An empty field saves 0. "20" saves 20 * 1024 * 1024 = 20971520 bytes.
        long limitMB = text.length() == 0 ? 0 : Long.parseLong(text);
        WifiMobileFlow.setMobleFlowLimit(limitMB * 1024 * 1024);
        // The flag is saved together with the limit, after which a toast confirms and the page
        // closes.
        WifiMobileFlow.setMonitorMobileFlow(checkMonitor.isChecked());
        Toast.makeText(this, R.string.osc010_flow_saved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
