/*
 * Lets the user set the local cache size limit with a seek bar and clear the cache after a
 * confirmation. The bar's progress is the size in MB minus 100; it is read from and written back
 * to FusionField.localCacheThreshold, and a choice larger than the free SD space is refused.
 * Clearing runs CacheHelper.clearCache on a new thread and reports success to the UI thread
 * through a Handler. onDestroy saves the threshold in the "local_cache" preferences under the
 * account name plus "_cache_size".
 */
package com.huawei.osc.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.cache.CacheHelper;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.log.LogX;

/**
 * Cache manager
 */
public class CacheSettingActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private TextView txtSet;

    private TextView txtTitle;

    private SeekBar sizeBar;

    private TextView clearCacheBtn;

    private int curCacheSize;

    /**
     * Free SD space in whole MB, computed once in onCreate; larger selections are refused.
     */
    private int freeSD;

    private static final int maxCacheSize = 500;

    private static final int minCacheSize = 100;

    /** Confirm Clear cached */
    private static final int CONFIRM_CLEAR_CACHE = 1;

    /**
     * The field is set while the activity is constructed, so the Handler is bound to the main
     * thread's looper. The clearing thread sends CONFIRM_CLEAR_CACHE here so that the Toast is
     * shown on the UI thread.
     */
    private Handler hd = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONFIRM_CLEAR_CACHE:
                    Toast.makeText(CacheSettingActivity.this,
                            R.string.osc010_cache_has_cleared, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Clear Cached
     */
    private Runnable clearCache_run = new Runnable() {
        public void run() {
            // The success message is sent only if clearCache returns normally; on an exception
            // only a trace is logged, and the user sees no Toast.
            try {
                CacheHelper.clearCache();
                hd.sendEmptyMessage(CONFIRM_CLEAR_CACHE);
            } catch (Exception e) {
                LogX.trace("===CacheSettingActivity==", "clear the file cache failed. "
                        + e.getMessage(), 4);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_cache);
        txtSet = (TextView)findViewById(R.id.osc000_txt_left);
        txtTitle = (TextView)findViewById(R.id.osc000_txt_mid);
        txtSet.setVisibility(View.VISIBLE);
        txtSet.setText(R.string.osc010_set_homepage_title);
        txtSet.setOnClickListener(this);

        txtTitle.setText(R.string.osc010_set_cache);
        sizeBar = (SeekBar)findViewById(R.id.osc010_bar_set_cache_size);

        clearCacheBtn = (TextView)findViewById(R.id.osc010_txt_clear_cache);
        clearCacheBtn.setOnClickListener(this);
        sizeBar.setOnSeekBarChangeListener(this);

        // Progress is the size minus 100, so a 300 MB threshold puts the bar at 200.
        sizeBar.setProgress(FusionField.localCacheThreshold - 100);

        // Converts bytes to MB with two truncating divisions by 1024; for example, 1,610,612,736
        // bytes gives 1536.
        freeSD = (int)(FileHelper.getFreeSD() / 1024 / 1024);

        // Without an SD card the bar is disabled so the threshold cannot change, but clearing is
        // still offered.
        if (!FileHelper.isSDExist()) {
            sizeBar.setEnabled(false);
            Toast.makeText(this, R.string.osc000_sdcard_not_exist, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.osc010_txt_clear_cache:
                // Checks first, so the confirmation appears only when there are cached files.
                if (!CacheHelper.hasLocalCacheFile()) {
                    Toast.makeText(this, R.string.osc010_no_local_cache, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A managed dialog, created once through onCreateDialog and reused on later calls.
                showDialog(CONFIRM_CLEAR_CACHE);
                break;
            case R.id.osc000_txt_left:
                finish();
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case CONFIRM_CLEAR_CACHE:
                dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.osc010_confirm_clear_cache)
                        .setPositiveButton(R.string.osc000_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Clearing touches files, so it runs on a new thread
                                        // rather than the UI thread.
                                        new Thread(clearCache_run).start();// 开线程清空缓存
                                    }
                                })
                        .setNegativeButton(R.string.osc000_dialog_cancel, null).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Adds back the 100 MB offset; for example, progress 150 means 250 MB. It is applied only
        // when the thumb is released, so dragging alone changes nothing.
        curCacheSize = seekBar.getProgress() + 100;

        // If the choice exceeds free space, for example 250 MB with freeSD 200, the bar snaps back
        // to the current threshold and the threshold is unchanged.
        if(curCacheSize > freeSD ){
            seekBar.setProgress(FusionField.localCacheThreshold - 100);
            Toast.makeText(this, R.string.osc000_sdspace_not_enough, Toast.LENGTH_SHORT).show();

            return;
        }
        else {
            // The new threshold is global and takes effect at once, but it is saved only in
            // onDestroy.
            FusionField.localCacheThreshold = curCacheSize;
            Toast.makeText(this, new StringBuilder(String.valueOf(curCacheSize)).append("MB").toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Persists the cache threshold for the current account.
     */
    @Override
    protected void onDestroy() {
        SharedPreferences sp = this.getSharedPreferences("local_cache", Context.MODE_PRIVATE);
        // For account "acc" the key is "acc_cache_size"; commit writes synchronously, before
        // super.onDestroy runs.
        sp.edit().putInt(OSClibraryApplication.getInstance().getAccountName() + "_" + "cache_size",FusionField.localCacheThreshold).commit();
        super.onDestroy();
    }
}
