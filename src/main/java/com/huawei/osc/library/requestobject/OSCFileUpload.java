/*
 * Builds and dispatches storage-service requests for file uploads: multipart uploads and
 * re-uploads, single-request uploads, listing and cancelling multipart sessions, a repeat-upload
 * request that carries a hash and a length, and tag updates. Each method checks its inputs and
 * builds a resource URI from "/", a container, the encoded path and the encoded name. It fills
 * parallel header key and value lists and passes them to an execute method inherited from
 * ApiGroup. It also passes an adapter that turns the generic RequestCompletedListener callback
 * into the caller's typed listener. Container, keys, enterprise flag and user details are read
 * from static FusionField fields and the OSClibraryApplication singleton at call time, unless an
 * overload takes them as arguments.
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
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.WifiMobileFlow;
import com.huawei.osc.library.utils.WifiPadFlow;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.entity.FileEntity;

/**
 * Every request method returns the Request produced by the inherited execute method, except
 * getPartUploadFileList, which returns nothing.
 */
public class OSCFileUpload extends ApiGroup {

	/**
	 * Reports the outcome of repeatUpload; the raw result object is not passed on, only the error
	 * and the response headers.
	 */
	public interface OnRepeatUploadListener {
		public void onRepeatUpload(int requestId, Error error,
				HashMap<String, String> headerInfo);
	}

	/**
	 * Reports the outcome of setFileProfile with the error and the response headers only.
	 */
	public interface OnSetProfileListener {
		public void onSetProfile(int requestId, Error error,
				HashMap<String, String> headerInfo);
	}
	
	/**
	 * Used by both partUpload and partReUpload, and the only callback here that also receives the
	 * response result object.
	 */
	public interface OnPartUploadListener {

		public void onPartUpload(int requestId, Object result, Error error,
                                 HashMap<String, String> headerInfo);
	}

	/**
	 * Reports the outcome of entiretyUpload; the adapter drops the result object.
	 */
	public interface OnEntiretyUploadListener {
		public void onEntiretyUpload(int requestId, Error error,
                                     HashMap<String, String> headerInfo);
	}

	/**
	 * Receives the listing result of getPartUploadFileList, but no response headers.
	 */
	public interface OnPartUploadFileListGetListener {
		public void onPartUploadListGot(int requestId, Error error,
                                        Object result);
	}

	/**
	 * Reports the outcome of cancelPartUploadFile with the request id and error only.
	 */
	public interface OnPartUploadFileCancelListener {
		public void onPartUploadCanceled(int requestId, Error error);
	}

	/**
	 * Hands the endpoint straight to ApiGroup; this class keeps no fields of its own.
	 */
	public OSCFileUpload(String host, int port, String service, ServiceAPI mrs) {
		super(host, port, service, mrs);
	}

	/**
	 * Same as the host/port constructor, with the endpoint given as a single URL string.
	 */
	public OSCFileUpload(String url, ServiceAPI mrs) {
		super(url, mrs);
	}

