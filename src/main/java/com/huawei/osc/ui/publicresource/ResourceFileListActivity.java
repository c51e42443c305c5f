/*
 * Lets the user browse one resource library container, starting at the root path given in the
 * intent extras and moving into folders or back up, with upload, move and copy offered only when
 * the library grants write permission. Each listing is requested from FileDirOperatLogic for
 * cur_path, and the reply comes back to the handler: message 5 carries the new list and message 6
 * a failure. setData then fills the title and the NetDiskListAdapter. The back key and the list's
 * up entry step to the parent folder, and the page finishes once it is at rootPath. Upload and
 * move/copy open other activities, and a move/copy result reloads the listing.
 */
package com.huawei.osc.ui.publicresource;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.widget.MarqueeTextView;
import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.FileDirOperatLogic;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.ui.adapter.NetDiskListAdapter;
import com.huawei.osc.ui.mynetdisk.LocalUploadListActivity;
import com.huawei.osc.ui.mynetdisk.MyNetDiskOperatListActivity;
import com.huawei.osc.ui.mynetdisk.OpenNetDiskFileActivity;

import java.util.ArrayList;

/**
 * 公共资源库文件列表：浏览资源库，上传、移动、复制（需写权限）
 */
public class ResourceFileListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnClickListener {

	/**
	 * Id of the loading dialog. getData shows it, and the handler removes it on either result.
	 */
	private final static int DIALOG_PROGRESS_WIN = 4;

	/**
	 * Id of the long-click menu. The menu is built again on each long click because its title is
	 * the name of fi.
	 */
	private final static int DIALOG_LONG_CLICK = 5;

	/** 资源库的写权限：上传、移动、复制 */
	private final static String PERMISSION_WRITE = "W";

	/**
	 * Left title button, which closes the page at once, whatever the depth.
	 */
	private TextView firstpage_btn = null;

	private MarqueeTextView title_name = null;

	private ImageView refresh_btn = null;

	/**
	 * Spinner that takes the place of refresh_btn while a listing is loading (see refreshBtn).
	 */
	private ProgressBar pb = null;

	private ImageView upload_btn = null;

	private ListView resource_file_list = null;

	private NetDiskListAdapter adapter = null;

	private ArrayList<FileItem> fileLists = null;

	/** 资源库根目录 */
	private String rootPath = "/";

	/** 当前目录 */
	private String cur_path = "/";

	/**
	 * Container id, passed to the list request, to the file opener, to the upload page and to the
	 * move/copy page.
	 */
	private String containerId = null;

	/** 0 公司资源库，1 部门，2 群组 */
	private String type = null;

	private String displayName = null;

	/**
	 * Permission strings from the intent; writing is allowed only when the list holds "W".
	 */
	private ArrayList<String> permission = null;

	/**
	 * accessKey and secretKey are chosen in onCreate: type "0" uses the common library keys and
	 * every other type uses the account's keys.
	 */
	private String accessKey = null;

	private String secretKey = null;

	/** 长按的文件 */
	private FileItem fi = null;

