/*
 * Acts as one entry point for a cloud storage service: each request method forwards to one of
 * eight operator objects, grouped as uploads, downloads, shared file-and-directory helpers,
 * container, directory, single-file, login and sharing. A private getter builds each operator on
 * first use, then caches it in a field. For most groups the getter first passes the application's
 * configured request URL to the inherited setServiceHostPort, then hands the inherited requestUrl
 * and this object to the operator's constructor. The share group takes its host from a system-info
 * entry found through a string resource, and the login group takes requestUrl as it stands with no
 * host step of its own. Methods that return a Request pass back the delegate's Request, and the
 * void ones report results only through their listeners.
 */
package com.huawei.osc.library;

import android.content.Context;

import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.network.ServiceAPI;
import com.huawei.osc.library.oscobject.AccessControlList;
import com.huawei.osc.library.requestobject.OSCContainerOperator;
import com.huawei.osc.library.requestobject.OSCFileDirOperator;
import com.huawei.osc.library.requestobject.OSCFileDirPubOperator;
import com.huawei.osc.library.requestobject.OSCFileDownload;
import com.huawei.osc.library.requestobject.OSCFileOperator;
import com.huawei.osc.library.requestobject.OSCFileUpload;
import com.huawei.osc.library.requestobject.OSCLoginOparetor;
import com.huawei.osc.library.requestobject.OSCShareOperator;
import com.huawei.osc.library.utils.Util;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ServiceAPI类,所有服务接口网络请求统一使用此类。此类代理了
 * 各类接口对象，负责提供接口请求。
 */
public class OSCRestfulGeneralServiceAPI extends ServiceAPI {
    private static final String TAG = "OSCRestfulGeneralServiceAPI";

    /**
     * Public constant returned unchanged by getServerVersion below.
     */
    public static final String OSC_SERVER_VERSION = "1";

    /**
     * Each of these eight fields stays null until its getter first runs, then holds the one
     * operator reused for every later call in that group; nothing here resets them to null.
     */
    private OSCFileUpload partUpload = null;
    private OSCFileDirPubOperator oscFileDirPubOperator = null;
    private OSCContainerOperator oscContainerOperator = null;
    private OSCFileDirOperator oscFileDirOperator = null;
    private OSCLoginOparetor oscLoginOparetor = null;
    private OSCFileOperator oscFileOperator = null;
    private OSCFileDownload oscFileDownload = null;
    private OSCShareOperator oscShareOperator = null;

    /**
     * Hands host, port and service straight to the base constructor; nothing is checked here.
     */
    public OSCRestfulGeneralServiceAPI(String host, int port, String service, Context context)
    {
        super(host,port,service,context);
    }

    /**
     * Builds from one full request URL instead of separate host, port and service parts.
     */
    public OSCRestfulGeneralServiceAPI(String requesturl, Context context){
        super(requesturl,context);
    }
    /**
     * Same as the four-argument form with the port fixed at -1; the base class decides how a port
     * of -1 is treated.
     */
    public OSCRestfulGeneralServiceAPI(String host, String service, Context context){
        super(host,-1,service,context);
    }
    private void setServiceHostPort(){
        // The URL is read from the application singleton each time this runs, but it only runs
        // inside getters just before an operator is created, so a later change to that setting
        // never reaches an operator that already exists.
        String port=OSClibraryApplication.getInstance().getFsintfRequestUrl();
        setServiceHostPort(port);
    }

    public void setShareServiceAPI(){
        // Takes the first entry of the login-server string array resource and uses it as a key
        // into the system-info map; an empty array throws ArrayIndexOutOfBoundsException here.
        String[] res=Util.res.getStringArray(R.array.osc000_login_server);
        // If the map has no entry for that key, port is null and is passed on as is; a value that
        // is not a String fails this cast with ClassCastException.
        String port=(String)OSClibraryApplication.getInstance().getSystemInfo().get(res[0]);
        // getShareOperator calls this before it reads requestUrl, so this step must keep coming
        // first there; the method is also public, so callers can run it directly.
        setServiceHostPort(port);
    }


    /**
     * Overrides the base hook with the fixed constant "1".
     */
    @Override
    public String getServerVersion() {
        return OSC_SERVER_VERSION;
    }

    //////////////////////////////////////////////////////////////////
    /////////////////////////分段上传接口////////////////////////////
    //////////////////////////////////////////////////////////////////
    private OSCFileUpload getOSCPartUpload(){
        // The null check limits construction to one time per instance. setServiceHostPort must run
        // before requestUrl is read on the next line; swapping the two would build the operator
        // from whatever URL was set before.
        if(partUpload == null){
            setServiceHostPort();
            // This single instance serves part uploads, resumes, whole-file uploads, part listing,
            // cancel and repeat uploads.
            partUpload = new OSCFileUpload(requestUrl, this);
        }

        return partUpload;
    }

