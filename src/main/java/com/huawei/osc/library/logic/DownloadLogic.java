/*
 * Starts file and thumbnail downloads through the REST service object and keeps decoded thumbnails
 * in a two-level memory cache. downloadFile posts progress to a Handler as what 30016 and failures
 * as 30017 with the error code. Its variant with a start offset also clears the file's entry in
 * the application's download map. getThumbnail runs an AsyncTask that builds a thumbnail from a
 * local file or queues a thumbnail download, using map to skip duplicate requests. Cached bitmaps
 * live in a 16-entry LRU map whose evicted entries fall back to soft references, and a
 * "com.osc.thumb" broadcast follows each caching.
 */
package com.huawei.osc.library.logic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbUtil;
import android.os.AsyncTask;
import android.os.Handler;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.model.DownloadModule;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.requestobject.OSCFileDownload;
import com.huawei.osc.library.utils.TaskQueue;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description:download logic class<p/>
 */
public class DownloadLogic {

    /**
     * 日志tag
     **/
    private static final String TAG = "---DownloadLogic---";

    /**
     * download logic单例
     **/
    private static DownloadLogic instance = null;

    /**
     * 同时处理的下载任务数量
     **/
    private static final int RUNNING_SIZE = 2;

    /**
     * Holds thumbnail paths (container + cloudPath + fileName) whose download has been requested,
     * each mapped to itself. getThumbnailTask checks and marks them, and the thumbnail callback
     * removes a path once a result arrives.
     */
    private HashMap<String, Object> map;

    /**
     * 下载任务队列用于缓冲任务
     **/
    private static TaskQueue downLoadTaskQueue;

    // 硬软引用，起到缓存作用
    private static final int HARD_CACHE_CAPACITY = 16;

    /**
     * description:get instance  <p/>
     */
    public static DownloadLogic getInstance()  {
        // The object is created on the first call only, and later calls return the same one.
        if (null == instance) {
            instance = new DownloadLogic();
        }
        return instance;
    }

    /**
     * 构造方法
     */
    private DownloadLogic() {
        // Both fields are set here, so the static downLoadTaskQueue exists only after the first
        // getInstance call. The queue is built with RUNNING_SIZE as its first argument.
        map = new HashMap<String, Object>();
        downLoadTaskQueue = new TaskQueue(RUNNING_SIZE, false);
    }

    /**
     * Description 下载文件
     *
     * @param handler               handler
     * @param cloudPathLocal        cloudPathLocal 云端路径
     * @param localPathLocal        localPathLocal 本地路径
     * @param fileInfo              fileInfo 待下载文件
     * @param downloadVersionIDLocal 版本号
     * @param onlineSizeLocal       下载多少字节
     * @param startLocal            文件已下载位置
     * @param state                 下载状态
     * @return Request
     */
    public Request downloadFile(final Handler handler,
                                final String cloudPathLocal,
                                final String localPathLocal, final String fileInfo, String downloadVersionIDLocal, long onlineSizeLocal, long startLocal, int state) {
        // Container and credentials come from FusionField rather than from the arguments.
        // startLocal is passed along with the byte count, and the Request is returned so the
        // caller can keep it.
        Request task = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().downloadFile(FusionField.container,
                FusionField.accessKeyId,
                FusionField.secretKey, cloudPathLocal, fileInfo,
                localPathLocal,
                downloadVersionIDLocal, onlineSizeLocal,
                startLocal, true, new OSCFileDownload.OnDownloadListener() {

                    @Override
                    public void OnDownload(final int what, final Object result, final Error error,
                                           final HashMap<String, String> headResult) {
                        // A null result with no error removes the file's key from the
                        // application's download map. A result whose class is exactly
                        // DownloadModule is a progress update; getClass().equals means subclasses
                        // do not match.
                        if (null == error) {
                            // 成功
                            if (null == result) {

                                // 获取云端路径用于从map里面删除
                                String reqPathLocal = cloudPathLocal + fileInfo;
                                // The key is "/" + container + cloudPath + fileInfo. For example,
                                // container "box", cloudPath "/docs/" and fileInfo "a.txt" give
                                // "/box/docs/a.txt". The error branch builds the same key, so both
                                // outcomes clear the entry.
                                OSClibraryApplication.getInstance().getDownLoadMap().remove(
                                        "/" + FusionField.container + reqPathLocal);
                            } else if (null != result && result.getClass().equals(DownloadModule.class)) {
                                DownloadModule down = (DownloadModule) result;
                                // 返回更新进度
                                int progress = Util.getProgress(down.downloadedLength, down.fileLength);
                                LogX.trace(TAG, "download progress: " + progress, 4);
                                // The int progress is boxed into an Integer as obj of what 30016,
                                // so the handler must read it back as Integer.
                                handler.sendMessage(handler.obtainMessage(30016,
                                        progress));
                            }

                        } else {
                            // The map entry is removed before what 30017 is posted, so the handler
                            // sees the failure only after the entry is gone.
                            LogX.trace(TAG, error.getErrorCode(), 4);
                            // 收到错误事件
                            // 获取云端路径用于从map里面删除
                            String reqPathLocal = cloudPathLocal + fileInfo;
                            OSClibraryApplication.getInstance().getDownLoadMap().remove(
                                    "/" + FusionField.container + reqPathLocal);
                            handler.sendMessage(handler.obtainMessage(30017,
                                    error.getErrorCode()));
                        }
                    }

                }, state);

        return task;
    }

