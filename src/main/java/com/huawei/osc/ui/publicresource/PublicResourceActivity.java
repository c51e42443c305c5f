/*
 * Lists the public resource libraries of one kind, chosen by the int "type" extra, and opens a
 * library's file list when one is picked. onCreate reads the type, shows a progress dialog and
 * asks PublicResourceLogic for the account's library list. The handler receives the reply and
 * keeps only libraries whose type string matches. It then either shows them or, for type 0 with
 * any match, skips the list and opens the first one directly. A failure reply closes the dialog
 * and may show a timeout toast. After a successful load the resourcelist field holds the same list
 * the adapter shows, and both the click listener and the filter read it.
 */
package com.huawei.osc.ui.publicresource;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.lorvitro.widget.MarqueeTextView;
import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.PublicResourceLogic;
import com.huawei.osc.library.oscobject.PublicResourceLibraryList.ResourceLibrary;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.Util;

import java.util.ArrayList;

public class PublicResourceActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private TextView firstpage_btn = null;// 首页
	private MarqueeTextView title_name = null;// 名字
	private ListView resource_list = null;// 共享列表
	private ArrayList<ResourceLibrary> resourcelist;// 对象列表
	private MyResourceAdapter adapter = null;
	private int type = 0;

	private final static int DIALOG_PROGRESS_WIN = 4;

	/**
	 * Created on the thread that builds the activity, so replies queued to it run on that thread's
	 * looper and may touch views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 14:

				removeDialog(DIALOG_PROGRESS_WIN);
				// The raw reply is stored first because getTypeList filters the resourcelist
				// field, not an argument; the field is then replaced by the filtered list so that
				// click positions match adapter rows.
				resourcelist = (ArrayList<ResourceLibrary>) msg.obj;
				resourcelist = getTypeList(Integer.toString(type));
				refreshList(resourcelist);
				break;
			case 15:
				removeDialog(DIALOG_PROGRESS_WIN);
				Object obj = msg.obj;
				// A toast appears when the reply carries nothing or when Util.showRequestErrorMsg
				// returns true for it.
				if (obj == null || Util.showRequestErrorMsg(obj)) {
					Toast.makeText(
							PublicResourceActivity.this,
							Util.res.getString(R.string.osc000_net_connection_time_out_exception),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 重写onCreate方法
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_resource);
		// A missing extra defaults to 0, the type whose first match is opened straight away.
		type = getIntent().getIntExtra("type", 0);
		// getData runs before initView, but a reply queued to the handler is handled only after
		// onCreate returns, so resource_list exists by then.
		getData();
		initView();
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

	/**
	 * 初始化控件
	 */
	public void initView() {
		firstpage_btn = (TextView) findViewById(R.id.osc000_txt_left);
		firstpage_btn.setVisibility(View.VISIBLE);
		firstpage_btn.setOnClickListener(this);
		title_name = (MarqueeTextView) findViewById(R.id.osc000_txt_mid);
		// Comparing the string form is the same as type == 1; type 0 leaves the title text
		// unchanged.
		if(Integer.toString(type).equals("1")){
			title_name.setText(R.string.osc011_resource_homepage_department);
		}
		if(Integer.toString(type).equals("2")){
			title_name.setText(R.string.osc011_resource_homepage_group);
		}
		resource_list = (ListView) findViewById(R.id.osc011_list_public_rersource);
	}

	/**
	 * 刷新列表
	 */
	public void refreshList(ArrayList<ResourceLibrary> resourcelist) {
		// For type 0, an empty filtered list still falls through to the adapter branch, showing an
		// empty list instead of navigating.
		if (type == 0 && !resourcelist.isEmpty()) {
			jumpToDetailActivity(resourcelist.get(0));
		} else {
			adapter = new MyResourceAdapter(resourcelist, this);
			resource_list.setAdapter(adapter);
			resource_list.setOnItemClickListener(this);
		}
	}
	
	/**
	 * 获取资源库列表
	 */
	public void getData() {
		showDialog(DIALOG_PROGRESS_WIN);// 展示对话框
		PublicResourceLogic.getInstance().getResourceLibraryList(handler,
				OSClibraryApplication.getInstance().getAccountID());
	}

	/**
	 * listview点击事件
	 */
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position indexes the filtered list, which is the same list handed to the adapter.
		ResourceLibrary temp = resourcelist.get(position);
		jumpToDetailActivity(temp);
	}
	
	private void jumpToDetailActivity(ResourceLibrary temp) {
		Bundle bundle = new Bundle();
		bundle.putString("path", temp.getPath());
		bundle.putString("containerid", temp.getContainerid());
		bundle.putString("type", temp.getType());
		bundle.putString("displayname", temp.getDisplayname());
		// The permission string is split on commas; e.g. "a,b" becomes a two-element list.
		bundle.putStringArrayList("permission",
				StringUtil.split2List(temp.getPermission(), ","));
		// jumpToPage gets true only for type 0, the case refreshList reaches without ever showing
		// the list.
		if(type == 0){
			jumpToPage(ResourceFileListActivity.class,bundle,true);
		}
		else{
			jumpToPage(ResourceFileListActivity.class,bundle,false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.osc000_txt_left:
			finish();
			break;
		default:
			break;
		}
		
	}


	/**
	 * 根据选项选择对应的list
	 */
	private ArrayList<ResourceLibrary> getTypeList(String type) {
		ArrayList<ResourceLibrary> arr = new ArrayList<ResourceLibrary>();
		// Matches each library's type string exactly against the argument; e.g. argument "2" keeps
		// only libraries whose getType() is "2".
		for (ResourceLibrary rl : resourcelist) {
			if (rl.getType().equals(type)) {
				arr.add(rl);
			}
		}
		return arr;
	}

	/**
	 * 资源库列表适配器
	 */
	class MyResourceAdapter extends BaseAdapter {
		private ArrayList<ResourceLibrary> m_list;
		private Context m_context;

		public MyResourceAdapter(ArrayList<ResourceLibrary> list,
				Context context) {
			this.m_list = list;
			this.m_context = context;
		}

		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows.
			if (m_list != null) {
				return m_list.size();
			}
			return 0;
		}

		public Object getItem(int i) {
			if (m_list != null) {
				return m_list.get(i);
			}
			return null;
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int i, View view, ViewGroup parent) {
			ResourceLibrary resource = (ResourceLibrary) getItem(i);
			ViewHolder holder = null;
			// The first use inflates the row and caches its two views in a ViewHolder tag;
			// recycled rows reuse those references instead of searching again.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(m_context).inflate(
						R.layout.resource_item, null);
				holder.txt_displayname = (TextView) view
						.findViewById(R.id.osc011_txt_resource_displayname);

				holder.img_icon = (ImageView) view
						.findViewById(R.id.osc011_img_resource);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Type "0" rows show a fixed system label instead of the library's display name.
			if (resource.getType().equals("0")) {
				holder.txt_displayname
						.setText(R.string.osc011_resource_homepage_system);
			} else {
				holder.txt_displayname.setText(resource.getDisplayname());
			}
			if (resource.getType().equals("0")) {
				holder.img_icon.setImageResource(R.drawable.osc011_resource_con);
			} else if (resource.getType().equals("1")) {
				holder.img_icon
						.setImageResource(R.drawable.osc011_resource_department);
			} else if (resource.getType().equals("2")) {
				holder.img_icon
						.setImageResource(R.drawable.osc011_resource_group);
			}
			return view;
		}

		class ViewHolder {
			TextView txt_displayname;
			ImageView img_icon;
		}
	}
}
