/*
 * Brings one net disk file onto the device and opens it, showing download progress meanwhile.
 * onCreate picks the container and keys (a friend's share, a resource library, or the own disk)
 * and works out the local folder. It then either follows a download already running, opens a copy
 * already downloaded, or starts a new download. Progress and failure arrive through the handler,
 * and progress of 100 or more opens the file. Music plays in the static player and other types go
 * to a viewer app. onDestroy stops the player only when no activity waits for a result.
 */
package com.huawei.osc.ui.mynetdisk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.widget.MarqueeTextView;
import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.model.DownloadItem;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.ui.mynetdisk.DownLoadFileItemDBProvider;
import com.huawei.osc.library.ui.mynetdisk.DownloadManager;
import com.huawei.osc.library.utils.ContentTypes;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;

import java.io.File;

/**
 * Downloads one net disk file (own container or a friend's share) and opens it
 */
public class OpenNetDiskFileActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * the player of the music file opened last, stopped by the caller
     */
    public static MediaPlayer player;

    /**
     * A progress value at or above this opens the file.
     */
    private static final int PERCENT_100 = 100;

    private TextView back_btn = null;

    private MarqueeTextView title_name = null;

    private ProgressBar progress_bar = null;

    private TextView progress_text = null;

    private ImageView cancel_btn = null;

    // the file to open
    private FileItem fi = null;

    // local directory of the file, ends with "/"
    private String localDir = null;

    private Handler hd = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Messages that arrive after finish are dropped, so a late progress or error can't
            // reopen the file or show a toast on a closing page.
            if (isFinishing())
            {
                return;
            }
            switch (msg.what)
            {
                // download progress
                case 30016:
                {
                    int progress = (Integer) msg.obj;
                    showProgress(progress);
                    if (progress >= PERCENT_100)
                    {
                        openFile();
                    }
                    break;
                }
                // download failed
                case 30017:
                {
                    Object errorCode = msg.obj;
                    if (errorCode == null || Util.showRequestErrorMsg(errorCode))
                    {
                        Toast.makeText(OpenNetDiskFileActivity.this,
                            getString(R.string.osc003_net_disk_download_file_fail), Toast.LENGTH_SHORT)
                            .show();
                    }
                    // A failed download closes the page without setting a result, so the caller
                    // gets the default RESULT_CANCELED.
                    finish();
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
        setContentView(R.layout.open_net_disk_file);
        Bundle bd = getIntent().getBundleExtra("osc003_open_net_disk_file_key");
        // fi must be present: init and everything below read it.
        fi = bd.getParcelable("osc003_open_net_disk_file_key");
        init();

        // a friend's share comes with isComeShare_key == false, a resource library's file with its container and keys
        boolean isShare = !getIntent().getBooleanExtra("isComeShare_key", true);
        String library = getIntent().getStringExtra("containerid");
        // A share takes priority: when isComeShare_key is false, the share container is used even
        // if a containerid was also passed.
        String container = isShare ? FusionField.SHARE_CONTAINER_ID : library != null ? library : FusionField.container;
        String cloudPath = StringUtil.getSourcePath(fi.getCanonicalName(), container);
        if (fi.localPath != null)
        {
            // A known local path keeps its folder: /a/b/file.txt gives /a/b/.
            localDir = fi.localPath.substring(0, fi.localPath.lastIndexOf("/") + 1);
        }
        else
        {
            // Otherwise the folder follows the cloud path under the download root. replaceAll
            // turns each "//" into "/", for example where a root ending in "/" meets a cloud path
            // starting with "/".
            localDir = (FusionField.DOWNLOAD_NET_DISK_PATH + cloudPath).replaceAll("//", "/");
        }

        File file = new File(localDir + fi.getName());
        // The download map is keyed by canonical name; an entry there means this file is
        // downloading now.
        DownloadItem item = OSClibraryApplication.getInstance().getDownLoadMap().get(fi.getCanonicalName());
        if (item != null)
        {
            // the download is running: follow it here
            item.hd = hd;
            // The bar starts from the stored progress instead of 0.
            showProgress(DownLoadFileItemDBProvider.getInstance().getDownloadFileProgress(
                fi.getCanonicalName()));
        }
        else if (fi.isDownloaded && FileHelper.isFileExist(file))
        {
            openFile();
        }
        else
        {
            showProgress(0);
            fi.hd = hd;
            if (isShare)
            {
                // Share downloads use the share keys, library downloads the keys passed in the
                // intent, and own files the user's keys.
                DownloadManager.getInstance().addDownLoadTask(this, container, FusionField.SHARE_ACCESS_KEY,
                    FusionField.SHARE_SECRET_KEY, cloudPath, localDir, fi, 0);
            }
            else if (library != null)
            {
                DownloadManager.getInstance().addDownLoadTask(this, container, getIntent().getStringExtra("accesskey"),
                    getIntent().getStringExtra("secretkey"), cloudPath, localDir, fi, 0);
            }
            else
            {
                DownloadManager.getInstance().addDownLoadTask(this, container, FusionField.accessKeyId,
                    FusionField.secretKey, cloudPath, localDir, fi, 0);
            }
        }
    }

    private void init()
    {
        back_btn = (TextView) findViewById(R.id.osc000_txt_left);
        back_btn.setText(getString(R.string.osc000_back));
        back_btn.setOnClickListener(this);
        title_name = (MarqueeTextView) findViewById(R.id.osc000_txt_mid);
        title_name.init(fi.getName(), Util.getWidthByLanguage());
        progress_bar = (ProgressBar) findViewById(R.id.osc003_bar_net_disk_down_progress);
        progress_text = (TextView) findViewById(R.id.osc003_txt_net_disk_down_progress);
        cancel_btn = (ImageView) findViewById(R.id.osc003_img_net_disk_down_canceled);
        cancel_btn.setOnClickListener(this);
    }

    private void showProgress(int progress)
    {
        progress_bar.setProgress(progress);
        progress_text.setText(getString(R.string.osc003_net_disk_download_progress, progress));
    }

    /**
     * Opens the downloaded file: music plays here, anything else goes to a viewer
     */
    private void openFile()
    {
        progress_bar.setVisibility(View.GONE);
        progress_text.setVisibility(View.GONE);
        cancel_btn.setVisibility(View.GONE);
        // Marked as downloaded before the database update, so the stored item carries the flag.
        fi.isDownloaded = true;

        // the history page lists the files opened
        DownLoadFileItemDBProvider.getInstance().updateToFileItem(fi);

        String path = localDir + fi.getName();
        // Music is played in place. If setup throws, the player is dropped and the file goes on to
        // the viewer below.
        if (FileTypeIcon.switchIcon(Util.getFileSuffix(fi.getName())) == FileTypeIcon.MUSIC)
        {
            try
            {
                // Only one player is kept: the previous one is released before a new one starts.
                if (player != null)
                {
                    player.release();
                }
                player = new MediaPlayer();
                player.setDataSource(path);
                player.prepare();
                player.start();
                // Returning here keeps the page open while the music plays; every other path below
                // finishes.
                return;
            }
            catch (Exception e)
            {
                LogX.trace(TAG, "play music failed: " + e.getMessage(), 4);
                player.release();
                player = null;
            }
        }
        String type = ContentTypes.getContentType(fi.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, getString(R.string.osc003_net_disk_no_app_to_open), Toast.LENGTH_SHORT)
                .show();
        }
        finish();
    }

    /**
     * Stops the download and removes what it has written
     */
    private void cancelDownload()
    {
        // Taking the entry out of the map first means a page opened later will not attach to this
        // download. The partial file and its database record are then removed.
        DownloadItem item = OSClibraryApplication.getInstance().getDownLoadMap().remove(fi.getCanonicalName());
        if (item != null)
        {
            DownloadManager.getInstance().pauseDownLoadTask(item);
        }
        DownLoadFileItemDBProvider.getInstance().cancelDownload(localDir + fi.getName());
        new File(localDir + fi.getName()).delete();

        Intent data = new Intent();
        Bundle bd = new Bundle();
        bd.putParcelable("osc003_net_disk_file_list_bundle_key", fi);
        data.putExtra("osc003_net_disk_file_list_intent_key", bd);
        // The cancel button's view id serves as the result code, and the item is returned in a
        // bundle.
        setResult(R.id.osc003_img_net_disk_down_canceled, data);
        finish();
    }

    private void back()
    {
        // When a player exists, the back button's id is returned as the result; otherwise
        // RESULT_CANCELED.
        if (player != null)
        {
            setResult(R.id.osc000_txt_left);
        }
        else
        {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.osc000_txt_left:
            {
                back();
                break;
            }
            case R.id.osc003_img_net_disk_down_canceled:
            {
                cancelDownload();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            back();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy()
    {
        // nobody waits for a result to stop the music
        if (getCallingActivity() == null && player != null)
        {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