    /**
     * Description 下载文件
     *
     * @param handler                handler
     * @param cloudPathLocal         cloudPathLocal 云端路径
     * @param localPathLocal         localPathLocal 本地路径
     * @param fileInfo               fileInfo 待下载文件
     * @param downloadVersionIDLocal 版本号
     * @param onlineSizeLocal        onlineSizeLocal 下载多少字节
     * @param state                  state
     * @return Request
     */
    public Request downloadFile(final Handler handler,
                                final String cloudPathLocal,
                                final String localPathLocal, final String fileInfo, String downloadVersionIDLocal, long onlineSizeLocal, int state) {
        // This variant has no start offset and passes 1 as its leading tag. Its callback does not
        // touch the application's download map.
        Request task = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().downloadFile(
                1, FusionField.container,
                FusionField.accessKeyId,
                FusionField.secretKey, cloudPathLocal, fileInfo,
                localPathLocal,
                downloadVersionIDLocal, onlineSizeLocal,
                true,
                new OSCFileDownload.OnDownloadListener() {

                    @Override
                    public void OnDownload(final int what, final Object result, final Error error,
                                           final HashMap<String, String> headResult) {
                        if (null == error) {
                            // 成功
                            if (null != result) {
                                // Only exact DownloadModule results count as progress. A null
                                // result or any other type posts nothing.
                                if (result.getClass().equals(DownloadModule.class)) {

                                    DownloadModule down = (DownloadModule) result;
                                    // 返回更新进度
                                    int progress = Util.getProgress(down.downloadedLength, down.fileLength);
                                    LogX.trace(TAG, "download progress: " + progress, 4);
                                    // Reaching 100 or more only adds a log line. The handler still
                                    // gets the same 30016 message, with no separate completion
                                    // message.
                                    if (progress >= 100) {
                                        LogX.trace(TAG, "download success!", 4);
                                    }

                                    handler.sendMessage(handler.obtainMessage(30016,
                                            progress));
                                }
                            }

                        } else {
                            // The error code itself is not logged here, but it is still posted as
                            // obj of what 30017.
                            LogX.trace(TAG, "download file error", 4);
                            // 收到错误事件
                            handler.sendMessage(handler.obtainMessage(30017,
                                    error.getErrorCode()));
                        }
                    }

                }, state);

        return task;
    }

    /**
     * Description 下载缩略图文件
     *
     * @param cloudPathLocal  cloudPathLocal 云端路径
     * @param fileInfo        fileInfo 待下载文件
     * @param containerLocal  containerLocal 容器
     * @param accessKeyIDTemp 访问密钥ID
     * @param secretKeyTemp   访问密钥
     */
    public void downloadThumb(final String cloudPathLocal,
                              final String fileInfo, final String containerLocal,
                              final String accessKeyIDTemp, final String secretKeyTemp) {

        // The thumbnail request is neither run nor returned here; it is added to
        // downLoadTaskQueue. The FusionField keys travel together with the temporary key pair
        // given by the caller.
        Request task = OSClibraryApplication.getOSCRestfulGeneralServiceAPI()
                .getFileThumbForStream(FusionField.accessKeyId,
                        FusionField.secretKey, cloudPathLocal, fileInfo,
                        containerLocal, accessKeyIDTemp, secretKeyTemp, new OSCFileDownload.OnDownloadListener() {

                            @Override
                            public void OnDownload(final int what, final Object result,
                                                   final Error error,
                                                   final HashMap<String, String> headResult) {

                                // A reply with a null result is ignored, whatever its Error.
                                if (null != result) {

                                    // Rebuilds the key that getThumbnailTask uses and removes it
                                    // from map, so the same path can be requested again later.
                                    String path = containerLocal + cloudPathLocal + fileInfo;
                                    map.remove(path);

                                    // The bitmap is decoded from DOWNLOAD_PATH + path, the
                                    // location getThumbnailTask checks, not from the callback
                                    // result.
                                    Bitmap bitmap = BitmapFactory.decodeFile(
                                            FusionField.DOWNLOAD_PATH + path);
                                    putBitmap(path, bitmap); // 缓存下来
                                    // The broadcast goes through FusionField.currentActivity,
                                    // which therefore must be set whenever a thumbnail reply
                                    // arrives.
                                    FusionField.currentActivity.sendBroadcast(
                                            new Intent("com.osc.thumb"));
                                }
                            }
                        }, false);

        downLoadTaskQueue.addTask(task);

    }

    /**
     * The task reads its params by position as container, cloudPath, fileName, access key and
     * secret key, which is not this method's parameter order. Keep the two in step if either
     * changes.
     */
    public void getThumbnail(final String cloudPath,
                             final String fileInfo, final String containerLocal,
                             final String accessKeyIDTemp, final String secretKeyTemp, final Handler handler) {
        new getThumbnailTask().execute(containerLocal, cloudPath, fileInfo, accessKeyIDTemp, secretKeyTemp);
    }

