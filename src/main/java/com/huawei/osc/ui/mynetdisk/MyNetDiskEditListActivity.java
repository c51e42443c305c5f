/*
 * Shows the current net disk folder's files with checkboxes and runs move, copy or delete on the
 * selected ones. The file list comes in through the intent. Move and copy hand the selection to
 * MyNetDiskOperatListActivity and pass its result on to the caller. Delete asks for confirmation
 * in a dialog, sends one request per item through a task queue, and counts the replies in the
 * handler. Once every reply is in, deleteFinished returns result 1 with the remaining files if all
 * deletes succeeded, or result 2 if any failed. Cancel and back also return 2.
 */
package com.huawei.osc.ui.mynetdisk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.widget.MarqueeTextView;
import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.FileDirOperatLogic;
import com.huawei.osc.library.logic.FileOperatLogic;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.TaskQueue;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.ui.adapter.NetDiskListAdapter;

import java.util.ArrayList;

/**
 * 网盘文件多选编辑：删除、移动、复制
 */
public class MyNetDiskEditListActivity extends BaseActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener
{
    /**
     * Options menu ids: select all, the adapter's select_notall action, and clear all.
     */
    private static final int MENU_SELECT_ALL = 1;

    private static final int MENU_SELECT_NOTALL = 2;

    private static final int MENU_UNSELECT_ALL = 3;

    /**
     * Dialog ids for onCreateDialog: the delete confirmation and the progress dialog shown while
     * deletes run.
     */
    private static final int DIALOG_DELETE = 6;

    private static final int DIALOG_PROGRESS_WIN_DELETE = 106;

    private TextView cancel_btn = null;

    private MarqueeTextView title_name = null;

    private ListView netdisk_list = null;

    private Button move_btn = null;

    private Button copy_btn = null;

    private Button delete_btn = null;

    // 当前目录的文件
    private ArrayList<FileItem> fileLists = null;

    // 正在删除的文件
    private ArrayList<FileItem> deleteLists = null;

    private String cur_path = "/";

    private NetDiskListAdapter adapter = null;

    /**
     * Replies received for the current delete run; when their sum reaches deleteLists.size(), the
     * run is complete.
     */
    private int successCount = 0;

    private int failedCount = 0;

    private Handler hd = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 选中状态改变
                case 30005:
                {
                    setSelectedStatus();
                    break;
                }
                // Each delete reply raises one counter, and deleteFinished then checks whether it
                // was the last reply.
                case 30006:
                {
                    successCount++;
                    deleteFinished(null);
                    break;
                }
                case 30007:
                {
                    failedCount++;
                    deleteFinished(msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netdisk_edit_list);
        Intent intent = getIntent();
        cur_path = intent.getStringExtra("osc003_net_disk_current_path_key");
        Bundle bd = intent.getBundleExtra("osc003_net_disk_file_list_intent_key");
        fileLists = bd.getParcelableArrayList("osc003_net_disk_file_list_bundle_key");
        // The incoming list may start with the parent row (type -1); it is dropped so that it is
        // never offered for selection.
        if (!fileLists.isEmpty() && fileLists.get(0).fileType == -1)
        {
            fileLists.remove(0);
        }
        init();
    }

    private void init()
    {
        cancel_btn = (TextView) findViewById(R.id.osc000_txt_left);
        cancel_btn.setText(getString(R.string.osc000_dialog_cancel));
        cancel_btn.setOnClickListener(this);
        title_name = (MarqueeTextView) findViewById(R.id.osc000_txt_mid);
        netdisk_list = (ListView) findViewById(R.id.osc003_list_netdisk_edit_list_content);
        move_btn = (Button) findViewById(R.id.osc003_btn_netdisk_edit_move);
        copy_btn = (Button) findViewById(R.id.osc003_btn_netdisk_edit_copy);
        delete_btn = (Button) findViewById(R.id.osc003_btn_netdisk_edit_delete);
        move_btn.setText(getString(R.string.osc003_netdisk_list_operat_moved_text));
        copy_btn.setText(getString(R.string.osc003_netdisk_list_edit_copied_text));
        delete_btn.setText(getString(R.string.osc000_delete));
        move_btn.setOnClickListener(this);
        copy_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);

