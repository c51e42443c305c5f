/*
 * Wraps the REST service calls for listing, creating, deleting, renaming, moving, copying and
 * sharing directories, and turns each asynchronous callback into a message on the caller's Android
 * Handler. Each public method passes a fixed request id and an anonymous listener to the service
 * object from OSClibraryApplication. That listener checks whether an Error came back and sends a
 * success or failure message code, often with a list or an error code as the message object.
 * Listing methods sort the returned FileItem list and can prepend a back entry marked with
 * fileType -1. The mutating methods also write a user log entry and return the service's Request.
 * The local listing is the exception: it reads storage through FileHelper directly and sends its
 * message before returning.
 */
package com.huawei.osc.library.logic;

import android.os.Handler;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.exception.SDUnavailableException;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.oscobject.AccessControlList;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.oscobject.Files;
import com.huawei.osc.library.requestobject.OSCFileDirOperator;
import com.huawei.osc.library.requestobject.OSCFileOperator;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Results reach callers only as Handler messages, never as return values; the only values returned
 * are the Request objects of the delete, rename, move and copy methods, so callers must read
 * msg.what and msg.obj to learn the outcome.
 */
public class FileDirOperatLogic
{
    /**
     * Holds the one instance handed out by getInstance; it stays null until the first call.
     */
    private static FileDirOperatLogic instance;
    
    /**
     * 逻辑层与文件目录相关的操作定义 单例模式
     */
    private FileDirOperatLogic()
    {
        
    }
    
    /**
     * 取得文件目录相关操作的实例 单例模式
     * 
     * @return 文件目录相关操作的实例
     */
    public static FileDirOperatLogic getInstance()
    {
        // Creates the instance on the first call and returns that same object on every later call;
        // the object keeps no per-request fields, so each call's inputs live only in the listener
        // it creates.
        if (instance == null)
        {
            instance = new FileDirOperatLogic();
        }
        return instance;
    }
    
    /**
     * 获得本地单个目录的详细
     * 
     * @param handler 请求对象(用于回调操作)
     * @param path 目录路径
     * @param hasBack 是否在列表头部添加返回项
     */
    public void getLocalSingleDirDetail(final Handler handler, final String path, final boolean hasBack)
    {
        try
        {
            // Reads the local directory on the calling thread; if FileHelper throws
            // SDUnavailableException, control jumps straight to the catch, so no sorting happens
            // and no list message is sent.
            ArrayList<FileItem> fileLists = FileHelper.getLocalSingleDir(path);
            // FileItem.sortType is a static field, so the value set here is visible to every user
            // of FileItem; this call sorts while it is 1 and leaves it at 3 afterwards, whatever
            // it was before.
            FileItem.sortType = 1;
            Collections.sort(fileLists);// 排序
            FileItem.sortType = 3;
            // Unlike the remote listings, the back entry here takes the full path unchanged as its
            // canonical name, with no trailing character removed.
            if (hasBack)
            {
                // 添加返回按钮（列表头部）
                FileItem item = new FileItem();
                item.fileType = -1;
                item.isDirectory = true;
                item.setCanonicalName(path);
                // Inserting at index 0 after the sort keeps the back entry first; inserting it
                // before the sort would let it be reordered among the real entries.
                fileLists.add(0, item);
                
            }
            // Success and failure use 30014 and 30015, which differ from the remote listing's
            // 30000 and 30001, so a handler serving both can tell local results from remote ones.
            handler.sendMessage(handler.obtainMessage(30014, fileLists));
        }
        catch (SDUnavailableException e)
        {
            e.printStackTrace();
            // The failure message carries no object, so msg.obj is null and the handler gets only
            // the code.
            handler.sendEmptyMessage(30015);
        }
    }
    
