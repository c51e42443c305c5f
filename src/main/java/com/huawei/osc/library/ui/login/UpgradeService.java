/*
 * Checks a server XML file for a newer app version and, if one is found, asks the user to update.
 * onCreate builds the check URL from the login API host in the system info. Each onStart runs run
 * on a new thread, which fetches and parses the XML into an AppFile and compares its version with
 * the installed versionName. It then either stops the service or posts NEED_TO_UPDATE to the
 * handler. The handler builds and shows a dialog whose positive button starts UpdateClientTask;
 * for forced updates the negative button shuts the app down.
 */
package com.huawei.osc.library.ui.login;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.util.Xml;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.network.HttpClientFactory;
import com.huawei.osc.library.oscobject.AppFile;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.library.utils.weibo.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Service层代码，检查升级版本信息
 */
public class UpgradeService extends Service implements Runnable
{
    
    private static final String TAG = "===UpgradeService===";
    
    /**
     * Element names read by createObjectFromXml: an update element starts the record, and the
     * version, isForce, updateUrl and message elements fill it.
     */
    private static final String IS_FORCE_FLAG = "isForce"; // 是否强制升级tag
    private static final String UPDATE_MESSAGE = "message"; // 升级内容tag
    
    private static final String UPDATE_FLAG = "update"; // 更新操作
    
    private static final String UPDATE_URL = "updateUrl"; // 更新URL操作
    
    private static final String VERSION_CODE = "version"; // 显示的版本名
    
    /**
     * The what value of the only message the handler acts on.
     */
    private static final int NEED_TO_UPDATE = 1; // 需要更新
    
    /**
     * Static but set in onCreate, so every instance and run uses the URL of the most recently
     * created service.
     */
    private static String CHECK_UPGRADE_URL = null; // 升级检查的URL
    
    /**
     * Passed as the connection and socket timeout; HttpConnectionParams reads 0 as no timeout.
     */
    private static final int UPGRADE_CHECK_TIME_OUT = 0; // 升级检查过期时间
                                                         
    @Override
    public void onCreate()
    {
        LogX.trace(TAG, "===onCreate===", 2);
        super.onCreate();
        Hashtable<String, String> sysInfo = OSClibraryApplication.getInstance().getSystemInfo();
        // A missing host key makes the URL start with "null", since string concatenation prints a
        // null value that way.
        CHECK_UPGRADE_URL = sysInfo.get("osc000_login_api_host") + "/client/versionupdate.xml";
    }
    
    public void onStart(Intent intent, int startId)
    {
        LogX.trace(TAG, "===onStart===", 2);
        super.onStart(intent, startId);
        // Each start spawns its own check thread, so two starts run two checks.
        new Thread(this).start();
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    @Override
    public void run()
    {
        LogX.trace(TAG, "===run===", 2);
        try
        {
            HttpParams httpParam = new BasicHttpParams();
            
            // 设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParam, UPGRADE_CHECK_TIME_OUT);
            HttpConnectionParams.setSoTimeout(httpParam, UPGRADE_CHECK_TIME_OUT);
            HttpClient client =
                HttpClientFactory.getHttpClient(CHECK_UPGRADE_URL, 8080, UPGRADE_CHECK_TIME_OUT);
            HttpGet get = new HttpGet(CHECK_UPGRADE_URL);
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            // A null result, including one from a parse error, stops the service without showing
            // anything.
            Object info = createObjectFromXml(is);
            if (info != null)
            {
                AppFile update = (AppFile)info;
                String newVersion = update.getVersion();
                PackageInfo packInfo =
                    getPackageManager().getPackageInfo(getPackageName(), 0);
                String curVersion = packInfo.versionName;
                // Removes every "v", so a versionName of "v1.2.3" compares as "1.2.3".
                curVersion = curVersion.replace("v", "");
                LogX.trace(TAG, "newVersion:" + newVersion, 2);
                LogX.trace(TAG, "curVersion:" + curVersion, 2);
                String downloadUrl = update.getUpdateUrl();
                LogX.trace(TAG, "curVersion:" + update.getUpdateUrl(), 2);
                // All three conditions must hold; an empty version or URL, or a version that is
                // not strictly newer, stops the service.
                if ((!TextUtil.isEmpty(newVersion)) && (!TextUtil.isEmpty(downloadUrl))
                    && isNeedToUpdate(newVersion, curVersion))
                {
                    LogX.trace(TAG, "===newVersion===", 2);
                    // 是否强制更新升级
                    int isForceUpdate = 0;
                    // The isForce text must parse as an integer; the value 1 later selects the
                    // forced dialog.
                    isForceUpdate = Integer.parseInt(update.getIsForce());
                    // Stored before the message is sent, so showUpdateDialog reads it on the
                    // handler thread after the post.
                    updateMessage = update.getMessage(); // 更新内容
                    
                    // arg1 carries the force flag and obj the download URL; the service stays
                    // alive until a dialog button is pressed.
                    handler.sendMessage(handler.obtainMessage(NEED_TO_UPDATE, isForceUpdate, 0, downloadUrl));
                }
                else
                {
                    LogX.trace(TAG, "===stopSelf===", 2);
                    this.stopSelf();
                }
            }
            else
            {
                LogX.trace(TAG, "the upadte info is null...", 2);
                this.stopSelf();
            }
        }
        catch (MalformedURLException e)
        {
            LogX.trace(TAG, "===MalformedURLException===", 2);
            this.stopSelf();
        }
        catch (IOException e)
        {
            LogX.trace(TAG, "===IOException===", 2);
            this.stopSelf();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogX.trace(TAG, "===NameNotFoundException===", 2);
            this.stopSelf();
        }
    }
    
    /**
     * 比较版本
     * @param newCode 新的版本号
     * @param curCode 当前版本号
     * @return boolean 是否升级版本
     */
    private boolean isNeedToUpdate(String newCode, String curCode)
    {
        try
        {
            // Compares numeric segments left to right, walking only the new version's segments;
            // missing current segments count as 0. For example, 1.2.10 vs 1.2.9 is true at the
            // third segment, and 1.2.1 vs 1.2 is true since 1 > 0. But 1.2 vs 1.2.1 is false,
            // because the loop ends without finding a difference.
            ArrayList<String> newCodes = StringUtil.split2List(newCode, ".");
            ArrayList<String> curCodes = StringUtil.split2List(curCode, ".");
            for (int i = 0; i < newCodes.size(); i++)
            {
                // 当前版本号段数不足时按0处理
                int curPart = i < curCodes.size() ? Integer.parseInt(curCodes.get(i)) : 0;
                if (Integer.parseInt(newCodes.get(i)) > curPart)
                {
                    return true;
                }
                else if (Integer.parseInt(newCodes.get(i)) < curPart)
                {
                    return false;
                }
            }
        }
        catch (NumberFormatException e)
        {
            LogX.trace(TAG, e.getMessage(), 2);
        }
        // Equal versions also fall through to false.
        return false;
    }
    
    /**
     * 通过XML文件，生成对应的更新对象
     * @param is 更新文件
     * @return Object 更新对象
     */
    public static Object createObjectFromXml(InputStream is)
    {
        AppFile update = null;
        XmlPullParser xmlpullParser = Xml.newPullParser();
        try
        {
            xmlpullParser.setInput(is, "utf-8");
            int eventType = xmlpullParser.getEventType();
            // Pull-parses the stream once; a later update element replaces the earlier record, so
            // the last one wins.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                
                    case XmlPullParser.START_TAG:
                        // 取出当前的标签
                        String tag = xmlpullParser.getName();
                        // Child values are stored on the record created by the most recent update
                        // start tag.
                        if (tag.equals(UPDATE_FLAG))
                        {
                            update = new AppFile();
                        }
                        else if (tag.equals(VERSION_CODE))
                        {
                            // nextText reads the element's text and moves to its end tag; every
                            // value is trimmed.
                            update.setVersion(xmlpullParser.nextText().trim());
                        }
                        else if (tag.equals(IS_FORCE_FLAG))
                        {
                            update.setIsForce(xmlpullParser.nextText().trim());
                        }
                        else if (tag.equals(UPDATE_URL))
                        {
                            
                            update.setUpdateUrl(xmlpullParser.nextText().trim());
                        }
                        else if (tag.equals(UPDATE_MESSAGE))
                        {
                            update.setMessage(xmlpullParser.nextText().trim());
                        }
                        
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xmlpullParser.next();
            }
            // The result is null when none of the five element names appear.
            return update;
        }
        catch (XmlPullParserException e)
        {
            LogX.trace(TAG, e.getMessage(), 2);
        }
        catch (IOException e)
        {
            LogX.trace(TAG, e.getMessage(), 2);
        }
        // Parser and stream errors are logged and reported as null.
        return null;
    }
    
