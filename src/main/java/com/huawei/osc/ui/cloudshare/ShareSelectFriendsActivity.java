/*
 * Lets the user pick corporation users or groups that get read access to a shared folder. onCreate
 * requests the folder's current access list; the handler stores those grantees and then requests
 * the user list, which it pre-selects against them and shows in the adapter. Tapping a row toggles
 * a selection flag kept on the list item, and the right title button builds an AccessControlList
 * from those selections plus kept entries and sends it through ShareLogic.shareFolderTo. The
 * handler, the click listener and the adapter share aul, shareFriendsList, userList and tab, and
 * all network replies come back through the one handler.
 */
package com.huawei.osc.ui.cloudshare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.widget.MarqueeTextView;
import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.ShareLogic;
import com.huawei.osc.library.logic.UserLogic;
import com.huawei.osc.library.oscobject.AccessControlList;
import com.huawei.osc.library.oscobject.AccessControlUnit;
import com.huawei.osc.library.oscobject.AccessUserList;
import com.huawei.osc.library.oscobject.AllUsersList;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;

import java.util.ArrayList;

/**
 * FUNCITON:选择要分享给的好友
 */
public class ShareSelectFriendsActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_USER_ID = "userid";

    private static final String KEY_REAL_NAME = "realname";

    /**
     * Id for the one progress dialog used for every load and for the share request, so a single
     * removeDialog call closes whichever of them is open.
     */
    private static final int PROGRESS_LOADING_DIALOG = 11;

    private TextView mCancelText;
    private TextView mShareText;
    private MarqueeTextView mMidText;
    private Button buttonUsers;
    private Button buttonGroups;
    private ListView friendListView;
    private ShareFriendListAdapter mAdapter;

    /**
     * Grantee ids from the folder's current access list; checkBeShared compares user ids against
     * them to pre-select people who already have access.
     */
    private ArrayList<String> shareFriendsList = new ArrayList<String>();
    private ArrayList<AllUsersList.CorporationUser> userList = null;
    private String shareFolderPath;

    /**
     * Existing access entries from message 16; kept so getAccessControlList can add back the
     * entries whose type does not match the current tab.
     */
    private ArrayList<AccessUserList.AccessUser> aul;
    /**
     * 1 while the users tab is active and 0 on the groups tab; its string form becomes the type of
     * each new access entry.
     */
    private int tab = 1;

    /**
     * Every ShareLogic and UserLogic request in this class is given this handler, and the reply
     * comes back as a message whose what value picks the branch below.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    // The access list came back: remember its grantees, then load up to 1000
                    // corporation users (start "0", count "1000").
                    aul = (ArrayList<AccessUserList.AccessUser>) msg.obj;
                    for (AccessUserList.AccessUser au : aul) {
                        shareFriendsList.add(au.getGrantee());
                    }
                    UserLogic.getInstance().getAllUserList(handler,
                                                            OSClibraryApplication.getInstance().getCorporationID(), "0",
                                                            "1000");
                    break;
                case 17:
                    Object response1 = msg.obj;
                    // A toast appears only when the response is null or Util.showRequestErrorMsg
                    // returns true; in both cases the user list is still loaded, with no grantees
                    // to pre-select.
                    if (response1 == null || Util.showRequestErrorMsg(response1)) {
                        Toast.makeText(FusionField.currentActivity,
                                Util.res.getString(R.string.osc003_netdisk_list_refresh_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                    UserLogic.getInstance().getAllUserList(handler,
                                                            OSClibraryApplication.getInstance().getCorporationID(), "0",
                                                            "1000");
                    break;
                // The share request succeeded, so the screen closes after the loading dialog is
                // removed.
                case 12:
                    removeDialog(PROGRESS_LOADING_DIALOG);
                    Toast.makeText(ShareSelectFriendsActivity.this, R.string.osc004_set_share_dir_success,
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 13:
                    removeDialog(PROGRESS_LOADING_DIALOG);
                    Object obj = msg.obj;
                    // On failure a toast appears only if the response is null or
                    // Util.showRequestErrorMsg returns true, and the screen closes either way.
                    if (obj == null || Util.showRequestErrorMsg(obj)) {
                        Toast.makeText(ShareSelectFriendsActivity.this, R.string.osc004_set_share_dir_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
                case 25:
                case 27:// 加载某个公司的联系人列表
                    // User or group list loaded: checkBeShared pre-selects existing grantees and
                    // removes the current account before the adapter shows the list, and the Done
                    // button state is then recomputed.
                    userList = (ArrayList<AllUsersList.CorporationUser>) msg.obj;
                    checkBeShared(userList);
                    mAdapter.setCurrentList(userList);
                    mAdapter.notifyDataSetChanged();
                    removeDialog(PROGRESS_LOADING_DIALOG);
                    setRightBtnEnable();
                    break;
                case 26:
                case 28:// 加载联系人列表失败
                    // Clearing the adapter list makes getSelected return null, so
                    // setRightBtnEnable turns the Done button off.
                    mAdapter.setCurrentList(null);
                    mAdapter.notifyDataSetChanged();
                    Object response = msg.obj;
                    if (response == null || Util.showRequestErrorMsg(response)) {
                        Toast.makeText(FusionField.currentActivity,
                                Util.res.getString(R.string.osc003_netdisk_list_refresh_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                    removeDialog(PROGRESS_LOADING_DIALOG);
                    setRightBtnEnable();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Caches the row's name and checkbox views in the row's tag so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        TextView name;
        ImageView checkbox;
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_friend_select);

        shareFolderPath = getIntent().getExtras().getString("share_folder");
        LogX.trace(TAG, "shareFolder = " + shareFolderPath, 2);
        // Drops the first path segment; for example "/a/b/c" becomes "a/b/c", indexOf("/") is 1,
        // so "/b/c" is sent.
        String temp = shareFolderPath.substring(1);
        temp = temp.substring(temp.indexOf("/"), temp.length());
        ShareLogic.getInstance().getDirAccessUserList(handler, OSClibraryApplication.getInstance().getAccountID(),
                temp);
        initComponents();
        // Shown after the request is queued; the list-loaded and list-failed branches of the
        // handler remove it.
        showDialog(PROGRESS_LOADING_DIALOG);
    }

    protected void setRightBtnEnable() {
        // Done is enabled only when at least one row is selected and the last loaded list is
        // non-empty.
        if (getSelected() != null && getSelected().size() > 0 && userList != null && userList.size() > 0) {
            mShareText.setEnabled(true);
        } else {
            mShareText.setEnabled(false);
        }
    }

    private void initComponents() {
        mCancelText = (TextView) findViewById(R.id.osc000_txt_left);
        mShareText = (TextView) findViewById(R.id.osc000_txt_right);
        mMidText = (MarqueeTextView) findViewById(R.id.osc000_txt_mid);
        mCancelText.setVisibility(View.VISIBLE);
        mShareText.setVisibility(View.VISIBLE);
        mCancelText.setText(R.string.osc000_dialog_cancel);
        mShareText.setText(R.string.osc000_finished);
        mMidText.init(getString(R.string.osc004_shared_friend), Util.getWidthByLanguage());
        mShareText.setOnClickListener(this);
        mCancelText.setOnClickListener(this);

        buttonUsers = (Button) findViewById(R.id.osc004_btn_all_user);
        buttonUsers.setOnClickListener(this);
        buttonGroups = (Button) findViewById(R.id.osc004_btn_all_group);
        buttonGroups.setOnClickListener(this);

        // The users tab starts highlighted to match the initial tab value of 1.
        buttonUsers.setBackgroundResource(R.drawable.osc009_btn_left_focus);
        buttonGroups.setBackgroundResource(R.drawable.osc009_btn_right_selector);
        friendListView = (ListView) findViewById(R.id.osc004_share_friend_listview);
        mAdapter = new ShareFriendListAdapter(this);
        friendListView.setAdapter(mAdapter);
        friendListView.setOnItemClickListener(mAdapter);
    }

    /**
     * Shows the current user or group list and also handles row taps, keeping selection on each
     * CorporationUser rather than in the adapter.
     */
    private class ShareFriendListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private Context context;

        private ArrayList<AllUsersList.CorporationUser> currentList;

        public ArrayList<AllUsersList.CorporationUser> getCurrentList() {
            return currentList;
        }

        public void setCurrentList( ArrayList<AllUsersList.CorporationUser> currentList ) {
            this.currentList = currentList;
        }

        public ShareFriendListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows before loading or after a
            // failure.
            return currentList == null ? 0 : currentList.size();
        }

        @Override
        public Object getItem( int position ) {
            return currentList == null ? null : currentList.get(position);
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            AllUsersList.CorporationUser user = (AllUsersList.CorporationUser) getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.share_select_friend_item, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.osc004_txt_friend_name);
                viewHolder.checkbox = (ImageView) convertView
                        .findViewById(R.id.osc003_checkbox_netdisk_list_item_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // User rows show the real name, while group rows (group flag set) show the user name
            // field.
            if (!user.group) {
                viewHolder.name.setText(user.getRealName());
            } else {
                viewHolder.name.setText(user.getUserName());
            }
            if (user.isSelected()) {
                viewHolder.checkbox.setImageResource(R.drawable.osc003_btn_check_on);
            } else {
                viewHolder.checkbox.setImageResource(R.drawable.osc003_btn_check_off);
            }
            return convertView;
        }

        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
            AllUsersList.CorporationUser user = (AllUsersList.CorporationUser) getItem(position);
            // Flipping the flag on the model item and then redrawing keeps the checkbox right
            // after rows are recycled, and the Done button is re-checked after every tap.
            user.setSelected(!user.isSelected());
            notifyDataSetChanged();
            setRightBtnEnable();
        }

    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
            case R.id.osc000_txt_left:
                existMsg();
                break;
            case R.id.osc004_btn_all_user:
                // Switching to users reloads up to 1000 users; the reply replaces the adapter
                // list, so the shown selections come from that new list.
                UserLogic.getInstance().getAllUserList(handler,
                                                        OSClibraryApplication.getInstance().getCorporationID(), "0",
                                                        "1000");
                showDialog(PROGRESS_LOADING_DIALOG);
                buttonUsers.setBackgroundResource(R.drawable.osc009_btn_left_focus);
                buttonGroups.setBackgroundResource(R.drawable.osc009_btn_right_selector);
                tab = 1;
                break;
            case R.id.osc004_btn_all_group:
                // The group list is requested with the account id, start "0" and count "20", and
                // the groups tab becomes active (tab = 0).
                UserLogic.getInstance().getAllGroupList(handler, OSClibraryApplication.getInstance().getAccountID(), "0",
                                                        "20");
                showDialog(PROGRESS_LOADING_DIALOG);
                buttonUsers.setBackgroundResource(R.drawable.osc009_btn_left_selector);
                buttonGroups.setBackgroundResource(R.drawable.osc009_btn_right_focus);
                tab = 0;
                break;
            case R.id.osc000_txt_right:
                // Nothing is sent when no row is selected; the path is trimmed the same way as in
                // onCreate.
                if (getSelected() != null && getSelected().size() != 0) { // 有选中的，则执行分享
                    String temp = shareFolderPath.substring(1);
                    temp = temp.substring(temp.indexOf("/"), temp.length());
                    ShareLogic.getInstance().shareFolderTo(handler, OSClibraryApplication.getInstance().getAccountID(),
                            temp, getAccessControlList());
                    LogX.trace(TAG, getAccessControlList().toXml(), 2);
                    showDialog(PROGRESS_LOADING_DIALOG);
                }
                break;
            default:
                break;
        }
    }

    private AccessControlList getAccessControlList() {
        AccessControlList acl = new AccessControlList();
        //把列表里被选中的添加进去
        for (AllUsersList.CorporationUser userInfo : getSelected()) {
            // Each selected row becomes a read ("R") entry whose type is the current tab, so on
            // the users tab the new entries get type "1".
            AccessControlUnit acunit = new AccessControlUnit(userInfo.getUserId(), String.valueOf(tab), "R");
            acl.addAccessControlUnit(acunit);
        }
        //加上原有的
        if (aul != null) {
            for (AccessUserList.AccessUser au : aul) {
                if (tab == 1 && au.getType().equals("0")) {
                    AccessControlUnit acu = new AccessControlUnit(au.getGrantee(), au.getType(), "R");
                    acl.addAccessControlUnit(acu);
                } else if (tab == 0 && au.getType().equals("1")) {
                    AccessControlUnit acu = new AccessControlUnit(au.getGrantee(), au.getType(), "R");
                    acl.addAccessControlUnit(acu);
                }
            }
        }
        return acl;
    }

    /**
     * Returns null when no list is loaded, otherwise a new list that may be empty; callers check
     * for both.
     */
    private ArrayList<AllUsersList.CorporationUser> getSelected() {
        ArrayList<AllUsersList.CorporationUser> list = null;
        if (mAdapter.getCurrentList() != null) {
            list = new ArrayList<AllUsersList.CorporationUser>();
            for (AllUsersList.CorporationUser user : mAdapter.getCurrentList()) {
                if (user.isSelected()) {
                    list.add(user);
                }
            }
        }
        return list;
    }

    @Override
    protected Dialog onCreateDialog( final int id ) {
        Dialog dialog = null;
        switch (id) {
            case PROGRESS_LOADING_DIALOG:
                ProgressDialog processDialog = new ProgressDialog(this);
                processDialog.setMessage(getString(R.string.osc004_loading_data));
                // Key handling is left to the shared FusionField listener.
                processDialog.setOnKeyListener(FusionField.onKeyListener);
                dialog = processDialog;
                break;
            // Confirms leaving without saving: OK closes the activity and Cancel only dismisses
            // the dialog.
            case 12: // unsaved-selection confirmation
                dialog = new AlertDialog.Builder(FusionField.currentActivity)
                        .setMessage(R.string.osc004_share_friedns_not_save_msg)
                        .setPositiveButton(R.string.osc000_dialog_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.osc000_dialog_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event ) {
        boolean flag = false;
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // The back key is consumed on both down and up events, but existMsg runs only on down, so
        // each press asks once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (action == KeyEvent.ACTION_DOWN) {
                existMsg();
            }
            return true;
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    /**
     * Asks for confirmation before leaving when something is selected, otherwise finishes.
     */
    private void existMsg() {
        // Rows pre-selected as existing grantees also count, so the confirmation can appear even
        // when nothing was changed.
        if (getSelected() == null || getSelected().isEmpty()) {
            finish();
        } else {
            showDialog(12);
        }
    }

    /**
     * Marks users that already have access as selected and drops the current account from the list.
     */
    private void checkBeShared( ArrayList<AllUsersList.CorporationUser> list ) {
        // Matches are collected first and removed after the loop, because removing from list
        // inside the for-each would throw ConcurrentModificationException.
        ArrayList<AllUsersList.CorporationUser> temp = new ArrayList<AllUsersList.CorporationUser>();

        for (AllUsersList.CorporationUser user : list) {
            if (shareFriendsList.contains(user.getUserId())) {
                user.setSelected(true);
            }
            if (user.getUserId().equals(OSClibraryApplication.getInstance().getAccountID())) {
                temp.add(user);
            }
        }
        // Removes every entry whose id equals the current account, so the user cannot pick
        // themselves.
        for (AllUsersList.CorporationUser user : temp) {
            list.remove(user);
        }
    }

}