	/**
	 * Starts a multipart upload of the local file to filePath+fileName. A null containerID falls
	 * back to FusionField.container. No Date or Authorization header is added here;
	 * executeUploadRequest receives the local path, the path and the name instead.
	 */
	public Request partUpload(int requestId, String filePath, String fileName,
                              String fileLocalPath, String overwrite, boolean retry, final OnPartUploadListener listener, String containerID)
			throws InvalidParameterException {
		// Null checks run before the File is created. fileLocalPath itself is not checked, and new
		// File(null) throws NullPointerException rather than InvalidParameterException.
		if (filePath == null)
			throw new InvalidParameterException("file path must not be null.");
		if (fileName == null)
			throw new InvalidParameterException("file name must not be null.");
		File file = new File(fileLocalPath);
		if (!file.exists())
			throw new InvalidParameterException("file not exist.");
		// A zero-byte file is refused, so each upload carries at least one byte.
		if (file.length() <= 0)
			throw new InvalidParameterException(
					"file size must be greater than 0.");

		String commandURI;
		if (containerID != null){
			// The parts are joined with no separator, so filePath must supply its own slashes. For
			// example, container "c1", filePath "/docs/" and name "a.txt" give "/c1" followed by
			// the encoded forms of "/docs/" and "a.txt".
			commandURI = "/" + containerID + Util.encodeUrl(filePath) + Util.encodeUrl(fileName);
		}else {
			commandURI = "/" + FusionField.container + Util.encodeUrl(filePath) + Util.encodeUrl(fileName);
		}
		// keys and values are parallel lists: the header at index i of keys takes its value from
		// index i of values, so every add to one must be matched by an add to the other, in the
		// same order.
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();

		keys.add("Content-Type");
		values.add("binary/octet-stream");
		keys.add("x-cdmi-file-size");
		// The size is sent as a decimal string; a 1048576-byte file gives "1048576".
		values.add(file.length() + "");
		keys.add("x-cdmi-overwrite");
		values.add(overwrite);

		// The adapter forwards result, error and headers unchanged. listener is only dereferenced
		// when the request completes, so a null listener fails at that point, not here.
		RequestCompletedListener listener2 = new RequestCompletedListener() {

			@Override
			public void OnRequestCompleted(int requestId, Object result,
                                           Error error, HashMap<String, String> headerInfo) {
				listener.onPartUpload(requestId, result, error, headerInfo);
			}

		};

		return executeUploadRequest(1, 2,
				requestId, keys, values, fileLocalPath, filePath, fileName,
				listener2, true, retry, commandURI);
	}

	/**
	 * Same as the first partUpload, except that container is required and never replaced by
	 * FusionField.container. container, accessKeyId and secretKey are also forwarded to
	 * executeUploadRequest.
	 */
	public Request partUpload(int requestId, String container, String accessKeyId,
			String secretKey, String filePath, String fileName,
			String fileLocalPath, String overwrite, boolean retry,
			final OnPartUploadListener listener) throws InvalidParameterException {
		if (filePath == null)
			throw new InvalidParameterException("file path must not be null.");
		if (fileName == null)
			throw new InvalidParameterException("file name must not be null.");
		File file = new File(fileLocalPath);
		if (!file.exists())
			throw new InvalidParameterException("file not exist.");
		if (file.length() <= 0)
			throw new InvalidParameterException(
					"file size must be greater than 0.");

		// container is used as given; a null container would appear as the text "null" in the URI.
		String commandURI = "/" + container + Util.encodeUrl(filePath)
				+ Util.encodeUrl(fileName);
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();

		keys.add("Content-Type");
		values.add("binary/octet-stream");
		keys.add("x-cdmi-file-size");
		values.add(file.length() + "");
		keys.add("x-cdmi-overwrite");
		values.add(overwrite);

		RequestCompletedListener listener2 = new RequestCompletedListener() {

			@Override
			public void OnRequestCompleted(int requestId, Object result,
					Error error, HashMap<String, String> headerInfo) {
				listener.onPartUpload(requestId, result, error, headerInfo);
			}

		};

		return executeUploadRequest(1, 2,
				requestId, keys, values, fileLocalPath, filePath, fileName,
				listener2, true, retry, commandURI, container, accessKeyId,
				secretKey);
	}