    private OSCFileDownload getOSCDownload(){
        // Content reads, thumbnails and file downloads all share this instance, created with the
        // same host step as the upload getter.
        if(oscFileDownload==null){
            setServiceHostPort();
            oscFileDownload=new OSCFileDownload(requestUrl,this);
        }
        return oscFileDownload;
    }

    /**
     * <p>分段上传接口</p>
     **/
    public Request partUpload(String container, String access, String secret, String cloudPath, String cloudFileName,
                                   String fileLocalPath, String isOverwrite, boolean doNow, OSCFileUpload.OnPartUploadListener listener) throws InvalidParameterException
    {

        // Both partUpload overloads pass the same leading constant 441 in place of a caller
        // argument, so callers cannot choose that value.
        return getOSCPartUpload().partUpload(441,container, access, secret, cloudPath, cloudFileName, fileLocalPath, isOverwrite, doNow, listener);
    }
    /**
     * Takes a trailing containerID instead of container, access and secret at the front; the
     * arguments are reordered to fit the delegate's overload.
     */
    public Request partUpload( String cloudPath, String cloudFileName,
                               String fileLocalPath, String isOverwrite, boolean doNow, OSCFileUpload.OnPartUploadListener listener,String containerID) throws InvalidParameterException
    {
        return getOSCPartUpload().partUpload(441,cloudPath, cloudFileName, fileLocalPath, isOverwrite, doNow, listener, containerID);
    }

    /**
     * <p>分段续传接口</p>
     **/
    public Request partReUpload(String container, String access, String secret, String cloudPath, String cloudFileName,
                                    String fileLocalPath, String isOverwrite, String uploadId, String partIDs, boolean doNow,
                                    OSCFileUpload.OnPartUploadListener listener) throws InvalidParameterException
    {
        // Adds uploadId and partIDs to the part-upload arguments, and passes the leading constant
        // 443 instead of 441.
        return getOSCPartUpload().partReUpload(443,container, access, secret, cloudPath, cloudFileName, fileLocalPath, isOverwrite, uploadId, partIDs, doNow, listener);
    }

    public Request partReUpload(String cloudPath, String cloudFileName,
                                String fileLocalPath, String isOverwrite, String uploadId, String partIDs, boolean doNow,
                                OSCFileUpload.OnPartUploadListener listener, String containerID) throws InvalidParameterException
    {
        // Container-ID form of the resume, using the same constant 443.
        return getOSCPartUpload().partReUpload(443,cloudPath, cloudFileName, fileLocalPath, isOverwrite, uploadId, partIDs, doNow, listener, containerID);
    }

    /**
     * 查询云端某文件的内容，请求到的内容保存在字符串中
     **/
    public void getCloudFileContentForString(String cloudPath, String fileName, String versionID,long start,long end,OSCFileDownload.OnDownloadListener listener)
    {
        // Both content reads pass the leading constant 448 and differ only in which delegate
        // method they call. start and end go through unchecked, and this method returns nothing,
        // so the listener is the only way the result comes back.
        getOSCDownload().getCloudFileContentForString(448,cloudPath,fileName,versionID,start,end,listener);
    }

    /**
     * 查询云端某文件的内容，以流的方式获取
     **/
    public void getCloudFileContentForStream(String cloudPath, String fileName, String versionID,long start,long end,OSCFileDownload.OnDownloadListener listener)
    {
        // Stream form of the read above, with the same arguments and the same constant.
        getOSCDownload().getCloudFileContentForStream(448,cloudPath, fileName, versionID, start, end, listener);
    }

    /**
     * 获取缩略图
     **/
    public Request getFileThumbForStream(String accessKeyId, String secureKey, String cloudPath, String fileName,
                                         String container, String accessKey, String secret, OSCFileDownload.OnDownloadListener listener, boolean doNow)
    {
        // Passes 1 as the leading value and 3 between fileName and container, and callers can set
        // neither. The two credential pairs, accessKeyId/secureKey and accessKey/secret, are
        // forwarded separately.
        return getOSCDownload().getFileThumbContent(1,accessKeyId, secureKey, cloudPath, fileName, 3, container, accessKey, secret, listener, doNow);
    }

    /**
     * 文件下载
     **/
    public Request downloadFile(String containId, String accessKeyId, String secureKey, String cloudPath, String fileName,
                                      String localPath, String versionID, long fileSize, long start,boolean doNow ,
                                      OSCFileDownload.OnDownloadListener listener,int where)
    {
        // Fixes the leading value at 1, which the next overload shows to be the runBackgroundFlag
        // position, and forwards the caller's start offset.
        return getOSCDownload().downloadFile(1,containId, accessKeyId, secureKey, cloudPath, fileName, localPath, versionID, fileSize, start, doNow , listener, where);
    }

