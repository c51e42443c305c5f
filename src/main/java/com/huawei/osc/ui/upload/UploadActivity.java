/*
 * Shows the application-wide upload task list and lets the user act on it. Tapping a row pauses,
 * resumes, retries or opens a task, and in edit mode tapping ticks rows for deletion instead.
 * Long-pressing a row reduces the selection to that one task and opens a dialog chosen by whether
 * the task's container matches the current one. Deletion results arrive one at a time through
 * doDeleteResult, which counts them down before dismissing dialog 3. UploadAdapter keeps no copy
 * of the tasks and reads straight from the shared list; each row it builds hands its widgets to
 * the UploadItem, which then updates its own row.
 */
package com.huawei.osc.ui.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.osc.OSCApplication;
import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.logic.model.UploadItem;
import com.huawei.osc.ui.mynetdisk.MyNetDiskListActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 上传任务管理页面
 */
public class UploadActivity extends BaseUploadActivity
{
    /**
     * Description: onCreate <br>
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     * @param savedInstanceState
     *            Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks up
        // widgets inside this layout.
        setContentView(R.layout.upload);
        initViews();
        initData();
    }
    
    /**
     * 
     * Description: initViews <br>
     * 
     */
    private void initViews()
    {
        txtHome = (TextView)findViewById(R.id.osc000_txt_left);
        txtDel = (TextView)findViewById(R.id.osc000_txt_right);
        txtTitle = (TextView)findViewById(R.id.osc000_txt_mid);
        listView = (ListView)findViewById(R.id.osc007_list_upload);
        
        // This activity handles all four kinds of event; the per-event logic is in doOnClick,
        // doOnItemClick and doOnItemLongClick below.
        txtHome.setOnClickListener(this);
        txtDel.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        
        // 设置头部显示
        txtHome.setVisibility(View.VISIBLE);
        txtHome.setText(R.string.osc000_home);
        txtTitle.setText(R.string.osc007_title);
        
        // 初始化Adapter并设置
        mAdapter = new UploadAdapter(this);
        listView.setAdapter(mAdapter);
        // Sets the delete button state from the selection as it stands, before any task has been
        // loaded or ticked.
        setDelBtnStatus();
    }
    
    /**
     * 
     * Description: initData <br>
     * 初始化获取上传任务列表
     */
    private void initData()
    {
        // 初始不是编辑模式
        isEdit = false;
        
        // 从数据库读取上传任务列表
        UploadManager.getInstance().getUploadListFromDB(this,
            OSCApplication.getInstance_2().getUploadItemList());
    }
    
    /**
     * Called once for each task in a multi-delete, with deletedCount holding the number of results
     * still due. Only a result with what equal to 7005 drops the task from the shared list and
     * from the selection; any other result leaves it selected, so it counts as failed. Example:
     * three tasks are selected and deletedCount is 3; the results 7005, other, 7005 leave one task
     * selected and deletedCount at 0, so the toast reports 1.
     */
    @Override
    protected void doDeleteResult(int what, Object obj)
    {
        // Decrementing before the checks lets the last result see 0 and close the dialog.
        deletedCount--;
        // 删除任务列表回调，移除一条数据，刷新UI
        if (what == 7005)
        {
            OSCApplication.getInstance_2().getUploadItemList()
                .remove((UploadItem)obj);
            selectedItemList.remove((UploadItem)obj);
        }

        // 删除全部成功
        if (selectedItemList.isEmpty() == true)
        {
            // An empty selection means every selected task was removed, so the dialog is dismissed
            // and the list redrawn without a toast.
            removeDialog(3);
            mAdapter.notifyDataSetChanged();
        }
        else if (deletedCount <= 0)
        {
            // 删除部分成功
            removeDialog(3);
            // Every result is in but some tasks are still selected, so the toast reports how many
            // could not be deleted.
            mAdapter.notifyDataSetChanged();
            Toast.makeText(FusionField.currentActivity, getString(
                    R.string.osc007_upload_mul_delete_fail, selectedItemList.size())
                , Toast.LENGTH_SHORT).show();
        }
        // Runs for every result, so the delete button follows the selection as it shrinks.
        setDelBtnStatus();
    }
    
