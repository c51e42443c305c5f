/*
 * Builds and sends signed file requests to a storage service: ranged upload, download, delete,
 * rename, move, copy, version creation and listing, public access links and tags. Each public
 * method first checks its required arguments, then fills two lists of header names and values kept
 * in step, and adds a Date header and an Authorization value computed by EncoderUtil.getSignature
 * over the container, path + filename and that same date. The caller's listener is wrapped in a
 * RequestCompletedListener that forwards only the fields its interface accepts, and everything
 * goes to the inherited executeRequest with an encoded request URI. Account data is read from
 * static FusionField fields and the OSClibraryApplication singleton. Overloads that take
 * containerName, accessKeyID and secretKey use those in place of FusionField.container,
 * accessKeyId and secretKey.
 */
package com.huawei.osc.library.requestobject;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.network.Request.RequestCompletedListener;
import com.huawei.osc.library.network.ServiceAPI;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.utils.DateTools;
import com.huawei.osc.library.utils.EncoderUtil;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.Util;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 文件操作类,拷贝文件,上传文件,删除文件,重命名文件和分享文件,获取文件内容等
 */
public class OSCFileOperator extends ApiGroup {
	
	/**
	 * Callback for both renameFile overloads, which pass on only the request id and the error and
	 * drop the result data and response headers.
	 */
	public interface OnRenameFileListener {
		
		public void onFileRenamed(int requestId, Error error);
	}
	
	/**
	 * Callback for both moveFile overloads; like rename, only the request id and the error reach
	 * it.
	 */
	public interface OnMoveFileListener{
		
		public void onFileMoved(int requestId, Error error);
	}

	/**
	 * Callback for both copyFile overloads, which forward the result data and response header map
	 * unchanged from the RequestCompletedListener.
	 */
	public interface OnCopyFileListener {

		/**
		 * 文件拷贝回调
		 */
		public void onFileCopied(int requestId, Object resultData, Error error, HashMap<String, String> responeseHeaderMap);
	}
	
	/**
	 * Callback for updateFileRandom, which forwards all four values it receives from the request
	 * layer.
	 */
	public interface OnUpdateFileRandomListener{
		
		public void onFileRandomUpdated(int requestId, Object resultData, Error error, HashMap<String, String> responeseHeaderMap);
	}
	
	/**
	 * Callback for getFileContent, which forwards all four values, so the caller can read response
	 * headers along with the content.
	 */
	public interface OnGetFileContentListener{
		
		public void onFileContentGot(int requestId, Object resultData, Error error, HashMap<String, String> responseHeaderMap);
	}
	
	/**
	 * Callback for both deleteFile overloads; only the request id and the error are passed on.
	 */
	public interface OnDeleteFileListener{
		
		public void onFileDeleted(int requestId, Error error);
	}
	
	/**
	 * Callback for createFileVersion; result data and error are forwarded, response headers are
	 * not.
	 */
	public interface OnCreateFileVersionListener{
		
		public void onFileVersionCreated(int requestId, Object resultData, Error error);
	}

	/**
	 * Callback for getFileVersionList; result data and error are forwarded, response headers are
	 * not.
	 */
	public interface OnGetFileVersionListListener{
		
		public void onFileVersionListGot(int requestId, Object resultData, Error error);
	}
	
	public interface OnSetUpFileAccessLinkListener{
		
		public void onFileAccessLinkSetUp(int requestId,Error error,String prefixUrl);
	}
	
	/**
	 * Callback for deleteFileAccessLink, which forwards only the request id and the error.
	 */
	public interface OnDeleteFileAccessLinkListener{
		
		public void onFileAccessLinkDeleted(int requestId,Error error);
	}
	
	/**
	 * Callback for both getFileAccessLinkCodeList overloads, receiving the result data and the
	 * error.
	 */
	public interface OnGetFileAccessLinkCodeListListener{
		
		public void onFileAccessLinkCodeListGot(int requestId,Object resultData,Error error);
	}
	
	/**
	 * Callback for getSpecifyFileAccessLinkContent, receiving the result data and the error.
	 */
	public interface OnGetSpecifyFileAccessLinkContentListener{
		
		public void onSpecifyFileAccessLinkContentGot(int requestId,Object resultData,Error error);
	}
	
	/**
	 * Callback for setFileTags, which forwards only the request id and the error.
	 */
	public interface OnSetFileTagsListener{
		
		public void onSetFileTags(int requestId,Error error);
	}

	/**
	 * @param ip
	 *            服务地址
	 * @param port
	 *            端口号
	 * @param path
	 *            服务路径
	 */
	public OSCFileOperator(String ip, int port, String path,
			ServiceAPI serviceApi) {
		// The address parts are handed unchanged to ApiGroup, which builds and runs the requests
		// that every method in this class starts through executeRequest.
		super(ip, port, path, serviceApi);
	}

	/**
	 * @param serviceAddress
	 *            服务地址
	 */
	public OSCFileOperator(String serviceAddress, ServiceAPI serviceApi) {
		// Same as the other constructor but with the address given as one string; ApiGroup handles
		// it.
		super(serviceAddress, serviceApi);
	}
	