    public Request downloadFile(int runBackgroundFlag,String containId, String accessKeyId, String secureKey, String cloudPath,
                                      String fileName, String localPath, String versionID, long fileSize,boolean doNow ,
                                      OSCFileDownload.OnDownloadListener listener,int where)
    {
        // Lets the caller choose runBackgroundFlag but always passes 0L where the overload above
        // passes the caller's start; for example, a call with fileSize 1000 is forwarded with
        // start 0.
        return getOSCDownload().downloadFile(runBackgroundFlag, containId, accessKeyId,
                secureKey, cloudPath, fileName, localPath, versionID, fileSize, 0L, doNow,
                listener, where);
    }

    /**
     * <p>全量上传接口的实现</p>
     */
    public Request entiretyUpload(String container,String access,String secret,String cloudPath,String cloudFileName,String fileLocalPath,String fileMD5,String isOverwrite,boolean doNow,OSCFileUpload.OnEntiretyUploadListener listener)throws InvalidParameterException
    {
        // Whole-file upload takes a fileMD5 the caller already computed and passes the leading
        // constant 442; this class computes no hash.
        return getOSCPartUpload().entiretyUpload(442,container,access,secret,cloudPath,cloudFileName,fileLocalPath,fileMD5,isOverwrite,doNow,listener);
    }

    public Request entiretyUpload(String cloudPath,String cloudFileName,String fileLocalPath,String fileMD5,String isOverwrite,boolean doNow,OSCFileUpload.OnEntiretyUploadListener listener,String containerID)throws InvalidParameterException
    {
        // Container-ID form of the whole-file upload, with the same constant 442.
        return getOSCPartUpload().entiretyUpload(442,cloudPath,cloudFileName,fileLocalPath,fileMD5,isOverwrite,doNow,listener,containerID);
    }

    /**
     * 分段上传文件列表获取
     **/
    public void getPartUploadFileList(int requestId, String cloudPath, String fileName, String uploadID, String marker, String maxresults, OSCFileUpload.OnPartUploadFileListGetListener listener) {
        // Unlike the uploads above, the caller supplies requestId here and it passes through
        // unchanged; marker and maxresults stay strings and are never parsed.
        getOSCPartUpload().getPartUploadFileList(requestId, cloudPath, fileName, uploadID, marker, maxresults, listener);
    }

    /**
     * <p>取消分段上传</p>
     **/
    public Request cancelPartUploadFile(int requestId, String cloudPath, String fileName, String uploadID, boolean doNow, OSCFileUpload.OnPartUploadFileCancelListener listener) {
        // uploadID names the part upload to cancel; the delegate's Request is returned so the
        // caller can hold on to it.
        return getOSCPartUpload().cancelPartUploadFile(requestId, cloudPath, fileName, uploadID, doNow, listener);
    }
    /**
     * 秒传
     * */
    public Request repeatUploadFile(int requestId,String cloudPath,String fileName,String MD5,String SHA,String fileLength,
                                    OSCFileUpload.OnRepeatUploadListener listener,String overwrite,
                                    boolean doNow,String container,String accessKey,String secretKey){
        // MD5, SHA and fileLength are forwarded as strings exactly as given, and this class
        // computes none of them; the arguments keep the caller's order.
        return getOSCPartUpload().repeatUpload(requestId,cloudPath,fileName,MD5,SHA,fileLength
                ,listener,overwrite,doNow,container,accessKey,secretKey);
    }

    //////////////////////////////////////////////////////////////////
    /////////////////////////文件目录公共方法////////////////////////////
    //////////////////////////////////////////////////////////////////
    private OSCFileDirPubOperator getOSCFileDirPubOperator(){
        // Cached helper shared by the metadata, property and search calls in this section.
        if(oscFileDirPubOperator==null){
            setServiceHostPort();
            oscFileDirPubOperator=new OSCFileDirPubOperator(requestUrl,this);
        }
        return oscFileDirPubOperator;
    }
    /**
     * 文件目录自定义属性设置接口
     **/
    public void setUpMetaData(int requestId, String path, String filename, ArrayList<String> metaDataNames, OSCFileDirPubOperator.OnFileDirCustomMdataSetUpListener listener)
    {
        // The metaDataNames list reference is handed over as given, with no check for null or
        // empty.
        getOSCFileDirPubOperator().setUpMetaData(requestId,path, filename, metaDataNames, listener);
    }

    /**
     * 文件，目录自定类属性获取接口
     **/
    public void getMetaData(int requestId, String path, String filename, OSCFileDirPubOperator.OnFileDirCustomMdataGetListener listener)
    {
        getOSCFileDirPubOperator().getMetaData(requestId,path, filename, listener);
    }

