/*
 * Records a video with the camera and queues it for upload to the same cloud folder resource, then
 * opens the upload list. onCreate starts recording straight away. onActivityResult turns the
 * returned URI into a local path through getPath. The file is queued only if that path names a
 * file that is not empty; otherwise the page finishes.
 */
package com.huawei.osc.ui.mediaupload;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.ui.upload.UploadActivity;
import com.huawei.osc.ui.upload.UploadManager;

import java.io.File;

/**
 * 录像上传：调用相机录像，视频上传到网盘的拍照上传目录
 */
public class VideoUploadActivity extends BaseActivity
{
    private static final int REQUEST_TAKE_VIDEO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Util.doTakeVideo(this, REQUEST_TAKE_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String path = null;
        // The recording comes back as a URI in the intent data; a missing piece leaves path null,
        // and the page then finishes.
        if (resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            path = getPath(data.getData());
        }
        if (path != null && new File(path).length() > 0)
        {
            File videoFile = new File(path);
            UploadManager.getInstance().addUploadTask(this,
                getString(R.string.osc005_media_upload_filepath_cloud), videoFile.getName(), path, 0);
            jumpToPage(UploadActivity.class, null, true);
        }
        else
        {
            finish();
        }
    }

    // 相机返回的视频地址转为本地文件路径
    private String getPath(Uri uri)
    {
        // A file URI already holds the path. For any other URI, the media store's DATA column is
        // read from the first row. Null is returned when the query gives no cursor or no rows.
        if ("file".equals(uri.getScheme()))
        {
            return uri.getPath();
        }
        String path = null;
        Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA }, null, null,
            null);
        if (c != null)
        {
            if (c.moveToFirst())
            {
                path = c.getString(0);
            }
            c.close();
        }
        return path;
    }
}
