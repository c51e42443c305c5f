package com.huawei.osc.ui.upload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.logic.model.PCUploadItem;
import com.huawei.osc.logic.model.UploadItem;

import java.util.ArrayList;

/**
 * Base page of the upload task lists (UploadActivity, PcUploadActivity): edit
 * mode and selection, the long-click menu, cancel and delete of tasks.
 */
public abstract class BaseUploadActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * long-click menu of a task of the own container
     */
    protected static final int DIALOG_ITEM_MENU = 0;
    
    /**
     * confirm the cancel of an unfinished task
     */
    protected static final int DIALOG_CANCEL_TASK = 1;
    
    /**
     * confirm the delete of the selected tasks
     */
    protected static final int DIALOG_DELETE_SELECTED = 2;
    
    /**
     * deleting the selected tasks
     */
    protected static final int DIALOG_DELETING = 3;
    
    /**
     * confirm the delete of a finished PC upload record
     */
    protected static final int DIALOG_DELETE_PC_RECORD = 11;
    
    /**
     * long-click menu of a task of another container (resource library)
     */
    protected static final int DIALOG_OTHER_ITEM_MENU = 12;
    
    /**
     * menu: edit mode
     */
    private static final int MENU_EDIT = 1;
    
    /**
     * menu: clear the finished tasks
     */
    private static final int MENU_CLEAR_FINISHED = 2;
    
    protected TextView txtHome;
    
    protected TextView txtDel;
    
    protected TextView txtTitle;
    
    protected ListView listView;
    
    protected BaseUploadAdapter mAdapter;
    
    /**
     * edit mode: a click selects a task
     */
    protected boolean isEdit;
    
    /**
     * task clicked or long-clicked last
     */
    protected UploadItem selectedItem;
    
    /**
     * tasks selected in edit mode, or the long-clicked task
     */
    public ArrayList<UploadItem> selectedItemList = new ArrayList<UploadItem>();
    
    /**
     * deletes still waiting for their result
     */
    protected int deletedCount;
    
    /**
     * results of cancelled tasks: 7005 cancel success, 7006 cancel fail, obj the task
     */
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The Handler is bound to the looper of the thread that builds the page, so
            // doDeleteResult runs there. Codes other than 7005 and 7006 are ignored.
            switch (msg.what)
            {
                case 7005:
                case 7006:
                    doDeleteResult(msg.what, msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Result of a cancelled task.
     * 
     * @param what 7005 success, 7006 fail
     * @param obj the task
     */
    protected abstract void doDeleteResult(int what, Object obj);
    
    /**
     * Removes the finished tasks.
     */
    protected abstract void clearFinished();
    
    protected abstract void doOnItemClick(int position, long id);
    
    protected abstract boolean doOnItemLongClick(int position);
    
    protected abstract void doOnClick(View v);
    
    @Override
    public void onClick(View v)
    {
        doOnClick(v);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        doOnItemClick(position, id);
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        return doOnItemLongClick(position);
    }
    
    /**
     * Refreshes the task list, from any thread.
     */
    public void notifyDataSetChanged()
    {
        // The adapter may only be notified on the UI thread; callers may be on worker threads.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // There is no adapter before the page sets one up; the refresh is then skipped.
                if (mAdapter != null)
                {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    /**
     * The delete button shows in edit mode only and works when tasks are selected.
     */
    public void setDelBtnStatus()
    {
        if (isEdit)
        {
            txtDel.setVisibility(View.VISIBLE);
            txtDel.setText(R.string.osc000_delete);
            // With an empty selection the button is disabled; doRightClick checks the same rule
            // again.
            txtDel.setEnabled(!selectedItemList.isEmpty());
        }
        else
        {
            txtDel.setVisibility(View.GONE);
        }
    }
    
    /**
     * Switches edit mode on or off; the selection starts empty.
     * 
     * @param edit edit mode
     */
    protected void invalidateView(boolean edit)
    {
        isEdit = edit;
        txtHome.setText(edit ? R.string.osc000_dialog_cancel : R.string.osc000_home);
        // The selection and the item check marks are cleared both on entering and on leaving edit
        // mode, so each edit session starts empty.
        selectedItemList.clear();
        // Every adapter item must be an UploadItem, or the cast throws ClassCastException.
        for (int i = 0; i < mAdapter.getCount(); i++)
        {
            ((UploadItem)mAdapter.getItem(i)).isChecked = false;
        }
        // This comes after the clear, so the delete button starts disabled.
        setDelBtnStatus();
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Left title button: leaves edit mode, or the page.
     */
    protected void doLeftClick()
    {
        if (isEdit)
        {
            invalidateView(false);
        }
        else
        {
            finish();
        }
    }
    
    /**
     * Right title button: deletes the selected tasks after a confirmation.
     */
    protected void doRightClick()
    {
        if (isEdit && !selectedItemList.isEmpty())
        {
            showDialog(DIALOG_DELETE_SELECTED);
        }
    }
    
    /**
     * An item of the long-click menu was chosen. Item 0 (cancel or delete the
     * task) is handled by the pages.
     * 
     * @param which item index
     */
    protected void doLongClick(int which)
    {
    }
    
    /**
     * The back key works as the left title button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed: in edit mode it only leaves edit mode, otherwise it finishes
        // the page.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            doLeftClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case MENU_EDIT:
                invalidateView(true);
                break;
            case MENU_CLEAR_FINISHED:
                clearFinished();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        Dialog dialog = null;
        switch (id)
        {
            // showDialog builds each dialog once and reuses it, so every listener below reads
            // selectedItem and selectedItemList when clicked, not when built. Both menus have the
            // single item 0.
            case DIALOG_ITEM_MENU:
            case DIALOG_OTHER_ITEM_MENU:
                dialog = new AlertDialog.Builder(this).setItems(new CharSequence[] {
                    getString(R.string.osc007_upload_delete_task)
                }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        doLongClick(which);
                    }
                }).create();
                break;
            case DIALOG_CANCEL_TASK:
                dialog = createConfirmDialog(R.string.osc007_upload_cancel_task_msg,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // PC tasks use their own cancel call; every other UploadItem goes to
                            // cancelSingleUploadTask.
                            if (selectedItem instanceof PCUploadItem)
                            {
                                UploadManager.getInstance().cancelSinglePCUploadTask(
                                    BaseUploadActivity.this, selectedItem);
                            }
                            else
                            {
                                UploadManager.getInstance().cancelSingleUploadTask(
                                    BaseUploadActivity.this, selectedItem);
                            }
                        }
                    });
                break;
            case DIALOG_DELETE_PC_RECORD:
                dialog = createConfirmDialog(R.string.osc007_upload_delete_record_msg,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // A finished PC record is deleted through the same call that cancels a
                            // PC task.
                            UploadManager.getInstance().cancelSinglePCUploadTask(
                                BaseUploadActivity.this, selectedItem);
                        }
                    });
                break;
            case DIALOG_DELETE_SELECTED:
                dialog = createConfirmDialog(R.string.osc007_upload_delete_selected_msg,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The count is taken from the selection before the cancel starts, so
                            // it holds the number of results still to arrive.
                            deletedCount = selectedItemList.size();
                            // The progress dialog is shown before the cancel call, so it is up
                            // before any result comes back.
                            showDialog(DIALOG_DELETING);
                            UploadManager.getInstance().cancelMulUploadTask(selectedItemList);
                        }
                    });
                break;
            case DIALOG_DELETING:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.osc007_upload_deleting));
                progressDialog.setOnKeyListener(FusionField.onKeyListener);
                dialog = progressDialog;
                break;
            default:
                // Other ids go to the base class, and its result is returned as is.
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }
    
    /**
     * Ok/cancel dialog with the upload delete title.
     */
    private Dialog createConfirmDialog(int msgId, DialogInterface.OnClickListener okListener)
    {
        // The negative button has no listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(this).setTitle(R.string.osc007_upload_delete_dialog_title)
            .setMessage(msgId)
            .setPositiveButton(R.string.osc000_dialog_ok, okListener)
            .setNegativeButton(R.string.osc000_dialog_cancel, null)
            .create();
    }
}
