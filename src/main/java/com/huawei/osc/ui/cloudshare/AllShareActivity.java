/*
 * Shows two share pages, shares from friends and the user's own shares, inside a ViewFlipper, with
 * two tab buttons to switch between them. `isFriendShareView` records which page is visible. The
 * two show methods flip the page, restyle the tabs and set `FusionField.SHARE_FLAG` to 13 for the
 * friend page or 12 for the own-share page. Showing the own-share page asks `ContainerOperatLogic`
 * for the share folder list, and `handler` then fills `MyShareView` or shows an error toast. A
 * receiver registered in `onCreate` and unregistered in `onDestroy` pushes new friend-share lists
 * into `FriendShareView`.
 */
package com.huawei.osc.ui.cloudshare;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lorvitro.widget.MarqueeTextView;
import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.ContainerOperatLogic;
import com.huawei.osc.library.logic.model.ShareItem;
import com.huawei.osc.library.oscobject.Files;
import com.huawei.osc.library.oscobject.ShareUserList;
import com.huawei.osc.library.utils.Util;

import java.util.ArrayList;

public class AllShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView toHome;

    private MarqueeTextView title;

    private Button friendShare;

    private Button myShare;

    private ViewFlipper flipper;

    private FriendShareView friendShareView;

    private MyShareView myShareView;

    /**
     * 是否是好友分享
     */
    private boolean isFriendShareView = true;

    private static final String NEW_FRIEND_SHARE = "firend_share";

    private static final String BACK_SHARE = "back_share";

    /**
     * Receives the result of `getAllSetShareDir`: what 1 carries a `Files` object in obj, and what
     * 2 carries an error code or null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 我的分享获取成功
            case 1:
                // The list is checked first and then handed to the adapter, because `setFileList`
                // only swaps the reference and the list view redraws only after
                // `notifyDataSetChanged`.
                Files files = (Files) msg.obj;
                myShareView.checkedNetFileIsDownload(files.getList());
                myShareView.getAdapter().setFileList(files.getList());
                myShareView.getAdapter().notifyDataSetChanged();
                break;
            // 我的分享获取失败
            case 2:
                Object errorCode = msg.obj;
                // A null error code always shows the toast. Otherwise the toast shows only when
                // `Util.showRequestErrorMsg` returns true for that code.
                if (errorCode == null || Util.showRequestErrorMsg(errorCode)) {
                    Toast.makeText(FusionField.currentActivity, R.string.osc004_get_myshare_dir_error, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
            }
        }
    };

    // 处理广播事件
    private BroadcastReceiver changeGridViewReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the `NEW_FRIEND_SHARE` action is handled. The "newShare" parcelable list extra
            // is passed to `FriendShareView.notifyView` as it arrives.
            if (intent.getAction().equals(NEW_FRIEND_SHARE)) {
                if (friendShareView != null) {
                    // 更新好友分享列表
                    ArrayList<ShareUserList.ShareUser> list = intent
                            .getParcelableArrayListExtra("newShare");
                    friendShareView.notifyView(list);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_share);

        toHome = (TextView) findViewById(R.id.osc000_txt_left);
        title = (MarqueeTextView) findViewById(R.id.osc000_txt_mid);

        toHome.setText(R.string.osc000_home);
        title.setText(R.string.osc004_friend_share);
        // Gives the marquee title its text and a width from `Util.getWidthByLanguage`.
        // `showFriendShare` and `showMyShare` later change only the title text, not this width.
        title.init(Util.res.getString(R.string.osc004_friend_share),Util.getWidthByLanguage());
        toHome.setOnClickListener(this);
        //是否需要隐藏首页
        if (getIntent() != null
                && getIntent().getBooleanExtra("hide", false) == true) {
            toHome.setVisibility(View.GONE);
        } else {
            toHome.setVisibility(View.VISIBLE);
        }

        friendShare = (Button) findViewById(R.id.osc004_btn_friendshare);
        myShare = (Button) findViewById(R.id.osc004_btn_myshare);
        friendShare.setOnClickListener(this);
        myShare.setOnClickListener(this);
        // 这里准备着两个分享 view
        flipper = (ViewFlipper) findViewById(R.id.middle_view);
        // The order of `addView` matters: the friend view is child 0 and the own-share view is
        // child 1. With exactly two children, `showNext` and `showPrevious` in the show methods
        // move between them.
        friendShareView = new FriendShareView(this);
        myShareView = new MyShareView(this);
        flipper.addView(friendShareView);
        flipper.addView(myShareView);
        // 默认启动时候为好友分享
        friendShare.setBackgroundResource(R.drawable.osc009_btn_left_focus);
        myShare.setBackgroundResource(R.drawable.osc009_btn_right_selector);
        // 注册分享完成广播
        IntentFilter filter = new IntentFilter(NEW_FRIEND_SHARE);
        // This registration must stay paired with `unregisterReceiver` in `onDestroy`.
        registerReceiver(changeGridViewReceiver, filter);
        // Starts in the friend-page state (13), matching the tab backgrounds set just above.
        FusionField.SHARE_FLAG = 13;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.osc004_btn_friendshare: {
            showFriendShare();
            break;
        }
        case R.id.osc004_btn_myshare: {
            showMyShare();
            break;
        }
        case R.id.osc000_txt_left: {
            this.finish();
            break;
        }
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity here and the event still goes on to `super.onKeyDown`.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(TAG, "onKeyDown back");
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 清空系统通知消息"新"，并刷新当前分享页
     */
    @Override
    protected void onResume() {
        ShareItem shareItem = new ShareItem();
        shareItem.cancelNotifactionImgStatus();
        // On the first resume `isFriendShareView` is true, so `showFriendShare` does nothing. When
        // the own-share page is showing, `showMyShare` sends a fresh list request on every resume.
        if (isFriendShareView) {
            showFriendShare();
        } else {
            showMyShare();
        }
        super.onResume();
    }

    /**
     * 向服务器请求分享列表
     */
    private void getShareFolderList() {
        // The reply arrives later through `handler`, as message 1 on success or 2 on failure.
        ContainerOperatLogic.getInstance().getAllSetShareDir(handler, null, null);
    }

    /**
     * 开启来自朋友的分享
     */
    private void showFriendShare() {
        // Acts only when switching away from the own-share page. Calling it while the friend page
        // is showing changes nothing.
        if (!isFriendShareView) {
            isFriendShareView = true;
            title.setText(R.string.osc004_friend_share);

            friendShare.setBackgroundResource(R.drawable.osc009_btn_left_focus);
            myShare.setBackgroundResource(R.drawable.osc009_btn_right_selector);
            flipper.showPrevious();
            FusionField.SHARE_FLAG = 13;
        }
    }

    /**
     * 开启我的分享,需要向服务发起请求
     */
    private void showMyShare() {
        // If the own-share page is already showing, this only refetches. Otherwise it switches
        // page, tabs and flag first, so every call sends one request.
        if (!isFriendShareView) {
            getShareFolderList();
        } else {
            isFriendShareView = false;
            title.setText(R.string.osc004_my_share);

            friendShare.setBackgroundResource(R.drawable.osc009_btn_left_selector);
            myShare.setBackgroundResource(R.drawable.osc009_btn_right_focus);
            flipper.showNext();
            FusionField.SHARE_FLAG = 12;
            getShareFolderList();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        // Id 1 builds a progress dialog on `FusionField.currentActivity` with the shared key
        // listener. Any other id falls back to the default.
        case 1: {
            ProgressDialog pdialog = new ProgressDialog(
                    FusionField.currentActivity);
            dialog = pdialog;
            pdialog.setMessage(getString(R.string.osc003_netdisk_list_loading_data));
            pdialog.setOnKeyListener(FusionField.onKeyListener);

            break;

        }
        default: {
            return super.onCreateDialog(id);
        }
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in `onCreate`, so no broadcast reaches the destroyed
        // views.
        unregisterReceiver(changeGridViewReceiver);
    }

}
