/*
 * Wraps the service calls shared by files and directories, namely custom metadata, properties and
 * search, and turns each callback into one message on the caller's Android Handler. Each method
 * passes a fixed request id and an anonymous listener to the service object from
 * OSClibraryApplication. The listener encodes the outcome in what, arg1 or obj. Search results
 * come back as sorted FileItem lists, and property lookups read the file size from the response
 * header map. A single instance, created on first use, is shared through getInstance.
 */
package com.huawei.osc.library.logic;

import android.os.Handler;
import android.text.TextUtils;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.oscobject.Files;
import com.huawei.osc.library.requestobject.OSCFileDirPubOperator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FileDirPubOperatLogic
{
    /**
     * Set by getInstance on first use and returned unchanged on every later call.
     */
    private static FileDirPubOperatLogic instance;
    
    /**
     * 逻辑层与文件目录公共相关的操作定义 单例模式
     */
    private FileDirPubOperatLogic()
    {
        
    }
    
    /**
     * 取得文件目录公共相关操作的实例 单例模式
     * 
     * @return 文件目录相关公共操作的实例
     */
    public static FileDirPubOperatLogic getInstance()
    {
        // The first call builds the object; every later call gets the same one.
        if (instance == null)
        {
            instance = new FileDirPubOperatLogic();
        }
        return instance;
    }
    
    /**
     * 设置用户自定义元数据
     * 
     * @param handler
     * @param canonicalPath
     * @param name
     * @param mdataset
     */
    public void setUpMetaData(final Handler handler, String canonicalPath, String name,
        ArrayList<String> mdataset)
    {
        // Request id 451; the listener reports only success as an empty message 1 or failure as an
        // empty message 0, with no error code, so the handler cannot tell failure causes apart.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().setUpMetaData(451, canonicalPath, name, mdataset, new OSCFileDirPubOperator.OnFileDirCustomMdataSetUpListener()
            {
                
                @Override
                public void onMetaDataSetUp(int requestID, com.huawei.osc.library.oscobject.Error error)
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
     * 查询文件/目录自定义元数据
     * 
     * @param handler
     * @param canonicalPath
     * @param name
     */
    public void getMetaData(final Handler handler, String canonicalPath, String name)
    {
        // Request id 452; on success the response header map, not resultData, becomes msg.obj, and
        // failure is an empty message 0.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getMetaData(452, canonicalPath, name, new OSCFileDirPubOperator.OnFileDirCustomMdataGetListener()
            {
                
                @Override
                public void onMetaDataGot(int requestID, Object resultData,
                    com.huawei.osc.library.oscobject.Error error, HashMap<String, String> response)
                {
                    if (error == null)
                    {
                        handler.sendMessage(handler.obtainMessage(1, response));
                    }
                    else
                    {
                        handler.sendEmptyMessage(0);
                    }
                    
                }
            });
    }
    
    /**
     * 获得文件/目录属性
     * 
     * @param handler
     * @param canonicalPath
     * @param name
     * @param version
     */
    public void getFileDirProperty(final Handler handler, String canonicalPath, String name, String version)
    {
        // Request id 453; every outcome is sent as message 9021 and told apart by arg1: 1 for
        // success with the size String in obj, and 2 for any failure.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getFileDirProperty(453, canonicalPath, name, version, new OSCFileDirPubOperator.OnFileDirPropertyGetListener()
            {
                
                @Override
                public void onFileDirPropertyGot(int requestID, Object resultData,
                    com.huawei.osc.library.oscobject.Error error, HashMap<String, String> hashm)
                {
                    // A callback with no error but a null map counts as failure and falls to the
                    // else branch, where error is null, so obj is null too.
                    if (error == null && hashm != null)
                    {
                        // The size is read from the CDMI header x-cdmi-file-size; the value is
                        // passed on as the String it arrived as, without parsing.
                        String fileSize = hashm.get("x-cdmi-file-size");
                        // TextUtils.isEmpty is true for both null and "", so a missing header and
                        // an empty one both produce arg1 2 with no obj.
                        if (!TextUtils.isEmpty(fileSize))
                        {
                            // 文件属性获取成功
                            handler.sendMessage(handler.obtainMessage(9021,
                                1,
                                0,
                                fileSize));
                        }
                        else
                        {
                            // 文件属性获取失败
                            handler.sendMessage(handler.obtainMessage(9021,
                                2,
                                0));
                        }
                    }
                    else
                    {
                        // 文件属性获取失败
                        handler.sendMessage(handler.obtainMessage(9021,
                            2,
                            0,
                            error != null ? error.getErrorCode() : null));
                    }
                }
                
            });
    }
    
    /**
     * 获得文件/目录属性
     * 
     * @param handler
     * @param canonicalPath
     * @param name
     * @param version
     * @param container
     * @param accessKeyId
     * @param secretKey
     */
    public void getFileDirProperty(final Handler handler, String canonicalPath, String name, String version,
        String container, String accessKeyId, String secretKey)
    {
        // Same request id and message 9021 handling as the overload above, but the container id
        // and key pair come after the listener, unlike the container calls in FileDirOperatLogic,
        // which pass them before it.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getFileDirProperty(453, canonicalPath, name, version, new OSCFileDirPubOperator.OnFileDirPropertyGetListener()
            {
                
                @Override
                public void onFileDirPropertyGot(int requestID, Object resultData,
                    com.huawei.osc.library.oscobject.Error error, HashMap<String, String> hashm)
                {
                    // Same branch logic as above: arg1 1 with the size, or arg1 2 with the error
                    // code or null.
                    if (error == null && hashm != null)
                    {
                        String fileSize = hashm.get("x-cdmi-file-size");
                        if (!TextUtils.isEmpty(fileSize))
                        {
                            // 文件属性获取成功
                            handler.sendMessage(handler.obtainMessage(9021,
                                1,
                                0,
                                fileSize));
                        }
                        else
                        {
                            // 文件属性获取失败
                            handler.sendMessage(handler.obtainMessage(9021,
                                2,
                                0));
                        }
                    }
                    else
                    {
                        // 文件属性获取失败
                        handler.sendMessage(handler.obtainMessage(9021,
                            2,
                            0,
                            error != null ? error.getErrorCode() : null));
                    }
                }
                
            },
            container,
            accessKeyId,
            secretKey);
    }
    
    /**
     * 查询指定目录下的文件/目录
     * 
     * @param handler
     * @param canonicalPath
     * @param searchKey
     * @param marker
     * @param maxresults
     */
    public void searchFileDir(final Handler handler, String canonicalPath, String searchKey, String marker,
        String maxresults)
    {
        // Request id 454, the same id used by the directory listings in FileDirOperatLogic;
        // results go out as 30002 and failures as 30018 with the error code.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().searchFileDir(454,
            canonicalPath,
            searchKey,
            marker,
            maxresults,
            new OSCFileDirPubOperator.OnFileDirSearchListener()
            {
                @Override
                public void onFileDirSearched(int requestId, Object resultData,
                    com.huawei.osc.library.oscobject.Error error)
                {
                    if (error == null)
                    {
                        // resultData must be a Files object, or the cast throws ClassCastException
                        // inside the listener.
                        Files f = (Files) resultData;
                        ArrayList<FileItem> fileLists = f.getList();
                        // Sorting is skipped for an empty list, which is still sent as msg.obj, so
                        // the handler receives an empty result rather than nothing.
                        if (!fileLists.isEmpty())
                        {
                            Collections.sort(fileLists);// 排序
                        }
                        
                        handler.sendMessage(handler.obtainMessage(30002,
                            fileLists));
                    }
                    else
                    {
                        handler.sendMessage(handler.obtainMessage(30018,
                            error.getErrorCode()));
                    }
                }
            });
    }
    
    /**
     * 查询其他用户共享目录下的文件/目录
     * 
     * @param handler
     * @param canonicalPath
     * @param searchKey
     * @param marker
     * @param maxresults
     */
    public void searchOtherShareFileDir(final Handler handler, String canonicalPath, String searchKey, String marker,
        String maxresults)
    {
        // Request id 456; otherwise identical to searchFileDir and sends the same 30002 and 30018
        // codes, so a handler cannot tell which search produced a message.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().searchOtherShareFileDir(456,
            canonicalPath,
            searchKey,
            marker,
            maxresults,
            new OSCFileDirPubOperator.OnFileDirSearchListener()
            {
                @Override
                public void onFileDirSearched(int requestId, Object resultData,
                    com.huawei.osc.library.oscobject.Error error)
                {
                    if (error == null)
                    {
                        Files f = (Files) resultData;
                        ArrayList<FileItem> fileLists = f.getList();
                        if (!fileLists.isEmpty())
                        {
                            Collections.sort(fileLists);// 排序
                        }
                        
                        handler.sendMessage(handler.obtainMessage(30002,
                            fileLists));
                    }
                    else
                    {
                        handler.sendMessage(handler.obtainMessage(30018,
                            error.getErrorCode()));
                    }
                }
            });
    }
    
}