    /**
     * 指定文件，目录的属性查询接口
     **/
    public void getFileDirProperty(int requestId, String path, String filename, String versionID, OSCFileDirPubOperator.OnFileDirPropertyGetListener listener)
    {
        // Fixes runBackgroundFlag at 1; the third overload below lets the caller choose it.
        getOSCFileDirPubOperator().getFileDirProperty(requestId, path, filename, versionID, 1, listener);
    }
    public void getFileDirProperty(int requestId, String path, String filename, String versionID, OSCFileDirPubOperator.OnFileDirPropertyGetListener listener, String container, String accessKeyId, String secretKey)
    {
        // Adds container credentials after the listener but still fixes the flag at 1.
        getOSCFileDirPubOperator().getFileDirProperty(requestId,path,filename,versionID,1, listener,container, accessKeyId, secretKey);
    }
    public void getFileDirProperty(int requestId, String path, String filename, String versionID, int runBackgroundFlag, OSCFileDirPubOperator.OnFileDirPropertyGetListener listener)
    {
        // The only getFileDirProperty overload that passes the caller's runBackgroundFlag through.
        getOSCFileDirPubOperator().getFileDirProperty(requestId,path,filename,versionID,runBackgroundFlag,listener);
    }

    /**
     * 文件，目录搜索接口
     **/
    public void searchFileDir(int requestId, String path, String searchkey, String marker, String maxresults, OSCFileDirPubOperator.OnFileDirSearchListener listener)
    {
        // Both searches take the same arguments and differ only in which delegate method they
        // call.
        getOSCFileDirPubOperator().searchFileDir(requestId,path, searchkey, marker, maxresults, listener);
    }

    /**
     * SearchOtherShareFileDir
     **/
    public void searchOtherShareFileDir(int requestId, String path, String searchkey, String marker, String maxresults, OSCFileDirPubOperator.OnFileDirSearchListener listener)
    {
        getOSCFileDirPubOperator().searchOtherShareFileDir(requestId,path, searchkey, marker, maxresults, listener);
    }

    //////////////////////////////////////////////////////////////////
    ////////////////////////container 中的方法/////////////////////////
    /////////////////////////////////////////////////////////////////
    private OSCContainerOperator getOSCContainerOperator(){
        // Every container call in this section uses this instance, including ACL, metadata,
        // policy, log and link listings.
        if(oscContainerOperator==null){
            setServiceHostPort();
            oscContainerOperator=new OSCContainerOperator(requestUrl,this);
        }
        return oscContainerOperator;
    }
    /** <p>get the properties of the container, such used size ,unused size,
     status of the container and so on.</p> */
    public void getContainerProperty(int requestId, OSCContainerOperator.OnContainerPropertyGetListener listener) {
        // Takes only requestId and listener; no container name is given here.
        getOSCContainerOperator().getContainerProperty(requestId, listener);
    }

    //设定某容器的ACL权限
    public void setUpContainerACL(int requestId, HashMap<String, String> acls, OSCContainerOperator.OnContainerACLSetUpListener listener){
        // The acls map reference is passed straight on, and this class does not check it for null
        // or empty.
        getOSCContainerOperator().setUpContainerACL(requestId,acls,listener);
    }
    public void getContainerACL(int requestId, OSCContainerOperator.OnContainerACLGetListener listener) {
        getOSCContainerOperator().getContainerACL(requestId,listener);
    }
    public void setUpContainerMeta(int requestId, ArrayList<String> metaDataNames, OSCContainerOperator.OnContainerSetUpMetaListener listener) {
        getOSCContainerOperator().setUpContainerMeta(requestId,metaDataNames, listener);
    }
    public void getContainerMeta(int requestId, OSCContainerOperator.OnContainerGetMetaListener listener) {
        getOSCContainerOperator().getContainerMeta(requestId,listener);
    }
    public void getContainerOperatLogList(int requestId, String containerId,
                                                 String marker, String maxResults, OSCContainerOperator.OnContainerAssignGetOperatLogListListener listener)
    {
        // Here containerId is a caller argument; most of the other container calls take no
        // container identifier.
        getOSCContainerOperator().getContainerOperatLogList(requestId,containerId,marker,maxResults,listener);
    }

    public void getContainerOperatLogFile(int requestId, String url, OSCContainerOperator.OnContainerAssignGetOperatLogFileListener listener){
        // Fetches a log file by the url argument rather than by a path.
        getOSCContainerOperator().getContainerOperatLogFile(requestId,url,listener);
    }

    public void getUnUploadedFileList(int requestId, OSCContainerOperator.OnUnUploadedFileListGetListener listener) {
        getOSCContainerOperator().getUnUploadedFileList(requestId,listener);
    }

    public void getPublicLinkDownLoadFile(int requestId, String marker,
                                                 String maxresults, OSCContainerOperator.OnPublicLinkDownLoadFileGetListener listener) {
        getOSCContainerOperator().getPublicLinkDownLoadFile(requestId,marker,maxresults,listener);
    }

    public void getAllSetShareDir(int requestId, String marker,
                                         String maxresults, OSCContainerOperator.OnAllSetShareDirGetListener listener) {
        // marker and maxresults are strings passed unparsed, as in the other paged listings.
        getOSCContainerOperator().getAllSetShareDir(requestId,marker,maxresults,listener);
    }

