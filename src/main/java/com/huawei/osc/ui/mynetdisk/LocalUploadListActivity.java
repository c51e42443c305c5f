/*
 * Lets the user browse local storage from a fixed root and pick files to upload into a cloud
 * folder passed in the intent, either the own net disk or a resource library container. getData
 * records the directory and asks the directory logic for its listing. The listing comes back
 * through the handler, which marks subdirectories and calls setData to refresh the title and list.
 * Taps go into a directory, go up on the parent row, or toggle a file's selection; the upload
 * button queues each selected file and opens the upload list. cur_path always ends with "/", and
 * backToParentDir relies on that.
 */
package com.huawei.osc.ui.mynetdisk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.widget.MarqueeTextView;
import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.FileDirOperatLogic;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.ui.adapter.NetDiskListAdapter;
import com.huawei.osc.ui.upload.UploadActivity;
import com.huawei.osc.ui.upload.UploadManager;

import java.util.ArrayList;

/**
 * 选择本地文件上传到网盘当前目录（或公共资源库当前目录）
 */
public class LocalUploadListActivity extends BaseActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener
{
    /**
     * Both the starting directory and the stop point for going up: going back from here closes the
     * page.
     */
    private static final String ROOT_PATH = "/sdcard/";

    private TextView back_btn = null;

    private MarqueeTextView title_name = null;

    private TextView upload_btn = null;

    private ListView local_list = null;

    private ArrayList<FileItem> fileLists = null;

    private NetDiskListAdapter adapter = null;

    // 当前本地目录，以"/"结尾
    private String cur_path = ROOT_PATH;

    // 上传的云端目录
    private String cloudPath = null;

    // 公共资源库的容器及类型，上传到网盘时为null
    private String containerId = null;

    /**
     * Decides which keys and task kind the upload uses: "0" takes the common resource library
     * keys, any other value the user's own keys.
     */
    private String type = null;

    /**
     * Created with the activity on the UI thread, so listing and selection messages can update
     * views directly.
     */
    private Handler hd = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 本地目录列表
                case 30014:
                {
                    fileLists = (ArrayList<FileItem>) msg.obj;
                    // Directory rows get file type 1 and the local flag before display; the row
                    // with type -1 is the one that goes up, and it keeps its type.
                    for (FileItem f : fileLists)
                    {
                        if (f.isDirectory && f.fileType != -1)
                        {
                            f.fileType = 1;
                            f.isLocalDir = true;
                        }
                    }
                    setData();
                    break;
                }
                // SD卡不可用
                case 30015:
                {
                    Toast.makeText(LocalUploadListActivity.this, getString(R.string.osc000_sdcard_not_exist),
                        Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                }
                // 选中状态改变
                case 30005:
                {
                    // Upload is enabled only while at least one file is selected.
                    upload_btn.setEnabled(!adapter.getSelectedFileItems().isEmpty());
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
        setContentView(R.layout.local_upload_list);
        Intent intent = getIntent();
        // A missing containerid leaves containerId null, and upload then sends to the net disk
        // folder in cloudPath.
        cloudPath = intent.getStringExtra("osc003_local_upload_flag_key");
        containerId = intent.getStringExtra("containerid");
        type = intent.getStringExtra("type");
        init();
        getData(ROOT_PATH);
    }

    private void init()
    {
        back_btn = (TextView) findViewById(R.id.osc000_txt_left);
        back_btn.setText(getString(R.string.osc000_back));
        back_btn.setOnClickListener(this);
        title_name = (MarqueeTextView) findViewById(R.id.osc000_txt_mid);
        upload_btn = (TextView) findViewById(R.id.osc000_txt_right);
        upload_btn.setText(getString(R.string.osc003_netdisk_list_upload));
        upload_btn.setOnClickListener(this);
        upload_btn.setEnabled(false);
        local_list = (ListView) findViewById(R.id.osc003_list_local_upload_content);
        local_list.setOnItemClickListener(this);
        // Icon bitmaps are loaded before the adapter draws any row.
        FileTypeIcon.initFileBitmap();
        FileTypeIcon.initFileThumbBitmap();
    }

    private void getData(String path)
    {
        cur_path = path;
        // The last flag is false only for the root directory.
        FileDirOperatLogic.getInstance().getLocalSingleDirDetail(hd, path, !ROOT_PATH.equals(path));
    }

    private void setData()
    {
        // The root shows a fixed title; deeper levels show the current directory's name in the
        // scrolling title.
        if (ROOT_PATH.equals(cur_path))
        {
            title_name.setText(getString(R.string.osc003_local_upload_title));
        }
        else
        {
            title_name.init(StringUtil.getCurrentDirName(cur_path), Util.getWidthByLanguage());
        }
        // The adapter is built once, from the first listing; each later listing replaces its path
        // and data.
        if (adapter == null)
        {
            adapter = new NetDiskListAdapter(this, fileLists, hd);
            adapter.setIsChecked(true);
            local_list.setAdapter(adapter);
        }
        else
        {
            adapter.setCurrentPath(cur_path, fileLists);
            adapter.notifyDataSetChanged();
        }
        // Upload stays disabled after each new listing until the adapter reports a selection
        // change.
        upload_btn.setEnabled(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        FileItem f = (FileItem) adapter.getItem(position);
        // Checked before isDirectory, so the parent row, which the handler leaves at type -1, goes
        // up instead of being opened like a folder.
        if (f.fileType == -1)
        {
            backToParentDir();
        }
        else if (f.isDirectory)
        {
            // The trailing "/" keeps cur_path in the form that setData and backToParentDir expect.
            getData(f.getCanonicalName() + "/");
        }
        else
        {
            adapter.setClick(position);
        }
    }

    private void backToParentDir()
    {
        if (ROOT_PATH.equals(cur_path))
        {
            finish();
        }
        else
        {
            // Drops the trailing slash, then cuts after the previous one: /sdcard/DCIM/Camera/
            // becomes /sdcard/DCIM/Camera and then /sdcard/DCIM/.
            String parent = cur_path.substring(0, cur_path.length() - 1);
            getData(parent.substring(0, parent.lastIndexOf("/") + 1));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.osc000_txt_left:
            {
                finish();
                break;
            }
            case R.id.osc000_txt_right:
            {
                upload();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 选中的文件加入上传任务，然后打开上传列表
     */
    private void upload()
    {
        for (FileItem f : adapter.getSelectedFileItems())
        {
            // Three targets. No container means the net disk. Type "0" means the common library
            // keys with task kind 3. Any other type uses the user's keys with kind 2.
            if (containerId == null)
            {
                UploadManager.getInstance().addUploadTask(this, cloudPath, f.getName(), f.getCanonicalName(), 0);
            }
            else if ("0".equals(type))
            {
                UploadManager.getInstance().addUploadTask(this, containerId, FusionField.commonResLibAccessKey,
                    FusionField.commonResLibSecretKey, cloudPath, f.getName(), f.getCanonicalName(), 3);
            }
            else
            {
                UploadManager.getInstance().addUploadTask(this, containerId, FusionField.accessKeyId,
                    FusionField.secretKey, cloudPath, f.getName(), f.getCanonicalName(), 2);
            }
        }
        jumpToPage(UploadActivity.class, null, true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Back goes up one directory instead of closing the page; only at the root does it close.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            backToParentDir();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
