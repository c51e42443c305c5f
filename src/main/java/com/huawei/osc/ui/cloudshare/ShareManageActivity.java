/*
 * Lets the user edit which friends a folder is shared with, then sends the result. onCreate asks
 * ShareLogic for the folder's current grantees. Every ShareLogic request is given the activity's
 * handler, whose message codes add friends, report errors or close the screen, and every message
 * closes both progress dialogs. shareFriendsList is the one piece of state shared by the list
 * adapter, the add-friend dialog, the handler and the access-list builder. The finish button sends
 * an access control list built from the whole list; cancel or back asks for confirmation only
 * while the list is not empty.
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
import android.widget.EditText;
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
import com.huawei.osc.library.oscobject.AccessControlList;
import com.huawei.osc.library.oscobject.AccessControlUnit;
import com.huawei.osc.library.oscobject.AccessUserList;
import com.huawei.osc.library.oscobject.Friend;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 共享好友管理界面
 */
public class ShareManageActivity extends BaseActivity implements android.view.View.OnClickListener
{

    /**
     * 取消按钮
     */
    private TextView mCancelText;

    /**
     * 完成按钮
     */
    private TextView mShareText;

    /**
     * title 显示
     */
    private MarqueeTextView mMidText;

    /**
     * 共享好友列表
     */
    private ListView friendListView;

    /**
     * 适配器
     */
    private ShareFriendListAdapter mAdapter;

    /**
     * 输入的好友名称
     */
    private String loginName = null;

    /**
     * 共享好友列表
     */
    private ArrayList<Friend> shareFriendsList = new ArrayList<Friend>();

    /**
     * 判断好友是否存在弹出框
     */
    private static final int PROGRESS_DIALOG = 10;

    /**
     * 数据加载
     */
    private static final int PROGRESS_LOADING_DIALOG = 11;

    /**
     * Full path taken from the "share_folder" extra; requests send it with its first segment
     * removed, as derived in onCreate and onClick.
     */
    private String shareFolderPath;

    /**
     * Map keys read from the user-info result in handler message 18.
     */
    private static final String KEY_USER_ID = "userid";

    private static final String KEY_REAL_NAME = "realname";

    /**
     * The grantee request is handed the handler, whose handleMessage closes the loading dialog
     * shown at the end whatever reply comes back.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_manage);
        Bundle bundle = getIntent().getExtras();
        shareFolderPath = bundle.getString("share_folder");
        LogX.trace(TAG, "shareFolder = " + shareFolderPath, 2);
        
        // Drops the first path segment. For "/abc/docs/a", substring(1) gives "abc/docs/a", the
        // first "/" is at index 3, so temp becomes "/docs/a". The path must contain a "/" after
        // its first character for this step to work.
        String temp = shareFolderPath.substring(1);
        temp = temp.substring(temp.indexOf("/"), temp.length());
        ShareLogic.getInstance().getDirAccessUserList(handler,
                OSClibraryApplication.getInstance().getAccountID(),
                temp);
        initComponents();
        showDialog(PROGRESS_LOADING_DIALOG);
    }
    
    /**
     * Enables the finish button only when at least one friend is listed, so it stays disabled
     * while the list is empty.
     */
    protected void setRightBtnEnable()
    {
        if (shareFriendsList.size() > 0)
        {
            mShareText.setEnabled(true);
        }
        else
        {
            mShareText.setEnabled(false);
        }
    }

    private void initComponents()
    {
        // 初始化标题栏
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
        // The header added below takes list position 0, so click positions run one ahead of
        // adapter positions; onItemClick relies on this to treat position 0 as the add-friend
        // entry.
        friendListView = (ListView) findViewById(R.id.osc004_share_friend_listview);
        LayoutInflater inflater = LayoutInflater.from(this);
        View headView = inflater.inflate(R.layout.share_friends_list_head_view, null);
        friendListView.addHeaderView(headView);
        friendListView.setHeaderDividersEnabled(true);
        // The adapter is both the data source and the click listener, and it reads
        // shareFriendsList directly.
        mAdapter = new ShareFriendListAdapter(this);
        friendListView.setAdapter(mAdapter);
        friendListView.setOnItemClickListener(mAdapter);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.osc000_txt_left:
                existMsg();
                break;
            // Sends the current list as the folder's new grantees, using the same segment-stripped
            // path as onCreate. It then shows the progress dialog that handler message 12 or 13
            // closes.
            case R.id.osc000_txt_right:
                String temp = shareFolderPath.substring(1);
                temp = temp.substring(temp.indexOf("/"), temp.length());
                ShareLogic.getInstance().shareFolderTo(handler,
                        OSClibraryApplication.getInstance().getAccountID(),
                        temp,
                        getAccessControlList());
                // getAccessControlList builds a new list on each call, so the logged XML is a
                // second copy made from the same friends.
                LogX.trace(TAG, getAccessControlList().toXml(), 2);
                showDialog(PROGRESS_DIALOG);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one unit per listed friend, holding that friend's ID and the fixed values "1" and
     * "R"; an empty list gives an empty access list.
     */
    private AccessControlList getAccessControlList()
    {
        AccessControlList acl = new AccessControlList();
        for (Friend friend : shareFriendsList)
        {
            AccessControlUnit addUnit = new AccessControlUnit(friend.getID(), "1", "R");
            acl.addAccessControlUnit(addUnit);
        }
        return acl;
    }

    /**
     * Rows mirror shareFriendsList; changes made elsewhere appear only after notifyDataSetChanged.
     */
    private class ShareFriendListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        private Context context;

        public ShareFriendListAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return shareFriendsList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return shareFriendsList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Item IDs are simply adapter positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.share_friends_list_item, null);

