/*
 * Logs messages to Android logcat and, through a background writer thread, appends them to a text
 * file under a configurable directory, rotating that file after a fixed number of messages; it
 * also records user operation rows in the app's user log table. All state is static: constructing
 * LogX sets the path, creates the shared queue and opens the file, and starting the thread runs
 * the writer loop. trace prints to logcat at once, then, while the writer is enabled, adds the
 * line to the queue under its lock and wakes the writer. The writer polls one line at a time and
 * writes it outside the lock, and a failed write disables file logging, closes the file and
 * empties the queue.
 */
package com.huawei.osc.library.utils.log;

import android.content.ContentValues;
import android.util.Log;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.R;
import com.huawei.osc.library.db.OSC;
import com.huawei.osc.library.exception.SDNotEnouchSpaceException;
import com.huawei.osc.library.exception.SDUnavailableException;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.DateTools;
import com.huawei.osc.library.utils.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class LogX extends Thread
{
    
    private static final String TAG = "== LogTrace ==";
    
    /**
     * Levels 0 to 4 choose the logcat method in traceByType; any other value prints nothing to
     * logcat but is still queued for the file.
     */
    public static final int LOG_V = 0;
    
    public static final int LOG_D = 1;
    
    public static final int LOG_I = 2;
    
    public static final int LOG_W = 3;
    
    public static final int LOG_E = 4;
    
    /**
     * Values for the status column. For uploads, insertUserLogInfo removes earlier rows whose
     * status is 1, the value of LOG_STATUS_ERR.
     */
    public static final int LOG_STATUS_NOR = 0;
    
    public static final int LOG_STATUS_ERR = 1;
    
    /**
     * Operation types 0 to 10 select the message template in getDescription.
     */
    public static final int LOG_UPLOAD_FILE = 0;// 上传文件
    
    public static final int LOG_CREATE_DIR = 1;// 新建文件夹
    
    public static final int LOG_DELETE_FILE = 2;// 删除文件
    
    public static final int LOG_DELETE_DIR = 3;// 删除文件夹
    
    public static final int LOG_RENAME_FILE_DIR = 4;// 文件或文件夹重命名
    
    public static final int LOG_MOVE_FILE = 5;// 移动文件
    
    public static final int LOG_MOVE_DIR = 6;// 移动文件夹
    
    public static final int LOG_COPY_FILE = 7;// 复制文件
    
    public static final int LOG_COPY_DIR = 8;// 复制文件夹
    
    public static final int LOG_PCUPLOAD_FILE = 9;// pc上传文件
    
    public static final int LOG_SHARE_DIR_FILE = 10;// 共享到好友的日志类型
    
    public static final String LOG_PATH = "/sdcard/osc/Log/";
    
    private static final String FILENAME = "log.txt";
    
    private static final String FILENAME_BAK = "log1.txt";
    
    /**
     * trace checks this count before adding a message, so the 101st message triggers a rotation
     * and restarts the count at 1.
     */
    private static int MAXLOGSIZE = 100;
    
    /**
     * Holds the message text, without its tag, for each queued trace call since the last rotation;
     * its size is the rotation counter.
     */
    public static Vector<String> LOGS = new Vector<String>();
    
    private static int i = 0;
    
    private static boolean isShowLogCat = true;
    
    private static String logPath = LOG_PATH;
    
    /**
     * Shared by openFile, closeFile and the writer thread. Null means no file is open, and
     * openFile opens one only while it is null.
     */
    private static RandomAccessFile file = null;
    
    /**
     * Queue of formatted lines, and also the monitor that trace and run synchronize on; it stays
     * null until a LogX is constructed.
     */
    private static Queue<String> lstStorageTask;
    
    /**
     * Gates both queueing in trace and the writer loop. It is false until construction, which
     * keeps trace from touching the null queue.
     */
    private static boolean isRunnig;
    
    public LogX()
    {
        this(LOG_PATH);
    }
    
    public LogX(String path)
    {
        // logPath is static, so constructing a second LogX changes the directory for all later
        // rotations and replaces the queue that trace and any running writer share.
        logPath = path;
        lstStorageTask = new LinkedList<String>();
        isRunnig = true;
        openFile();
    }
    
    /**
     * <按指定路径打开一个LOG文件>
     * 
     */
    public static void openFile()
    {
        File dir = new File(logPath);
        // logPath is joined directly with the file name, so it must end with a separator, as
        // LOG_PATH does.
        String path = logPath + FILENAME;
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        if (file == null)
        {
            try
            {
                Log.i(TAG, "initial LogX RandomAccessFile...");
                file = new RandomAccessFile(FileHelper.createFile(path), "rw");
                if (null == file)
                {
                    Log.i(TAG, "contruct file error!!!");
                }
            }
            catch (Exception e)
            {
                // Resetting through closeFile leaves file null, so a later openFile call tries
                // again.
                closeFile();
                Log.i(TAG, "" + e.getMessage());
            }
        }
    }
    
    /**
     * <说明1/3>直接将message写入到LOG_Task_List 进行处理.
     * 
     * @param type
     *            Log标签
     * @param logstr
     *            输入的字符串
     * @param logType
     *            Log等级
     */
    public static void trace(String type, String logstr, int logType)
    {
        // A null message is replaced with fixed text, so logcat and the file still get a line.
        if (logstr == null)
        {
            logstr = "java.lang.NullPointerException.";
        }
        LogX.traceByType(type, logstr, logType);
        // The logcat output above happens regardless of this flag; file queueing happens only
        // while the writer is enabled.
        if (isRunnig)
        {
            synchronized (lstStorageTask)
            {
                // Rotation runs under the queue lock: log.txt is renamed to the backup name, the
                // handle is closed and a fresh log.txt is opened. Lines still queued then go to
                // the new file, and every rotation reuses the single name log1.txt.
                if (LOGS.size() >= MAXLOGSIZE)
                {
                    LOGS.removeAllElements();
                    deleteFile();
                    closeFile();
                    openFile();
                }
                LOGS.addElement(logstr);
                // Each queued line is tag, separator and message plus a newline, for example
                // ---ZipUtils--- >>>>>>>>> ***use time(s): 1.
                lstStorageTask.add(type + " >>>>>>>>> " + logstr + '\n');
                // Wakes the writer if it is blocked in wait on this same monitor.
                lstStorageTask.notify();
            }
        }
    }
    
    /**
     * <说明2/3>供内部操作时调用的直接将message写入到LOG.
     * 
     * @param type
     *            Log标签
     * @param logstr
     *            输入的字符串
     * @param logType
     *            Log等级
     */
    private static void traceByType(String type, String logstr, int logType)
    {
        // Only logcat is suppressed here; trace still queues the message for the file.
        if (!isShowLogCat)
        {
            return;
        }
        
        switch (logType)
        {
        case LOG_V:
            Log.v(type, logstr);
            break;
        case LOG_D:
            Log.d(type, logstr);
            break;
        case LOG_I:
            Log.i(type, logstr);
            break;
        case LOG_W:
            Log.w(type, logstr);
            break;
        case LOG_E:
            Log.e(type, logstr);
            break;
        }
        
    }
    
    /**
     * 专用于存储Log的Task任务.
     */
    @Override
    public void run()
    {
        final String TAG = "== LogTrace ==";
        String dataBlock;
        int writeResult;
        
        while (isRunnig)
        {
            dataBlock = null;
            
            try
            {
                if(lstStorageTask == null){
                    Log.i(TAG, "In storage thread the lstStorageTask is null.");
                    break;
                }else{
                    synchronized (lstStorageTask)
                    {
                        // The writer sleeps until trace notifies. The second isEmpty check avoids
                        // polling when it wakes with nothing queued.
                        if (lstStorageTask.isEmpty())
                        {
                            lstStorageTask.wait();
                        }
                        
                        if (!lstStorageTask.isEmpty())
                        {
                            dataBlock = lstStorageTask.poll();
                        }
                    }
                    
                    try
                    {
                        if (dataBlock != null)
                        {
                            
                            // Writing happens outside the lock, so trace callers are not held up
                            // by file I/O. It uses whatever handle file holds now, which a
                            // rotation may have replaced.
                            writeResult = FileHelper.writeFile(file, dataBlock.getBytes());
                            
                            // A -1 result, or either storage exception below, stops file logging:
                            // isRunnig turns false, the file is closed and pending lines are
                            // dropped. Of the code here, only constructing a new LogX turns it
                            // back on.
                            if (writeResult == -1)
                            {
                                writeLogError();
                            }
                        }
                        
                    }
                    catch (SDUnavailableException e)
                    {
                        writeLogError();
                        Log.i(TAG, "" + e.getMessage());
                    }
                    catch (SDNotEnouchSpaceException e)
                    {
                        writeLogError();
                        Log.i(TAG, "" + e.getMessage());
                    }
                }
            }
            catch (InterruptedException e)
            {
                // Interrupting the thread while it waits ends the loop and also disables queueing
                // in trace.
                Log.i(TAG, "The write file thread is closed.");
                isRunnig = false;
            }
        }
    }
    
    /**
     * <插入一条日志数据>
     * 
     * @param optType
     *            日志类型
     * @param rMent
     *            操作描述
     * @param fDir
     *            当前文件(夹)路径
     * @param status
     *            日志状态
     */
    public static void insertUserLogInfo(int optType, String rMent, String fDir, int status)
    {
        OSClibraryApplication app = OSClibraryApplication.getInstance();
        String accountName = app.getAccountName();
        ContentValues values = new ContentValues();
        values.put("account_name", accountName);
        values.put("creatTime",
            DateTools.parseDate2Str(new Date(), DateTools.YYYY_MM_DD_HH_MM_SS));
        values.put("description", getDescription(optType, rMent, fDir));
        // operateType is the description text before its first colon; getDescription is evaluated
        // again for each use.
        values.put("operateType", (getDescription(optType, rMent, fDir).split(":")[0]));
        values.put("status", status);
        
        // Before the new row is inserted for an upload, earlier rows with the same description and
        // status 1 are deleted, so one upload keeps a single such row.
        if (LogX.LOG_UPLOAD_FILE == optType || LogX.LOG_PCUPLOAD_FILE == optType)
        {
            // 上传文件的时候删除正在上传的日志
            FusionField.currentActivity.getContentResolver().delete(OSC.UserLog.CONTENT_URI,
                "description=? and status=1", new String[] {getDescription(optType, rMent, fDir)});
        }
        
        OSClibraryApplication.getInstance().insertUserLog(values);
        String msg = accountName + " " + status + " " + rMent + " " + values.get("creatTime");
        // The summary also goes to logcat at error level and into the log file through trace.
        LogX.trace(LogX.TAG, msg, LogX.LOG_E);
    }
    
    /**
     * 根据optType，remark，fromDir生成对应字符串
     *
     * @param optType
     *            操作类型
     * @param remark
     *            操作描述
     * @param fromDir
     *            当前文件(夹)路径
     * @return 对应的描述性语言
     */
    public static String getDescription(final int optType, final String remark, final String fromDir)
    {
        
        // Stays null for optType values outside 0 to 10. Each template is filled with remark, then
        // fromDir, and resolved through FusionField.currentActivity, which must be set.
        String des = null;
        switch (optType)
        {
        case LOG_UPLOAD_FILE:
            des = FusionField.currentActivity.getString(R.string.osc003_net_disk_upload_file_log_msg,
                remark,
                fromDir);
            break;
        case LOG_CREATE_DIR:
            des = FusionField.currentActivity.getString(R.string.osc003_net_disk_create_dir_log_msg,
                remark,
                fromDir);
            break;
        case LOG_DELETE_FILE:
            des = FusionField.currentActivity.getString(R.string.osc003_net_disk_delete_file_log_msg,
                remark,
                fromDir);
            break;
        case LOG_DELETE_DIR:
            des = FusionField.currentActivity.getString(R.string.osc003_net_disk_delete_dir_log_msg,
                remark,
                fromDir);
            break;
        case LOG_RENAME_FILE_DIR:
            des = FusionField.currentActivity.getString(R.string.osc003_net_disk_rename_fd_log_msg, remark, fromDir);
            break;
        case LOG_MOVE_FILE:
            des = FusionField.currentActivity.getString(R.string.osc003_net_disk_moved_file_log_msg, remark, fromDir);
            break;
        case LOG_MOVE_DIR:
            des = FusionField.currentActivity.getString(R.string.osc003_net_disk_moved_dir_log_msg, remark, fromDir);
            break;
        case LOG_COPY_FILE:
            des = FusionField.currentActivity.getString(R.string.osc003_net_disk_copied_file_log_msg, remark, fromDir);
            break;
        case LOG_COPY_DIR:
            des = FusionField.currentActivity.getString(R.string.osc003_net_disk_copied_dir_log_msg, remark, fromDir);
            break;
        case LOG_PCUPLOAD_FILE:
            des = FusionField.currentActivity.getString(R.string.osc008_pcupload_upload_file_log_msg,
                remark,
                fromDir);
            break;
        case LOG_SHARE_DIR_FILE:
            des = FusionField.currentActivity.getString(R.string.osc004_share_dictionary_to_friend_log_msg,
                remark,
                fromDir);
            break;
        default:
            break;
        }
        return des;
    }
    
    /**
     * 停止向Logcat输出日志
     */
    public static void stopLogCat()
    {
        // Only logcat output stops; file logging continues.
        isShowLogCat = false;
    }
    
    /**
     * 停止写log日志文件
     */
    public static void stopWriteLogToFile()
    {
        // Stops queueing in trace; the writer checks this flag at the top of each pass.
        isRunnig = false;
    }
    
    /**
     * <当Log写入异常退出时调用,写入文件出错,直接中断写入>
     */
    private static void writeLogError()
    {
        // The flag is cleared first, so trace stops queueing while the file is closed and the
        // queue emptied.
        isRunnig = false;
        closeFile();
        clearLogTaskList();
    }
    
    /**
     * 关闭当前操作的Log文件.
     */
    public static void closeFile()
    {
        
        try
        {
            if (file != null)
            {
                file.close();
            }
        }
        catch (IOException e)
        {
            Log.i(TAG, "file.close() Exception!!!");
        }
        finally
        {
            // Resetting to null even when close fails lets openFile open a new file afterwards.
            file = null;
        }
    }
    
    /**
     * 清除Log的任务list.
     */
    private static void clearLogTaskList()
    {
        // Emptied under the queue lock so it does not race with trace or the writer.
        synchronized (lstStorageTask)
        {
            Iterator<String> tmp = lstStorageTask.iterator();
            while (tmp.hasNext())
            {
                @SuppressWarnings("unused")
                String s = tmp.next();
            }
            lstStorageTask.clear();
        }
    }
    
    /**
     * 将log文件重命名为备份文件.
     * 
     */
    public static void deleteFile()
    {
        // Called during rotation before closeFile, so log.txt is renamed while still open, and the
        // backup keeps the lines written before the rotation.
        File file_bak = new File(LogX.logPath + LogX.FILENAME_BAK);
        File file = new File(LogX.logPath + LogX.FILENAME);
        if (file.exists())
        {
            try
            {
                // Failure is signalled by a false return rather than an exception; the catch
                // handles only thrown ones such as SecurityException.
                file.renameTo(file_bak);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
}