        FileTypeIcon.initFileBitmap();
        FileTypeIcon.initFileThumbBitmap();
        adapter = new NetDiskListAdapter(this, fileLists, hd);
        adapter.setIsChecked(true);
        netdisk_list.setAdapter(adapter);
        netdisk_list.setOnItemClickListener(this);
        // Sets the title and buttons for whatever the adapter starts with selected.
        setSelectedStatus();
    }

    // 标题显示选中数量，无选中项时操作按钮不可用
    private void setSelectedStatus()
    {
        // For example, with 0 selected the title shows a count of 0 and all three buttons are
        // disabled.
        int count = adapter.getSelectedFileItems().size();
        title_name.setText(getString(R.string.osc003_netdisk_edit_selected_count, count));
        move_btn.setEnabled(count > 0);
        copy_btn.setEnabled(count > 0);
        delete_btn.setEnabled(count > 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        adapter.setClick(position);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.osc000_txt_left:
            {
                // Cancel closes with result 2, the same code a failed delete returns.
                setResult(2);
                finish();
                break;
            }
            case R.id.osc003_btn_netdisk_edit_move:
            {
                jumpToPage(3003001);
                break;
            }
            case R.id.osc003_btn_netdisk_edit_copy:
            {
                jumpToPage(3003002);
                break;
            }
            case R.id.osc003_btn_netdisk_edit_delete:
            {
                showDialog(DIALOG_DELETE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 跳转到移动、复制文件页面
     * 
     * @param move_copy_flag 移动或复制标记
     */
    private void jumpToPage(int move_copy_flag)
    {
        Bundle bundle = new Bundle();
        // The selected items go in the bundle, and the target picker starts at "/" in the user's
        // own container.
        bundle.putParcelableArrayList("osc003_move_copy_files_bundle_list_key", adapter.getSelectedFileItems());
        bundle.putString("container", FusionField.container);
        bundle.putString("path", "/");
        Intent intent = new Intent();
        intent.putExtra("osc003_move_copy_flag_key", move_copy_flag);
        intent.putExtra("osc003_move_copy_files_intent_list_key", bundle);
        intent.setClass(this, MyNetDiskOperatListActivity.class);
        startActivityForResult(intent, 1);
    }

    // 移动、复制的结果交给网盘列表页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result 2 from the move/copy page keeps this page open with its selection. Any other code
        // is forwarded with its data, and this page closes.
        if (resultCode == 2)
        {
            return;
        }
        setResult(resultCode, data);
        finish();
    }

    private void deleteFileItems()
    {
        // Kept so that deleteFinished can compare the reply count against its size and remove
        // these items from fileLists.
        deleteLists = adapter.getSelectedFileItems();
        // Counters reset before any request is queued, so replies left over from an earlier run
        // can't complete this one.
        successCount = 0;
        failedCount = 0;
        TaskQueue taskQueue = new TaskQueue(5, true);
        for (FileItem f : deleteLists)
        {
            Request task;
            // Directories are deleted by their path with the container prefix stripped and a
            // trailing "/" added; files by their source folder and name. Each request reports back
            // to hd.
            if (f.isDirectory)
            {
                task = FileDirOperatLogic.getInstance().deleteDirectory(hd,
                    StringUtil.removeContainerFromPath(f.getCanonicalName()) + "/", "2", false);
            }
            else
            {
                task = FileOperatLogic.getInstance().deleteFile(hd,
                    StringUtil.getSourcePath(f.getCanonicalName()), f.getName(), null, "2", false);
            }
            taskQueue.addTask(task);
        }
    }

    // 全部删除完成后带回剩余文件，有失败时网盘列表页面重新获取
    private void deleteFinished(Object errorCode)
    {
        // Replies that are not the last return here. With 3 items, the first two replies return
        // and the third one does the work.
        if (successCount + failedCount < deleteLists.size())
        {
            return;
        }
        removeDialog(DIALOG_PROGRESS_WIN_DELETE);
        if (failedCount == 0)
        {
            Toast.makeText(this, getString(R.string.osc003_netdisk_list_delete_success), Toast.LENGTH_SHORT)
                .show();
            // Deleted items leave fileLists, so the caller gets the rest back in the result.
            fileLists.removeAll(deleteLists);
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("osc003_net_disk_file_list_bundle_key", fileLists);
            setResult(1, intent);
        }
        else
        {
            // errorCode comes from the last reply only. If an earlier delete failed but the last
            // one succeeded, it is null and the generic failure toast appears. Otherwise the toast
            // appears when showRequestErrorMsg returns true.
            if (errorCode == null || Util.showRequestErrorMsg(errorCode))
            {
                Toast.makeText(this, getString(R.string.osc003_netdisk_list_delete_fail), Toast.LENGTH_SHORT)
                    .show();
            }
            setResult(2);
        }
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bd)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_DELETE:
            {
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.osc007_upload_delete_dialog_title)
                    .setMessage(R.string.osc003_netdisk_list_delete_alert_msg)
                    .setPositiveButton(R.string.osc000_dialog_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // The progress dialog goes up first; deleteFinished removes it
                                // once the last reply arrives.
                                showDialog(DIALOG_PROGRESS_WIN_DELETE);
                                deleteFileItems();
                                // removeDialog drops the cached confirmation, so the next delete
                                // builds it again.
                                removeDialog(DIALOG_DELETE);
                            }
                        })
                    .setNegativeButton(R.string.osc000_dialog_cancel,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                removeDialog(DIALOG_DELETE);
                            }
                        })
                    .create();
                break;
            }
            case DIALOG_PROGRESS_WIN_DELETE:
            {
                ProgressDialog loadDel = new ProgressDialog(this);
                loadDel.setMessage(getString(R.string.osc003_net_disk_delete_file_loading));
                loadDel.setOnKeyListener(FusionField.onKeyListener);
                dialog = loadDel;
                break;
            }
            default:
                break;
        }
        // Ids not handled above return null.
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(0, MENU_SELECT_ALL, 0, R.string.osc009_allselect);
        menu.add(0, MENU_SELECT_NOTALL, 0, R.string.osc003_netdisk_edit_select_notall);
        menu.add(0, MENU_UNSELECT_ALL, 0, R.string.osc009_all_cancel);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case MENU_SELECT_ALL:
                adapter.select_all();
                break;
            case MENU_SELECT_NOTALL:
                adapter.select_notall();
                break;
            case MENU_UNSELECT_ALL:
                adapter.unSelect_all();
                break;
            default:
                break;
        }
        // The title and buttons are refreshed after every menu choice, including ids that matched
        // none of the cases.
        setSelectedStatus();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Back acts like Cancel: result 2, and the page closes.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            setResult(2);
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