	/**
	 * Continues a multipart upload. uploadID and partIDs go unchanged to executeReUploadRequest
	 * together with the local file. The local file checks are repeated, so a deleted or emptied
	 * file fails before anything is dispatched.
	 */
	public Request partReUpload(int requestId, String filePath, String fileName,
                                String fileLocalPath, String overwrite, String uploadID,
                                String partIDs, boolean retry, final OnPartUploadListener listener, String containeriD)
			throws InvalidParameterException {
		if (filePath == null)
			throw new InvalidParameterException("file path must not be null.");
		if (fileName == null)
			throw new InvalidParameterException("file name must not be null.");
		File file = new File(fileLocalPath);
		if (!file.exists())
			throw new InvalidParameterException("file not exist.");
		if (file.length() <= 0)
			throw new InvalidParameterException(
					"file size must be greater than 0.");

		String commandURI;
		// A null containeriD falls back to FusionField.container, as in partUpload.
		if (containeriD != null){
			commandURI = "/" + containeriD + Util.encodeUrl(filePath)
					+ Util.encodeUrl(fileName);
		}else {
			commandURI = "/" + FusionField.container + Util.encodeUrl(filePath)
					+ Util.encodeUrl(fileName);
		}

		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();

		// Only the overwrite header is set; unlike partUpload, there is no Content-Type or
		// x-cdmi-file-size header.
		keys.add("x-cdmi-overwrite");
		values.add(overwrite);

		RequestCompletedListener listener2 = new RequestCompletedListener() {

			@Override
			public void OnRequestCompleted(int requestId, Object result,
                                           Error error, HashMap<String, String> headerInfo) {
				listener.onPartUpload(requestId, result, error, headerInfo);
			}

		};

		return executeReUploadRequest(1, 2,
				requestId, keys, values, uploadID, partIDs, fileLocalPath,
				filePath, fileName, listener2, true, retry, commandURI);
	}

	/**
	 * Explicit-container variant of partReUpload. The container is never replaced, and the
	 * container and keys are forwarded to executeReUploadRequest.
	 */
	public Request partReUpload(int requestId, String container, String accessKeyId,
			String secretKey, String filePath, String fileName,
			String fileLocalPath, String overwrite, String uploadID,
			String partIDs, boolean retry, final OnPartUploadListener listener)
			throws InvalidParameterException {
		if (filePath == null)
			throw new InvalidParameterException("file path must not be null.");
		if (fileName == null)
			throw new InvalidParameterException("file name must not be null.");
		File file = new File(fileLocalPath);
		if (!file.exists())
			throw new InvalidParameterException("file not exist.");
		if (file.length() <= 0)
			throw new InvalidParameterException(
					"file size must be greater than 0.");

		String commandURI = "/" + container + Util.encodeUrl(filePath)
				+ Util.encodeUrl(fileName);
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();

		keys.add("x-cdmi-overwrite");
		values.add(overwrite);

		RequestCompletedListener listener2 = new RequestCompletedListener() {

			@Override
			public void OnRequestCompleted(int requestId, Object result,
					Error error, HashMap<String, String> headerInfo) {
				listener.onPartUpload(requestId, result, error, headerInfo);
			}

		};

		return executeReUploadRequest(1, 2,
				requestId, keys, values, uploadID, partIDs, fileLocalPath,
				filePath, fileName, listener2, true, retry, commandURI,
				container, accessKeyId, secretKey);
	}