            TextView userName = (TextView) view.findViewById(R.id.osc004_txt_friend_name);
            TextView userEmail = (TextView) view.findViewById(R.id.osc004_txt_friend_email);
            ImageView personImage = (ImageView) view.findViewById(R.id.osc004_img_friend_photo);
            Friend userInfo = (Friend) getItem(position);
            // Only the name is shown. For friends added through the dialog, this is the typed
            // login name (see message 18).
            userName.setText(userInfo.getName());
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Position 0 is the header view; clicks on friend rows do nothing.
            if (position == 0)
            {
                // 点击输入好友进入到输入对话框
                showInputDialog();
            }
        }

        /**
         * 弹出输入对话框
         */
        private void showInputDialog()
        {
            // Input is checked in order: empty after trimming, equal to the user's own account
            // name, then already listed by name. Only input that passes all three is looked up.
            final EditText input = new EditText(context);
            AlertDialog dialog = new AlertDialog.Builder(context).setMessage(R.string.osc004_input_share_friend).setView(input)
                    .setNegativeButton(R.string.osc000_dialog_cancel, new DialogInterface.OnClickListener() {
                        // 点击对话框取消，关闭对话框
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.osc004_btn_txt_add, new DialogInterface.OnClickListener() {
                        // 点击对话框的添加按钮
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String friendName = input.getText().toString().trim();
                            if ("".equals(friendName))
                            {
                                // Empty input is answered with the dialog's own prompt text as the
                                // toast.
                                Toast.makeText(context, R.string.osc004_input_share_friend, Toast.LENGTH_SHORT).show();
                            }
                            else if (friendName.equals(OSClibraryApplication.getInstance().getAccountName()))
                            {
                                Toast.makeText(context, R.string.osc004_input_share_friend_is_not_yourself, Toast.LENGTH_SHORT).show();
                            }
                            else if (isInputUserNameExistInList(friendName))
                            {
                                // The comparison is exact, so it matches both typed login names
                                // stored by message 18 and names from the loaded grantee list.
                                Toast.makeText(context, R.string.osc004_input_share_friend_is_exist_in_share_list, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // Looks the name up within the user's corporation; the reply comes
                                // back as handler message 18, 19 or 20.
                                ShareLogic.getInstance().getUserInfo(handler, friendName, OSClibraryApplication.getInstance().getCorporationID());
                                // Kept so message 18 can label the new friend with what was typed.
                                // It is never cleared, so it holds the most recent name.
                                loginName = friendName;
                                // Closed by the handler on whichever reply arrives.
                                showDialog(PROGRESS_DIALOG);
                            }
                        }
                    }).create();
            dialog.show();
        }

        /**
         * 输入的好友是否已经在列表中存在
         * 
         * @param name
         *            输入的好友名称
         * @return 已存在返回true
         */
        private boolean isInputUserNameExistInList(String name)
        {
            for (Friend friend : shareFriendsList)
            {
                if (name.equals(friend.getName()))
                {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Receives ShareLogic results. Code 12 here is unrelated to dialog id 12 in onCreateDialog.
     */
    private Handler handler = new Handler()
    {

        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // The share was saved, so the screen closes.
                case 12:// 设置共享目录成功
                    Toast.makeText(ShareManageActivity.this, R.string.osc004_set_share_dir_success, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 13:// 设置共享目录失败
                    Object obj = msg.obj;
                    // The generic failure toast appears when there is no error object or when
                    // Util.showRequestErrorMsg returns true; the screen closes in both cases.
                    if (null == obj || Util.showRequestErrorMsg(obj))
                    {
                        Toast.makeText(ShareManageActivity.this, R.string.osc004_set_share_dir_fail, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
                case 18:// 判断好友是否存在，并获取存在的好友的ID
                    // The result map carries the user ID and a URL-encoded real name under
                    // KEY_USER_ID and KEY_REAL_NAME.
                    HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                    String name = "";
                    try
                    {
                        // Turns percent escapes back into UTF-8 text; if UTF-8 is unsupported, the
                        // name stays empty.
                        name = URLDecoder.decode(map.get(KEY_REAL_NAME), "utf-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        name = "";
                        e.printStackTrace();
                    }
                    Friend friend = new Friend(name);
                    // Whenever a name has been typed, it replaces the real name, which keeps
                    // isInputUserNameExistInList consistent with what the user types.
                    if (null != loginName)
                    {
                        friend.setName(loginName);
                    }
                    friend.setID(map.get(KEY_USER_ID));
                    shareFriendsList.add(friend);
                    mAdapter.notifyDataSetChanged();
                    // A friend was just added, so the list is non-empty and the button can be
                    // enabled without calling setRightBtnEnable.
                    mShareText.setEnabled(true);
                    Toast.makeText(ShareManageActivity.this, R.string.osc004_add_friend_success, Toast.LENGTH_SHORT).show();
                    break;
                case 19:// 好友不存在
                    Toast.makeText(ShareManageActivity.this, R.string.osc004_friend_not_exist, Toast.LENGTH_SHORT).show();
                    break;
                case 20:// 判断好友是否存在失败
                	Toast.makeText(ShareManageActivity.this, R.string.osc004_get_user_info_error, Toast.LENGTH_SHORT).show();
                    break;
                // Existing grantees are appended, each using its grantee ID as the friend ID; the
                // finish button then follows the list size.
                case 16:// 获取已共享用户列表成功
                    ArrayList<AccessUserList.AccessUser> users = (ArrayList<AccessUserList.AccessUser>) msg.obj;
                    for (AccessUserList.AccessUser user : users)
                    {
                        Friend sharedFriend = new Friend(user.getName());
                        sharedFriend.setID(user.getGrantee());
                        shareFriendsList.add(sharedFriend);
                    }
                    setRightBtnEnable();
                    mAdapter.notifyDataSetChanged();
                    break;
                // After a failed load, finish stays disabled. The toast is skipped only when an
                // error object exists and Util.showRequestErrorMsg returns false; it uses
                // FusionField.currentActivity as its context.
                case 17:// 获取已共享用户列表失败
                	mShareText.setEnabled(false);
                	Object err = msg.obj;
                	if (null != err && !Util.showRequestErrorMsg(err))
                	{
                		// This break leaves only the switch, so the dialogs below still close.
                		break;
                	}
                	Toast.makeText(FusionField.currentActivity, Util.res.getString(R.string.osc003_netdisk_list_refresh_fail), Toast.LENGTH_SHORT).show();
                	break;
                default:
                    break;
            }
            // Runs for every message, unknown codes included, so any reply ends whichever progress
            // dialog was open.
            removeDialog(PROGRESS_LOADING_DIALOG);
            removeDialog(PROGRESS_DIALOG);
        }
    };

    /**
     * Both progress dialogs are removed after each reply, so each showDialog builds a fresh one.
     * Id 12 is the confirmation for leaving without saving; it returns early, skipping the shared
     * return.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case PROGRESS_DIALOG:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.osc004_check_friend_exist_or_not));
                dialog.setOnKeyListener(FusionField.onKeyListener);
                break;
            case PROGRESS_LOADING_DIALOG:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.osc004_loading_data));
                dialog.setOnKeyListener(FusionField.onKeyListener);
                break;
            case 12:
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        finish();
                    }
                };
                // OK closes the dialog and the screen, dropping unsent changes; Cancel only closes
                // the dialog.
                dialog = new AlertDialog.Builder(FusionField.currentActivity).setMessage(R.string.osc004_share_friedns_not_save_msg).setPositiveButton(R.string.osc000_dialog_ok, listener)
                        .setNegativeButton(R.string.osc000_dialog_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }).create();
                return dialog;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Back is consumed on both down and up events, but existMsg runs only on down, so one press
     * prompts once. Other keys pass to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean ret = false;
        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (keyAction == KeyEvent.ACTION_DOWN)
            {
                existMsg();
            }
            ret = true;
        }
        else
        {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    /**
     * 是否需要保存已添加好友列表
     */
    private void existMsg()
    {
        // The list also holds the grantees loaded at start, so the prompt appears whenever the
        // folder already has grantees, even if nothing was added.
        if (null != shareFriendsList && !shareFriendsList.isEmpty())
        {
            showDialog(12);
        }
        else
        {
            // With no friends listed there is nothing to lose, so the screen closes at once.
            finish();
        }
    }

}