    public void setUpContainerPolicy(int requestId, ArrayList<HashMap<String, String>> policies,
                                             OSCContainerOperator.OnContainerPolicySetUpListener listener) {
        // The policies list goes to the delegate as one reference, with its maps in the caller's
        // order.
        getOSCContainerOperator().setUpContainerPolicy(requestId,policies,listener);
    }

    public void getContainerPolicy(int requestId, OSCContainerOperator.OnContainerPolicyGetListener listener) {
        getOSCContainerOperator().getContainerPolicy(requestId,listener);
    }

    //////////////////////////////////////////////////////////////////
    ////////////////////////filedir 中的方法//////////////////////////
    //////////////////////////////////////////////////////////////////
    private OSCFileDirOperator getOSCFileDirOperator(){
        // getOtherUserDirDetail in the share section also uses this getter, so that call gets the
        // host set through setServiceHostPort and not the share host.
        if(oscFileDirOperator==null){
            setServiceHostPort();
            oscFileDirOperator=new OSCFileDirOperator(requestUrl,this);
        }
        return oscFileDirOperator;
    }
    /**指定目录下文件目录列表查询接口*/
    public void getSingleDirDetail(int requestId, String path, String marker, String maxresults, OSCFileDirOperator.OnSingleDirDetailGetListener listener)
    {
        // Paged listing of one directory; marker and maxresults pass through unparsed.
        getOSCFileDirOperator().getSingleDirDetail(requestId,path, marker, maxresults, listener);
    }
    public void getResourceFileList(int requestId, String path, String containerId, String accessKey ,
                                           String secretKey, String marker, String maxresults, OSCFileDirOperator.OnSingleDirDetailGetListener listener) {
        // The argument order differs from the delegate's: marker and maxresults move ahead of
        // containerId, accessKey and secretKey. Keep this mapping in step if either signature
        // changes.
        getOSCFileDirOperator().getResourceFileDetailList(requestId,path,marker, maxresults, containerId, accessKey, secretKey, listener);
    }
    /**新建指定目录下的目录接口*/
    public void createDirectory(int requestId, String path, String metaname, OSCFileDirOperator.OnDirectoryCreateListener listener)
    {
        getOSCFileDirOperator().createDirectory(requestId,path, metaname, listener);
    }

    public void createResourceDirectory(int requestId, String path, String metaname, String container, String keyId ,
                                               String secret, OSCFileDirOperator.OnDirectoryCreateListener listener) {
        // Same as createDirectory, with explicit container credentials between metaname and the
        // listener.
        getOSCFileDirOperator().createResourceDirectory(requestId,path, metaname, container, keyId, secret, listener);
    }

    /**目录删除接口*/
    public Request deleteDirectory(int requestId, String path, String deletemode, boolean doNow, OSCFileDirOperator.OnDirectoryDeleteListener listener)
    {
        // Each directory change returns the delegate's Request and has a second overload that puts
        // container, access and secret right after requestId.
        return getOSCFileDirOperator().deleteDirectory(requestId,path, deletemode, doNow, listener);
    }
    public Request deleteDirectory(int requestId, String container, String access, String secret, String path,
                              String deletemode, boolean doNow, OSCFileDirOperator.OnDirectoryDeleteListener listener) {
        // Credentialed delete; deletemode goes through as an unchecked string.
        return getOSCFileDirOperator().deleteDirectory(requestId,container, access, secret, path, deletemode, doNow, listener);
    }
    /**目录重命名接口*/
    public Request renameDirectory(int requestId, String path, String sourcepath, boolean doNow, OSCFileDirOperator.OnDirectoryRenameListener listener)
    {
        return getOSCFileDirOperator().renameDirectory(requestId,path, sourcepath, doNow, listener);
    }
    public Request renameDirectory(int requestId, String container, String access, String secret, String path,
                                      String sourcepath, boolean doNow, OSCFileDirOperator.OnDirectoryRenameListener listener) {
        return getOSCFileDirOperator().renameDirectory(requestId,container, access, secret, path, sourcepath, doNow, listener);
    }
    /**目录移动接口*/
    public Request moveDirectory(int requestId, String path, String sourcepath, String moveMode, boolean doNow, OSCFileDirOperator.OnDirectoryMoveListener listener)
    {
        // moveMode is forwarded as a string, and this class does not check it.
        return getOSCFileDirOperator().moveDirectory(requestId,path, sourcepath, moveMode, doNow, listener);
    }
    public Request moveDirectory(int requestId, String container, String access, String secret, String path,
                                    String sourcepath, String moveMode, boolean doNow, OSCFileDirOperator.OnDirectoryMoveListener listener) {
        return getOSCFileDirOperator().moveDirectory(requestId,container, access, secret, path, sourcepath, moveMode, doNow, listener);
    }
    /**目录复制接口*/
    public Request copyDirectory(int requestId, String path, String sourcepath, String copyMode, boolean doNow, OSCFileDirOperator.OnDirectoryCopyListener listener)
    {
        // copyMode, like moveMode, is passed on unchecked.
        return getOSCFileDirOperator().copyDirectory(requestId,path, sourcepath, copyMode, doNow, listener);
    }
    public Request copyDirectory(int requestId, String container, String access, String secret, String path,
                                    String sourcepath, String copyMode, boolean doNow, OSCFileDirOperator.OnDirectoryCopyListener listener) {
        return getOSCFileDirOperator().copyDirectory(requestId,container, access, secret, path, sourcepath, copyMode, doNow, listener);
    }
    /**设定目录分享接口*/
    public void setUpShareDirectory(int requestId, String path, AccessControlList list, OSCFileDirOperator.OnDirectoryShareSetUpListener listener)
    {
        // The AccessControlList reference is handed to the delegate together with the path.
        getOSCFileDirOperator().setUpShareDirectory(requestId,path, list, listener);
    }
    /**目录分享属性查询*/
    public void getShareDirectory(int requestId, String path, OSCFileDirOperator.OnDirectoryShareGetListener listener)
    {
        // Reads share settings for one path; the result comes back only through the listener.
        getOSCFileDirOperator().getShareDirectory(requestId,path, listener);
    }