    /**
     * doInBackground runs off the main thread. The fields hold the five strings of this task's
     * single execute, since an AsyncTask can be executed only once.
     */
    class getThumbnailTask extends AsyncTask<String, Void, Void> {
        private String container = "";
        private String cloudPath = "";
        private String accessKey = "";
        private String accretKey = "";
        private String fileName = "";

        @Override
        protected Void doInBackground(String... params) {
            // With anything other than exactly five parameters, the task does nothing.
            if (params != null && params.length == 5) {
                container = params[0];
                cloudPath = params[1];
                fileName = params[2];
                accessKey = params[3];
                accretKey = params[4];
                // The path has no leading slash: container "box", cloudPath "/docs/" and fileName
                // "p.jpg" give "box/docs/p.jpg" under DOWNLOAD_PATH. The same string is the key
                // for map and the bitmap cache.
                String path = container + cloudPath + fileName;
                File file = new File(FusionField.DOWNLOAD_PATH + path);
                if (file.exists()) {
                    Bitmap icon = ThumbUtil
                            .createImageThumbnail(FusionField.DOWNLOAD_PATH + path,
                                    1);
                    // If no thumbnail can be built from the local file, it is fetched from the
                    // service instead. This path neither checks nor marks map.
                    if (icon == null) {
                        downloadThumb(cloudPath, fileName, container, accessKey, accretKey);
                    } else {
                        // The bitmap is cached under the same path string, which is the key
                        // callers must pass to getBitmap.
                        putBitmap(path, icon); // 缓存下来
                        FusionField.currentActivity.sendBroadcast(
                                new Intent("com.osc.thumb"));
                    }

                } else {
                    // For a file not yet on the device, a second request for the same path is
                    // skipped. The path is marked only after downloadThumb has queued the request.
                    if (!map.containsKey(path)) {
                        downloadThumb(cloudPath, fileName, container, accessKey, accretKey);
                        map.put(path, path);
                    }

                }
            }
            return null;
        }
    }

    /**
     * 硬引用缓存
     */
    private static final HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(
            HARD_CACHE_CAPACITY / 2, 0.75f, true) {
        // Declared because the anonymous subclass inherits Serializable from HashMap.
        private static final long serialVersionUID = -57738079457331894L;

        // LinkedHashMap calls this after each put. The map was built with accessOrder true, so
        // eldest is the least recently accessed entry, not the oldest inserted. Its initial
        // capacity is 16 / 2 = 8.
        @Override
        protected boolean removeEldestEntry(
                Map.Entry<String, Bitmap> eldest) {
            // When a put brings size to 17, the eldest bitmap moves into sSoftBitmapCache and is
            // dropped here, so at most 16 strong references remain. Keys must be non-null, because
            // ConcurrentHashMap rejects null keys. sSoftBitmapCache is initialized after this
            // field, which is fine because eviction happens only on put.
            if (size() > HARD_CACHE_CAPACITY) {
                // 硬引用容量满后，将最近最少使用的放在软引用中
                sSoftBitmapCache.put(eldest.getKey(),
                        new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            }
            return false;
        }
    };

    /**
     * 软引用缓存
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
            HARD_CACHE_CAPACITY / 2);

    /**
     * 获取缓存位图
     *
     * @param url 文件路径
     * @return 缓存位图
     */
    public Bitmap getBitmap(String url) {
        // 先从硬引用缓存中获取
        synchronized (sHardBitmapCache) {
            final Bitmap bitmap = sHardBitmapCache.get(url);
            if (bitmap != null) {
                // 如果找到的话，将元素移到LinkedHashMap的最后面，从而保证在LRU算法中是最后被删除
                sHardBitmapCache.remove(url);
                // remove then put places the hit at the most recently used end, so it is the last
                // to be evicted.
                sHardBitmapCache.put(url, bitmap);
                return bitmap;
            }
        }

        // 如果硬引用缓存中找不到，到软引用中找
        SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
        // The soft cache is read outside the lock, relying on ConcurrentHashMap for concurrent
        // access. A hit is returned without being promoted back to the hard cache.
        if (bitmapReference != null) {
            // The referent is null once the garbage collector has cleared it. The stale entry is
            // then removed, and the method returns null as for a miss.
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                // 软引用还没被回收，直接返回图片
                return bitmap;
            } else {
                // 软引用已经被回收，将引用移除
                sSoftBitmapCache.remove(url);
            }
        }

        return null;
    }

    /**
     * 将图片缓存到内存中
     *
     * @param path 图片路径
     * @param bmp  位图信息
     */
    public void putBitmap(String path, Bitmap bmp) {
        // Locks the same object as getBitmap, so an insert and any eviction it triggers cannot
        // interleave with a lookup. An existing key is overwritten.
        synchronized (sHardBitmapCache) {
            if (sHardBitmapCache != null) {
                sHardBitmapCache.put(path, bmp);
            }
        }
    }
}
