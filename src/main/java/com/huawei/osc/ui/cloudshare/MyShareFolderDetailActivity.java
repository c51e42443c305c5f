/*
 * Shows the contents of a shared folder that arrives in the "fileitem" extra, loads its listing
 * through FileDirOperatLogic, and sends every asynchronous result back to the one `handler`, which
 * switches on the message code. Tapping a folder reloads the list for a path derived from the
 * tapped entry. Tapping a file asks for its version list, and the reply decides whether to open
 * the local copy, download the newest version or browse older versions; downloads over mobile data
 * may first show a data-limit prompt before OpenNetDiskFileActivity is started. A HandlerThread
 * runs a polling runnable every two seconds while the application's download map is not empty, and
 * each tick asks the UI handler to recompute download flags. Type filtering swaps the adapter
 * between fileList and typeResultList, and isTypeResultView records which list is shown and also
 * gates the menu and the back key.
 */
package com.huawei.osc.ui.cloudshare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.widget.MarqueeTextView;
import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.FileDirOperatLogic;
import com.huawei.osc.library.logic.FileOperatLogic;
import com.huawei.osc.library.logic.ShareLogic;
import com.huawei.osc.library.logic.model.DownloadItem;
import com.huawei.osc.library.oscobject.AccessControlList;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.oscobject.FileVersion;
import com.huawei.osc.library.ui.mynetdisk.DownLoadFileItemDBProvider;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.WifiMobileFlow;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.ui.mynetdisk.OpenNetDiskFileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 共享文档页面<br/>
 */
