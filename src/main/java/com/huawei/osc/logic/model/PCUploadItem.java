package com.huawei.osc.logic.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.huawei.osc.OSCApplication;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.ui.upload.UploadManager;

import java.io.File;

/**
 * One PC upload: the file comes from the PC browser into
 * FusionField.PC_UPLOAD_PATH (status -1), then goes on to the cloud as an
 * upload task.
 */
public class PCUploadItem extends UploadItem
{
    /**
     * shows the transfer from the PC
     */
    public TextView txtTransfer;

    /**
     * messages of the transfer from the PC: 8001 added, 7002 progress (obj
     * Integer), 7003 file received, 7005 transfer cancelled
     */
    public Handler mPCHandler = new Handler(Looper.getMainLooper())
    {

        // Runs on the main looper, so views can be changed here whichever thread sends the
        // message.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // added to the list
                case 8001:
                    notifyDataSetChanted();
                    break;
                // progress of the transfer from the PC
                case 7002:
                    // obj must be an Integer or the cast throws. The value is kept even when no
                    // view is bound, so updateByStatus can show it later.
                    mProgress = (Integer) msg.obj;
                    if (mIsBound)
                    {
                        setProgress(mProgress);
                    }
                    break;
                // file received: upload it to the cloud
                case 7003:
                    startCloudUpload();
                    break;
                // transfer from the PC cancelled
                case 7005:
                    // Removes the entry under localPath for this item before the list is redrawn.
                    OSCApplication.getInstance_2().getPCUploadItemList().remove(localPath, PCUploadItem.this);
                    notifyDataSetChanted();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Saves the received file as a pending task and starts its upload to cloudPath.
     */
    private void startCloudUpload()
    {
        // Read once the file has fully arrived from the PC; File.length() gives 0 if the file is
        // missing.
        fileLength = new File(localPath).length();
        // The saved progress belonged to the PC transfer; the cloud upload starts again from 0.
        mProgress = 0;
        setStatus(UploadManager.STATUS_PENDING);
        UploadManager.getInstance().insertToDB(FusionField.currentActivity, this);
        setProfileRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().setFileTags(0, cloudPath, cloudName,
                FileTypeIcon.getFileTagsByFileName(cloudName), FusionField.container, FusionField.accessKeyId,
                FusionField.secretKey, this);
        UploadManager.getInstance().reStartUploadTask(this);
    }

    @Override
    public void updateByStatus()
    {
        // While the file is coming from the PC, the transfer text and progress bar show instead of
        // the file length.
        if (UploadManager.STATUS_PC_TO_MOBILE == status)
        {
            setImgStatusAndImgOper();
            txtTransfer.setVisibility(View.VISIBLE);
            txtTransfer.setText(R.string.osc008_pcupload_transfer);
            txtFileLength.setVisibility(View.GONE);
            txtStatus.setVisibility(View.VISIBLE);
            barProgress.setVisibility(View.VISIBLE);
            setProgress(mProgress);
        }
        else
        {
            // Any other state hides the transfer text and uses the parent's layout.
            txtTransfer.setVisibility(View.GONE);
            super.updateByStatus();
        }
    }

    @Override
    public void setImgStatusAndImgOper()
    {
        if (UploadManager.STATUS_PC_TO_MOBILE == status)
        {
            // No operation button while the PC transfer is running.
            imgStatus.setImageResource(R.drawable.osc007_running);
            imgOper.setVisibility(View.GONE);
        }
        else
        {
            super.setImgStatusAndImgOper();
        }
    }
}