    //////////////////////////////////////////////////////////////////
    ////////////////////////文件内容类型的接口/////////////////////////
    //////////////////////////////////////////////////////////////////
    private OSCFileOperator getOSCFileOperator(){
        // Random write, range read, delete, rename, move, versions, tags, copy and link listing
        // share this instance.
        if(oscFileOperator==null){
            setServiceHostPort();
            oscFileOperator=new OSCFileOperator(requestUrl,this);
        }
        return oscFileOperator;
    }
    //文件随机写
    public void updateFileRandom(int requestId, String path, String filename, String range,String contentmd5, OSCFileOperator.OnUpdateFileRandomListener listener)
    {
        // range and contentmd5 are strings forwarded unparsed; no hash is computed here.
        getOSCFileOperator().updateFileRandom(requestId,path, filename, range, contentmd5, listener);
    }
    //文件范围读
    public void getFileContent(int requestId, String path, String filename, String versionID,String range,  OSCFileOperator.OnGetFileContentListener listener)
    {
        // versionID and range pass through unchanged.
        getOSCFileOperator().getFileContent(requestId,path, filename, versionID, range, listener);
    }
    //文件删除
    public Request deleteFile(int requestId, String path, String filename, String versionID, String deletemode, boolean doNow, OSCFileOperator.OnDeleteFileListener listener)
    {
        // As in the directory section, each file change that takes doNow returns the delegate's
        // Request and has a credentialed overload.
        return getOSCFileOperator().deleteFile(requestId,path, filename, versionID, deletemode, doNow, listener);
    }
    public Request deleteFile(int requestId, String container, String access, String secret, String path,
                              String filename, String versionID, String deletemode, boolean doNow, OSCFileOperator.OnDeleteFileListener listener) {
        return getOSCFileOperator().deleteFile(requestId,container, access, secret, path, filename, versionID, deletemode, doNow, listener);
    }
    //文件重命名
    public Request renameFile(int requestId, String path, String filename, String sourcepath, boolean doNow, OSCFileOperator.OnRenameFileListener listener)
    {
        return getOSCFileOperator().renameFile(requestId,path, filename, sourcepath, doNow, listener);
    }
    public Request renameFile(int requestId, String container, String access, String secret, String path,
                                  String filename, String sourcepath, boolean doNow, OSCFileOperator.OnRenameFileListener listener) {
        return getOSCFileOperator().renameFile(requestId,container, access, secret, path, filename, sourcepath, doNow, listener);
    }
    //文件移动
    public Request moveFile(int requestId, String path, String filename, String sourcepath, boolean doNow, OSCFileOperator.OnMoveFileListener listener)
    {
        return getOSCFileOperator().moveFile(requestId,path, filename, sourcepath, doNow, listener);
    }
    public Request moveFile(int requestId, String container, String access, String secret, String path,
                              String filename, String sourcepath, boolean doNow, OSCFileOperator.OnMoveFileListener listener) {
        return getOSCFileOperator().moveFile(requestId,container, access, secret, path, filename, sourcepath, doNow, listener);
    }
    //创建文件版本
    public void createFileVersion(int requestId, String path, String filename, String versionID, OSCFileOperator.OnCreateFileVersionListener listener)
    {
        // Void call; the created version is reported only through the listener.
        getOSCFileOperator().createFileVersion(requestId,path, filename, versionID, listener);
    }