public class MyShareFolderDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * 下载状态刷新时间间隔
	 */
	private static final int THREAD_WAIT_TIME = 2000;

	/**
	 * 管理分享菜单项标识，同时作为取消分享确认对话框的标识
	 */
	private static final int SHARE_MANAGE = 0;

	/**
	 * 取消共享操作的标识，在onCreateDialog中使用
	 */
	private static final int CANCEL_SHARE = 1;

	/**
	 * Threshold at or above which checkedNetFileIsDownload and downloadMyShare treat a file as
	 * fully downloaded.
	 */
	private static final int PERCENT_100 = 100;

	/** 移动网络流量超限时，弹出dialog提示用户的Id */
	private static final int DIALOG_EXCEED_MOBILE_FLOW = 50000;
	/**
	 * 文件类型标识
	 */
	private static final int FILE_TYPE = 2;

	/**
	 * 搜索菜单项标识
	 */
	private static final int SEARCH = 3;

	/**
	 * 进度条对话框的显示已经隐藏标识，值为10
	 */
	private static final int PROGRESS_DIALOG = 10;

	/** 进度条对话框的显示已经隐藏标识：删除，值为11 */
	private static final int PROGRESS_DELETE_DIALOG = 11;

	/**
	 * 最大结果数
	 */
	private static final int MAXRESULTS = 100;

	/**
	 * 下一页游标，默认为0
	 */
	private int nextMarker = 0;

	/**
	 * 历史版本对话框
	 */
	private static AlertDialog versionDialog;

	/**
	 * 文件项列表
	 */
	private ArrayList<FileItem> fileList = new ArrayList<FileItem>();

	/**
	 * 文件类型菜单操作列表
	 */
	private ArrayList<FileItem> typeResultList = new ArrayList<FileItem>();

	/**
	 * 列表项顶端文件类型筛选栏
	 */
	private RelativeLayout file_filter_relation = null;

	/**
	 * 文件类型筛选图标
	 */
	private ImageView file_filter_icon = null;

	/**
	 * 文件类型筛选取消按钮
	 */
	private ImageView file_filter_canceled = null;

	/** 文件列表展示布局 */
	private ListView listView;

	/** 文件列表展示数据适配器 */
	private CloudShareFileListAdapter adapter;

	/** 返回上一页按钮 */
	private TextView toHome;

	/** 显示文件路径的跑马灯 */
	private MarqueeTextView title;

	/** 更新文件状态线程的handler对象 */
	private Handler statusHandler = null;

	/** 更新文件状态的线程对象 */
	private HandlerThread ht = new HandlerThread("download_progress");

	/** 文件总版本数 */
	private int versionCount;

	/**
	 * Folder item read from the intent in onCreate; its canonical name is the base for
	 * cancel-share, share management, search and the "go up" test in onItemClick, where the
	 * parameter of the same name hides it and `this.parent` is used.
	 */
	private FileItem parent;

	/**
	 * 当前展示文件列表的父目录
	 */
	private String curpath;

	/**
	 * 用来判断当前列表布局是否为类型列表布局
	 */
	private boolean isTypeResultView = false;

	/**
	 * 文件对象，记录要进行操作的文件
	 */
	private FileItem item = null;

	/**
	 * 页面处理的handler，用以接收来自外部的消息
	 */
	private Handler handler = new Handler() {
		// Created without an explicit looper in a field initializer, so messages run on the thread
		// that built the activity; codes 0 to 2 come from the type filter and the poller, the
		// others from the logic singletons.
		public void handleMessage(Message msg) {
			Object obj;
			switch (msg.what) {
			// 文件类型筛选结果
			case 0:
				// The flag is set before checkedNetFileIsDownload because that method reads
				// isTypeResultView to pick which list to update.
				isTypeResultView = true;
				typeResultList = (ArrayList<FileItem>) msg.obj;
				checkedNetFileIsDownload();
				adapter.setFileList(typeResultList);
				adapter.notifyDataSetChanged();
				break;
			// 文件类型筛选图标
			case 1:
				// arg1 carries the drawable resource id of the chosen file type, shown in the
				// filter bar.
				file_filter_relation.setVisibility(View.VISIBLE);
				file_filter_icon.setImageResource(msg.arg1);
				break;
			// 刷新下载进度
			case 2:
				// Poll tick from download_status: flags are refreshed on whichever list is on
				// screen, then redrawn.
				checkedNetFileIsDownload();
				adapter.setFileList(isTypeResultView ? typeResultList : fileList);
				adapter.notifyDataSetChanged();
				break;

			// 请求文件列表版本失败
			case 9025:
				// A failed version request only dismisses the loading dialog; no message is shown.
				removeDialog(PROGRESS_DIALOG);
				break;

			// 请求文件列表版本成功
			case 9024:
				removeDialog(PROGRESS_DIALOG);

				// Kept in a field because the dialog button listeners below read it after this
				// message has been handled.
				fileVersionList = (ArrayList<FileVersion>) msg.obj;
				if (fileVersionList != null && fileVersionList.size() > 0) {
					versionCount = fileVersionList.size();
					// Sorting uses FileVersion's own ordering; element 0 of the sorted list is the
					// version the "download new version" button takes.
					Collections.sort(fileVersionList);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MyShareFolderDetailActivity.this);
					builder.setMessage(getString(
							R.string.osc003_net_disk_history_version,
							versionCount));
					// The open button is offered only when the tapped file is already marked
					// downloaded; it opens through downloadFile without fetching anything.
					if (item.isDownloaded) {
						builder.setPositiveButton(
								R.string.osc006_history_open_file,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										removeDialog(PROGRESS_DIALOG);
										downloadFile(item);
									}
								});
					}
					builder.setNeutralButton(
							R.string.osc003_net_disk_dialog_download_new_version,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The chosen version id is stored on the shared item, which
									// later travels as a parcel to OpenNetDiskFileActivity.
									item.versionId = fileVersionList.get(0)
											.getVersionId();
									String path = StringUtil
											.getSourcePath(item
													.getCanonicalName());
									// Local folder is the download root plus the source path; when
									// both sides carry a slash the join gives "//", which is
									// collapsed to "/".
									String download_local_file_path = FusionField.DOWNLOAD_NET_DISK_PATH
											+ path;
									if (download_local_file_path
											.indexOf("//") != -1) {
										download_local_file_path = download_local_file_path
												.replaceAll("//", "/");
									}
									String localpath = download_local_file_path
											+ item.getName();
									File f = new File(localpath);

									// 判断文件是否存在，并做删除处理
									if (FileHelper.isFileExist(f)) {
										f.delete();
										item.isDownloaded = false;
										OSClibraryApplication
												.getInstance()
												.getDownLoadMap()
												.remove(StringUtil
														.getSourcePath(item
																.getCanonicalName()));
										DownLoadFileItemDBProvider
												.getInstance().cancelDownload(
														localpath);
									}
									// downloadMyShare works on the shared `item` field, not on a
									// parameter.
									downloadMyShare(); // 下载新版本处理
								}
							});
					builder.setNegativeButton(
							R.string.osc003_net_disk_dialog_scan_history_version,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Builds a second dialog listing every version through
									// VersionAdapter; it is stored in the static versionDialog so
									// row buttons can dismiss it.
									AlertDialog.Builder versionCreate = new AlertDialog.Builder(
											MyShareFolderDetailActivity.this);
									View versionView = LayoutInflater
											.from(MyShareFolderDetailActivity.this)
											.inflate(
													R.layout.resource_file_version_list,
													null);
									versionCreate
											.setTitle(R.string.osc011_resource_history);
									versionCreate.setView(versionView);
									versionList = (ListView) versionView
											.findViewById(R.id.resource_file_version_listview);
									VersionAdapter versionAdapter = new VersionAdapter();
									versionAdapter.versionList = fileVersionList;
									versionList.setAdapter(versionAdapter);

									versionCreate
											.setNeutralButton(
													R.string.osc010_set_authweibo_close,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});
									// Back and outside touches do not close it; only the close
									// button or a row action dismisses it.
									versionCreate.setCancelable(false);
									versionDialog = versionCreate.create();
									versionDialog
											.setCanceledOnTouchOutside(false);
									versionDialog.show();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					item.versionId = null; // 当不存在多个版本，版本号设置为null,保证不保存版本号到本地
					// 如果只有空间下的默认版本，直接普通下载
					downloadMyShare();
				}
				break;

			// 取消共享成功
			case 12:
				// On success the page is finished after the toast.
				removeDialog(CANCEL_SHARE);
				Toast.makeText(FusionField.currentActivity,
						getString(R.string.osc004_cancel_share_success),
						Toast.LENGTH_SHORT).show();
				MyShareFolderDetailActivity.this.finish();
				break;

			// 取消共享失败
			case 13:
				removeDialog(CANCEL_SHARE);
				obj = msg.obj;
				// The generic toast appears when there is no error object or when
				// Util.showRequestErrorMsg returns true for it.
				if (obj == null || Util.showRequestErrorMsg(obj)) {
					Toast.makeText(FusionField.currentActivity,
							getString(R.string.osc004_cancel_share_fail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 获取文件列表成功
			case 30000:
				// fileList is cleared and refilled in place so it stays the same instance that the
				// adapter, the filter and search were given.
				ArrayList<FileItem> list = (ArrayList<FileItem>) msg.obj;

				fileList.clear();
				fileList.addAll(list);
				checkedNetFileIsDownload();
				// setTitle reads curpath, which onItemClick has already updated before sending the
				// request.
				setTitle();
				adapter.setFileList(fileList);
				adapter.notifyDataSetChanged();

				removeDialog(PROGRESS_DIALOG);
				break;

			// 获取文件列表失败
			case 30001:
				removeDialog(PROGRESS_DIALOG);

				obj = msg.obj;
				if (obj == null || Util.showRequestErrorMsg(obj)) {
					Toast.makeText(FusionField.currentActivity,
							Util.res.getString(R.string.osc003_netdisk_list_refresh_fail),
							Toast.LENGTH_SHORT).show();
				}

				// Traces the error object at level 4 even when no toast was shown.
				LogX.trace(TAG, msg.obj + "", 4);
				break;

			// 删除文件成功
			case 30006:
				// Success only dismisses the progress dialog and redraws; the list is not reloaded
				// here.
				removeDialog(PROGRESS_DELETE_DIALOG);
				adapter.notifyDataSetChanged();
				break;
		
			// 删除文件失败
			case 30007:
				removeDialog(PROGRESS_DELETE_DIALOG);
				obj = msg.obj;
				if (obj == null || Util.showRequestErrorMsg(obj)) {
					Toast.makeText(FusionField.currentActivity,
							Util.res.getString(R.string.osc003_netdisk_list_delete_fail),
							Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * 点击事件处理监听<br/>
	 * 
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Filter cancel: the flag is cleared before checkedNetFileIsDownload so the full list
			// is the one refreshed, and the filtered list is emptied.
			case R.id.osc003_img_netdisk_file_filter_canceled:
				isTypeResultView = false;
				file_filter_relation.setVisibility(View.GONE);
				typeResultList.clear();
				checkedNetFileIsDownload();
				adapter.setFileList(fileList);
				adapter.notifyDataSetChanged();
				break;
			case R.id.osc000_txt_left:
				MyShareFolderDetailActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the HandlerThread's looper, touches no views, and re-posts itself every
	 * THREAD_WAIT_TIME ms while any download is active; the UI update is handed to the main
	 * handler through message 2.
	 */
	private Runnable download_status = new Runnable() {
		@Override
		public void run() {
			if (fileList == null) {
				return;
			}

			if (OSClibraryApplication.getInstance().getDownLoadMap().size() != 0) {
				statusHandler.postDelayed(download_status, THREAD_WAIT_TIME);
			} else {
				// Also drops any queued copy, so polling stops once the download map is empty.
				statusHandler.removeCallbacks(download_status);
			}

			// Sent on the final run as well, so the state after the last download finishes is
			// drawn.
			handler.sendEmptyMessage(2);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry a Serializable "fileitem" extra; without extras getExtras returns
		// null and this line throws.
		parent = (FileItem) getIntent().getExtras().getSerializable("fileitem");
		curpath = parent.getCanonicalName();
		// The request is sent before the content view exists; its reply is queued on the main
		// looper and handled only after onCreate returns, by which time initView has set the
		// adapter.
		getMyShareDirDetail(nextMarker,
				StringUtil.getSourcePath(parent.getCanonicalName())); // 获取根目录Share下的文件列表
		setContentView(R.layout.cloud_share_file_list);
		initView();
		// The thread must be started before getLooper, which waits until the looper is ready;
		// onResume depends on statusHandler existing.
		ht.start();
		statusHandler = new Handler(ht.getLooper());
	}
	
	/**
	 * 获取当前展示的文件目录路径下的文件列表<br/>
	 * 
	 * @param marker
	 * @param path
	 * @see
	 */
	private void getMyShareDirDetail(int marker, String path) {
		// -----------------从接口获取数据---------------------
		showDialog(PROGRESS_DIALOG);
		// The reply arrives as message 30000 with the item list or 30001 with an error object.
		FileDirOperatLogic.getInstance().getSingleDirDetail(handler, path, true,
				null, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the list on return from another page, such as the file viewer, so new
		// downloads show as done.
		if (isTypeResultView) {
			checkedNetFileIsDownload();
			adapter.setFileList(typeResultList);
			adapter.notifyDataSetChanged();
		} else {
			if (null != fileList) {
				// Polling is restarted 10 ms after resume, only in the full-list view; onPause
				// cancels it.
				statusHandler.postDelayed(download_status, 10);
				adapter.setFileList(fileList);
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 验证文件是否下载<br/>
	 * 
	 */
	private void checkedNetFileIsDownload() {
		// Marks files in the displayed list as downloaded; flags are only ever set here when
		// progress reaches 100, never cleared.
		ArrayList<FileItem> tempList = null;

		if (isTypeResultView) {
			tempList = typeResultList;
		} else {
			tempList = fileList;
		}

		if (tempList == null || tempList.isEmpty()) {
			return;
		}

		// Progress per canonical name, read once from the database for the whole pass.
		HashMap<String, Integer> progressMap = DownLoadFileItemDBProvider
				.getInstance().getDownloadedFiles();
		for (FileItem f : tempList) {
			// 判断文件是否下载
			int progress = 0;
			// Directories are skipped; only files carry download state.
			if (!f.isDirectory) {
				DownloadItem item = OSClibraryApplication
						.getInstance().getDownLoadMap()
						.get(f.getCanonicalName());

				// No active download and no local file means any database record is stale, so it
				// is cancelled; the local path is the root plus the canonical name without its
				// container.
				if (item == null
						&& !FileHelper.isFileExist(new File(
								FusionField.DOWNLOAD_NET_DISK_PATH
										+ StringUtil
												.removeContainerFromPath(f
														.getCanonicalName())))) {
					DownLoadFileItemDBProvider.getInstance().cancelDownload(
							FusionField.DOWNLOAD_NET_DISK_PATH
									+ StringUtil.removeContainerFromPath(f
											.getCanonicalName()));
					progress = 0;
				} else {
					// A missing database entry counts as progress 0.
					if (progressMap.get(f.getCanonicalName()) == null) {
						progress = 0;
					} else {
						progress = progressMap.get(f.getCanonicalName());
					}
					// With no recorded progress but a local file that
					// FileHelper.isFileExistAndSize accepts, the file counts as complete.
					if (progress == 0
							&& FileHelper.isFileExistAndSize(new File(
									FusionField.DOWNLOAD_NET_DISK_PATH
											+ StringUtil
													.removeContainerFromPath(f
															.getCanonicalName())))) {
						progress = 100;
					}
				}
				// Example: progress 100 sets downloaded and clears downloading; progress 60 leaves
				// the item's flags as they were.
				if (PERCENT_100 <= progress) {
					f.isDownloaded = true;
					f.isDownloading = false;
					f.download_progress = progress;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling while the page is hidden; onResume starts it again.
		statusHandler.removeCallbacks(download_status);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		statusHandler.removeCallbacks(download_status);
		// Callbacks are removed first, then the looper thread is stopped.
		ht.quit();
	}

	/**
	 * 初始化主页面相关控件<br/>
	 * 
	 */
	private void initView() {
		// Wires the title bar, the list and the filter bar; the adapter starts out bound to
		// fileList.
		toHome = (TextView) findViewById(R.id.osc000_txt_left);
		title = (MarqueeTextView) findViewById(R.id.osc000_txt_mid);
		toHome.setText(R.string.osc000_back);
		// The title shows the folder's name until the first listing reply calls setTitle.
		title.init(parent.getName(), Util.getWidthByLanguage());
		toHome.setVisibility(View.VISIBLE);
		toHome.setOnClickListener(clickListener);

		listView = (ListView) findViewById(R.id.share_file_list);
		adapter = new CloudShareFileListAdapter(fileList, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// 文件类型筛选按钮控件
		file_filter_relation = (RelativeLayout) findViewById(R.id.osc003_relation_netdisk_file_filter_btn_panel);
		file_filter_icon = (ImageView) findViewById(R.id.osc003_img_netdisk_file_filter_icon);
		file_filter_canceled = (ImageView) findViewById(R.id.osc003_img_netdisk_file_filter_canceled);
		file_filter_canceled.setOnClickListener(clickListener);
	}

	/**
	 * 设置页面标题<br/>
	 * 
	 * 
	 * @see
	 */
	private void setTitle() {
		// Root "/" gets the fixed list title; any other path shows its current directory name.
		if ("/".equals(curpath)) {
			title.setText(Util.res.getString(R.string.osc003_netdisk_list_title));
		} else {
			title.init(StringUtil.getCurrentDirName(curpath), Util.getWidthByLanguage());
		}
	}

	/**
	 * 列表项各文件项的点击监听处理<br/>
	 * 
	 * <br/>
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes the list currently shown; the tapped item is kept in a field because
		// the version reply and the dialogs act on it later.
		if (isTypeResultView) {
			item = typeResultList.get(position);
		} else {
			item = fileList.get(position);
		}

		if (null != item && item.isDirectory) {//文件夹的处理逻辑
			// For fileType -1, if the entry's name plus "/" equals the opened folder's source path
			// the page is finished; otherwise curpath keeps everything up to the last slash, e.g.
			// "/a/b/c" becomes "/a/b/".
			if (item.fileType == -1) { //从container页面点击
				if ((item.getCanonicalName() + "/").equals(StringUtil
						.getSourcePath(this.parent.getCanonicalName()))) {
					finish();
				} else {
					String temp = item.getCanonicalName();
					curpath = temp.substring(0, temp.lastIndexOf("/") + 1);
					getMyShareDirDetail(nextMarker, curpath);
				}
			}else if (item.fileType == 1){//文件列表的处理逻辑
				// For fileType 1 the first path segment is dropped, e.g. "/box/docs/x" becomes
				// "/box/docs/x/", then "box/docs/x/", then "/docs/x/".
				String temp = item.getCanonicalName() + "/";
				temp = temp.substring(1);
				curpath = temp.substring(temp.indexOf("/"));
				getMyShareDirDetail(nextMarker, curpath);
			}
			
		} else if (null != item) { // 文件的处理，直接下载
			// Files first fetch their versions; the reply arrives as 9024 or 9025 and closes this
			// loading dialog.
			showDialog(PROGRESS_DIALOG);
			FileOperatLogic.getInstance().getFileVersionList(handler,
					StringUtil.getSourcePath(item.getCanonicalName()),
					item.getName(), FusionField.container,
					FusionField.accessKeyId, FusionField.secretKey);
		}
	}

	/**
	 * 共享文件夹和文件下载统一处理<br/>
	 * 
	 * 
	 * @see
	 */
	private void downloadMyShare() {
		// Drops the leading slash and first segment, e.g. "/box/docs/a.txt" gives path
		// "/docs/a.txt", which is joined under the download root with "//" collapsed.
		String temp = item.getCanonicalName().substring(1);
		String path = temp.substring(temp.indexOf("/"));

		// -----------判断当前文件是否重复下载或正在下载------------
		String localPath = FusionField.DOWNLOAD_NET_DISK_PATH + File.separator
				+ path;
		item.localPath = localPath.replaceAll("//", "/");
		File file = new File(item.localPath);
		int progress = DownLoadFileItemDBProvider.getInstance()
				.getDownloadFileProgress(item.getCanonicalName());
		// An existing local file with recorded progress of 100 or more is marked downloaded, which
		// also skips the data-limit prompt below.
		if (file.exists() && progress >= 100) {
			item.isDownloaded = true;
			item.download_progress = PERCENT_100;
		}

		// On Wi-Fi the download starts without any data check.
		if (WifiMobileFlow.isWifi()) {
			downloadFile(item);
		} else {
			// 判断本地的超限流量是否已用完，如果未用完继续累加
			long exceedFlowSize = 0;
			long fileSize = 0;
			// Adds the bytes still to come for every active download, then this file's remaining
			// bytes, e.g. size 1000 at progress 40 adds 1000 minus 400, so 600.
			HashMap<String, DownloadItem> map = OSClibraryApplication
					.getInstance().getDownLoadMap();
			if (!map.isEmpty()) {
				Object[] keys = map.keySet().toArray();
				for (Object key : keys) {
					DownloadItem fi = map.get(key);
					fileSize += (fi.fileLength - fi.downloadedLength);
				}
			}

			fileSize += new Long(item.getSize());
			if (item.download_progress != 0) {
				fileSize -= new Long(item.getSize()) * item.download_progress
						/ 100;
			}

			// A negative result from WifiMobileFlow.exceedMoblieFlowSize prompts the user, but
			// only for a file that is not downloaded, not downloading and not already in the
			// download map.
			exceedFlowSize = WifiMobileFlow.exceedMoblieFlowSize(fileSize);
			if (exceedFlowSize < 0 && !item.isDownloaded
					&& !item.isDownloading
					&& !map.containsKey(item.getCanonicalName())) { // 没有超限流量或者超限流量用尽
																	// 将提醒用户选择继续下载还是用WIFI下载
				// 提醒用户是否用移动网络下载
				Bundle bd = new Bundle();
				// Stores the negated sum, e.g. exceedFlowSize -200 and fileSize 600 give 400.
				bd.putLong("bundle_limit_flow_key",
						(exceedFlowSize + fileSize) * -1);
				bd.putParcelable("cloud_share_search_result_key",
						item);
				// The cached dialog is removed first so onCreateDialog runs again with this
				// bundle; otherwise the earlier dialog and its earlier file would be shown.
				removeDialog(DIALOG_EXCEED_MOBILE_FLOW);
				showDialog(DIALOG_EXCEED_MOBILE_FLOW, bd);
			} else {
				downloadFile(item);
			}
		}
	}

	/**
	 * 执行下载动作<br/>
	 * 
	 * @param item
	 * @see
	 */
	private void downloadFile(FileItem item) {
		// The item is wrapped in a Bundle under the same key the extra uses; opening and
		// downloading both go through this activity.
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		bd.putParcelable("osc003_open_net_disk_file_key", item);
		intent.putExtra("osc003_open_net_disk_file_key", bd);
		intent.setClass(this, OpenNetDiskFileActivity.class);
		startActivity(intent);
	}

	/**
	 * onCreateDialog重写<br/>
	 * 
	 * @param id
	 * @return
	 * @see
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bd) {
		// Called by showDialog; each dialog is cached by id until removeDialog, and id 0 serves
		// both as the share-management menu id and as the cancel-share confirmation dialog.
		Dialog result = null;
		switch (id) {
		/**
		 * 移动网络流量超限时，弹出确认取消对话框
		 */
		case DIALOG_EXCEED_MOBILE_FLOW:
			// The bundle must hold the item under this key; downloadMyShare is the caller that
			// supplies it.
			final FileItem item = (FileItem) bd
					.getParcelable("cloud_share_search_result_key");
			long fileSize = new Long(item.getSize());
			String message = getString(R.string.osc003_net_disk_exceed_mobile_flow_msg,
					Util.getSize(fileSize));

			result = new AlertDialog.Builder(FusionField.currentActivity)
					.setTitle(R.string.osc003_net_disk_exceed_mobile_flow_msg_title)
					.setMessage(message)
					.setPositiveButton(R.string.osc000_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The dialog is removed after use so the next prompt is
									// rebuilt for its own file.
									downloadFile(item);
									removeDialog(DIALOG_EXCEED_MOBILE_FLOW);
								}
							})
					.setNegativeButton(R.string.osc000_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(DIALOG_EXCEED_MOBILE_FLOW);
								}
							}).create();
			break;
		/**
		 * 取消分享确认对话框
		 */
		case SHARE_MANAGE:
			result = new AlertDialog.Builder(FusionField.currentActivity)
					.setMessage(R.string.osc004_confirm_cancel_share)
					.setPositiveButton(R.string.osc000_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// cancelShare shows the CANCEL_SHARE progress dialog and sends
									// the request; the reply is message 12 or 13.
									cancelShare();
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.osc000_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();

			break;
		/**
		 * 取消共享进度对话框
		 */
		case CANCEL_SHARE:
			ProgressDialog cancelDialog = new ProgressDialog(this);
			cancelDialog.setMessage(getString(R.string.osc004_progress_cancel_share));
			// The shared key listener from FusionField is attached to each progress dialog here.
			cancelDialog.setOnKeyListener(FusionField.onKeyListener);
			result = cancelDialog;

			break;
		// 文件列表版本请求对话框
		case PROGRESS_DIALOG:
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.osc004_loading_data));
			loadingDialog.setOnKeyListener(FusionField.onKeyListener);
			result = loadingDialog;
			break;
			
		case PROGRESS_DELETE_DIALOG:
			ProgressDialog deleteDialog = new ProgressDialog(this);
			deleteDialog.setMessage(getString(R.string.osc003_net_disk_delete_file_loading));
			deleteDialog.setOnKeyListener(FusionField.onKeyListener);
			result = deleteDialog;
			break;

		default:
			// Any other id falls back to the single-argument onCreateDialog.
			result = super.onCreateDialog(id);
		}
		return result;
	}

	/*
	 * 响应onCreateOptionsMenu的消息<br/>
	 * 
	 * @param menu
	 * 
	 * @return
	 * 
	 * @see
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 3 match SHARE_MANAGE, CANCEL_SHARE, FILE_TYPE and SEARCH, which
		// onMenuItemSelected switches on.
		int groupId = 0;
		int itemId = 0;
		int orderId = 1;
		menu.add(groupId, itemId, orderId, R.string.osc004_share_manage)
				.setIcon(R.drawable.osc000_menu_share_manager);
		menu.add(groupId, ++itemId, ++orderId, R.string.osc004_cancel_share)
				.setIcon(R.drawable.osc000_menu_new_cancelled_share);
		menu.add(groupId, ++itemId, ++orderId, R.string.osc004_file_type).setIcon(
				R.drawable.osc003_menu_file_type);
		menu.add(groupId, ++itemId, ++orderId, R.string.osc004_search).setIcon(
				R.drawable.osc003_menu_search);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// In the filtered view all four items are hidden; indexes 0 to 3 follow the order items
		// were added.
		if (isTypeResultView) {
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setVisible(false);
		} else {
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(true);
			menu.getItem(2).setVisible(true);
			menu.getItem(3).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * 菜单项处理监听<br/>
	 * 
	 * @param featureId
	 * @param item
	 * @return
	 * @see
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Bundle bundle = null;

		switch (item.getItemId()) {
		// Opens ShareSelectFriendsActivity with the opened folder's canonical name.
		case SHARE_MANAGE: /**
		 * 管理分享
		 */
			bundle = new Bundle();
			bundle.putString("share_folder",
					parent.getCanonicalName());
			jumpToPage(ShareSelectFriendsActivity.class, bundle, false);
			break;
		// The menu's cancel-share id shows the dialog whose id is SHARE_MANAGE, the confirmation;
		// the CANCEL_SHARE dialog id is the progress dialog.
		case CANCEL_SHARE: /**
		 * 取消分享
		 */
			showDialog(SHARE_MANAGE, null);
			break;

		// The filter runs over the full list and is given handler, whose cases 0 and 1 apply a
		// filtered list and show the filter icon.
		case FILE_TYPE:/**
		 * 文件类型
		 */
			new CloudShareFileTypeFilter(handler, MyShareFolderDetailActivity.this,
					fileList).process();
			break;

		// Search receives the full current list, the folder path and a flag marking that it came
		// from the shared-folder page.
		case SEARCH: /**
		 * 搜索
		 */
			Bundle extras = new Bundle();
			extras.putSerializable("cloud_share_search_result_key",
					fileList);
			extras.putString("share_user_path",
					parent.getCanonicalName());
			extras.putBoolean("isComeShare_key", true);
			jumpToPage(CloudShareSearchActivity.class, extras, false);
			break;

		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * 取消分享<br/>
	 * 
	 * 
	 * @see
	 */
	private void cancelShare() {
		// Same first-segment stripping as downloadMyShare, e.g. "/box/docs" becomes "/docs", sent
		// with a newly constructed AccessControlList; the reply is message 12 or 13.
		showDialog(CANCEL_SHARE);
		String temp = parent.getCanonicalName().substring(1);
		temp = temp.substring(temp.indexOf("/"), temp.length());
		ShareLogic.getInstance().shareFolderTo(handler, OSClibraryApplication.getInstance().getAccountID(),
				temp, new AccessControlList());
	}

	/**
	 * 类型筛选列表下拦截返回键，恢复完整文件列表<br/>
	 * 
	 * @param event
	 * @return
	 * @see
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// In the filtered view a back key event restores the full list and is consumed, so the
		// activity stays open; typeResultList itself is left as it was.
		boolean result = true;
		if (isTypeResultView && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			isTypeResultView = false;
			file_filter_relation.setVisibility(View.GONE);
			adapter.setFileList(fileList);
			adapter.notifyDataSetChanged();
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	
	/**
	 * 删除云共享文件<br/>
	 */
	private void deleteFileItems() {
		// Deletes the version stored in item.versionId by the row's delete button; the reply is
		// message 30006 or 30007.
		FileOperatLogic.getInstance().deleteFile(handler,
				StringUtil.getSourcePath(item.getCanonicalName(), FusionField.container),
				item.getName(), item.versionId, null, true);
	}

	/**
	 * 文件版本列表的适配器<br/>
	 * 
	 * 
	 * @see
	 */
	class VersionAdapter extends BaseAdapter {
		public VersionAdapter() {
			super();
		}

		/**
		 * Assigned directly by the caller before the adapter is attached; a null list shows no
		 * rows.
		 */
		public ArrayList<FileVersion> versionList;

		@Override
		public int getCount() {

			return versionList == null ? 0 : versionList.size();
		}

		@Override
		public Object getItem(int position) {

			return versionList == null ? null : versionList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Returns 0 for every row; rows are not identified by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse convertView and their cached ViewHolder; listeners are set again each
			// time because the version differs per row.
			final FileVersion versionItem = (FileVersion) getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(MyShareFolderDetailActivity.this)
						.inflate(R.layout.resource_file_version_item, null);
				holder = new ViewHolder();
				holder.versionID = (TextView) convertView
						.findViewById(R.id.resource_version_item_id);
				holder.size = (TextView) convertView
						.findViewById(R.id.resource_version_item_size);
				holder.createTime = (TextView) convertView
						.findViewById(R.id.resource_version_item_createtime);
				holder.download = (ImageView) convertView
						.findViewById(R.id.resource_version_item_download);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.resource_version_item_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.versionID.setText(getResources().getString(
					R.string.osc011_resource_version_id,
					versionItem.getVersionId()));
			holder.createTime.setText(getResources().getString(
					R.string.osc011_resource_version_createtime,
					versionItem.getCreateTime()));
			holder.size.setText(getResources().getString(
					R.string.osc011_resource_version_size,
					Util.getSize(Long.parseLong(versionItem.getSize()))));

			// Same steps as the dialog's "download new version" button, but with this row's
			// version id.
			holder.download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// versionDialog is the static field set when the history dialog was built.
					versionDialog.dismiss();
					item.versionId = versionItem.getVersionId();
					String path = StringUtil.getSourcePath(item.getCanonicalName());
					String download_local_file_path = FusionField.DOWNLOAD_NET_DISK_PATH
							+ path;
					if (download_local_file_path.indexOf("//") != -1) {
						download_local_file_path = download_local_file_path
								.replaceAll("//", "/");
					}
					String localpath = download_local_file_path + item.getName();
					File f = new File(localpath);

					// 判断文件是否存在，并做删除处理
					if (FileHelper.isFileExist(f)) {
						f.delete();
						item.isDownloaded = false;
						OSClibraryApplication
								.getInstance()
								.getDownLoadMap()
								.remove(StringUtil
										.getSourcePath(item.getCanonicalName()));
						DownLoadFileItemDBProvider.getInstance().cancelDownload(
								localpath);
					}
					// 下载新版本处理
					downloadMyShare();
				}
			});

			// Records the row's version on item before confirming, because deleteFileItems reads
			// item.versionId.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					versionDialog.dismiss();
					item.versionId = versionItem.getVersionId();
					AlertDialog dialog = new AlertDialog.Builder(
							MyShareFolderDetailActivity.this)
							.setTitle(R.string.osc007_upload_delete_dialog_title)
							.setMessage(
									R.string.osc003_netdisk_list_delete_alert_msg)
							.setPositiveButton(R.string.osc000_dialog_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											showDialog(PROGRESS_DELETE_DIALOG);
											deleteFileItems();
											dialog.dismiss();
										}
									})
							.setNegativeButton(R.string.osc000_dialog_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder {
			TextView versionID;
			TextView size;
			TextView createTime;
			ImageView download;
			ImageView delete;
		}
	}
	
	/**
	 * 保存云共享文件版本列表
	 */
	private ArrayList<FileVersion> fileVersionList;

	/**
	 * 保存版本数据的列表视图
	 */
	private ListView versionList;
}
