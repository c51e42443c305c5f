/*
 * Shows the signed-in account's download history, read from the download content provider as rows
 * with state 1, and lets the user open a file or hide records. Hiding never deletes a row; it sets
 * state to 0 so the row drops out of the query. The flag field switches the list into a
 * multi-select mode, where each row shows a check image and the right title-bar button hides the
 * checked rows. historyContentList is shared with the adapter and is reloaded from the database
 * after every change and on each resume. Opening a file first stamps its last_read_time, then
 * starts OpenNetDiskFileActivity with a FileItem built from the record.
 */
package com.huawei.osc.ui.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.db.OSC.DownloadDBItem;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.model.DownloadModule;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.utils.DateTools;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.ui.main.MainActivity;
import com.huawei.osc.ui.mynetdisk.OpenNetDiskFileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 云帐户历史记录页面
 */
public class HistoryActivity extends BaseActivity implements OnClickListener,
		OnItemLongClickListener
{
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private final static int DIALOG_LONG_CLICK = 2;

	private final static int DIALOG_CLEAN_RECORD = 1;

	/**
	 * Option menu item ids, matched in onOptionsItemSelected.
	 */
	private final static int MENU_DELATE = Menu.FIRST;

	private final static int MENU_CLEAN = Menu.FIRST + 1;

	private TextView noRecord;

	private TextView toHomePage;

	private TextView title;

	/**
	 * Right title-bar button that hides the checked rows; it is shown only in multi-select mode
	 * and is enabled only while at least one row is checked.
	 */
	private TextView del;

	/**
	 * 列表视图
	 */
	private ListView historyLstView;

	/**
	 * 保存DB中数据的集合
	 */
	private ArrayList<DownloadModule> historyContentList;

	/**
	 * 数据集适配器
	 */
	private HistoryListAdapter adapter;

	/**
	 * 是否处于多选删除模式
	 */
	private boolean flag = false;

	/**
	 * Row index saved by onItemLongClick and read later by doFixLongClick, once the user picks an
	 * entry in the long-click dialog.
	 */
	private int position;

	/**
	 * Last icon type computed by setImgFileType; 9 marks a name without a dot.
	 */
	private int fileType;

	/**
	 * 保存当前被选中的文件相关信息的类
	 */
	private DownloadModule selectedDownloadModule;

	/**
	 * Message 6001 recomputes whether the delete button is enabled, and 6002 shows the toast after
	 * a full clear. Because messages are queued on the main thread, they run after the current
	 * click handler returns.
	 */
	private Handler handler = new Handler()
	{

		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
				case 6001:
				{
					getSelectedFileItems();
					break;
				}
				case 6002:
				{
					Toast t = Toast.makeText(HistoryActivity.this,
							R.string.osc006_history_clear_finish,
							Toast.LENGTH_SHORT);
					t.show();
					break;
				}
				default:
				{
					break;
				}
			}
		}
	};

	/**
	 * 自定义历史记录适配器
	 */
	private class HistoryListAdapter extends BaseAdapter implements
			OnItemClickListener
	{
		private LayoutInflater mInflater;

		/**
		 * Reassigned on every getView call, so it holds the row views bound most recently.
		 */
		ViewHolder holder = null;

		public HistoryListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);

		}

		/**
		 * 获取条目总个数
		 */
		@Override
		public int getCount()
		{
			// Reads the field on each call, so reloading historyContentList only needs a
			// notifyDataSetChanged for the list to follow.
			return (historyContentList != null) ? historyContentList.size() : 0;
		}

		/**
		 * 获取数据项
		 */
		@Override
		public Object getItem(int position)
		{
			return (historyContentList != null) ? historyContentList
					.get(position) : null;
		}

		/**
		 * 获取当前数据项的位置
		 */
		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * 获取列表视图
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled convertView keeps its ViewHolder in its tag. Every field is rebound here
			// because a reused view still shows the previous row's data.
			DownloadModule downloadModule = (DownloadModule) getItem(position);
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.history_item, null);

				holder.fileIcon = (ImageView) convertView
						.findViewById(R.id.osc006_img_history_list_item_icon);
				holder.fileName = (TextView) convertView
						.findViewById(R.id.osc006_text_history_list_item_name);
				holder.fileSize = (TextView) convertView
						.findViewById(R.id.osc006_text_history_list_item_size);
				holder.fileLastReadTime = (TextView) convertView
						.findViewById(R.id.osc006_text_history_list_item_time);
				holder.isChecked = (ImageView) convertView
						.findViewById(R.id.osc006_checkbox_history_list_item_checked);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.fileIcon.setImageBitmap(FileTypeIcon
					.getIconBitmap(setImgFileType(downloadModule.saveName)));
			holder.fileName.setText(downloadModule.saveName);
			// fileLength is boxed with Long.valueOf before Util.getSize formats it.
			holder.fileSize.setText(Util.getSize(Long
					.valueOf(downloadModule.fileLength)));
			holder.fileLastReadTime.setText(downloadModule.lastReadTime);

			// The check image appears only in multi-select mode, and its drawable follows the
			// module's isChecked.
			if (flag)
			{
				holder.isChecked.setVisibility(View.VISIBLE);
				holder.isChecked.setSelected(downloadModule.isChecked);
				holder.isChecked.setClickable(true);
				// A new listener bound to this position is attached on each bind, so a recycled
				// row never keeps the position of the row it showed before.
				holder.isChecked.setOnClickListener(new lvButtonListener(
						position));
				if (downloadModule.isChecked == true)
				{
					holder.isChecked
							.setImageResource(R.drawable.osc003_btn_check_on);
				}
				else
				{
					holder.isChecked
							.setImageResource(R.drawable.osc003_btn_check_off);
				}

			}
			else
			{
				holder.isChecked.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Handles taps on a row's check image, which bypass onItemClick.
		 */
		class lvButtonListener implements OnClickListener
		{
			private int position;

			lvButtonListener(int pos)
			{
				position = pos;
			}

			@Override
			public void onClick(View v)
			{
				getSelectedFileItems();
				int vid = v.getId();
				// Every row inflates the same layout, so every check image has the same id and
				// passes this test.
				if (vid == holder.isChecked.getId())
				{
					setClick(position);
				}
			}
		}

		/**
		 * Flips the row's isChecked and redraws the list. The 6001 message sent first is handled
		 * only after this method returns, so the delete button's state reflects the flipped value.
		 */
		public void setClick(int position)
		{
			handler.sendEmptyMessage(6001);
			((DownloadModule) getItem(position)).isChecked = !((DownloadModule) getItem(position)).isChecked;
			adapter.notifyDataSetChanged();

		}

		/**
		 * In multi-select mode a tap toggles the row's check. Otherwise the tap opens the file
		 * through openFile, which reads selectedDownloadModule, set just below.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			LogX.trace(TAG, "***onItemClick.id: " + id, 2);
			selectedDownloadModule = historyContentList.get(position);
			// 文件的本地保存路径
			String savePath = selectedDownloadModule.savePath;

			if (flag)
			{
				getSelectedFileItems();
				setClick(position);
				if (selectedDownloadModule.isChecked == true)
				{
					holder.isChecked
							.setImageResource(R.drawable.osc003_btn_check_on);
				}
				else
				{
					holder.isChecked
							.setImageResource(R.drawable.osc003_btn_check_off);
				}
			}
			else
			{
				if (savePath != null && "" != savePath)
				{
					openFile();
				}
			}
		}

		/**
		 * Builds a new list of the checked modules in list order. For example, with rows 0 and 2
		 * of three checked it returns [row0, row2]; with none checked, or a null list, it returns
		 * an empty list.
		 */
		public ArrayList<DownloadModule> getSelectedFileItems()
		{
			ArrayList<DownloadModule> files = new ArrayList<DownloadModule>();
			DownloadModule dm;
			for (int i = 0; i < getCount(); i++)
			{
				dm = (DownloadModule) getItem(i);
				if (dm.isChecked)
				{
					files.add(dm);
				}
			}
			return files;
		}
	}

	/**
	 * Child views of one inflated row, cached in the row's tag.
	 */
	class ViewHolder
	{
		ImageView fileIcon;
		TextView fileName;
		TextView fileSize;
		TextView fileLastReadTime;
		ImageView isChecked;
	}

	/**
	 * 创建页面并加载历史记录
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		LogX.trace(TAG, "***onCreate()", 2);
		// Must come before initView, which reads historyContentList.isEmpty().
		historyContentList = getHistoryFromDatabase();
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView()
	{
		// Also called from onResume, so each resume rebinds the title bar and installs a new
		// adapter on the list.
		toHomePage = (TextView) findViewById(R.id.osc000_txt_left);
		title = (TextView) findViewById(R.id.osc000_txt_mid);
		del = (TextView) findViewById(R.id.osc000_txt_right);
		toHomePage.setText(R.string.osc000_home);
		title.setText(R.string.osc006_history);
		del.setText(R.string.osc000_delete);
		toHomePage.setVisibility(View.VISIBLE);
		toHomePage.setOnClickListener(this);
		noRecord = (TextView) findViewById(R.id.osc006_txt_list_empty);
		// The empty-history label depends only on the list as it stands when initView runs.
		if (historyContentList.isEmpty())
		{
			noRecord.setVisibility(View.VISIBLE);
		}
		else
		{
			noRecord.setVisibility(View.GONE);
		}

		historyLstView = (ListView) findViewById(R.id.osc006_history_listview);
		adapter = new HistoryListAdapter(this);
		historyLstView.setAdapter(adapter);
		historyLstView.setOnItemLongClickListener(this);
		historyLstView.setOnItemClickListener(adapter);
		// Prepares the bitmaps that FileTypeIcon.getIconBitmap hands to getView.
		FileTypeIcon.initFileBitmap();
		FileTypeIcon.initFileThumbBitmap();
	}

	/**
	 * 为界面监听事件
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Outside multi-select mode the left button returns to MainActivity. Inside that mode
			// it acts as cancel: it clears flag, hides the delete button and redraws the rows
			// without check images.
			case R.id.osc000_txt_left:
				if (!flag)
				{
					jumpToPage(MainActivity.class, null, true);
				}
				else
				{
					toHomePage.setText(R.string.osc000_home);
					flag = false;
					del.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.osc000_txt_right:
				// Hides the checked records, then recomputes the delete button's enabled state
				// against the reloaded list.
				delateRecords();
				getSelectedFileItems();
				break;
		}
	}

	/**
	 * Sends one provider update per checked record, setting state to 0 for its _id, then reloads
	 * the list. The rows remain in the table but no longer match the state = 1 query.
	 */
	private void delateRecords()
	{
		ArrayList<DownloadModule> list = adapter.getSelectedFileItems();
		for (DownloadModule dm : list)
		{
			int fileId = dm.id;
			String where = "_id = " + fileId;
			ContentValues cValue = new ContentValues();
			cValue.put("state", 0);
			FusionField.currentActivity.getContentResolver().update(
					DownloadDBItem.CONTENT_URI, cValue, where, null);
		}
		historyContentList = getHistoryFromDatabase();
		adapter.notifyDataSetChanged();
		// Setting the adapter again makes the ListView rebuild all of its rows.
		historyLstView.setAdapter(adapter);
	}

	/**
	 * 设置图片：以文件后缀名作为FileType 值区分
	 * 
	 * @param tempString
	 * @return
	 */
	public int setImgFileType(String tempString)
	{
		// The extension is the text after the last dot. For example, "report.pdf" passes "pdf" to
		// FileTypeIcon.switchIcon, and "README" yields 9. A name ending in '.' passes an empty
		// string.
		int obj = tempString.lastIndexOf('.');
		if (obj == -1)
		{
			fileType = 9;
		}
		else
		{
			fileType = FileTypeIcon.switchIcon(tempString.substring(obj + 1));
		}
		return fileType;
	}

	/**
	 * 获取历史记录
	 */
	private ArrayList<DownloadModule> getHistoryFromDatabase()
	{
		ArrayList<DownloadModule> list = new ArrayList<DownloadModule>();
		// Only visible rows of the current account are returned, ordered with the most recent
		// last_read_time first. If the account name is null, String.valueOf turns it into the text
		// "null".
		String selection = "account_name = ? and state = 1";
		String[] selectionArgs = new String[] { String.valueOf(
				OSClibraryApplication.getInstance().getAccountName()) };
		Cursor cursor = getContentResolver().query(
				DownloadDBItem.CONTENT_URI,
				null,
				selection,
				selectionArgs,
				"last_read_time DESC");
		DownloadModule downloadModule;
		while (cursor.moveToNext())
		{
			downloadModule = new DownloadModule();
			downloadModule.id = cursor.getInt(cursor
					.getColumnIndex("_id"));
			downloadModule.setSavePath(cursor.getString(cursor
					.getColumnIndex("save_path")));
			downloadModule.setSaveName(cursor.getString(cursor
					.getColumnIndex("save_name")));
			downloadModule.setCloudPath(cursor.getString(cursor
					.getColumnIndex("cloud_path")));
			downloadModule.setCloudName(cursor.getString(cursor
					.getColumnIndex("cloud_file_name")));
			downloadModule.setFileLength(cursor.getLong(cursor
					.getColumnIndex("file_length")));
			downloadModule.setLastReadTime(cursor.getString(cursor
					.getColumnIndex("last_read_time")));
			list.add(downloadModule);
		}
		// The cursor is closed only after every row has been copied into a DownloadModule.
		cursor.close();
		return list;
	}

	/**
	 * 长按监听
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		// In multi-select mode the long press returns false and is not consumed. Otherwise it
		// saves the row and shows the action dialog, and returning true consumes the long press.
		if (flag)
			return false;
		this.position = position;
		showDialog(DIALOG_LONG_CLICK);
		return true;
	}

	/**
	 * 处理长按菜单选项：0 打开文件，1 删除记录
	 * 
	 * @param id
	 */
	private void doFixLongClick(int id)
	{
		// The id is the index of the entry the user picked in the long-click dialog's item list.
		switch (id)
		{
			case 0:
			{
				selectedDownloadModule = historyContentList.get(position);
				String savePath = selectedDownloadModule.savePath;
				if (savePath != null && "" != savePath)
				{
					openFile();
				}
				break;
			}
			case 1:
			{
				// Hides this single record the same way delateRecords hides the checked records,
				// then reloads the list.
				int fileId = historyContentList.get(position).id;
				String where = "_id = " + fileId;
				ContentValues cValue = new ContentValues();
				cValue.put("state", 0);
				getContentResolver().update(DownloadDBItem.CONTENT_URI, cValue,
						where, null);
				historyContentList = getHistoryFromDatabase();
				adapter.notifyDataSetChanged();
				historyLstView.setAdapter(adapter);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// MENU_DELATE enters multi-select mode and MENU_CLEAN asks before hiding all records.
		menu.add(Menu.NONE, MENU_DELATE, Menu.NONE,
				R.string.osc006_history_delate_record).setIcon(
				R.drawable.osc000_menu_delete);
		menu.add(Menu.NONE, MENU_CLEAN, Menu.NONE + 1,
				R.string.osc006_history_clean_record).setIcon(
				R.drawable.osc000_menu_empty);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 菜单数据修改
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Returning false in multi-select mode keeps the option menu from showing. Outside that
		// mode, an empty history disables the whole item group.
		if (!flag)
		{
			if (historyContentList.isEmpty())
			{
				menu.setGroupEnabled(Menu.NONE, false);
			}
			return super.onPrepareOptionsMenu(menu);
		}
		return false;

	}

	/**
	 * 监听菜单选项
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_DELATE:
				// Enters multi-select mode: the left button turns into cancel, the delete button
				// becomes visible, and its enabled state is computed from the current checks.
				flag = true;
				toHomePage.setText(R.string.osc000_dialog_cancel);
				del.setVisibility(View.VISIBLE);
				del.setOnClickListener(this);
				getSelectedFileItems();
				adapter.notifyDataSetChanged();
				break;
			case MENU_CLEAN:
				showDialog(DIALOG_CLEAN_RECORD);
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// On key down, back first leaves multi-select mode and otherwise finishes the activity.
		// Returning false means super.dispatchKeyEvent is not called for that event.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (event.getKeyCode())
			{
				case KeyEvent.KEYCODE_BACK:
					if (flag)
					{
						toHomePage.setText(R.string.osc000_home);
						flag = false;
						del.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
					else
					{
						finish();
					}
					return false;

				default:
					break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// 显示确认对话框
	@Override
	protected Dialog onCreateDialog(int id, Bundle args)
	{
		// Called when showDialog is used; the long-click dialog reads position only when an item
		// is chosen.
		Dialog alertDialog = null;
		switch (id)
		{
			case DIALOG_CLEAN_RECORD:
				alertDialog = new AlertDialog.Builder(this)
						.setMessage(R.string.osc006_history_dialog_massage)
						.setPositiveButton(R.string.osc000_dialog_ok,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int whichButton)
									{
										ContentValues cValue = new ContentValues();
										cValue.put("state", 0);
										// The null selection updates every row in the table, not
										// only the current account's rows.
										getContentResolver().update(
												DownloadDBItem.CONTENT_URI,
												cValue, null, null);
										historyContentList = getHistoryFromDatabase();
										// Clearing the freshly reloaded list leaves the adapter
										// empty, matching the label made visible below.
										historyContentList.clear();
										adapter.notifyDataSetChanged();
										historyLstView.setAdapter(adapter);
										noRecord.setVisibility(View.VISIBLE);
										// 关闭对话框
										dialog.dismiss();
										// The completion toast goes through handler message 6002,
										// so it appears after this click handler returns.
										handler.sendEmptyMessage(6002);
									}
								})
						.setNegativeButton(R.string.osc000_dialog_cancel,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int whichButton)
									{
										// 关闭对话框
										dialog.dismiss();
									}
								}).create();
				break;
			case DIALOG_LONG_CLICK:
				alertDialog = new AlertDialog.Builder(this)
						.setItems(R.array.osc006_history_long_click,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int witch)
									{
										// Forwards the picked item index to doFixLongClick.
										doFixLongClick(witch);
									}
								}).create();
				alertDialog.setCanceledOnTouchOutside(true);
				break;
			default:
				alertDialog = super.onCreateDialog(id, args);
				break;
		}

		return alertDialog;
	}

	/**
	 * last_read_time is stamped before the existence check, so it is updated even when the local
	 * file is missing and nothing opens. The reloaded order then shows on the next onResume.
	 */
	private void openFile()
	{
		// 更新数据库的last_read_time字段
		updateToFileItem(selectedDownloadModule.savePath);

		FileItem fileItem = new FileItem();
		fileItem.setName(selectedDownloadModule.saveName);
		fileItem.localPath = selectedDownloadModule.savePath;
		fileItem.isDownloaded = true;
		fileItem.isDirectory = false;
		fileItem.setCanonicalName(selectedDownloadModule.cloudPath); // 这个是云路径

		File file = new File(selectedDownloadModule.savePath);
		if (file.exists())
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The FileItem travels in a Bundle that is itself stored in the intent under the same
			// key.
			bundle.putParcelable("osc003_open_net_disk_file_key", fileItem);
			intent.putExtra("osc003_open_net_disk_file_key", bundle);
			intent.putExtra("isComeShare_key", false);
			intent.setClass(this, OpenNetDiskFileActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * 更新DownloadDBItem中的lastReadTime
	 */
	public void updateToFileItem(String savePath)
	{
		// Rows are matched by save_path rather than _id, so every row sharing that path gets the
		// new time.
		ContentValues cv = new ContentValues();
		cv.put("last_read_time",
				DateTools.parseDate2Str(new Date(), DateTools.YYYY_MM_DD_HH_MM_SS));
		FusionField.currentActivity.getContentResolver().update(
				DownloadDBItem.CONTENT_URI,
				cv,
				"save_path = ?", new String[] { String.valueOf(savePath) });
	}

	/**
	 * true enables the delete button and false disables it.
	 */
	private void disableOkBtn(boolean isAble)
	{
		if (isAble)
		{
			del.setEnabled(true);
		}
		else
		{
			del.setEnabled(false);
		}
	}

	/**
	 * Enables the delete button only when at least one row is checked.
	 */
	private void getSelectedFileItems()
	{
		ArrayList<DownloadModule> list = adapter.getSelectedFileItems();
		if (list.isEmpty())
			disableOkBtn(false);
		else
			disableOkBtn(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs after onCreate as well, and again on return from the file viewer, so the list
		// reflects the timestamp that openFile changed.
		historyContentList = getHistoryFromDatabase();
		initView();
	}

}