    //设置文件标签
    public Request setFileTags(int requestId, String path, String filename, String fileTag, String container, String accessKey, String secret, OSCFileOperator.OnSetFileTagsListener listener) {
        // Returns a Request even though it takes no doNow flag, unlike the other Request-returning
        // calls.
        return getOSCFileOperator().setFileTags(requestId,path,filename,fileTag, container, accessKey, secret, listener);
    }
    //文件版本查询
    public void getFileVersionList(int requestId, String path, String filename,String container,String accessKeyId,String secretKey, OSCFileOperator.OnGetFileVersionListListener listener)
    {
        // Version listing has only this form, which needs container credentials.
        getOSCFileOperator().getFileVersionList(requestId,path, filename, container, accessKeyId, secretKey, listener);
    }
    //文件拷贝
    public Request copyFile(int requestId, String path, String filename, String sourcepath, String overwritemode, boolean doNow, OSCFileOperator.OnCopyFileListener listener)
    {
        return getOSCFileOperator().copyFile(requestId,path, filename, sourcepath, overwritemode, doNow, listener);
    }
    public Request copyFile(int requestId, String container, String access, String secret, String path,
                                String filename, String sourcepath, String overwritemode, boolean doNow, OSCFileOperator.OnCopyFileListener listener) {
        return getOSCFileOperator().copyFile(requestId,container, access, secret, path, filename, sourcepath, overwritemode, doNow, listener);
    }
    //文件外链(public link) 相关CRUD（create，retrive，update，delete）
    public void getFileAccessLinkCodeList(int requestId, String allPath, OSCFileOperator.OnGetFileAccessLinkCodeListListener listener)
    {
        // Link-code listing stays on the file operator, but the link-creating calls below go to
        // the share operator, which is built against the share host.
        getOSCFileOperator().getFileAccessLinkCodeList(requestId ,allPath, listener);
    }
    public void setUpFileAccessLink(int requestId, String path, String filename, String pickcode, String sheranumber,
                                                     String invalidationDate, OSCFileOperator.OnSetUpFileAccessLinkListener listener, String container,
                                                     String accessKeyId, String secretKey)
    {
        // Although the listener type belongs to OSCFileOperator, this call goes to the share
        // operator, so its first use runs setShareServiceAPI.
        getShareOperator().setUpFileAccessLink(requestId,path, filename, pickcode, sheranumber, invalidationDate, listener, container, accessKeyId, secretKey);
    }

    public void getFileAccessLinkCodeList(int requestId, String allPath, OSCFileOperator.OnGetFileAccessLinkCodeListListener listener,
                                          String container, String accessKeyId, String secretKey) {
        // Credentialed form of the link-code listing, still on the file operator.
        getOSCFileOperator().getFileAccessLinkCodeList(requestId, allPath, listener, container, accessKeyId, secretKey);
    }

    public void setUpFileAccessLink(int requestId, String path, String filename, String pickcode, String sheranumber,
                                               String invalidationDate, OSCFileOperator.OnSetUpFileAccessLinkListener listener) {
        // Goes through the share operator like the credentialed version above, just without
        // credentials.
        getShareOperator().setUpFileAccessLink(requestId, path, filename, pickcode, sheranumber, invalidationDate, listener);
    }
    public void setUpFileAccessLinkPerson(int requestId, String path, String filename, String pickcode, String sheranumber,
                                               String invalidationDate, OSCFileOperator.OnSetUpFileAccessLinkListener listener) {
        // Takes the same arguments as setUpFileAccessLink but calls a separate delegate method.
        getShareOperator().setUpFileAccessLinkPerson(requestId, path, filename, pickcode, sheranumber, invalidationDate, listener);
    }
    public void deleteFileAccessLink(int requestId, String path, String filename, String code, OSCFileOperator.OnDeleteFileAccessLinkListener listener)
    {
        // Deletion by code and the pickcode lookup below go back to the file operator.
        getOSCFileOperator().deleteFileAccessLink(requestId,path, filename, code, listener);
    }
    public void getSpecifyFileAccessLinkContent(int requestId, String path, String filename, String pickcode, OSCFileOperator.OnGetSpecifyFileAccessLinkContentListener listener)
    {
        getOSCFileOperator().getSpecifyFileAccessLinkContent(requestId,path,  filename,pickcode, listener);
    }

    //////////////////////////////////////////////////////////////////
    ////////////////////////login 相关的接口///////////////////////////
    //////////////////////////////////////////////////////////////////
    private OSCLoginOparetor getOSCLoginOparetor(){
        // Unlike the other getters, this one makes no host call of its own, so the operator takes
        // requestUrl as it stands at first use.
        if(oscLoginOparetor==null){
            oscLoginOparetor=new OSCLoginOparetor(requestUrl,this);
        }
        return oscLoginOparetor;
    }

    /** 用户登陆 */
    public void loginUser(int requestId, String loginName, String loginPassword , OSCLoginOparetor.OnUserLoginListener listener)
    {
        // Passes a null domain; the overload below lets the caller give one.
        getOSCLoginOparetor().loginUser(requestId,loginName, loginPassword, listener,null);
    }
    public void loginUser(int requestId, String loginName, String loginPassword , OSCLoginOparetor.OnUserLoginListener listener,String domain){
        getOSCLoginOparetor().loginUser(requestId,loginName,loginPassword,listener,domain);
    }