	/**
	 * Sends the whole file as the body of one request and signs it here with the FusionField keys.
	 * containerID may be null and then falls back to FusionField.container.
	 */
	public Request entiretyUpload(int requestId, String filePath, String fileName,
                                  String fileLocalPath, String fileMD5, String overwrite,
                                  boolean retry, final OnEntiretyUploadListener listener,
                                  String containerID) throws InvalidParameterException {
		if (filePath == null)
			throw new InvalidParameterException("file path must not be null.");
		if (fileName == null)
			throw new InvalidParameterException("file name must not be null.");
		File file = new File(fileLocalPath);
		if (!file.exists())
			throw new InvalidParameterException("file not exist.");
		if (file.length() <= 0)
			throw new InvalidParameterException(
					"file size must be greater than 0.");

		final ArrayList<String> keys = new ArrayList<String>();
		final ArrayList<String> values = new ArrayList<String>();
		// In enterprise mode, identity headers from the application singleton and FusionField come
		// first. In this overload, x_position is always "myfiles".
		if (FusionField.isEnterPrise) {
			keys.add("x_client_id");
			values.add("");
			keys.add("x_client_type");
			values.add("mobile");
			keys.add("x_username");
			values.add(OSClibraryApplication.getInstance().getAccountName());
			keys.add("x_real_name");
			values.add(FusionField.userRealName);
			keys.add("x_user_id");
			values.add(OSClibraryApplication.getInstance().getAccountID());
			keys.add("x_corp_id");
			values.add(OSClibraryApplication.getInstance().getCorporationID());
			keys.add("x_position");
			values.add("myfiles");
		}

		// One clock reading feeds both the Date header and the signature, so the two always carry
		// the identical string.
		String currentDate = DateTools.getRFC1123Format(new Date());
		keys.add("Date");
		values.add(currentDate);

		String commandURI;
		String signature;
		if (containerID != null){
			commandURI = "/" + containerID +Util.encodeUrl(filePath)+Util.encodeUrl(fileName);
			// The signature covers the raw filePath+fileName, while the URI uses their encoded
			// forms. The leading 2 matches the second argument of the executeRequest call below.
			signature = EncoderUtil.getSignature(2, containerID,filePath+fileName,currentDate,FusionField.accessKeyId,FusionField.secretKey);
		}else {
			commandURI = "/" + FusionField.container +Util.encodeUrl(filePath)+Util.encodeUrl(fileName);
			signature = EncoderUtil.getSignature(2,
					FusionField.container,filePath+fileName,currentDate,FusionField.accessKeyId,FusionField.secretKey);
		}

		keys.add("Content-Type");
		values.add("binary/octet-stream");
		keys.add("x-cdmi-overwrite");
		values.add(overwrite);
		// Authorization is added after all other headers, once the signature exists.
		keys.add("Authorization");
		values.add(signature);

		RequestCompletedListener listener2 = new RequestCompletedListener() {

			@Override
			public void OnRequestCompleted(int requestId, Object result,
                                           Error error, HashMap<String, String> headerInfo) {
				// The result object is discarded; only the error and the headers reach the caller.
				listener.onEntiretyUpload(requestId, error, headerInfo);
			}

		};
		// The whole file becomes the body, so its content length equals the file.length() checked
		// above.
		FileEntity entity = new FileEntity(file, "binary/octet-stream");

		// count the uploaded bytes in the traffic statistics
		WifiMobileFlow.sumFlow(entity.getContentLength(), true);
		// Both traffic counters are increased here, before executeRequest runs, so the bytes are
		// counted as soon as the request is created, whatever its outcome.
		WifiPadFlow.sumFlow(entity.getContentLength(), true, true);
		return executeRequest(1, 2,
				requestId, 2, null, null, keys, values,
				entity, listener2, true, false, retry, commandURI);
	}

	/**
	 * Variant in which the caller's container, accessKeyId and secretKey are used for both the URI
	 * and the signature, with no FusionField fallback.
	 */
	public Request entiretyUpload(int requestId, String container,
			String accessKeyId, String secretKey, String filePath,
			String fileName, String fileLocalPath, String fileMD5,
			String overwrite, boolean retry, final OnEntiretyUploadListener listener)
			throws InvalidParameterException {
		if (filePath == null)
			throw new InvalidParameterException("file path must not be null.");
		if (fileName == null)
			throw new InvalidParameterException("file name must not be null.");
		File file = new File(fileLocalPath);
		if (!file.exists())
			throw new InvalidParameterException("file not exist.");
		if (file.length() <= 0)
			throw new InvalidParameterException(
					"file size must be greater than 0.");

		final ArrayList<String> keys = new ArrayList<String>();
		final ArrayList<String> values = new ArrayList<String>();
		if (FusionField.isEnterPrise) {
			keys.add("x_client_id");
			values.add("");
			keys.add("x_client_type");
			values.add("mobile");
			keys.add("x_username");
			values.add(OSClibraryApplication.getInstance().getAccountName());
			keys.add("x_real_name");
			values.add(FusionField.userRealName);
			keys.add("x_user_id");
			values.add(OSClibraryApplication.getInstance().getAccountID());
			keys.add("x_corp_id");
			values.add(OSClibraryApplication.getInstance().getCorporationID());
			keys.add("x_position");
			// In this overload, x_position depends on FusionField.library_type: "0" maps to
			// corp_resource, "1" to dept_resource and "2" to group_resource.
			if (FusionField.library_type.equals("0")) {
				values.add("corp_resource");
			} else if (FusionField.library_type.equals("1")) {
				values.add("dept_resource");
			} else if (FusionField.library_type.equals("2")) {
				values.add("group_resource");
			}
		}
		String currentDate = DateTools.getRFC1123Format(new Date());
		keys.add("Date");
		values.add(currentDate);

		String commandURI = "/" + container + Util.encodeUrl(filePath)
				+ Util.encodeUrl(fileName);
		// Signed with the caller's keys rather than FusionField's, over the raw, unencoded path
		// and name.
		String signature = EncoderUtil.getSignature(2,
				container, filePath + fileName, currentDate, accessKeyId,
				secretKey);

		keys.add("Content-Type");
		values.add("binary/octet-stream");
		keys.add("x-cdmi-overwrite");
		values.add(overwrite);
		keys.add("Authorization");
		values.add(signature);

		RequestCompletedListener listener2 = new RequestCompletedListener() {

			@Override
			public void OnRequestCompleted(int requestId, Object result,
					Error error, HashMap<String, String> headerInfo) {
				listener.onEntiretyUpload(requestId, error, headerInfo);
			}

		};

		FileEntity entity = new FileEntity(file, "binary/octet-stream");
		// count the uploaded bytes in the traffic statistics
		WifiMobileFlow.sumFlow(entity.getContentLength(), true);
		WifiPadFlow.sumFlow(entity.getContentLength(), true, true);

		return executeRequest(1, 2,
				requestId, 2, null, null, keys, values,
				entity, listener2, true, false, retry, commandURI);
	}