	/**
	 * Receives the replies to getResourceFileList. Both handled cases end the loading state before
	 * they use the result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				removeDialog(DIALOG_PROGRESS_WIN);
				refreshBtn(true);
				// Replaces the whole list; setData hands it to the adapter.
				fileLists = (ArrayList<FileItem>) msg.obj;
				setData();
				break;
			case 6:
				removeDialog(DIALOG_PROGRESS_WIN);
				refreshBtn(true);
				Object obj = msg.obj;
				// showRequestErrorMsg sees the error object first. The generic refresh-failure
				// toast shows when there is no object or when that call returns true.
				if (obj == null || Util.showRequestErrorMsg(obj)) {
					Toast.makeText(ResourceFileListActivity.this,
							Util.res.getString(R.string.osc003_netdisk_list_refresh_fail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netdisk_list);
		Bundle bundle = getIntent().getExtras();
		// An empty or missing path falls back to "/", so rootPath is never empty. cur_path starts
		// equal to it, and setData and backToParentDir compare the two to find the root.
		rootPath = bundle.getString("path");
		if (TextUtils.isEmpty(rootPath)) {
			rootPath = "/";
		}
		cur_path = rootPath;
		containerId = bundle.getString("containerid");
		type = bundle.getString("type");
		displayName = bundle.getString("displayname");
		permission = bundle.getStringArrayList("permission");
		// Puts the library type into the static FusionField.library_type before the first request.
		FusionField.library_type = type;
		if ("0".equals(type)) {
			accessKey = FusionField.commonResLibAccessKey;
			secretKey = FusionField.commonResLibSecretKey;
		} else {
			accessKey = FusionField.accessKeyId;
			secretKey = FusionField.secretKey;
		}
		// initView must run before getData, because getData calls refreshBtn, which uses pb and
		// refresh_btn.
		initView();
		getData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		firstpage_btn = (TextView) findViewById(R.id.osc000_txt_left);
		firstpage_btn.setText(R.string.osc000_back);
		firstpage_btn.setVisibility(View.VISIBLE);
		firstpage_btn.setOnClickListener(this);
		title_name = (MarqueeTextView) findViewById(R.id.osc000_txt_mid);
		refresh_btn = (ImageView) findViewById(R.id.osc000_img_refresh);
		refresh_btn.setOnClickListener(this);
		pb = (ProgressBar) findViewById(R.id.osc000_bar_netdisk_list_refresh_btn);
		upload_btn = (ImageView) findViewById(R.id.osc000_img_upload_file_btn);
		upload_btn.setOnClickListener(this);
		upload_btn.setVisibility(hasWritePermission() ? View.VISIBLE : View.GONE);
		findViewById(R.id.osc000_txt_right).setVisibility(View.GONE);
		findViewById(R.id.osc003_relation_netdisk_file_filter_btn_panel).setVisibility(View.GONE);
		resource_file_list = (ListView) findViewById(R.id.osc003_list_netdisk_list_content);
		resource_file_list.setOnItemClickListener(this);
		resource_file_list.setOnItemLongClickListener(this);
		FileTypeIcon.initFileBitmap();
		FileTypeIcon.initFileThumbBitmap();
	}

	private boolean hasWritePermission() {
		return permission != null && permission.contains(PERMISSION_WRITE);
	}

	/**
	 * 获取当前目录的文件列表
	 */
	private void getData() {
		// The boolean argument is true only below the root. For example, root "/" with cur_path
		// "/docs/" gives true. The result arrives on handler.
		showDialog(DIALOG_PROGRESS_WIN);
		refreshBtn(false);
		FileDirOperatLogic.getInstance().getResourceFileList(handler, cur_path,
				containerId, accessKey, secretKey, !rootPath.equals(cur_path),
				null, null);
	}

	/**
	 * 上传完成后刷新当前目录
	 */
	public void refreshListData(String cloudPath) {
		// Reloads only when the uploaded path equals cur_path exactly. An upload to "/a/" while
		// "/b/" is shown does nothing, and null or empty is ignored.
		if (TextUtils.isEmpty(cloudPath) || !cloudPath.equals(cur_path)) {
			return;
		}
		getData();
	}