    /** 个人用户登陆 */
    public void loginPersonUser(int requestId, String loginName, String loginPassword , OSCLoginOparetor.OnUserLoginListener listener)
    {
        // Personal login calls a separate delegate method and takes no domain.
        getOSCLoginOparetor().loginPersonUser(requestId,loginName, loginPassword, listener);
    }

    public void getUserInfo(int requestId, OSCLoginOparetor.OnGetUserInfoListener listener)
    {
        // This getUserInfo goes to the login operator; the overload with username and
        // corporationid below goes to the share operator.
        getOSCLoginOparetor().getUserInfo(requestId,listener);
    }

    //////////////////////////////////////////////////////////////////
    ////////////////////////shared 中的方法/////////////////////////
    /////////////////////////////////////////////////////////////////
    private OSCShareOperator getShareOperator(){
        if(oscShareOperator==null){
            // Uses setShareServiceAPI instead of setServiceHostPort, so the share host found in
            // the system-info map is what is set before requestUrl is read.
            setShareServiceAPI();
            oscShareOperator=new OSCShareOperator(requestUrl,this);
        }
        return oscShareOperator;
    }
    /** 获取目录访问用户列表   */
    public void getDirAccessUserList(int requestId, String userID, String folderPath, OSCShareOperator.OnDirAccessUserListGetListener listener) {
        // Share calls are void; each one reports only through its listener.
        getShareOperator().getDirAccessUserList(requestId,userID,folderPath, listener);
    }

    /** 获取所有用户列表   */
    public void getAllUserList(int requestId, String corporationId, String begin,String end, OSCShareOperator.OnAllUserListGetListerner listener) {
        // begin and end are strings forwarded unparsed.
        getShareOperator().getAllUserList(requestId,corporationId, begin,end, listener);
    }

    /** 获取所有用户组列表   */
    public void getAllGroupList(int requestId, String userId, String begin,String end, OSCShareOperator.OnAllGroupListGetListener listener) {
        getShareOperator().getAllGroupList(requestId,userId,begin,end, listener);
    }
    /** 获取用户信息   */
    public void getUserInfo(int requestId, String username, String corporationid, OSCShareOperator.OnUserInfoGetListener listener) {
        // Same method name as the login-section getUserInfo, but it takes username and
        // corporationid and uses the share operator.
        getShareOperator().getUserInfo(requestId,username,corporationid, listener);
    }
    /** 获取所有共享用户列表   */
    public void getShareUserList(int requestId, String userID, OSCShareOperator.OnShareUserListGetListener listener) {
        getShareOperator().getShareUserList(requestId,userID, listener);
    }
    /** 获取所有共享文件列表  */
    public void getShareFolderList(int requestId, String userID, String sharerID, OSCShareOperator.OnShareFolderListGetListener listener) {
        getShareOperator().getShareFolderList(requestId,userID, sharerID, listener);
    }
    /** 共享目录     */
    public void shareFolderTo(int requestId, String userID, String folderPath,
                                     AccessControlList acl,  OSCShareOperator.OnSetShareSuccessListener listener) {
        // The acl reference is passed on together with userID and folderPath.
        getShareOperator().shareFolderTo(requestId,userID, folderPath, acl, listener);
    }

    /** 取消共享     */
    public void cancelShare(int requestId, String userID, String folderPath,
                                   OSCShareOperator.OnCancelShareSuccessListener listener) {
        getShareOperator().cancelShare(requestId,userID, folderPath, listener);
    }

    /** 获取用户组信息     */
    public void getGroupInfo(int requestId, String userID,
                                    String groupName, OSCShareOperator.OnGroupInfoGetListener listener) {
        getShareOperator().getGroupInfo(requestId,userID, groupName, listener);
    }

    /** 检查指定路经是否存在     */
    public void checkSharePathExist(int requestId, String userID, String sharePath,
                                           OSCShareOperator.OnCheckCompleteListener listener) {
        // Existence check for a share path; the answer arrives only through the listener.
        getShareOperator().checkSharePathExist(requestId,userID, sharePath, listener);
    }
    // 获取其他人共享目录下目录详情
    public void getOtherUserDirDetail(int requestId, String path, String containerID, String accessKey,
                                             String secretKey, String marker, String maxresults, OSCFileDirOperator.OnSingleDirDetailGetListener listener) {
        // Although it sits in the share section, this call goes to the directory operator and uses
        // that operator's host.
        getOSCFileDirOperator().getOtherUserDirDetail(requestId,path, containerID, accessKey, secretKey, marker, maxresults, listener);
    }
    // 获取公共资源列表
    public void getResourceLibraryList(int requestId, String accountID, OSCShareOperator.OnPublicResourceLibraryListener listener) {
        // Besides requestId and the listener, accountID is the only argument.
        getShareOperator().getResourceLibraryList(requestId,accountID, listener);
    }
}