	/**
	 * Lists the parts of a multipart session, always under FusionField.container and signed with
	 * the global keys. Nothing is returned, so the caller gets no Request handle.
	 */
	public void getPartUploadFileList(int requestId, String filePath, String fileName,
                                      String uploadID, String startNumber, String listNumber,
                                      final OnPartUploadFileListGetListener listener) {
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();

		StringBuffer sb = new StringBuffer("/" + FusionField.container
				+ Util.encodeUrl(filePath) + Util.encodeUrl(fileName)
				+ "?uploadID=" + uploadID);

		String commandURI = "";
		// Paging is optional: marker and maxresults are appended only for non-null, non-empty
		// values. For example, uploadID "U", startNumber "5" and listNumber "" end the URI with
		// "?uploadID=U&marker=5".
		if (startNumber != null && !"".equals(startNumber)) {
			sb.append("&marker=").append(startNumber);
		}

		if (listNumber != null && !"".equals(listNumber)) {
			sb.append("&maxresults=").append(listNumber);
		}
		commandURI = sb.toString();

		String currentDate = DateTools.getRFC1123Format(new Date());
		keys.add("Date");
		values.add(currentDate);

		// Signed with code 0, which matches the second argument of executeRequest(1, 0, ...)
		// below. The query string is not part of the signed path.
		String signature = EncoderUtil.getSignature(0,
				FusionField.container, filePath + fileName, currentDate,
				FusionField.accessKeyId, FusionField.secretKey);

		keys.add("Authorization");
		values.add(signature);

		RequestCompletedListener listener2 = new RequestCompletedListener() {

			@Override
			public void OnRequestCompleted(int requestId, Object result,
					Error error, HashMap<String, String> headerInfo) {
				// Passes the result object on but drops the response headers.
				listener.onPartUploadListGot(requestId, error, result);
			}
		};

		// The slot that cancelPartUploadFile fills with retry is fixed to true here.
		executeRequest(1, 0, requestId,
				2, keys, values, listener2, false, false, true,
				commandURI);
	}

	/**
	 * Cancels a multipart session under FusionField.container, signed with the global keys.
	 * uploadID is appended to the query without encoding.
	 */
	public Request cancelPartUploadFile(int requestId, String filePath, String fileName,
                                        String uploadID, boolean retry,
                                        final OnPartUploadFileCancelListener listener) {
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();

		String commandURI = "/" + FusionField.container
				+ Util.encodeUrl(filePath) + Util.encodeUrl(fileName)
				+ "?uploadID=" + uploadID;

		String currentDate = DateTools.getRFC1123Format(new Date());
		keys.add("Date");
		values.add(currentDate);

		// Code 3 matches the second argument of executeRequest(1, 3, ...) below.
		String signature = EncoderUtil.getSignature(3,
				FusionField.container, filePath + fileName, currentDate,
				FusionField.accessKeyId, FusionField.secretKey);

		keys.add("Authorization");
		values.add(signature);

		RequestCompletedListener listener2 = new RequestCompletedListener() {

			@Override
			public void OnRequestCompleted(int requestId, Object result,
                                           Error error, HashMap<String, String> headerInfo) {
				// Only the request id and the error reach the caller.
				listener.onPartUploadCanceled(requestId, error);
			}

		};

		return executeRequest(1, 3,
				requestId, 2, keys, values,
				listener2, false, false, retry, commandURI);
	}