	private void setData() {
		// At the root, type "0" gets a fixed title and other types get displayName. Below the
		// root, the title is the last folder name of cur_path.
		if (rootPath.equals(cur_path)) {
			if ("0".equals(type)) {
				title_name.setText(R.string.osc011_resource_homepage_system);
			} else {
				title_name.init(displayName, Util.getWidthByLanguage());
			}
		} else {
			title_name.init(StringUtil.getCurrentDirName(cur_path),
					Util.getWidthByLanguage());
		}
		// The first result creates the adapter with selection off. Later results give the existing
		// adapter the new path and list, then notify it.
		if (adapter == null) {
			adapter = new NetDiskListAdapter(this, fileLists);
			adapter.setIsChecked(false);
			resource_file_list.setAdapter(adapter);
		} else {
			adapter.setCurrentPath(cur_path, fileLists);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * true means idle: the spinner is hidden and the refresh button shown. false does the reverse.
	 */
	private void refreshBtn(boolean flag) {
		pb.setVisibility(flag ? View.GONE : View.VISIBLE);
		refresh_btn.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FileItem item = (FileItem) adapter.getItem(position);
		// fileType -1 marks the entry that leads up, and it is handled like the back key.
		if (item.fileType == -1) {
			backToParentDir();
		} else if (item.isDirectory) {
			// The child path is built from cur_path, the folder's canonical name and containerId,
			// and that folder is then loaded.
			cur_path = StringUtil.getCurrentPath(cur_path,
					item.getCanonicalName(), containerId);
			getData();
		} else {
			// downloaded beside the friends' shares, read with the library's keys
			item.localPath = (FusionField.DOWNLOAD_SHARE_FILE_PATH + item.getCanonicalName()).replaceAll("//", "/");
			// The localPath just set joins the download folder and the canonical name, and
			// replaceAll collapses doubled slashes: "dir/" + "/a.txt" becomes "dir/a.txt". The
			// library's keys go along so the file is read with them.
			Bundle bd = new Bundle();
			bd.putParcelable("osc003_open_net_disk_file_key", item);
			Intent intent = new Intent(this, OpenNetDiskFileActivity.class);
			intent.putExtra("osc003_open_net_disk_file_key", bd);
			intent.putExtra("containerid", containerId);
			intent.putExtra("accesskey", accessKey);
			intent.putExtra("secretkey", secretKey);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// fi is overwritten even when the menu is then refused. The up entry, or missing write
		// permission, returns false and shows nothing.
		fi = (FileItem) adapter.getItem(position);
		if (fi.fileType == -1 || !hasWritePermission()) {
			return false;
		}
		// Removing the dialog first makes onCreateDialog build it again, so the title shows the
		// current fi and not the file pressed before.
		removeDialog(DIALOG_LONG_CLICK);
		showDialog(DIALOG_LONG_CLICK);
		return true;
	}

	private void backToParentDir() {
		// At the root this finishes the page. Otherwise it gets the parent of cur_path and
		// reloads.
		if (rootPath.equals(cur_path)) {
			finish();
		} else {
			cur_path = StringUtil.getCurrentPath(cur_path, null);
			getData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.osc000_txt_left:
			finish();
			break;
		case R.id.osc000_img_refresh:
			getData();
			break;
		case R.id.osc000_img_upload_file_btn:
			// Upload needs the SD card. cur_path goes along as the target folder, so
			// refreshListData can later match it.
			if (!FileHelper.isSDExist()) {
				Toast.makeText(this, Util.res.getString(R.string.osc000_sdcard_not_exist),
						Toast.LENGTH_LONG).show();
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("osc003_local_upload_flag_key", cur_path);
				bundle.putString("containerid", containerId);
				bundle.putString("type", type);
				jumpToPage(LocalUploadListActivity.class, bundle, false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到移动、复制文件页面
	 * 
	 * @param move_copy_flag 移动或复制标记
	 */
	private void jumpToOperatPage(int move_copy_flag) {
		// Sends a one-item list holding fi. "path" carries rootPath, not cur_path, and the result
		// comes back under request code 1.
		ArrayList<FileItem> list = new ArrayList<FileItem>();
		list.add(fi);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("osc003_move_copy_files_bundle_list_key", list);
		bundle.putString("flag", "resource");
		bundle.putString("container", containerId);
		bundle.putString("path", rootPath);
		bundle.putString("type", type);
		Intent intent = new Intent();
		intent.putExtra("osc003_move_copy_flag_key", move_copy_flag);
		intent.putExtra("osc003_move_copy_files_intent_list_key", bundle);
		intent.setClass(this, MyNetDiskOperatListActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without an intent is ignored, including a cancel that carries none. isMove
		// falls back to false, which picks the copy wording.
		if (data == null) {
			return;
		}
		boolean isMove = data.getBooleanExtra("osc003_move_copy_flag_key", false);
		switch (resultCode) {
		case RESULT_OK:
			Toast.makeText(this, Util.res.getString(isMove
					? R.string.osc003_netdisk_list_move_success
					: R.string.osc003_netdisk_list_copy_success), Toast.LENGTH_SHORT).show();
			getData();
			break;
		// 0 is RESULT_CANCELED. Error type 0 shows the generic move or copy failure, and any type
		// is then passed to showRequestErrorMsg. Both result cases reload the listing.
		case 0:
			int errorType = data.getIntExtra("intent_error_type", 0);
			if (errorType == 0) {
				Toast.makeText(this, Util.res.getString(isMove
						? R.string.osc003_netdisk_list_move_fail
						: R.string.osc003_netdisk_list_copy_fail), Toast.LENGTH_SHORT).show();
			}
			Util.showRequestErrorMsg(errorType);
			getData();
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS_WIN:
			// The loading dialog ignores touches outside it and uses the shared key listener.
			ProgressDialog progressBar = new ProgressDialog(this);
			progressBar.setMessage(getString(R.string.osc003_netdisk_list_loading_data));
			progressBar.setCanceledOnTouchOutside(false);
			progressBar.setOnKeyListener(FusionField.onKeyListener);
			dialog = progressBar;
			break;
		case DIALOG_LONG_CLICK:
			// With no long-clicked file, no menu is built and null is returned.
			if (fi == null) {
				break;
			}
			String[] items = new String[] {
					getString(R.string.osc003_netdisk_list_operat_moved_text),
					getString(R.string.osc003_netdisk_list_edit_copied_text) };
			dialog = new AlertDialog.Builder(this).setTitle(fi.getName())
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 (move) sends 3003001 and item 1 (copy) sends 3003002 as
							// move_copy_flag.
							jumpToOperatPage(which == 0 ? 3003001 : 3003002);
						}
					}).create();
			dialog.setCanceledOnTouchOutside(true);
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key-down goes up one folder, or finishes at the root. The event is consumed so
		// the default back handling cannot close the page below the root.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backToParentDir();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
