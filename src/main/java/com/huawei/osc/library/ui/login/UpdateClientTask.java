/*
 * Downloads an APK from a URL, shows its progress in a dialog over the current activity, then
 * hands the file to the system installer. execute takes the URL and a force flag. onPreExecute
 * shows the dialog, doInBackground streams the body to a fixed file and publishes percentages, and
 * onPostExecute closes the dialog and either launches the install view or shows an error toast.
 * When the flag is "1", both outcomes then stop UpgradeService and kill the process.
 */
package com.huawei.osc.library.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Process;
import android.widget.Toast;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.network.HttpClientFactory;
import com.huawei.osc.library.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
* AsyncTask，下载应用
**/
class UpdateClientTask extends AsyncTask<String, Integer, Long>
{
    
    /**
     * Fixed target path; each download deletes and rewrites this one file.
     */
    private String upgradePackageLocalLocation = "/sdcard/OSC//cloud_storage.apk";
    
    private ProgressDialog mDownLoadDialog;
    
    /**
     * Second execute argument, read by exitApp; only "1" causes the process to exit.
     */
    private String isForce = null;
    
    /**
     * Must run on the UI thread with FusionField.currentActivity set, since the dialog is built on
     * that activity.
     */
    public UpdateClientTask()
    {
        Resources res = FusionField.currentActivity.getResources();
        mDownLoadDialog = new ProgressDialog(FusionField.currentActivity);
        mDownLoadDialog.setCanceledOnTouchOutside(false);
        mDownLoadDialog.setCancelable(false);
        mDownLoadDialog.setTitle(res.getString(R.string.osc001_upgrade_dailog_downloading));
        mDownLoadDialog.setMessage(res.getString(R.string.osc001_upgrade_dailog_wait));
        mDownLoadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }
    
    @Override
    protected Long doInBackground(String... params)
    {
        // 删除旧安装包
        File oldFile = new File(upgradePackageLocalLocation);
        if (oldFile.exists())
        {
            oldFile.delete();
        }
        FileOutputStream fos = null;
        try
        {
            HttpParams httpParam = new BasicHttpParams();
            
            // 设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParam, 3000);
            HttpConnectionParams.setSoTimeout(httpParam, 3000);
            String urlStr = params[0];
            
            // 判断是否是强制更新
            isForce = params[1];
            // Null, blank or non-http URLs end with null, which onPostExecute treats as a failed
            // download; isForce is already set by then, so a forced update still exits.
            if (urlStr == null || urlStr.trim().equals("") || !urlStr.startsWith("http"))
            {
                return null;
            }
            
            // 替换空格
            urlStr = urlStr.replaceAll(" ", "%20");
            InputStream is;
            HttpClient client = HttpClientFactory.getHttpClient(urlStr, 8080, 3000);
            HttpGet get = new HttpGet(urlStr);
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() != 200)
            {
                return null;
            }
            HttpEntity entity = response.getEntity();
            // The length can be -1 when the server sends none; then no progress is published, but
            // the copy still runs.
            long length = entity.getContentLength();
            is = entity.getContent();
            
            File file = null;
            if (is == null)
            {
                // With no body stream the length is returned, so the result counts as success even
                // though no file was written.
                return length;
            }
            file = new File(upgradePackageLocalLocation);
            // 判断文件是否存在
            if (file.exists())
            {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] buf = new byte[128];
            int ch = -1;
            int count = 0;
            while ((ch = is.read(buf)) != -1)
            {
                fos.write(buf, 0, ch);
                count += ch;
                if (length > 0)
                {
                    
                    // 调用publishProgress公布进度，最后onProgressUpdate方法将被执行
                    publishProgress((int)(((float)count / length) * 100));
                }
            }
            // Any non-null result, including -1, is treated as success by onPostExecute.
            return length;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // A return in finally replaces the try's result, so a failed close makes the
                    // whole download report null.
                    return null;
                }
            }
        }
    }
    
    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
        mDownLoadDialog.setProgress(values[0]);
        
        // 直接更新进度条
    }
    
    @Override
    protected void onPreExecute()
    {
        // 第一个执行方法
        super.onPreExecute();
        mDownLoadDialog.setProgress(0);
        mDownLoadDialog.show(); // 在onPreExecute()中显示进度对话框
    }
    
    @Override
    protected void onPostExecute(Long result)
    {
        super.onPostExecute(result);
        mDownLoadDialog.dismiss(); // 关闭进度对话框
        if (result == null)
        {
            Toast.makeText(FusionField.currentActivity, R.string.osc_update_download_apk_error, Toast.LENGTH_SHORT)
                .show();
            exitApp();
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the installer view for the saved file with the APK MIME type.
            intent.setDataAndType(Uri.parse("file://" + upgradePackageLocalLocation),
                "application/vnd.android.package-archive");
            FusionField.currentActivity.startActivity(intent);
            exitApp();
        }
    }
    
    private void exitApp()
    {
        // Non-forced updates leave the app running after both success and failure.
        if (isForce != null && isForce.equals("1"))
        {
            // 结束服务
            FusionField.currentActivity.stopService(new Intent(FusionField.currentActivity, UpgradeService.class));
            // 清除内存信息，关闭显示的activity
            Util.clearUserData();
            OSClibraryApplication.getInstance().finish(null);
            Process.killProcess(Process.myPid());
        }
    }
}