    /** 升级界面显示 */
    private AlertDialog updateDialog;
    
    /** 消息 */
    private String updateMessage; // 升级内容
    
    /** 升级弹出框 */
    private void showUpdateDialog(final String updateUrl, int isForceUpdate)
    {
        AlertDialog.Builder builder = null;
        // Only 1 means forced; any other value gets the optional dialog.
        if (isForceUpdate == 1)
        {
            builder =
                new AlertDialog.Builder(FusionField.currentActivity)
                    .setTitle(R.string.osc_update_dialog_title)
                    .setMessage(R.string.osc_upload_force_message)
                    .setPositiveButton(R.string.osc_upload_y, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // "1" makes UpdateClientTask exit the app after the download, whatever
                            // its outcome.
                            new UpdateClientTask().execute(updateUrl, "1");
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.osc_upload_n, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Declining a forced update ends the app: the service stops, user data
                            // is cleared, activities are finished and the process is killed.
                            dialog.dismiss();
                            UpgradeService.this.stopSelf();
                            
                            // 清除内存信息，关闭显示的activity
                            Util.clearUserData();
                            OSClibraryApplication.getInstance().finish(null);
                            Process.killProcess(Process.myPid());
                        };
                    });
        }
        else
        {
            
            builder =
                new AlertDialog.Builder(FusionField.currentActivity)
                    .setTitle(R.string.osc_update_dialog_title)
                    .setMessage(R.string.osc_upload_title)
                    .setPositiveButton(R.string.osc_upload_y, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // An empty flag lets the app keep running after the download.
                            new UpdateClientTask().execute(updateUrl, "");
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.osc_upload_n, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();
                            // Declining an optional update only stops this service.
                            UpgradeService.this.stopSelf();
                        };
                    });
        }
        // Not cancelable, so the back key cannot dismiss the dialog without a choice.
        builder.setCancelable(false);
        
        if (updateMessage != null && !updateMessage.trim().equals(""))
        {
            // A non-blank server message replaces the resource text set above.
            builder.setMessage(updateMessage);
        }
        
        // The dialog is only built here; the handler shows it.
        updateDialog = builder.create();
        updateDialog.setCanceledOnTouchOutside(false);
    }
    
    /**
     * Created with the service object, so dialogs are built and shown on the thread that created
     * the service, not on the check thread.
     */
    private Handler handler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            String updateUrl = (String)msg.obj;
            switch (msg.what)
            {
            
                case NEED_TO_UPDATE:
                    // 弹出更新提示框
                    showUpdateDialog(updateUrl, msg.arg1);
                    updateDialog.show();
                    break;
                default:
                    break;
            }
        }
        
    };
    
}