    /**
     * Removes every task with status 4 from the shared list and deletes its database row. It locks
     * the same list object that UploadSortReceiver locks while sorting, so a sort cannot run
     * during the loop.
     */
    @Override
    protected void clearFinished()
    {
        // 清除已完成的上传任务，更新UI
        synchronized (OSCApplication.getInstance_2().getUploadItemList())
        {
            ArrayList<UploadItem> temp = OSCApplication.getInstance_2()
                .getUploadItemList();
            Iterator<UploadItem> it = temp.iterator();
            while (it.hasNext())
            {
                UploadItem item = it.next();
                
                if (4 == item.status)
                {
                    // Removing through the iterator, not the list, keeps the loop free of
                    // ConcurrentModificationException.
                    it.remove();
                    UploadManager.getInstance().deleteUploadFromDB(item);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void doOnItemClick(int position, long id)
    {
        // 编辑模式时，单击选中
        LogX.trace(TAG, "***onItemClick.id: " + id, 2);
        // The position indexes the shared list directly, which matches the row only because the
        // adapter reads that same list.
        selectedItem = (UploadItem)OSCApplication.getInstance_2()
            .getUploadItemList()
            .get(position);
        if (isEdit)
        {
            selectedItem.isChecked = !(selectedItem.isChecked);
            if (selectedItem.isChecked)
            {
                // imgOper is the widget that getView stored on the item, so the tick changes at
                // once, without redrawing the list.
                selectedItem.imgOper.setImageResource(R.drawable.osc003_btn_check_on);
                selectedItemList.add(selectedItem);
            }
            else
            {
                selectedItem.imgOper.setImageResource(R.drawable.osc003_btn_check_off);
                selectedItemList.remove(selectedItem);
            }
            setDelBtnStatus();
        }
        else
        {
            // 非编辑模式时，根据状态暂停，继续，打开任务
            switch (selectedItem.status)
            {
            // 等待中转为暂停状态
                case 0:
                    // Status 0 (waiting, per the branch comment) shows the status-3 image first,
                    // then asks UploadManager to pause the task.
                    selectedItem.updateImgByStatus(3);
                    UploadManager.getInstance().pauseUploadTask(selectedItem);
                    break;
                // 上传出错转为等待
                case 1:
                    // A failed task is reset to status 0 and its row refreshed before it is
                    // restarted.
                    selectedItem.setStatus(0);
                    selectedItem.updateByStatus();
                    UploadManager.getInstance().reStartUploadTask(selectedItem);
                    break;
                // 暂停转为等待
                case 3:
                    selectedItem.updateImgByStatus(0);
                    UploadManager.getInstance().reStartUploadTask(selectedItem);
                    break;
                // 上传完成转为打开文件所在文件夹
                case 4:
                    // A finished task opens its cloud folder only when its containerID equals the
                    // current container; otherwise the tap does nothing. Status 2 and any other
                    // value also fall to default and are ignored.
                    if (selectedItem.containerID != null
                        && selectedItem.containerID.equals(FusionField.container))
                    {
                        selectedItem.updateImgByStatus(4);
                        Intent intent = new Intent(FusionField.currentActivity,
                            MyNetDiskListActivity.class);
                        intent.putExtra("open_cloud_dir", selectedItem.cloudPath);
                        intent.putExtra("open_cloud_name", selectedItem.cloudName);
                        intent.putExtra("open_cloud_dir_flag", true);
                        FusionField.currentActivity.startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    protected void onResume()
    {
        // The list is redrawn on every return so rows show any change in task state made while
        // away; it is skipped when the list is empty or the adapter is not yet built.
        if (OSCApplication.getInstance_2().getUploadItemList().size() > 0
            && mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }
    
    @Override
    protected void doLongClick(int which)
    {
        super.doLongClick(which);
        // 单击取消上传
        if (which == 0)
        {
            // Option 0 on an unfinished task first asks through dialog 1, while a finished task
            // (status 4) is cancelled at once.
            if (4 != selectedItem.status)
            {
                showDialog(1);
            }
            else
            {
                UploadManager.getInstance()
                    .cancelSingleUploadTask(this, selectedItem);
            }
        }
    }

    /**
     * Description: doOnItemLongClick <br>
     * 
     * @param position
     *            int
     * @return boolean
     */
    @Override
    protected boolean doOnItemLongClick(int position)
    {
        // In edit mode the long click is consumed but changes nothing, so the ticked selection is
        // kept.
        if (isEdit)
        {
            return true;
        }
        selectedItem = (UploadItem)OSCApplication.getInstance_2().getUploadItemList()
                .get(position);
        // The selection is cut down to the pressed task, so whatever the dialog leads to acts on
        // that task alone.
        selectedItemList.clear();
        selectedItemList.add(selectedItem);
        if (selectedItem.containerID != null
                && selectedItem.containerID.equals(FusionField.container))
        {
            showDialog(0);
        }
        else
        {
            showDialog(12);
        }
        return true;
    }

    @Override
    protected void doOnClick(View v)
    {
        switch (v.getId())
        {
            case R.id.osc000_txt_left:
                doLeftClick();
                break;
            case R.id.osc000_txt_right:
                doRightClick();
                break;
            default:
                break;
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // 根据不同模式显示不同的menu
        menu.removeGroup(0);
        
        // Group 0 was just cleared, so edit mode shows none of these items, and an empty list
        // shows none either. Clear-finished is greyed out when isFinishedExist finds no finished
        // task.
        if (!isEdit)
        {
            if (OSCApplication.getInstance_2().getUploadItemList().size() > 0)
            {
                menu.add(0,
                    1,
                    0,
                    R.string.osc000_edit).setIcon(R.drawable.osc003_menu_edit);
                menu.add(0,
                    2,
                    1,
                    R.string.osc007_upload_clear_finished).setIcon(
                    R.drawable.osc007_upload_menu_delete);
                
                // 没有完成任务时，灰化清除已完成
                if (!UploadManager.getInstance().isFinishedExist(this,
                    0))
                {
                    menu.getItem(1)
                        .setEnabled(false);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * 内部类·: UploadAdapter
     * 
     */
    class UploadAdapter extends BaseUploadAdapter
    {
        public UploadAdapter(Context context)
        {
            super(context);
        }
        
        @Override
        public int getCount()
        {
            // Count, item and id all read the live shared list, so any change to it needs
            // notifyDataSetChanged to appear.
            return OSCApplication.getInstance_2().getUploadItemList()
                .size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return OSCApplication.getInstance_2().getUploadItemList()
                .get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return (OSCApplication.getInstance_2().getUploadItemList()
                .get(position)).id;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated for every call and convertView is not reused. Each call points
            // the item's widget fields at the new row, so later updates the item makes go to the
            // row shown most recently.
            LayoutInflater inflater = LayoutInflater.from(UploadActivity.this);
            View view = inflater.inflate(R.layout.upload_item, null);
            UploadItem uploadItem = (UploadItem)OSCApplication.getInstance_2()
                .getUploadItemList()
                .get(position);
            ImageView imgFileType = (ImageView)view.findViewById(R.id.osc007_img_file_type);
            ImageView imgStatus = (ImageView)view.findViewById(R.id.osc007_img_status);
            ImageView imgOper = (ImageView)view.findViewById(R.id.osc007_img_oper);
            TextView txtFileName = (TextView)view.findViewById(R.id.osc007_txt_file_name);
            TextView txtStatus = (TextView)view.findViewById(R.id.osc007_txt_status);
            TextView txtFileLength = (TextView)view.findViewById(R.id.osc007_txt_file_length);
            ProgressBar barProgress = (ProgressBar)view.findViewById(R.id.osc007_bar_progress);
            
            // The item gets the activity's edit flag, and the tick image is set only in edit mode.
            uploadItem.mIsEdit = UploadActivity.this.isEdit;
            if (UploadActivity.this.isEdit)
            {
                if (uploadItem.isChecked)
                {
                    imgOper.setImageResource(R.drawable.osc003_btn_check_on);
                }
                else
                {
                    imgOper.setImageResource(R.drawable.osc003_btn_check_off);
                }
            }
            
            uploadItem.imgFileType = imgFileType;
            uploadItem.imgStatus = imgStatus;
            uploadItem.imgOper = imgOper;
            uploadItem.txtFileName = txtFileName;
            uploadItem.txtStatus = txtStatus;
            uploadItem.txtFileLength = txtFileLength;
            uploadItem.barProgress = barProgress;
            // The widget fields are set above, before bindData fills them from the item.
            uploadItem.mIsBound = true;
            
            // 更新各UI控件
            uploadItem.bindData();
            
            return view;
        }
    }
}