	/**
	 * 分割上传
	 * @param requestId 请求的id
	 * @param path 文件相对路径
	 * @param filename 文件名
	 * @param range 上传范围
	 * @param contentmd5 分段上传时，每段内容的md5校验值
	 * @param listener 回调
	 */
	public void updateFileRandom(int requestId,String path,String filename,String range, String contentmd5,final OnUpdateFileRandomListener listener)
	{
		// range is the only argument checked here; a null range throws InvalidParameterException
		// before any header is built or request sent. path and filename are not checked and are
		// concatenated as they are.
		if(range == null)
			throw new InvalidParameterException("range must not be null.");
		
		// Header names and values are two parallel lists: every add to the key list is followed by
		// exactly one add to the value list, so index i of one matches index i of the other when
		// executeRequest reads them.
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		requestHeaderKeys.add("Range");
		// The caller passes only the byte span and the prefix is added here; for example range
		// "0-1023" becomes the header value "bytes=0-1023".
		requestHeaderValues.add("bytes="+range);
		
		// The content-md5 header is optional: a null or empty contentmd5 leaves both lists without
		// it, and the keys and values stay aligned.
		if (contentmd5 != null && !"".equals(contentmd5)) {
			requestHeaderKeys.add("content-md5");
			requestHeaderValues.add(contentmd5);
		}
		
		// One date string is produced and used both as the Date header and as input to the
		// signature below, so the two always carry the same time; formatting a second date could
		// make them differ.
		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		// In every method of this class the first argument of getSignature equals the second
		// argument passed to executeRequest (here 2 and 2); if one is changed the other must
		// change with it. The signed resource is the raw path + filename, not the URL-encoded form
		// used in the URI.
		requestHeaderValues.add(EncoderUtil.getSignature(2, FusionField.container, path + filename, date, FusionField.accessKeyId, FusionField.secretKey));
		
		// Adapter from the generic request callback to the caller's listener; it runs when
		// executeRequest reports completion, not during this method.
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onFileRandomUpdated(requestId, resultData, error, responseHeaderMap);
				
			}
		};
		
		// The URI is "/" + container, then the encoded path and the encoded filename joined
		// directly, so path is expected to end with a separator; e.g. container c1, path "/docs/",
		// filename "a.txt" gives "/c1" + encoded "/docs/" + encoded "a.txt".
		String requestUri = "/"+FusionField.container+Util.encodeUrl(path)+Util.encodeUrl(filename);
		String bodyChannelString = "hello hi";
		
		// This is the longer executeRequest form: null goes in the first key/value pair, the
		// header lists in the second pair, and bodyChannelString is passed as the body. All other
		// methods here use the shorter form without a body argument.
		executeRequest(1, 2, requestId, 2, 
				null, null, requestHeaderKeys, requestHeaderValues, 
				bodyChannelString, completedListener, true, false, true, requestUri);
	}
	
	/**
	 * 获取文件内容
	 * @param requestId 请求ID
	 * @param path 文件父目录
	 * @param filename 文件名
	 * @param versionID 版本ID
	 * @param range 下载范围
	 * @param listener 回调
	 */
	public void getFileContent(int requestId,String path,String filename,String versionID,String range,final OnGetFileContentListener listener)
	{
		// path and filename are required and throw InvalidParameterException when null; versionID
		// and range are optional and are skipped when null or empty.
		if(path == null)
			throw new InvalidParameterException("path must not be null.");
		
		if(filename == null)
			throw new InvalidParameterException("filename must not be null.");
		
		// Range, Date and Authorization all go into this one list pair, which is the only
		// key/value pair given to executeRequest below.
		ArrayList<String> requestUrlParamKeys = new ArrayList<String>();
		ArrayList<String> requestUrlParamValues = new ArrayList<String>();
		
		// The buffer starts with only the optional query string; the container and path are
		// inserted at position 0 in the branches further down, so the finished URI reads path
		// first, then "?versionID=...".
		StringBuffer uri = new StringBuffer();
		
		if(versionID != null && !"".equals(versionID))
		{
			// versionID is appended as given, without encoding; e.g. versionID "v2" yields the
			// suffix "?versionID=v2".
			uri.append("?versionID=").append(versionID);
		}
		
		if(range != null && !"".equals(range))
		{
			// Same prefix rule as in updateFileRandom: range "100-199" becomes "bytes=100-199".
			requestUrlParamKeys.add("Range");
			requestUrlParamValues.add("bytes="+range);
		}
		
		String date = DateTools.getRFC1123Format(new Date());
		
		requestUrlParamKeys.add("Date");
		requestUrlParamValues.add(date);
		
		// The Authorization key is added before the branch; each branch below adds exactly one
		// signature value, so the two lists stay the same length.
		requestUrlParamKeys.add("Authorization");
		
		// Path prefix decides which container is used. Example: SHARE_CONTAINER_ID "s1", path
		// "/s1/docs/", filename "a.txt" takes this branch, inserts "/s1" + encoded "/docs/" +
		// encoded "a.txt", and signs "/docs/a.txt" against container s1. Any other path goes to
		// the else branch with FusionField.container.
		if (path.startsWith("/" + FusionField.SHARE_CONTAINER_ID)
				&& (FusionField.SHARE_CONTAINER_ID != null)
				&& (!"".equals(FusionField.SHARE_CONTAINER_ID))) {
			uri.insert(0, "/" + FusionField.SHARE_CONTAINER_ID
					+ Util.encodeUrl(path.replace("/"
							+ FusionField.SHARE_CONTAINER_ID, ""))
					+ Util.encodeUrl(filename));
			// The share keys are used only when both are non-null; otherwise the share container
			// request is signed with the account's own accessKeyId and secretKey.
			if ((FusionField.SHARE_ACCESS_KEY != null) && (FusionField.SHARE_SECRET_KEY != null)) {
				requestUrlParamValues.add(EncoderUtil.getSignature(
						0,
						FusionField.SHARE_CONTAINER_ID,
						path.replace("/" + FusionField.SHARE_CONTAINER_ID, "")
								+ filename, date, FusionField.SHARE_ACCESS_KEY,
						FusionField.SHARE_SECRET_KEY));
			} else {
				requestUrlParamValues
						.add(EncoderUtil.getSignature(
								0,
								FusionField.SHARE_CONTAINER_ID,
								path.replace("/" + FusionField.SHARE_CONTAINER_ID, "")
										+ filename, date,
								FusionField.accessKeyId, FusionField.secretKey));
			}
		} else {
			// Default branch: the URI and the signed resource use FusionField.container with the
			// path and filename unchanged, as in the other methods.
			uri.insert(0, "/" + FusionField.container + Util.encodeUrl(path) + Util.encodeUrl(filename));
			requestUrlParamValues.add(EncoderUtil.getSignature(0, FusionField.container, path + filename, date, FusionField.accessKeyId, FusionField.secretKey));
		}
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onFileContentGot(requestId, resultData, error, responseHeaderMap);
				
			}
		};
		
		// getFileContent is the only method here that passes 3 in the fourth argument; the others
		// pass 2.
		executeRequest(1, 0, requestId, 3, 
				requestUrlParamKeys, requestUrlParamValues,  
				completedListener, true, false, true, uri.toString());
	}
	
	/**
	 * 删除文件，若文件存在，则决定是否提前删除文件，回调参数表明删除结果.
	 * <p>
	 * <b>注意</b>默认为用户自身，如果要删除其他容器内的文件，请使用 {@link OSCFileOperator#deleteFile(int, String, String, String, String, String, String, String, boolean, OnDeleteFileListener)}
	 * <p>
	 * 
	 * @param requestId 请求ID
	 * @param path 文件相对路径
	 * @param filename 需要删除文件名，由所有字符构成，“/”有限制，编码时不允许使用斜杠“
	 * 	"”或反斜杠“\”
	 * @param versionID 版本ID
	 * @param deletemode 删除模式
	 * @param doNow 提前安排删除或立即执行删除 true为立即删除，false为提前安排删除
	 * @param listener 回调
	 */
	public Request deleteFile(int requestId, String path, String filename, String versionID,String deletemode,boolean doNow ,final OnDeleteFileListener listener)
	{
		// Both checks run before any header is built, so a null path or filename sends nothing and
		// throws InvalidParameterException.
		if(path == null)
			throw new InvalidParameterException("path must not be null.");
		
		if(filename == null)
			throw new InvalidParameterException("filename must not be null.");
		
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		// URI for this overload is always under FusionField.container; e.g. container c1, path
		// "/docs/", filename "a.txt", versionID "v2" gives "/c1" + encoded "/docs/a.txt" +
		// "?versionID=v2".
		StringBuffer uri = new StringBuffer("/"+FusionField.container+Util.encodeUrl(path)+Util.encodeUrl(filename));
		
		if(versionID != null && !"".equals(versionID))
		{
			uri.append("?versionID=").append(versionID);
		}
		
		// The x-cdmi-delete-mode header is sent only when deletemode is non-empty; otherwise the
		// service receives no mode header.
		if (deletemode != null && !"".equals(deletemode)) {
			requestHeaderKeys.add("x-cdmi-delete-mode");
			requestHeaderValues.add(deletemode);
		}
		
		// In enterprise mode seven identity headers are added, with values from the
		// OSClibraryApplication singleton and FusionField.userRealName. This overload always sets
		// x_position to "myfiles"; the container overloads pick it from FusionField.library_type
		// instead.
		if(FusionField.isEnterPrise)
		{
			requestHeaderKeys.add("x_client_id");
			requestHeaderValues.add("");
			
			requestHeaderKeys.add("x_client_type");
			requestHeaderValues.add("mobile");
			
			requestHeaderKeys.add("x_username");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountName());
			
			requestHeaderKeys.add("x_real_name");
			requestHeaderValues.add(FusionField.userRealName);
			
			requestHeaderKeys.add("x_user_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountID());
			
			requestHeaderKeys.add("x_corp_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getCorporationID());
			
			requestHeaderKeys.add("x_position");
			requestHeaderValues.add("myfiles");
		}
		
		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		// The signature argument 3 matches the 3 passed as executeRequest's second argument, as in
		// deleteFileAccessLink.
		requestHeaderValues.add(EncoderUtil.getSignature(3, FusionField.container, path + filename, date, FusionField.accessKeyId, FusionField.secretKey));
		
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				// Only the error reaches the caller; result data and response headers are dropped.
				listener.onFileDeleted(requestId, error);
				
			}
		};
		
		// doNow goes in the last boolean position, where most other methods pass a fixed true. The
		// Request returned by executeRequest is handed back to the caller.
		return executeRequest(1, 3, requestId, 2, 
				requestHeaderKeys, requestHeaderValues, 
				completedListener, false, false, doNow, uri.toString());
	}
	
	/**
	 * 删除指定容器内的文件，若文件存在，则决定是否提前删除文件，回调参数表明删除结果.
	 * 
	 * @param requestId 请求ID
	 * @param containerName 想要删除文件的容器名称
	 * @param accessKeyID accessKey
	 * @param secretKey secretKey
	 * @param path 文件相对路径
	 * @param filename 需要删除文件名，由所有字符构成，“/”有限制，编码时不允许使用斜杠“
	 * 	"”或反斜杠“\”
	 * @param versionID 版本ID
	 * @param deletemode 删除模式
	 * @param doNow 提前安排删除或立即执行删除 true为立即删除，false为提前安排删除
	 * @param listener 回调
	 */
	public Request deleteFile(int requestId, String containerName, String accessKeyID, String secretKey, String path, String filename, String versionID,String deletemode,boolean doNow ,final OnDeleteFileListener listener)
	{
		// Same flow as the other deleteFile, but the URI, signature container and keys come from
		// the arguments instead of FusionField; only path and filename are checked for null.
		if(path == null)
			throw new InvalidParameterException("path must not be null.");
		
		if(filename == null)
			throw new InvalidParameterException("filename must not be null.");
		
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		// containerName replaces FusionField.container in the URI, e.g. containerName "c2" gives
		// "/c2" + encoded path + encoded filename.
		StringBuffer uri = new StringBuffer("/"+containerName+Util.encodeUrl(path)+Util.encodeUrl(filename));
		
		if(versionID != null && !"".equals(versionID))
		{
			uri.append("?versionID=").append(versionID);
		}
		
		if (deletemode != null && !"".equals(deletemode)) {
			requestHeaderKeys.add("x-cdmi-delete-mode");
			requestHeaderValues.add(deletemode);
		}
		
		if(FusionField.isEnterPrise)
		{
			requestHeaderKeys.add("x_client_id");
			requestHeaderValues.add("");
			
			requestHeaderKeys.add("x_client_type");
			requestHeaderValues.add("mobile");
			
			requestHeaderKeys.add("x_username");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountName());
			
			requestHeaderKeys.add("x_real_name");
			requestHeaderValues.add(FusionField.userRealName);
			
			requestHeaderKeys.add("x_user_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountID());
			
			requestHeaderKeys.add("x_corp_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getCorporationID());
			
			requestHeaderKeys.add("x_position");
			// x_position depends on FusionField.library_type: "0" maps to corp_resource, "1" to
			// dept_resource and "2" to group_resource.
			if (FusionField.library_type.equals("0")) {
				requestHeaderValues.add("corp_resource");
			} else if (FusionField.library_type.equals("1")) {
				requestHeaderValues.add("dept_resource");
			} else if (FusionField.library_type.equals("2")) {
				requestHeaderValues.add("group_resource");
			}
		}
		
		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		// Signed with the caller's container and keys, so those must belong together for the
		// service to accept the request.
		requestHeaderValues.add(EncoderUtil.getSignature(3, containerName, path + filename, date, accessKeyID, secretKey));
		
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onFileDeleted(requestId, error);
				
			}
		};
		
		// Same executeRequest arguments as the FusionField overload; only the URI differs.
		return executeRequest(1, 3, requestId, 2, 
				requestHeaderKeys, requestHeaderValues, 
				completedListener, false, false, doNow, uri.toString());
	}
	
	
	/**
	 * @param requestId 请求Id
	 * @param path 文件相对路径
	 * @param filename 需要重命名的文件名称
	 * @param sourcepath 文件重命名后的新文件名称，文件名称由所有字符构成，“/”有限制，编码时不允许使用斜杠“
	 * 	"”或反斜杠“\”
	 * @param doNow 提前安排重命名或立即执行重命名 true为立即重命名，false为提前安排重命名
	 * @param listener 回调函数
	 * @return Request
	 */
	public Request renameFile(int requestId, String path, String filename, String sourcepath, boolean doNow, final OnRenameFileListener listener)
	{
		// All three string arguments are required; a null path, filename or sourcepath throws
		// InvalidParameterException before anything is sent.
		if(path == null)
			throw new InvalidParameterException("path must not be null.");
		
		if(filename == null)
			throw new InvalidParameterException("filename must not be null.");
		
		if(sourcepath == null)
			throw new InvalidParameterException("sourcepath must not be null.");
		
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		// sourcepath is sent unencoded as the x-cdmi-path-name header. The URI names the existing
		// file, and the "?rename" suffix added at the call below selects the operation.
		requestHeaderKeys.add("x-cdmi-path-name");
		requestHeaderValues.add(sourcepath);
		
		if(FusionField.isEnterPrise)
		{
			requestHeaderKeys.add("x_client_id");
			requestHeaderValues.add("");
			
			requestHeaderKeys.add("x_client_type");
			requestHeaderValues.add("mobile");
			
			requestHeaderKeys.add("x_username");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountName());
			
			requestHeaderKeys.add("x_real_name");
			requestHeaderValues.add(FusionField.userRealName);
			
			requestHeaderKeys.add("x_user_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountID());
			
			requestHeaderKeys.add("x_corp_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getCorporationID());
			
			requestHeaderKeys.add("x_position");
			requestHeaderValues.add("myfiles");
		}
		
		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		// Rename, move, copy, version creation and setFileTags all sign with 2 and pass 2 to
		// executeRequest.
		requestHeaderValues.add(EncoderUtil.getSignature(2, FusionField.container, path + filename, date, FusionField.accessKeyId, FusionField.secretKey));
		
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onFileRenamed(requestId, error);
				
			}
		};
		
		// URI: "/" + container + encoded path + encoded filename + "?rename"; doNow is forwarded
		// as in deleteFile, and the Request is returned.
		return executeRequest(1, 2, requestId, 2, 
				requestHeaderKeys, requestHeaderValues, 
				completedListener, false, false, doNow, "/"+FusionField.container+Util.encodeUrl(path)+Util.encodeUrl(filename)+"?rename");
	}
	
	/**
	 * @param requestId 请求Id
	 * @param containerName 重命名文件所在容器名称
	 * @param accessKeyID accessKey
	 * @param secretKey secretKey
	 * @param path 文件相对路径
	 * @param filename 需要重命名的文件名称
	 * @param sourcepath 文件重命名后的新文件名称，文件名称由所有字符构成，“/”有限制，编码时不允许使用斜杠“
	 * 	"”或反斜杠“\”
	 * @param doNow 提前安排重命名或立即执行重命名 true为立即重命名，false为提前安排重命名
	 * @param listener 回调函数
	 * @return Request
	 */
	public Request renameFile(int requestId, String containerName, String accessKeyID, String secretKey, String path, String filename, String sourcepath, boolean doNow, final OnRenameFileListener listener)
	{
		// Container overload of renameFile: same checks and headers, with containerName,
		// accessKeyID and secretKey replacing the FusionField values.
		if(path == null)
			throw new InvalidParameterException("path must not be null.");
		
		if(filename == null)
			throw new InvalidParameterException("filename must not be null.");
		
		if(sourcepath == null)
			throw new InvalidParameterException("sourcepath must not be null.");
		
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		requestHeaderKeys.add("x-cdmi-path-name");
		// The new name goes first in the lists, before the enterprise headers, as in the
		// FusionField overload.
		requestHeaderValues.add(sourcepath);
		
		if(FusionField.isEnterPrise)
		{
			requestHeaderKeys.add("x_client_id");
			requestHeaderValues.add("");
			
			requestHeaderKeys.add("x_client_type");
			requestHeaderValues.add("mobile");
			
			requestHeaderKeys.add("x_username");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountName());
			
			requestHeaderKeys.add("x_real_name");
			requestHeaderValues.add(FusionField.userRealName);
			
			requestHeaderKeys.add("x_user_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountID());
			
			requestHeaderKeys.add("x_corp_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getCorporationID());
			
			requestHeaderKeys.add("x_position");
			if (FusionField.library_type.equals("0")) {
				requestHeaderValues.add("corp_resource");
			} else if (FusionField.library_type.equals("1")) {
				requestHeaderValues.add("dept_resource");
			} else if (FusionField.library_type.equals("2")) {
				requestHeaderValues.add("group_resource");
			}
		}
		
		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		// Signed against the caller's container and keys; the resource is the raw path + filename
		// of the existing file.
		requestHeaderValues.add(EncoderUtil.getSignature(2, containerName, path + filename, date, accessKeyID, secretKey));
		
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onFileRenamed(requestId, error);
				
			}
		};
		
		// The URI uses containerName, e.g. "/c2" + encoded path + encoded filename + "?rename".
		return executeRequest(1, 2, requestId, 2, 
				requestHeaderKeys, requestHeaderValues, 
				completedListener, false, false, doNow, "/"+containerName+Util.encodeUrl(path)+Util.encodeUrl(filename)+"?rename");
	}
	
	/**
	 * 移动文件，回调参数表明移动结果.
	 * @param requestId 请求ID
	 * @param path 文件相对路径
	 * @param filename 需要移动的文件名，由所有字符构成，“/”有限制，编码时不允许使用斜杠“/”或反斜
	 * 	杠“\”
	 * @param sourcepath 移动源目的文件路径
	 * @param doNow 提前安排移动或立即执行移动 true为立即移动，false为提前安排移动
	 * @param listener 回调，回调中表明移动结果
	 * @return Request
	 */
	public Request moveFile(int requestId,String path,String filename,String sourcepath,boolean doNow,final OnMoveFileListener listener)
	{
		// Same validation as renameFile: path, filename and sourcepath must all be non-null.
		if(path == null)
			throw new InvalidParameterException("path must not be null.");
		
		if(filename == null)
			throw new InvalidParameterException("filename must not be null.");
		
		if(sourcepath == null)
			throw new InvalidParameterException("sourcepath must not be null.");
		
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		// For move, sourcepath travels in the same x-cdmi-path-name header that rename uses; the
		// two methods differ only in the "?move" or "?rename" URI suffix and in their listener.
		requestHeaderKeys.add("x-cdmi-path-name");
		requestHeaderValues.add(sourcepath);
		
		if(FusionField.isEnterPrise)
		{
			requestHeaderKeys.add("x_client_id");
			requestHeaderValues.add("");
			
			requestHeaderKeys.add("x_client_type");
			requestHeaderValues.add("mobile");
			
			requestHeaderKeys.add("x_username");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountName());
			
			requestHeaderKeys.add("x_real_name");
			requestHeaderValues.add(FusionField.userRealName);
			
			requestHeaderKeys.add("x_user_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountID());
			
			requestHeaderKeys.add("x_corp_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getCorporationID());
			
			requestHeaderKeys.add("x_position");
			requestHeaderValues.add("myfiles");
		}
		
		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		// The signed resource is the file named in the URI (path + filename), not sourcepath.
		requestHeaderValues.add(EncoderUtil.getSignature(2, FusionField.container, path + filename, date, FusionField.accessKeyId, FusionField.secretKey));
		
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onFileMoved(requestId, error);
				
			}
		};
		
		// The "?move" suffix selects the operation; doNow is forwarded and the Request returned.
		return executeRequest(1, 2, requestId, 2, 
				requestHeaderKeys, requestHeaderValues, 
				completedListener, false, false, doNow, "/"+FusionField.container+Util.encodeUrl(path)+Util.encodeUrl(filename)+"?move");
	}
	
	/**
	 * 移动文件，回调参数表明移动结果.
	 * @param requestId 请求ID
	 * @param containerName ContainerName
	 * @param accessKeyID accessKey
	 * @param secretKey secretKey
	 * @param path 文件相对路径
	 * @param filename 需要移动的文件名，由所有字符构成，“/”有限制，编码时不允许使用斜杠“/”或反斜
	 * 	杠“\”
	 * @param sourcepath 移动源目的文件路径
	 * @param doNow 提前安排移动或立即执行移动 true为立即移动，false为提前安排移动
	 * @param listener 回调，回调中表明移动结果
	 * @return Request
	 */
	public Request moveFile(int requestId, String containerName, String accessKeyID, String secretKey, String path, String filename, String sourcepath, boolean doNow, final OnMoveFileListener listener)
	{
		// Container overload of moveFile: containerName, accessKeyID and secretKey replace the
		// FusionField values in the URI and signature.
		if(path == null)
			throw new InvalidParameterException("path must not be null.");
		
		if(filename == null)
			throw new InvalidParameterException("filename must not be null.");
		
		if(sourcepath == null)
			throw new InvalidParameterException("sourcepath must not be null.");
		
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		requestHeaderKeys.add("x-cdmi-path-name");
		requestHeaderValues.add(sourcepath);
		
		if(FusionField.isEnterPrise)
		{
			requestHeaderKeys.add("x_client_id");
			requestHeaderValues.add("");
			
			requestHeaderKeys.add("x_client_type");
			requestHeaderValues.add("mobile");
			
			requestHeaderKeys.add("x_username");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountName());
			
			requestHeaderKeys.add("x_real_name");
			requestHeaderValues.add(FusionField.userRealName);
			
			requestHeaderKeys.add("x_user_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountID());
			
			requestHeaderKeys.add("x_corp_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getCorporationID());
			
			requestHeaderKeys.add("x_position");
			// x_position comes from FusionField.library_type here, with the same three mappings as
			// the other container overloads.
			if (FusionField.library_type.equals("0")) {
				requestHeaderValues.add("corp_resource");
			} else if (FusionField.library_type.equals("1")) {
				requestHeaderValues.add("dept_resource");
			} else if (FusionField.library_type.equals("2")) {
				requestHeaderValues.add("group_resource");
			}
		}
		
		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		// Caller-supplied container and keys sign the request, so they must match containerName in
		// the URI.
		requestHeaderValues.add(EncoderUtil.getSignature(2, containerName, path + filename, date, accessKeyID, secretKey));
		
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onFileMoved(requestId, error);
				
			}
		};
		
		// URI: "/" + containerName + encoded path + encoded filename + "?move".
		return executeRequest(1, 2, requestId, 2, 
				requestHeaderKeys, requestHeaderValues, 
				completedListener, false, false, doNow, "/"+containerName+Util.encodeUrl(path)+Util.encodeUrl(filename)+"?move");
	}
	
	/**
	 * 拷贝文件，回调参数表明拷贝结果
	 * @param requestId 请求ID
	 * @param path 文件相对路径
	 * @param filename 需要拷贝的文件名，由所有字符构成，“/”有限制，编码时不允许使用斜杠“/”或反斜
	 * 	杠“\”
	 * @param sourcepath 拷贝源文件路径
	 * @param overwritemode 覆盖模式
	 * @param doNow 提前安排拷贝或立即执行拷贝 true为立即拷贝，false为提前安排拷贝
	 * @param listener 回调，回调中表明拷贝结果
	 * @return Request对象
	 */
	public Request copyFile(int requestId,String path,String filename,String sourcepath,String overwritemode,boolean doNow,final OnCopyFileListener listener)
	{
		// path, filename and sourcepath are required; overwritemode is optional.
		if(path == null)
			throw new InvalidParameterException("path must not be null.");
		
		if(filename == null)
			throw new InvalidParameterException("filename must not be null.");
		
		if(sourcepath == null)
			throw new InvalidParameterException("sourcepath must not be null.");
		
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		// x-cdmi-overwrite is sent only for a non-empty overwritemode; otherwise the header is
		// left out.
		if (overwritemode != null && !"".equals(overwritemode)) {
			requestHeaderKeys.add("x-cdmi-overwrite");
			requestHeaderValues.add(overwritemode);
		}
		
		if(FusionField.isEnterPrise)
		{
			requestHeaderKeys.add("x_client_id");
			requestHeaderValues.add("");
			
			requestHeaderKeys.add("x_client_type");
			requestHeaderValues.add("mobile");
			
			requestHeaderKeys.add("x_username");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountName());
			
			requestHeaderKeys.add("x_real_name");
			requestHeaderValues.add(FusionField.userRealName);
			
			requestHeaderKeys.add("x_user_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountID());
			
			requestHeaderKeys.add("x_corp_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getCorporationID());
			
			requestHeaderKeys.add("x_position");
			requestHeaderValues.add("myfiles");
		}
		
		// In copy, x-cdmi-path-name is added after the optional overwrite and enterprise headers,
		// while rename and move add it first; the lists stay aligned either way because each key
		// is paired with its value.
		requestHeaderKeys.add("x-cdmi-path-name");
		requestHeaderValues.add(sourcepath);

		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		// The signature covers the file named by path + filename in the URI, with the same date
		// string as the Date header.
		requestHeaderValues.add(EncoderUtil.getSignature(2, FusionField.container, path + filename, date, FusionField.accessKeyId, FusionField.secretKey));
		
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onFileCopied(requestId, resultData, error, responseHeaderMap);
				
			}
		};
		
		// Unlike rename and move, copy passes true in the first boolean position and forwards the
		// result data and response headers to the listener.
		return executeRequest(1, 2, requestId, 2, 
				requestHeaderKeys, requestHeaderValues, 
				completedListener, true, false, doNow, "/"+FusionField.container+Util.encodeUrl(path)+Util.encodeUrl(filename)+"?copy");
	}
	
	/**
	 * 拷贝文件，回调参数表明拷贝结果
	 * @param requestId 请求ID
	 * @param containerName Container名称
	 * @param accessKeyID accessKey
	 * @param secretKey secretKey
	 * @param path 文件相对路径
	 * @param filename 需要拷贝的文件名，由所有字符构成，“/”有限制，编码时不允许使用斜杠“/”或反斜
	 * 	杠“\”
	 * @param sourcepath 拷贝源文件路径
	 * @param overwritemode 覆盖模式
	 * @param doNow 提前安排拷贝或立即执行拷贝 true为立即拷贝，false为提前安排拷贝
	 * @param listener 回调，回调中表明拷贝结果
	 * @return Request对象
	 */
	public Request copyFile(int requestId, String containerName, String accessKeyID, String secretKey, String path, String filename, String sourcepath, String overwritemode, boolean doNow, final OnCopyFileListener listener)
	{
		// Container overload of copyFile: the same checks, with containerName and the given keys
		// replacing the FusionField values.
		if(path == null)
			throw new InvalidParameterException("path must not be null.");
		
		if(filename == null)
			throw new InvalidParameterException("filename must not be null.");
		
		if(sourcepath == null)
			throw new InvalidParameterException("sourcepath must not be null.");
		
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		if (overwritemode != null && !"".equals(overwritemode)) {
			requestHeaderKeys.add("x-cdmi-overwrite");
			requestHeaderValues.add(overwritemode);
		}
		
		if(FusionField.isEnterPrise)
		{
			requestHeaderKeys.add("x_client_id");
			requestHeaderValues.add("");
			
			requestHeaderKeys.add("x_client_type");
			requestHeaderValues.add("mobile");
			
			requestHeaderKeys.add("x_username");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountName());
			
			requestHeaderKeys.add("x_real_name");
			requestHeaderValues.add(FusionField.userRealName);
			
			requestHeaderKeys.add("x_user_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getAccountID());
			
			requestHeaderKeys.add("x_corp_id");
			requestHeaderValues.add(OSClibraryApplication.getInstance().getCorporationID());
			
			requestHeaderKeys.add("x_position");
			// x_position is chosen from FusionField.library_type, as in the other container
			// overloads.
			if (FusionField.library_type.equals("0")) {
				requestHeaderValues.add("corp_resource");
			} else if (FusionField.library_type.equals("1")) {
				requestHeaderValues.add("dept_resource");
			} else if (FusionField.library_type.equals("2")) {
				requestHeaderValues.add("group_resource");
			}
		}
		
		requestHeaderKeys.add("x-cdmi-path-name");
		requestHeaderValues.add(sourcepath);

		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		// Signed with the caller's container and keys over path + filename.
		requestHeaderValues.add(EncoderUtil.getSignature(2, containerName, path + filename, date, accessKeyID, secretKey));
		
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onFileCopied(requestId, resultData, error, responseHeaderMap);
				
			}
		};
		
		// URI: "/" + containerName + encoded path + encoded filename + "?copy"; doNow is forwarded
		// and the Request returned.
		return executeRequest(1, 2, requestId, 2, 
				requestHeaderKeys, requestHeaderValues, 
				completedListener, true, false, doNow, "/"+containerName+Util.encodeUrl(path)+Util.encodeUrl(filename)+"?copy");
	}
	
	
	/**
	 * 创建文件的备份版本
	 * @param requestId 请求ID
	 * @param path 文件相对路径 
	 * @param filename 需要致命备份的文件名，由所有字符构成，“/”有限制，编码时不允许使用斜杠“/”或反斜
	 * 	杠“\”
	 * @param versionID 版本号
	 * @param listener 回调，回调中表明创建文件的备份版本
	 */
	public void createFileVersion(int requestId,String path,String filename,String versionID,final OnCreateFileVersionListener listener)
	{
		// Only path and filename are checked; versionID is not validated here, unlike the optional
		// handling in getFileContent and deleteFile.
		if(path == null)
			throw new InvalidParameterException("path must not be null.");
		
		if(filename == null)
			throw new InvalidParameterException("filename must not be null.");
		
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		// Only Date and Authorization are sent; the version to create is carried in the URI query
		// instead of a header.
		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		requestHeaderValues.add(EncoderUtil.getSignature(2, FusionField.container, path + filename, date, FusionField.accessKeyId, FusionField.secretKey));
		
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onFileVersionCreated(requestId, resultData, error);
				
			}
		};
		
		// versionID is concatenated into the query without an emptiness check or encoding, e.g.
		// "v3" gives "...?versionID=v3". The request always runs with the fixed true flags, and
		// nothing is returned.
		executeRequest(1, 2, requestId, 2, 
				requestHeaderKeys, requestHeaderValues, 
				completedListener, true, false, true, "/"+FusionField.container+Util.encodeUrl(path)+Util.encodeUrl(filename)+"?versionID="+versionID);
	}
	
	/**
	 * 获取文件版本列表
	 * @param requestId 请求ID
	 * @param path 文件相对路径
	 * @param filename 需要获取版本列表的文件名，由所有字符构成，“/”有限制，编码时不允许使用斜杠“/”
	 * 	或反斜杠“\”
	 * @param listener 回调，回调中获取文件版本列表
	 */
	public void getFileVersionList(int requestId,String path,String filename,String containerName,String accessKeyID,String secretKey,final OnGetFileVersionListListener listener)
	{
		// This method has no FusionField variant: the container and keys always come from the
		// caller, and only path and filename are checked.
		if(path == null)
			throw new InvalidParameterException("path must not be null.");
		
		if(filename == null)
			throw new InvalidParameterException("filename must not be null.");
		
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		// Signed with 0, matching executeRequest's 0 below, like the other read operations
		// getFileContent and the access link queries.
		requestHeaderValues.add(EncoderUtil.getSignature(0, containerName, path + filename, date, accessKeyID, secretKey));
		
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onFileVersionListGot(requestId, resultData, error);
				
			}
		};
		
		// The "?versions" suffix selects the version listing; the listener gets the result data
		// and the error.
		executeRequest(1, 0, requestId, 2, 
				requestHeaderKeys, requestHeaderValues, 
				completedListener, true, false, true, "/"+containerName+Util.encodeUrl(path)+Util.encodeUrl(filename)+"?versions");
	}
	
	/**
	 * 获取文件的访问链接码列表
	 * @param requestId 请求Id
	 * @param allpath 文件的完整路径
	 * @param listener 请求完之后处理
	 */
	public void getFileAccessLinkCodeList(int requestId, String allpath,OnGetFileAccessLinkCodeListListener listener,String containerName,String accessKeyID,String secretKey)
	{
		// allpath is the only required argument; a null value throws InvalidParameterException.
		// containerName and keys are not checked.
		if(allpath == null)
			throw new InvalidParameterException("all path must not be null.");
		
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		// Unlike the other methods, no "/" + container prefix is added: the whole allpath is
		// encoded and "?public" appended, so allpath must already start with the container.
		StringBuffer uri = new StringBuffer(Util.encodeUrl(allpath)+"?public");
		
		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		// The signed resource is allpath after StringUtil.removeContainerFromPath, while the URI
		// keeps the full allpath; the caller's containerName and keys are used for signing.
		requestHeaderValues.add(EncoderUtil.getSignature(0, containerName , StringUtil.removeContainerFromPath(allpath), date, accessKeyID, secretKey));
		
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onFileAccessLinkCodeListGot(requestId, resultData, error);
				
			}
		};
		
		// Sent with false in the first boolean position and true in the others; nothing is
		// returned.
		executeRequest(1, 0, requestId, 2, 
				requestHeaderKeys, requestHeaderValues, 
				completedListener, false, false, true, uri.toString());
	}
	
	/**
	 * 获取文件的访问链接码列表
	 * @param requestId 请求Id
	 * @param allpath 文件的完整路径
	 * @param listener 请求完之后处理
	 */
	public void getFileAccessLinkCodeList(int requestId, String allpath,OnGetFileAccessLinkCodeListListener listener)
	{
		// Default overload: same URI rule as above, signed with FusionField.container and the
		// account keys.
		if(allpath == null)
			throw new InvalidParameterException("all path must not be null.");
		
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		StringBuffer uri = new StringBuffer(Util.encodeUrl(allpath)+"?public");
		
		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		// allpath still includes the container in the URI; only the signed resource goes through
		// removeContainerFromPath.
		requestHeaderValues.add(EncoderUtil.getSignature(0, FusionField.container , StringUtil.removeContainerFromPath(allpath), date, FusionField.accessKeyId, FusionField.secretKey));
		
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onFileAccessLinkCodeListGot(requestId, resultData, error);
				
			}
		};
		
		executeRequest(1, 0, requestId, 2, 
				requestHeaderKeys, requestHeaderValues, 
				completedListener, false, false, true, uri.toString());
	}
	
	/**
	 * 删除文件的访问链接
	 * @param requestId 请求Id
	 * @param path 文件的路径
	 * @param filename 文件名
	 * @param code 访问链接的限制码，可以为null
	 * @param listener 请求完成之后回调
	 */
	public void deleteFileAccessLink(int requestId, String path, String filename, String code, final OnDeleteFileAccessLinkListener listener)
	{
		// path and filename are required; code is optional.
		if(path == null)
			throw new InvalidParameterException("path must not be null.");
		
		if(filename == null)
			throw new InvalidParameterException("filename must not be null.");
		
		StringBuffer uri = new StringBuffer("/"+FusionField.container+Util.encodeUrl(path)+Util.encodeUrl(filename)+"?public");
		// A non-empty code narrows the deletion with "&code=" plus the code unencoded, e.g. code
		// "ab12" gives "...?public&code=ab12". Null or empty leaves only "?public".
		if(code != null && !"".equals(code))
		{
			uri.append("&code=").append(code);
		}
		
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		// Signed with 3 to match executeRequest's 3, the same pair deleteFile uses.
		requestHeaderValues.add(EncoderUtil.getSignature(3, FusionField.container, path + filename, date, FusionField.accessKeyId, FusionField.secretKey));
		
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onFileAccessLinkDeleted(requestId, error);
				
			}
		};
		
		// Only the error is forwarded; the call returns nothing.
		executeRequest(1, 3, requestId, 2, 
				requestHeaderKeys, requestHeaderValues, 
				completedListener, false, false, true, uri.toString());
	}
	
	/**
	 * 获取特定文件访问链接的文件内容
	 * @param requestId 请求Id
	 * @param path 文件的路径
	 * @param filename 文件的名字
	 * @param pickcode 访问限制码
	 * @param listener 结束后返回
	 */
	public void getSpecifyFileAccessLinkContent(int requestId, String path, String filename, String pickcode, final OnGetSpecifyFileAccessLinkContentListener listener)
	{
		// pickcode is required here as well as path and filename; a null pickcode throws
		// InvalidParameterException.
		if(path == null)
			throw new InvalidParameterException("path must not be null.");
		
		if(filename == null)
			throw new InvalidParameterException("filename must not be null.");
		
		if(pickcode == null)
			throw new InvalidParameterException("pickcode must not be null.");
		
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		StringBuffer uri = new StringBuffer("/"+FusionField.container+Util.encodeUrl(path)+Util.encodeUrl(filename)+"?public");
		
		// An empty pickcode passes the null check above and leaves the URI as "...?public" without
		// a code parameter.
		if(pickcode != null && !"".equals(pickcode))
		{
			uri.append("&code=").append(pickcode);
		}
		
		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		// The signature uses 0 and covers path + filename; the "?public" query and code are not
		// part of the signed resource.
		requestHeaderValues.add(EncoderUtil.getSignature(0, FusionField.container, path + filename, date, FusionField.accessKeyId, FusionField.secretKey));
		
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onSpecifyFileAccessLinkContentGot(requestId, resultData, error);
				
			}
		};
		
		// Result data and the error reach the listener; response headers are dropped.
		executeRequest(1, 0, requestId, 2, 
				requestHeaderKeys, requestHeaderValues, 
				completedListener, true, false, true, uri.toString());
	}
	
	/**
	 * Sends the tag string in the x-cdmi-tags header on a "?tags" request for the file, signed
	 * with the caller's container and keys, and returns the Request; only path and filename are
	 * checked for null.
	 */
	public Request setFileTags(int requestId,String path,String filename,String fileTag,String containerName,String accessKeyId, String secretKey,final OnSetFileTagsListener listener)
	{
		if(path == null)
			throw new InvalidParameterException("path must not be null.");
		
		if(filename == null)
			throw new InvalidParameterException("filename must not be null.");
		
		ArrayList<String> requestHeaderKeys = new ArrayList<String>();
		ArrayList<String> requestHeaderValues = new ArrayList<String>();
		
		requestHeaderKeys.add("x-cdmi-tags");
		// fileTag is not checked and is added as given, so the value list still gets one entry for
		// the key.
		requestHeaderValues.add(fileTag);
		
		String date = DateTools.getRFC1123Format(new Date());
		
		requestHeaderKeys.add("Date");
		requestHeaderValues.add(date);
		
		requestHeaderKeys.add("Authorization");
		// Signed with 2, matching executeRequest's 2, over the raw path + filename.
		requestHeaderValues.add(EncoderUtil.getSignature(2, containerName, path + filename, date, accessKeyId, secretKey));
		
		RequestCompletedListener completedListener = new RequestCompletedListener() {
			
			public void OnRequestCompleted(int requestId, Object resultData,
					Error error, HashMap<String, String> responseHeaderMap) {
				listener.onSetFileTags(requestId, error);
				
			}
		};
		
		// The last boolean is false here, in the position where deleteFile and the other mutating
		// methods pass doNow and most methods pass true.
		return executeRequest(1, 2, requestId, 2, 
				requestHeaderKeys, requestHeaderValues, 
				completedListener, true, false,false, "/"+containerName+Util.encodeUrl(path)+Util.encodeUrl(filename)+"?tags");
	}

}
