/*
 * Forwards container-level requests to the REST service object from OSClibraryApplication and
 * turns each asynchronous reply into a message on the caller's Handler. Each request method makes
 * one library call and passes a fixed numeric tag and an anonymous listener. The listener branches
 * only on whether an Error came back. Most replies become an empty message with what 1 on success
 * or 0 on failure. The property, share-directory and ACL-setup calls report differently. The class
 * holds no state besides its single lazily created instance, so calls can be made in any order.
 */
package com.huawei.osc.library.logic;

import android.os.Handler;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.oscobject.Files;
import com.huawei.osc.library.requestobject.OSCContainerOperator;
import com.huawei.osc.library.utils.log.LogX;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description：The container related operations<p/>
 */
public class ContainerOperatLogic {
    /**
     * container related operations logic类
     **/
    private static ContainerOperatLogic instance = null;
    /**
     * 容器操作日志tag
     **/
    private static final String TAG = "---ContainerOperatLogic---";

    /**
     * Private, so getInstance is the only way to obtain an object of this class.
     */
    private ContainerOperatLogic() {
    }

    /**
     * description:get instance  <p/>
     */
    public static ContainerOperatLogic getInstance() {
        // The object is created on the first call only, and every later call returns that same
        // object, so all callers share one instance.
        if (null == instance) {
            instance = new ContainerOperatLogic();
        }
        return instance;
    }

    /**
     * Description Gets the container metadata.<p/>
     *
     * @param handler 刷新界面用
     */
    public void getContainerProperty(final Handler handler) {
        // 调用库获取容器属性
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getContainerProperty(421,
                new OSCContainerOperator.OnContainerPropertyGetListener() {

                    // The body result is ignored here and only the response headers can reach the
                    // handler.
                    @Override
                    public void onContainerPropertyGot(final int what, final Object result, final Error error,
                                                       final HashMap<String, String> headerResult) {
                        // No listener in this class reads the tag it gets back as what or
                        // requestId, so only the Error and the payload decide what is posted.
                        if (null == error) {
                            // Success needs both no Error and a non-null header map. With no error
                            // but null headers, nothing is posted, so a caller must not rely on
                            // always getting a reply.
                            if (null != headerResult) {
                                // what 1000 carries the HashMap of headers as obj. Sending through
                                // the Handler delivers it on the handler's own looper thread,
                                // whichever thread runs this callback.
                                handler.sendMessage(handler.obtainMessage(1000,
                                        headerResult));
                            }
                        } else {
                            // On failure, what 1001 carries the error code as obj.
                            handler.sendMessage(handler.obtainMessage(1001,
                                    error.getErrorCode()));
                        }
                    }
                });
    }

    /**
     * Description：打开容器 ACL<p/>
     *
     * @param handler 刷新界面用
     * @param map     入参
     */
    public void setUpContainerACL(final Handler handler, final HashMap<String, String> map) {
        /** 打开容器策略*/
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().setUpContainerACL(422,
                map, new OSCContainerOperator.OnContainerACLSetUpListener() {

                    // The outcome is reported only through LogX, with level argument 2 on success
                    // and 4 on failure. Nothing is sent to the handler from this call.
                    @Override
                    public void onContainerACLSetUp(final int what, final Error error) {
                        if (null == error) {
                            LogX.trace("---LoginLogic---", "open the Container policy is success!", 2);
                        } else {
                            LogX.trace("---LoginLogic---", "open the Container policy is failed!", 4);
                        }
                    }
                });
    }

