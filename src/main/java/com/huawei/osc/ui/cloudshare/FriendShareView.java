/*
 * A list view of users who share files with the account, loaded through ShareLogic when it is
 * built and shown with a progress dialog until the reply arrives. The handler puts the received
 * users in shareUserList on code 21 or shows an error on 22, and closes the dialog in both cases.
 * The inner adapter both draws rows and handles clicks. A click marks the user's share as seen
 * ("1"), re-checks whether any user still has "0", and opens FriendShareFolderListActivity with
 * that user. When no new shares remain, a "no_new_share" broadcast is sent.
 */
package com.huawei.osc.ui.cloudshare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.ShareLogic;
import com.huawei.osc.library.oscobject.ShareUserList;
import com.huawei.osc.library.utils.Util;

import java.util.ArrayList;

public class FriendShareView extends ListView {

    private FriendShareListAdapter adapter;

    private Context context;

    // ******************* dialog **************
    private ProgressDialog pDialog;

    private static final String TAG = "---FriendShareView---";

    /**
     * Starts empty rather than null, so the adapter and checkStillHaveNew work before the first
     * reply.
     */
    private ArrayList<ShareUserList.ShareUser> shareUserList = new ArrayList<ShareUserList.ShareUser>();

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 21:
                // The adapter reads this field directly, so assigning the new list and notifying
                // is enough to refresh.
                shareUserList = (ArrayList<ShareUserList.ShareUser>) msg.obj;
                adapter.notifyDataSetChanged();
                // Updates the new-share state before the dialog closes.
                checkStillHaveNew();
                pDialog.dismiss();
                break;
            case 22:
                Object ex = msg.obj;
                boolean isShow = true;
                if (ex != null) {
                    isShow = Util.showRequestErrorMsg(ex);
                }
                if (isShow) {
                    Toast.makeText(context,
                            R.string.osc004_get_friend_share_list_error,
                            Toast.LENGTH_SHORT).show();
                }
                pDialog.dismiss();
                break;
            default:
                break;
            }
        }
    };

    public FriendShareView(Context context) {
        super(context);

        this.context = context;
        adapter = new FriendShareListAdapter();
        setAdapter(adapter);
        setOnItemClickListener(adapter);
        // The reply goes to handler, which closes pDialog; showProgressDialog below must have set
        // pDialog by the time that message is handled.
        ShareLogic.getInstance().getShareUserList(handler,
                OSClibraryApplication.getInstance().getAccountID());

        showProgressDialog();
        setDivider(context.getResources().getDrawable(
                R.drawable.osc000_list_line));
        setDividerHeight(1);
        // A cache color hint of 0 makes the scroll cache transparent.
        setCacheColorHint(0);
        setFocusableInTouchMode(true);
        setFooterDividersEnabled(true);
        setHeaderDividersEnabled(false);
    }

    protected void showProgressDialog() {
        // Each call makes a new dialog, and pDialog refers only to the latest one.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getString(R.string.osc004_loading_data));
        pDialog.show();
    }

    private class FriendShareListAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {

        public FriendShareListAdapter() {
        }

        @Override
        public int getCount() {
            // Guards against msg.obj being null after code 21.
            return shareUserList != null ? shareUserList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return shareUserList != null ? shareUserList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            ShareUserList.ShareUser shareUser = (ShareUserList.ShareUser) getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.netdisk_list_item, null);
                holder.photo = (ImageView) convertView
                        .findViewById(R.id.osc003_img_netdisk_list_item_icon);
                holder.name = (TextView) convertView
                        .findViewById(R.id.osc003_text_netdisk_list_item_name);
                holder.newImage = (ImageView) convertView
                        .findViewById(R.id.osc003_img_netdisk_list_item_icon_status);
                // The time field is hidden once when a row is inflated; recycled rows keep it
                // hidden.
                convertView
                        .findViewById(R.id.osc003_text_netdisk_list_item_time)
                        .setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(shareUser.getName());
            holder.photo.setImageResource(R.drawable.osc004_friend_photo);

            // "0" marks a new share and shows the badge; writing the literal first also handles a
            // null flag.
            if ("0".equals(shareUser.getIsNewShare())) {
                holder.newImage.setVisibility(View.VISIBLE);
                holder.newImage.setImageResource(R.drawable.icon_list_picture_bg_new_);
            } else {
                holder.newImage.setVisibility(View.GONE);
            }

            holder.photo.setImageResource(R.drawable.osc004_friend_photo);

            return convertView;
        }

        class ViewHolder {
            ImageView photo;
            TextView name;
            ImageView newImage;
        }

        /**
         * Sets FusionField.friendName for the next screen and passes the clicked user as the
         * "share_user" extra.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            ((ShareUserList.ShareUser) getItem(position)).setIsNewShare("1");
            // Runs after the flag changes to "1", so clicking the last new user sends the
            // broadcast.
            checkStillHaveNew();

            adapter.notifyDataSetChanged();
            Intent intent = new Intent(context,
                    FriendShareFolderListActivity.class);

            FusionField.friendName = ((ShareUserList.ShareUser) getItem(position)).getName();
            Bundle extras = new Bundle();

            extras.putSerializable("share_user",
                    ((ShareUserList.ShareUser) getItem(position)));
            intent.putExtras(extras);
            context.startActivity(intent);
        }

    }

    /**
     * Null or empty lists are ignored, so an empty update never clears the current rows.
     */
    public void notifyView(ArrayList<ShareUserList.ShareUser> shareList) {

        if (adapter != null && shareList != null && !shareList.isEmpty()) {
            shareUserList = shareList;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends "no_new_share" when no user has the flag "0", including when the list is empty.
     */
    private void checkStillHaveNew() {
        boolean result = false;

        for (ShareUserList.ShareUser shareUser : shareUserList) {
            if (shareUser.getIsNewShare().equals("0")) {
                result = true;
            }
        }

        // 如果好友共享列表中没有新的共享，则发送广播
        if (!result) {
            Intent brocast = new Intent("no_new_share");
            context.sendBroadcast(brocast);
        }
    }

}
