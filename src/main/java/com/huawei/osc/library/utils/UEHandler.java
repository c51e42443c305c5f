/*
 * Handles uncaught exceptions by turning the stack trace into text and logging it. It adds device
 * info and app version, then saves the report to a timestamped file on external storage. It then
 * saves flow data, clears user data and kills the process. sendFile can share a file through an
 * ACTION_SEND chooser.
 */
package com.huawei.osc.library.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.log.LogX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * 
 * 异常处理类
 */
public class UEHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * Context used to start the share activity in sendFile.
     */
    private OSClibraryApplication app;

    /**
     * Holds the most recent log file written by write2ErrorLog.
     */
    private File fileErrorLog;

    public UEHandler(OSClibraryApplication app)
    {
        this.app = app;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        String info = null;
        ByteArrayOutputStream baos = null;
        PrintStream ps = null;
        try
        {
            // 将异常堆栈转换为字符串
            baos = new ByteArrayOutputStream();
            // Printing the trace into an in-memory buffer is how the stack trace becomes a String.
            ps = new PrintStream(baos);
            ex.printStackTrace(ps);
            byte[] data = baos.toByteArray();
            info = new String(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (null != ps)
                {
                    ps.close();
                }
                if (null != baos)
                {
                    baos.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        long id = thread.getId();
        LogX.trace("ANDROID_LAB", "Thread.getName()=" + thread.getName() + " id=" + id + " state=" + thread.getState(), 2);
        LogX.trace("ANDROID_LAB", "Error[" + info + "]", 4);
        // Report layout: the stack trace followed by a deviceInfo line and an appVer line.
        StringBuffer sb = new StringBuffer(info);
        sb.append("\ndeviceInfo:" + FusionField.deviceInfo);
        sb.append("\nappVer:" + FusionField.versionName);
        write2ErrorLog(sb.toString());

        WifiMobileFlow.saveFlow();
        Util.clearUserData();
        // Killing the process must be last because no code after it runs, so flow saving and data
        // clearing happen first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 发送错误文件
     * @param file void
     */
    private void sendFile(File file)
    {
        Intent mIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Starting an activity from the application rather than an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        mIntent.putExtra(Intent.EXTRA_TEXT, "");
        mIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The MIME type follows the extension: "x.gz" gives application/x-gzip, "x.txt"
        // text/plain, anything else application/octet-stream.
        if (file.getName().endsWith(".gz"))
        {
            mIntent.setType("application/x-gzip");
        }
        else if (file.getName().endsWith(".txt"))
        {
            mIntent.setType("text/plain");
        }
        else
        {
            mIntent.setType("application/octet-stream");
        }
        app.startActivity(mIntent);
    }

    /**
     * 将出错日志写入日志文件中
     * @param errorContent void
     */
    private void write2ErrorLog(String errorContent)
    {
        // Nothing is written unless external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // The report is dropped when FileHelper.getFreeSD reports less than 10240.
            if (FileHelper.getFreeSD() < 10240L)
            {
                return;
            }

            // Naming by current milliseconds gives each crash its own file under LOG_PATH.
            fileErrorLog = new File(FusionField.LOG_PATH + System.currentTimeMillis() + ".txt");

            FileOutputStream fileOutputStream = null;
            try
            {
                fileErrorLog.createNewFile();
                fileOutputStream = new FileOutputStream(fileErrorLog);
                // getBytes encodes with the platform default charset.
                fileOutputStream.write(errorContent.getBytes());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (fileOutputStream != null)
                    {
                        fileOutputStream.close();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