    /**
     * Description：获取容器ACL访问策略<p/>
     *
     * @param handler 刷新界面用
     */
    public void getContainerACL(final Handler handler) {
        /** 获取容器ACL访问策略*/
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getContainerACL(423,
                new OSCContainerOperator.OnContainerACLGetListener() {

                    // Only the presence of an Error matters: 1 on success and 0 on failure. The
                    // ACL object in result is dropped, so the caller cannot read the policy from
                    // this message.
                    @Override
                    public void onContainerACLGot(final int what, final Object result, final Error error) {
                        if (null == error) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * Description：查询未上传的文件列表<p/>
     *
     * @param handler 刷新界面用
     */
    public void getUnUploadedFileList(final Handler handler) {
        /** 获取未上传的文件*/
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getUnUploadedFileList(
                424,
                new OSCContainerOperator.OnUnUploadedFileListGetListener() {

                    // The list of unuploaded files in result is not forwarded. The handler learns
                    // only whether the query succeeded.
                    @Override
                    public void onUnUploadedFileListGot(final int what, final Object result, final Error error) {
                        if (null == error) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }
    /**
     * 获取公开链接下载文件列表
     * @param handler 刷新界面用
     * @param marker 分页起始标记
     * @param maxResults 每页最大返回的数据条数
     */

    public void getPublicLinkDownLoadFile(final Handler handler, final String marker, final String maxResults) {
        /** 获取公开链接下载文件*/
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getPublicLinkDownLoadFile(
                425,marker,maxResults,
                new OSCContainerOperator.OnPublicLinkDownLoadFileGetListener() {

                    // marker and maxResults were passed through unchanged as strings for paging.
                    // The reply is reduced to 1 or 0, and the file list is discarded.
                    @Override
                    public void onPublicLinkDownLoadFileGot(final int what, final Object result, final Error error) {
                        if(null == error) {
                            handler.sendEmptyMessage(1);

                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * 获取容器设置共享目录
     * @param handler 刷新界面用
     * @param marker 分页起始字段
     * @param maxResults 每页最大返回的数据条数
     */
    public void getAllSetShareDir(final Handler handler,final String marker,final String maxResults) {
        // The paging marker and page size go straight to the library. Unlike most methods here,
        // the success path forwards the result object itself.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getAllSetShareDir(
                438,
                marker, maxResults, new OSCContainerOperator.OnAllSetShareDirGetListener() {
                    @Override
                    public void onAllSetShareDirGot(final int requestId, final Object t, final Error error) {
                        // On success, what 1 carries the result as obj. The same object is then
                        // cast to Files to log its list, so the result is expected to be a Files.
                        if (null == error) {
                            // 成功
                            handler.sendMessage(handler.obtainMessage(1, t));
                            LogX.trace(TAG, ((Files) t).getList().toString(),
                                    2);
                        } else {
                            // 收到错误事件
                            handler.sendMessage(handler.obtainMessage(
                                    2, error.getErrorCode()));
                            // On failure, what is 2 rather than 0, with the error code as obj, and
                            // the error message goes to the log.
                            LogX.trace(TAG, error.getErrorMessage(),
                                    4);

                        }
                    }
                });

    }

    /**
     * 添加容器策略配置
     * @param handler 刷新界面用
     * @param list 设置容器策略配置数组：[｛id：“TEST_OC_VERIFY1”，status：“Enabled”，effect：“Deny”，action_list：[“obs：bucket：GetBucketLocation”,”obs：bucketGetLifecycle”,”GetBucket*”]，principals：“*”，resources：”*”｝，｛id：“TEST_OC_VERIFY2”，status：“Enabled”，effect：“Allow”，action_list：[“obs：bucket：GetBucketLocation”,”obs：bucketGetLifecycle”,”GetBucket*”]，principals：“*”，resources：”*”｝]
     */
    public void setUpContainerPolicy(final Handler handler, final ArrayList<HashMap<String,String>> list) {
        // The list of policy maps is passed to the library as given, and an empty list is
        // forwarded unchanged too.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().setUpContainerPolicy(
                427,
                list, new OSCContainerOperator.OnContainerPolicySetUpListener() {
                    @Override
                    public void onContainerPolicySetUp(int requestId, Error error) {
                        // Only 1 or 0 reaches the handler; no error code or message is passed on.
                        if (null == error) {
                            // 成功
                            handler.sendEmptyMessage(1);
                        } else {
                            // 收到错误事件
                            handler.sendEmptyMessage(0);
                        }
                    }
                });

    }

    /**
     * 查询容器策略配置
     * @param handler 刷新界面用
     */
    public void getContainerPolicy(final Handler handler) {
        // The policy returned in result is discarded below, so this call only tells the caller
        // whether the query succeeded.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getContainerPolicy(
                428,
                new OSCContainerOperator.OnContainerPolicyGetListener() {
                    @Override
                    public void onContainerPolicyGot(int what, Object result, Error error) {
                        if (null == error) {
                            // 成功
                            handler.sendEmptyMessage(1);
                        } else {
                            // 收到错误事件
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * 设置容器元数据
     * @param handler 刷新界面用
     * @param list 元数据列表
     */
    public void setUpContainerMeta(final Handler handler, final ArrayList<String> list) {
        // From here on each call passes 1 as its tag, and the metadata list is forwarded as is.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().setUpContainerMeta(
                1,
                list, new OSCContainerOperator.OnContainerSetUpMetaListener() {
                    @Override
                    public void onContainerMetaSetUp(int requestId, Error error) {
                        if (null == error) {
                            // 成功
                            handler.sendEmptyMessage(1);
                        } else {
                            // 收到错误事件
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * 容器元数据查询
     * @param handler 刷新界面用
     */
    public void getContainerMeta(final Handler handler) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getContainerMeta(
                1,
                new OSCContainerOperator.OnContainerGetMetaListener() {
                    // The headers holding the metadata arrive here but are not forwarded, so the
                    // handler gets only 1 or 0.
                    @Override
                    public void onContainerMetaGot(int requestId, HashMap<String, String> headers, Error error) {
                        if (null == error) {
                            // 成功
                            handler.sendEmptyMessage(1);
                        } else {
                            // 收到错误事件
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * 查询容器所有操作日志
     * @param handler 刷新界面用
     * @param bucket_name 容器名称
     * @param marker 分页标记
     * @param maxEvt 本次分页查询出的条数上限
     */
    public void getContainerOperatLogList(final Handler handler, final String bucket_name,
                                          final String marker, final String maxEvt) {
        // bucket_name, marker and maxEvt go straight to the library. The handler learns only 1 or
        // 0, not the log entries in t.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getContainerOperatLogList(
                1,
                bucket_name, marker, maxEvt, new OSCContainerOperator.OnContainerAssignGetOperatLogListListener() {
                    @Override
                    public void onContainerAssignOperatListLogGot(int requestId, Object t, Error error) {
                        if (null == error) {
                            // 成功
                            handler.sendEmptyMessage(1);
                        } else {
                            // 收到错误事件
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * 查询指定容器的操作日志文件
     * @param handler 刷新界面用
     * @param download_url 下载路径；
     */
    public void getContainerOperatLogFile(final Handler handler, final String download_url) {
        // download_url is passed as given. The callback reports only success (1) or failure (0),
        // not the file content or its location.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().getContainerOperatLogFile(
                1,
                download_url, new OSCContainerOperator.OnContainerAssignGetOperatLogFileListener() {
                    @Override
                    public void onContainerAssignOperatLogFileGot(int requestId, Object t, Error error) {
                        if (null == error) {
                            // 成功
                            handler.sendEmptyMessage(1);
                        } else {
                            // 收到错误事件
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }
}