	/**
	 * Sends an ?uploadRepeat request whose body is an XML document with fileSHA and fileLength
	 * instead of file content. containerID is used as given, with no fallback, and the caller's
	 * accessKeyId and secretKey sign it.
	 */
	public Request repeatUpload(int requestId, String filePath, String fileName,
                                String fileMD5, String fileSHA, String fileLength,
                                final OnRepeatUploadListener listener, String overwrite,
                                boolean retry, String containerID, String accessKeyId,
                                String secretKey) {
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();

		// fileMD5 is sent as given in the content-md5 header; no hash is computed here.
		keys.add("content-md5");
		values.add(fileMD5);
		keys.add("x-cdmi-overwrite");
		values.add(overwrite);

		String commandURI = "/" + containerID +Util.encodeUrl(filePath)
				+ Util.encodeUrl(fileName) + "?uploadRepeat";

		String currentDate = DateTools.getRFC1123Format(new Date());
		keys.add("Date");
		values.add(currentDate);

		// Built by plain concatenation: sha "ab" and length "10" give
		// "<PutRepeatFileRequest><sha>ab</sha><length>10</length></PutRepeatFileRequest>".
		String xml = "<PutRepeatFileRequest>" + "<sha>" + fileSHA + "</sha>"
				+ "<length>" + fileLength + "</length>"
				+ "</PutRepeatFileRequest>";

		String signature = EncoderUtil.getSignature(2,
				containerID, filePath + fileName, currentDate,
				accessKeyId, secretKey);

		keys.add("Authorization");
		values.add(signature);

		RequestCompletedListener listener2 = new RequestCompletedListener() {

			@Override
			public void OnRequestCompleted(int requestId, Object result,
                                           Error error, HashMap<String, String> headerInfo) {
				listener.onRepeatUpload(requestId, error, headerInfo);
			}

		};

		// The XML string goes in the argument slot where entiretyUpload passes its FileEntity.
		return executeRequest(1, 2,
				requestId, 2, null, null, keys, values,
				xml, listener2, true, false, retry, commandURI);
	}

	/**
	 * Sends profile in the x-cdmi-tags header with a ?tags query and no body. containerID is used
	 * for the URI and the signature with no null fallback, while the keys come from FusionField.
	 */
	public Request setFileProfile(int requestId, String profile, String filePath,
                                  String fileName, final OnSetProfileListener listener,
                                  boolean retry, String containerID) {
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();

		keys.add("x-cdmi-tags");
		values.add(profile);

		String commandURI = "/" + containerID + Util.encodeUrl(filePath) + Util.encodeUrl(fileName)
				+ "?tags";

		String currentDate = DateTools.getRFC1123Format(new Date());
		keys.add("Date");
		values.add(currentDate);

		String signature = EncoderUtil.getSignature(2,
				containerID, filePath + fileName, currentDate,
				FusionField.accessKeyId, FusionField.secretKey);

		keys.add("Authorization");
		values.add(signature);

		RequestCompletedListener listener2 = new RequestCompletedListener() {

			@Override
			public void OnRequestCompleted(int requestId, Object result,
                                           Error error, HashMap<String, String> headerInfo) {
				listener.onSetProfile(requestId, error, headerInfo);
			}

		};

		// Unlike entiretyUpload and repeatUpload, this call passes no body argument between the
		// header lists and the listener.
		return executeRequest(1, 2,
				requestId, 2, null, null, keys, values,
				listener2, true, false, retry, commandURI);
	}
}
