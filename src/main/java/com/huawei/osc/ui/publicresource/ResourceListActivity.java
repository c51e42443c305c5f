/*
 * Shows a fixed three-row menu of library kinds, with rows 0, 1 and 2 drawn from system,
 * department and group resources. A tap goes either straight to a library's file list or to
 * PublicResourceActivity for that kind. onCreate starts the library-list request behind a progress
 * dialog. The handler closes the dialog and attaches the adapter on any reply, so the menu appears
 * only once the request answers. Only a reply with what 14 fills resourcelist, which row 0 needs
 * in order to open the first type "0" library directly.
 */
package com.huawei.osc.ui.publicresource;

import android.app.Dialog;
import android.app.ProgressDialog;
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

import com.lorvitro.widget.MarqueeTextView;
import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.PublicResourceLogic;
import com.huawei.osc.library.oscobject.PublicResourceLibraryList.ResourceLibrary;
import com.huawei.osc.library.utils.StringUtil;

import java.util.ArrayList;

public class ResourceListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	public static final int GET_PUBLIC_RESOURCE_LIBRARY_LIST_FAIL = 0;

	private TextView firstpage_btn = null;
	private ListView listview;// 共享列表
	private ArrayList<ResourceLibrary> resourcelist;// 对象列表
	private ListAdapter adapter;
	private TextView title_name;
	private final static int DIALOG_PROGRESS_WIN = 4;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This runs for every message, failures included, so the menu is shown even when the
			// list could not be loaded.
			removeDialog(DIALOG_PROGRESS_WIN);
			listview.setAdapter(adapter);
			switch (msg.what) {
			case 14:
				resourcelist = (ArrayList<ResourceLibrary>) msg.obj;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_resource);

		// The request starts before the adapter and list view are set up; a reply queued to the
		// handler runs only after onCreate returns, by which time both exist.
		getData();

		title_name = (MarqueeTextView) findViewById(R.id.osc000_txt_mid);
		title_name.setText(R.string.osc002_resource_library);

		adapter = new ListAdapter();
		this.listview = (ListView) findViewById(R.id.osc011_list_public_rersource);
		this.listview.setOnItemClickListener(this);

		firstpage_btn = (TextView) findViewById(R.id.osc000_txt_left);
		firstpage_btn.setText(getResources().getString(R.string.osc000_home));
		firstpage_btn.setVisibility(View.VISIBLE);
		firstpage_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void getData() {
		showDialog(DIALOG_PROGRESS_WIN);// 展示对话框
		PublicResourceLogic.getInstance().getResourceLibraryList(handler,
				OSClibraryApplication.getInstance().getAccountID());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS_WIN:
			ProgressDialog progressBar = new ProgressDialog(this);
			progressBar.setMessage(getString(R.string.osc003_netdisk_list_loading_data));
			progressBar.setCanceledOnTouchOutside(false);
			progressBar.setOnKeyListener(FusionField.onKeyListener);
			dialog = progressBar;

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 uses the loaded list when it is available; if the list is null or has no type "0"
		// library, control falls through to PublicResourceActivity like the other rows.
		if (position == 0 && resourcelist != null) {
			ArrayList<ResourceLibrary> list = getTypeList();
			if (!list.isEmpty()) {
				ResourceLibrary temp = list.get(0);

				Bundle bundle = new Bundle();
				bundle.putString("path", temp.getPath());
				bundle.putString("containerid", temp.getContainerid());
				bundle.putString("type", temp.getType());
				bundle.putString("displayname", temp.getDisplayname());
				bundle.putStringArrayList("permission",
						StringUtil.split2List(temp.getPermission(), ","));
				Intent it = new Intent(ResourceListActivity.this,
						ResourceFileListActivity.class);
				it.putExtras(bundle);
				startActivity(it);
				// Returning here stops the fall-through below once the file list has been opened.
				return;
			}
		}
		Intent it = new Intent(ResourceListActivity.this,
				PublicResourceActivity.class);
		// The row position doubles as the type extra; e.g. tapping row 1 opens
		// PublicResourceActivity with type 1, which filters for libraries of type "1".
		it.putExtra("type", position);
		startActivity(it);
	}

	/**
	 * Keeps libraries whose type string is "0"; resourcelist must be non-null, which onItemClick
	 * checks before calling.
	 */
	private ArrayList<ResourceLibrary> getTypeList() {
		ArrayList<ResourceLibrary> arr = new ArrayList<ResourceLibrary>();
		for (ResourceLibrary rl : resourcelist) {
			if (rl.getType().equals("0")) {
				arr.add(rl);
			}

		}
		return arr;
	}

	/**
	 * The same filter, with the type string given by the caller.
	 */
	private ArrayList<ResourceLibrary> getTypeList(String type) {
		ArrayList<ResourceLibrary> arr = new ArrayList<ResourceLibrary>();
		for (ResourceLibrary rl : resourcelist) {
			if (rl.getType().equals(type)) {
				arr.add(rl);
			}

		}
		return arr;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.osc000_txt_left:
			finish();
			break;
		default:
			break;
		}
	}

	class ListAdapter extends BaseAdapter {

		/**
		 * The row count is fixed at three and does not depend on resourcelist; rows are drawn from
		 * their position alone.
		 */
		public int getCount() {
			return 3;
		}

		public Object getItem(int i) {
			return null;
		}

		public long getItemId(int i) {
			return 3;
		}

		public View getView(int i, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(ResourceListActivity.this).inflate(
						R.layout.resource_item, null);
				holder.txt_displayname = (TextView) view
						.findViewById(R.id.osc011_txt_resource_displayname);

				holder.img_icon = (ImageView) view
						.findViewById(R.id.osc011_img_resource);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Each position picks a fixed icon and label; rows carry no library data, which is why
			// getItem returns null.
			if (i == 0) {
				holder.img_icon.setImageResource(R.drawable.osc011_resource_con);
				holder.txt_displayname
						.setText(R.string.osc011_resource_homepage_system);
			} else if (i == 1) {
				holder.img_icon
						.setImageResource(R.drawable.osc011_resource_department);
				holder.txt_displayname
						.setText(R.string.osc011_resource_homepage_department);
			} else if (i == 2) {
				holder.img_icon
						.setImageResource(R.drawable.osc011_resource_group);
				holder.txt_displayname
						.setText(R.string.osc011_resource_homepage_group);
			}

			return view;
		}
	}

	/**
	 * Holds the two row views found once per inflated row, stored as that view's tag.
	 */
	class ViewHolder {
		TextView txt_displayname;
		ImageView img_icon;
	}

}
