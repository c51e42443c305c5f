/*
 * Takes a photo with the camera and queues it for upload to the cloud folder named by a string
 * resource, then opens the upload list. onCreate either starts the camera with a new target file
 * or, when the activity is being recreated, restores that file's path from the saved state.
 * onSaveInstanceState stores the path so that a rebuilt activity can still find the photo when the
 * camera returns. onActivityResult queues the photo or just finishes.
 */
package com.huawei.osc.ui.mediaupload;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.ui.upload.UploadActivity;
import com.huawei.osc.ui.upload.UploadManager;

import java.io.File;

/**
 * 拍照上传：调用相机拍照，照片上传到网盘的拍照上传目录
 */
public class ImageUploadActivity extends BaseActivity
{
    private static final int REQUEST_TAKE_PICTURE = 1;

    private static final String STATE_IMAGE_FILE = "imageFilePath";

    // 相机保存照片的文件
    private File imageFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restoring the saved path instead of calling the camera again keeps a recreated activity
        // from starting a second capture.
        String savedPath = savedInstanceState == null ? null
            : savedInstanceState.getString(STATE_IMAGE_FILE);
        if (savedPath != null)
        {
            imageFile = new File(savedPath);
        }
        else
        {
            imageFile = Util.doTakePicture(this, REQUEST_TAKE_PICTURE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (imageFile != null)
        {
            outState.putString(STATE_IMAGE_FILE, imageFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // File.length() is 0 for a missing or empty file, so either case is handled like a cancel
        // and the page finishes.
        if (resultCode == RESULT_OK && imageFile.length() > 0)
        {
            UploadManager.getInstance().addUploadTask(this,
                getString(R.string.osc005_media_upload_filepath_cloud), imageFile.getName(),
                imageFile.getAbsolutePath(), 0);
            jumpToPage(UploadActivity.class, null, true);
        }
        else
        {
            finish();
        }
    }
}