    /**
     * 获得指定个数的目录的详细(支持下拉分页操作)
     * 
     * @param handler 请求对象(用于回调操作)
     * @param path 父目录路径
     * @param back 是否在列表头部添加返回项
     * @param marker 标记(标志下拉到哪一个文件或目录)
     * @param maxresults 获取的最大文件或目录个数
     */
    public void getSingleDirDetail(final Handler handler, final String path, final boolean back,
        final String marker, final String maxresults)
    {
        // Sends request id 454 with the paging marker and maxresults passed through unchanged; all
        // sorting and reordering happens in the listener once the result arrives.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getSingleDirDetail(454, path, marker, maxresults, new OSCFileDirOperator.OnSingleDirDetailGetListener()
            {
                @Override
                public void onSingleDirDetailGot(int requestId, Object resultData,
                    com.huawei.osc.library.oscobject.Error error)
                {
                    if (error == null)
                    {
                        // resultData is cast to Files without a check, so a success callback that
                        // delivers any other type throws ClassCastException inside the listener.
                        Files f = (Files) resultData;
                        ArrayList<FileItem> fileLists = f.getList();
                        // The list from getList is sorted and later edited in place, and that same
                        // list object becomes the message object.
                        Collections.sort(fileLists);// 排序
                        
                        // 如果是根目录，则要对所有的固定目录做一次排序
                        if ("/".equals(path))
                        {
                            // Runs only when path is exactly "/"; tempLists collects the fixed
                            // folders first, and fileLists is changed only after the scan, because
                            // changing an ArrayList while a for-each iterates it throws
                            // ConcurrentModificationException.
                            ArrayList<FileItem> tempLists = new ArrayList<FileItem>();
                            
                            // Scans in sorted order and stops at the first item that is not a
                            // directory, so only the directories before it are checked; an empty
                            // list, or one that starts with a file, leaves tempLists empty.
                            for (FileItem file : fileLists)
                            {
                                // 如果不是目录，则退出筛选
                                if (!file.isDirectory)
                                {
                                    break;
                                }
                                
                                // 采用canonicalName进行判断
                                int fixFolderType = FileTypeIcon.fixFolderType(file.getCanonicalName() + "/");
                                // Only the four results -2, -3, -4 and -5 mark a folder as fixed;
                                // any other result leaves the item unflagged and in its sorted
                                // position.
                                if (fixFolderType == -3
                                    || fixFolderType == -2
                                    || fixFolderType == -5
                                    || fixFolderType == -4)
                                {
                                    // 设置为固定目录
                                    file.fixFolderType = fixFolderType;
                                    // The flag and fixFolderType are set on the item itself, so
                                    // they travel with it in the list sent to the handler.
                                    file.isFixFolder = true;
                                    
                                    // 暂存
                                    tempLists.add(file);
                                }
                            }

                            // Sorting tempLists sets the order in which fixed folders are
                            // reinserted, which matters because each insert shifts the items after
                            // it.
                            Collections.sort(tempLists);

                            // 如果有固定目录，则调换文件的位置
                            if (!tempLists.isEmpty())
                            {
                                // baseIndex stays -1 for every call below; the target position
                                // comes entirely from Util.getFixFolderIndex given the item's
                                // fileType.
                                int baseIndex = -1;
                                for (FileItem file : tempLists)
                                {
                                    // 从文件列表中删除该文件
                                    fileLists.remove(file);
                                    // Each fixed folder is removed and then added back at the
                                    // computed index, so the list size is the same after each
                                    // pair; remove(Object) drops the first element equal to the
                                    // item, and add throws IndexOutOfBoundsException for an index
                                    // outside 0 to the current size.
                                    int index = Util.getFixFolderIndex(file.fileType, baseIndex);
                                    fileLists.add(index, file);
                                }
                            }
                        }
                        
                        // The back entry is added after the fixed-folder reordering, so it ends at
                        // index 0 and moves every item, the placed fixed folders included, one
                        // position later.
                        if (back)
                        {
                            // 添加返回按钮（列表头部）
                            FileItem item = new FileItem();
                            item.fileType = -1;
                            item.isDirectory = true;
                            // 去掉后面单个斜杠之后的剩余目录字符串
                            item.setCanonicalName(path.substring(0, path.length() - 1));
                            fileLists.add(0, item);
                            
                        }
                        // Success carries the list as msg.obj; the failure branch carries only the
                        // error code, not the Error object.
                        handler.sendMessage(handler.obtainMessage(30000, fileLists));
                    }
                    else
                    {
                        handler.sendMessage(handler.obtainMessage(30001, error.getErrorCode()));
                    }
                }
            });
    }
    
    /**
     * 获得资源容器中目录的详细(支持下拉分页)
     * 
     * @param handler 请求对象(用于回调操作)
     * @param path 父目录路径
     * @param containerID 容器
     * @param accessKey
     * @param secretKey
     * @param hasBack 是否在列表头部添加返回项
     * @param marker 标记(标志下拉到哪一个文件或目录)
     * @param maxresults 获取的最大文件或目录个数
     */
    public void getResourceFileList(final Handler handler, final String path, final String containerID,
        final String accessKey, final String secretKey, final boolean hasBack, final String marker,
        final String maxresults)
    {
        // Follows the same flow as the listing above but for a resource container, with the
        // container id and key pair passed through to the service; there is no fixed-folder
        // reordering here, even at the root.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getResourceFileList(454,
            path,
            containerID,
            accessKey,
            secretKey,
            marker,
            maxresults,
            new OSCFileDirOperator.OnSingleDirDetailGetListener()
            {
                @Override
                public void onSingleDirDetailGot(int id, Object object, com.huawei.osc.library.oscobject.Error error)
                {
                    if (error == null)
                    {
                        Files f = (Files) object;
                        ArrayList<FileItem> fileLists = f.getList();
                        Collections.sort(fileLists);// 排序
                        
                        if (hasBack)
                        {
                            // 添加返回按钮（列表头部）
                            FileItem item = new FileItem();
                            item.fileType = -1;
                            item.isDirectory = true;
                            // 去掉后面的单个“／” 之后的剩余目录字符串
                            item.setCanonicalName(path.substring(0, path.length() - 1));
                            fileLists.add(0, item);
                            
                        }
                        // Uses message codes 5 and 6 rather than 30000 and 30001, so the handler
                        // for container listings must watch for these values.
                        handler.sendMessage(handler.obtainMessage(5, fileLists));
                    }
                    else
                    {
                        handler.sendMessage(handler.obtainMessage(6, error.getErrorCode()));
                    }
                    
                }
            });
    }
    
    /**
     * 获得指定路径的目录详细(支持下拉分页)
     * 
     * @param handler 请求对象(用于回调操作)
     * @param path 父目录路径
     * @param marker 标记(标志下拉到哪一个文件或目录)
     * @param maxresults 获取的最大文件或目录个数
     */
    public void getSingleDirDetail(final Handler handler, String path, String marker, String maxresults)
    {
        // Request id 431 with no sorting and no back entry; the raw resultData goes to the handler
        // as-is, so the receiver must cast it itself.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getSingleDirDetail(431, path, marker, maxresults, new OSCFileDirOperator.OnSingleDirDetailGetListener()
            {
                @Override
                public void onSingleDirDetailGot(int requestId, Object resultData,
                    com.huawei.osc.library.oscobject.Error error)
                {
                    if (error == null)
                    {
                        handler.sendMessage(handler.obtainMessage(9012, resultData));
                    }
                    else
                    {
                        // On failure the whole Error object is sent, not just its code as in the
                        // other listing methods.
                        handler.sendMessage(handler.obtainMessage(9013, error));
                    }
                }
            });
    }
    
    /**
     * 获得其他用户的公共或共享目录的详细(支持下拉分页)
     * 
     * @param handler 请求对象(用于回调操作)
     * @param containerID 容器
     * @param accessKey
     * @param secretKey
     * @param path 父目录路径
     * @param hasBack 是否在列表头部添加返回项
     * @param marker 标记(标志下拉到哪一个文件或目录)
     * @param maxresults 获取的最大文件或目录个数
     */
    public void getOtherUserDirDetail(final Handler handler, String containerID, String accessKey,
        String secretKey, final String path, final boolean hasBack, String marker, String maxresults)
    {
        // Request id 455; the service call takes path first even though this method's parameters
        // put containerID first.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getOtherUserDirDetail(455,
            path,
            containerID,
            accessKey,
            secretKey,
            marker,
            maxresults,
            new OSCFileDirOperator.OnSingleDirDetailGetListener()
            {
                @Override
                public void onSingleDirDetailGot(int requestId, Object resultData,
                    com.huawei.osc.library.oscobject.Error error)
                {
                    if (error == null)
                    {
                        Files f = (Files) resultData;
                        ArrayList<FileItem> fileLists = f.getList();
                        Collections.sort(fileLists);
                        
                        if (hasBack)
                        {
                            // 添加返回按钮（列表头部）
                            FileItem item = new FileItem();
                            item.fileType = -1;
                            item.isDirectory = true;
                            // 去掉后面的单个斜杠之后的剩余目录字符串
                            item.setCanonicalName(path.substring(0, path.length() - 1));
                            fileLists.add(0, item);
                            
                        }
                        // Reuses 30000 from getSingleDirDetail, so a handler serving both sees the
                        // same success code for either source.
                        handler.sendMessage(handler.obtainMessage(30000, fileLists));
                    }
                    else
                    {
                        // Failure sends an empty 30001, so msg.obj is null here, whereas
                        // getSingleDirDetail puts the error code in it; a handler serving both
                        // must allow for either.
                        handler.sendEmptyMessage(30001);
                    }
                }
            });
    }
    
    /**
     * 创建目录
     * 
     * @param handler 请求对象(用于回调操作)
     * @param canonicalPath 指定创建目录的路径
     * @param metaname
     */
    public void createDirectory(final Handler handler, final String canonicalPath, String metaname)
    {
        // Request id 432; the result object and header map given to the listener are ignored, and
        // only the presence of an Error decides the outcome.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().createDirectory(432, canonicalPath, metaname, new OSCFileDirOperator.OnDirectoryCreateListener()
            {
                @Override
                public void onDirectoryCreated(int requestId, Object resultData,
                    com.huawei.osc.library.oscobject.Error error, HashMap<String, String> hashm)
                {
                    if (error == null)
                    {
                        // Logs operation 1 with the target path, an empty second path and status
                        // 0; the failure branch logs the same with status 1, so every callback
                        // writes exactly one log entry.
                        LogX.insertUserLogInfo(1, canonicalPath, "", 0);
                        handler.sendEmptyMessage(30003);
                    }
                    else
                    {
                        LogX.insertUserLogInfo(1, canonicalPath, "", 1);
                        handler.sendMessage(handler.obtainMessage(30004,
                            error.getErrorCode()));
                    }
                }
            });
    }
    
    /**
     * 共享文件夹创建目录
     * 
     * @param handler
     * @param canonicalPath
     * @param metaname
     * @param container
     * @param keyId
     * @param secret
     */
    public void createResourceDirectory(final Handler handler, final String canonicalPath, String metaname,
        String container, String keyId, String secret)
    {
        // Matches createDirectory, with the same request id 432, log entries and message codes
        // 30003 and 30004, plus the container and key pair, so the handler cannot tell which of
        // the two produced a message.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().createResourceDirectory(432,
            canonicalPath,
            metaname,
            container,
            keyId,
            secret,
            new OSCFileDirOperator.OnDirectoryCreateListener()
            {
                @Override
                public void onDirectoryCreated(int requestId, Object resultData,
                    com.huawei.osc.library.oscobject.Error error, HashMap<String, String> hashm)
                {
                    if (error == null)
                    {
                        LogX.insertUserLogInfo(1, canonicalPath, "", 0);
                        handler.sendEmptyMessage(30003);
                    }
                    else
                    {
                        LogX.insertUserLogInfo(1, canonicalPath, "", 1);
                        handler.sendMessage(handler.obtainMessage(30004,
                            error.getErrorCode()));
                    }
                }
            });
    }
    
    /**
     * 删除目录
     * 
     * @param handler
     * @param canonicalPath
     * @param deletemode
     * @param isShow
     */
    public Request deleteDirectory(final Handler handler, final String canonicalPath, String deletemode, boolean isShow)
    {
        // Returns the Request object produced by the service call so the caller can keep it; the
        // outcome still arrives only through the handler.
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().deleteDirectory(433,
            canonicalPath,
            deletemode,
            isShow,
            new OSCFileDirOperator.OnDirectoryDeleteListener()
            {
                @Override
                public void onDirectoryDeleted(int requestId, com.huawei.osc.library.oscobject.Error error)
                {
                    if (error == null)
                    {
                        // Deletion logs operation 3 with status 0 or 1, then sends 30006 on
                        // success or 30007 with the error code.
                        LogX.insertUserLogInfo(3, canonicalPath, "", 0);
                        handler.sendEmptyMessage(30006);
                    }
                    else
                    {
                        LogX.insertUserLogInfo(3, canonicalPath, "", 1);
                        handler.sendMessage(handler.obtainMessage(30007,
                            error.getErrorCode()));
                    }
                }
            });
    }
    
    /**
     * 共享文件夹删除目录
     * 
     * @param handler
     * @param container
     * @param accessKey
     * @param secret
     * @param canonicalPath
     * @param deletemode
     * @param isShow
     */
    public Request deleteDirectory(final Handler handler, String container, String accessKey, String secret,
        final String canonicalPath, String deletemode, boolean isShow)
    {
        // Overload for a shared container: same request id 433, log entries and message codes as
        // the other deleteDirectory, with the container and key pair placed before the path.
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().deleteDirectory(433,
            container,
            accessKey,
            secret,
            canonicalPath,
            deletemode,
            isShow,
            new OSCFileDirOperator.OnDirectoryDeleteListener()
            {
                @Override
                public void onDirectoryDeleted(int requestId, com.huawei.osc.library.oscobject.Error error)
                {
                    if (error == null)
                    {
                        LogX.insertUserLogInfo(3, canonicalPath, "", 0);
                        handler.sendEmptyMessage(30006);
                    }
                    else
                    {
                        LogX.insertUserLogInfo(3, canonicalPath, "", 1);
                        handler.sendMessage(handler.obtainMessage(30007,
                            error.getErrorCode()));
                    }
                }
            });
    }
    
    /**
     * 重命名目录
     * 
     * @param handler
     * @param canonicalPath
     * @param sourcePath
     * @param isShow
     */
    public Request renameDirectory(final Handler handler, final String canonicalPath, final String sourcePath,
        boolean isShow)
    {
        // Request id 434; both paths are captured by the listener so the log entry can record
        // source and target after the call completes.
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().renameDirectory(434,
            canonicalPath,
            sourcePath,
            isShow,
            new OSCFileDirOperator.OnDirectoryRenameListener()
            {
                @Override
                public void onDirectoryRenamed(int requestId, com.huawei.osc.library.oscobject.Error error)
                {
                    if (error == null)
                    {
                        // Operation 4 logs the source path after
                        // StringUtil.removeContainerFromPath and the new canonical path unchanged;
                        // status is 0 here and 1 in the failure branch.
                        LogX.insertUserLogInfo(4,
                            StringUtil.removeContainerFromPath(sourcePath),
                            canonicalPath,
                            0);
                        handler.sendEmptyMessage(30012);
                    }
                    else
                    {
                        LogX.insertUserLogInfo(4,
                            StringUtil.removeContainerFromPath(sourcePath),
                            canonicalPath,
                            1);
                        // The failure object is a String joining code and message with a pipe, so
                        // code "E1" and message "busy" give "E1|busy"; the container overload
                        // below sends the code alone, so a handler for both must accept either
                        // form.
                        handler.sendMessage(handler.obtainMessage(30013,
                            error.getErrorCode() + "|" + error.getErrorMessage()));
                    }
                }
            });
    }
    
    /**
     * 共享文件夹重命名目录
     * 
     * @param handler
     * @param container
     * @param accessKey
     * @param secret
     * @param canonicalPath
     * @param sourcePath
     * @param isShow
     */
    public Request renameDirectory(final Handler handler, String container, String accessKey, String secret,
        final String canonicalPath, final String sourcePath, boolean isShow)
    {
        // Container overload of renameDirectory with the same request id 434, log entries and
        // codes 30012 and 30013.
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().renameDirectory(434,
            container,
            accessKey,
            secret,
            canonicalPath,
            sourcePath,
            isShow,
            new OSCFileDirOperator.OnDirectoryRenameListener()
            {
                @Override
                public void onDirectoryRenamed(int requestId, com.huawei.osc.library.oscobject.Error error)
                {
                    if (error == null)
                    {
                        LogX.insertUserLogInfo(4,
                            StringUtil.removeContainerFromPath(sourcePath),
                            canonicalPath,
                            0);
                        handler.sendEmptyMessage(30012);
                    }
                    else
                    {
                        LogX.insertUserLogInfo(4,
                            StringUtil.removeContainerFromPath(sourcePath),
                            canonicalPath,
                            1);
                        handler.sendMessage(handler.obtainMessage(30013,
                            error.getErrorCode()));
                    }
                }
            });
    }
    
    /**
     * 移动目录
     * 
     * @param handler
     * @param canonicalPath
     * @param sourcePath
     * @param moveMode
     * @param isShow
     */
    public Request moveDirectory(final Handler handler, final String canonicalPath, final String sourcePath,
        String moveMode, boolean isShow)
    {
        // Request id 435; logs operation 6 and reports 30008 or 30009, following the same pattern
        // as renameDirectory.
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().moveDirectory(435,
            canonicalPath,
            sourcePath,
            moveMode,
            isShow,
            new OSCFileDirOperator.OnDirectoryMoveListener()
            {
                @Override
                public void onDirectoryMoved(int requestId, com.huawei.osc.library.oscobject.Error error)
                {
                    if (error == null)
                    {
                        LogX.insertUserLogInfo(6,
                            StringUtil.removeContainerFromPath(sourcePath),
                            canonicalPath,
                            0);
                        handler.sendEmptyMessage(30008);
                    }
                    else
                    {
                        LogX.insertUserLogInfo(6,
                            StringUtil.removeContainerFromPath(sourcePath),
                            canonicalPath,
                            1);
                        // As in the own-space rename, failure sends "code|message" as one String,
                        // while the container overload sends only the code.
                        handler.sendMessage(handler.obtainMessage(30009,
                            error.getErrorCode() + "|" + error.getErrorMessage()));
                    }
                }
            });
        
    }
    
    /**
     * 共享文件夹移动目录
     * 
     * @param handler
     * @param container
     * @param accessKey
     * @param secret
     * @param canonicalPath
     * @param sourcePath
     * @param moveMode
     * @param isShow
     */
    public Request moveDirectory(final Handler handler, String container, String accessKey, String secret,
        final String canonicalPath, final String sourcePath, String moveMode, boolean isShow)
    {
        // Container overload of moveDirectory: same id 435, log entries and message codes, with
        // the bare error code as the failure object.
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().moveDirectory(435,
            container,
            accessKey,
            secret,
            canonicalPath,
            sourcePath,
            moveMode,
            isShow,
            new OSCFileDirOperator.OnDirectoryMoveListener()
            {
                @Override
                public void onDirectoryMoved(int requestId, com.huawei.osc.library.oscobject.Error error)
                {
                    if (error == null)
                    {
                        LogX.insertUserLogInfo(6,
                            StringUtil.removeContainerFromPath(sourcePath),
                            canonicalPath,
                            0);
                        handler.sendEmptyMessage(30008);
                    }
                    else
                    {
                        LogX.insertUserLogInfo(6,
                            StringUtil.removeContainerFromPath(sourcePath),
                            canonicalPath,
                            1);
                        handler.sendMessage(handler.obtainMessage(30009,
                            error.getErrorCode()));
                    }
                }
            });
        
    }
    
    /**
     * 复制目录
     * 
     * @param handler
     * @param canonicalPath
     * @param sourcePath
     * @param copyMode
     * @param isShow
     */
    public Request copyDirectory(final Handler handler, final String canonicalPath, final String sourcePath,
        String copyMode, boolean isShow)
    {
        // Request id 436; logs operation 8 and reports 30010 on success or 30011 with the error
        // code; the result object and header map are not used.
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().copyDirectory(436,
            canonicalPath,
            sourcePath,
            copyMode,
            isShow,
            new OSCFileDirOperator.OnDirectoryCopyListener()
            {
                @Override
                public void onDirectoryCopied(int requestId, Object object,
                    com.huawei.osc.library.oscobject.Error error, HashMap<String, String> hashm)
                {
                    if (error == null)
                    {
                        LogX.insertUserLogInfo(8,
                            StringUtil.removeContainerFromPath(sourcePath),
                            canonicalPath,
                            0);
                        handler.sendEmptyMessage(30010);
                    }
                    else
                    {
                        LogX.insertUserLogInfo(8,
                            StringUtil.removeContainerFromPath(sourcePath),
                            canonicalPath,
                            1);
                        handler.sendMessage(handler.obtainMessage(30011,
                            error.getErrorCode()));
                    }
                }
            });
    }
    
    /**
     * 共享文件夹复制目录
     * 
     * @param handler
     * @param container
     * @param accessKey
     * @param secret
     * @param canonicalPath
     * @param sourcePath
     * @param copyMode
     * @param isShow
     */
    public Request copyDirectory(final Handler handler, String container, String accessKey, String secret,
        final String canonicalPath, final String sourcePath, String copyMode, boolean isShow)
    {
        // Container overload of copyDirectory with the same id, logging and codes as the one
        // above.
        return OSClibraryApplication.getOSCRestfulGeneralServiceAPI().copyDirectory(436,
            container,
            accessKey,
            secret,
            canonicalPath,
            sourcePath,
            copyMode,
            isShow,
            new OSCFileDirOperator.OnDirectoryCopyListener()
            {
                @Override
                public void onDirectoryCopied(int requestId, Object object,
                    com.huawei.osc.library.oscobject.Error error, HashMap<String, String> hashm)
                {
                    if (error == null)
                    {
                        LogX.insertUserLogInfo(8,
                            StringUtil.removeContainerFromPath(sourcePath),
                            canonicalPath,
                            0);
                        handler.sendEmptyMessage(30010);
                    }
                    else
                    {
                        LogX.insertUserLogInfo(8,
                            StringUtil.removeContainerFromPath(sourcePath),
                            canonicalPath,
                            1);
                        handler.sendMessage(handler.obtainMessage(30011,
                            error.getErrorCode()));
                    }
                }
            });
    }
    
    /**
     * 设置目录的共享
     * 
     * @param handler
     * @param canonicalPath
     * @param aclList
     */
    public void setUpShareDirectory(final Handler handler, String canonicalPath, AccessControlList aclList)
    {
        // Request id 437; success sends an empty 12 and failure sends 13 with the full Error
        // object, and no user log entry is written for sharing.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().setUpShareDirectory(437, canonicalPath, aclList, new OSCFileDirOperator.OnDirectoryShareSetUpListener()
            {
                @Override
                public void onDirectoryShareSetUp(int requestId, com.huawei.osc.library.oscobject.Error error)
                {
                    if (error == null)
                    {
                        handler.sendEmptyMessage(12);
                    }
                    else
                    {
                        handler.sendMessage(handler.obtainMessage(13,
                            error));
                    }
                }
            });
    }
    
    /**
     * 获取目录的共享
     * 
     * @param handler 请求对象(用于回调操作)
     * @param canonicalPath 目录路径
     */
    public void getShareDirectory(final Handler handler, String canonicalPath)
    {
        // Request id 438; the share data in resultData is dropped, so the handler learns only
        // success as 1 or failure as 0 through msg.what.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getShareDirectory(438, canonicalPath, new OSCFileDirOperator.OnDirectoryShareGetListener()
            {
                @Override
                public void onDirectoryShareGot(int requestId, Object resultData,
                    com.huawei.osc.library.oscobject.Error error)
                {
                    if (error == null)
                    {
                        handler.sendEmptyMessage(1);
                    }
                    else
                    {
                        handler.sendEmptyMessage(0);
                    }
                }
            });
    }
    
    /**
     * 获取文件版本列表(结果不回调给handler)
     * 
     * @param handler
     * @param canonicalPath
     * @param name
     * @param container
     * @param accessKey
     * @param secretKey
     */
    public void getFileVersion(final Handler handler, String canonicalPath, String name, String container,
        String accessKey, String secretKey)
    {
        // Request id 4413 goes through the OSCFileOperator version-list listener instead of a
        // directory listener, with the container and key pair passed after the name.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getFileVersionList(4413,
            canonicalPath,
            name,
            container,
            accessKey,
            secretKey,
            new OSCFileOperator.OnGetFileVersionListListener()
            {
                @Override
                public void onFileVersionListGot(int requestId, Object resultData,
                    com.huawei.osc.library.oscobject.Error error)
                {
                    
                }
            });
    }
    
}
