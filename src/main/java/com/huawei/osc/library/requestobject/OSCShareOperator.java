/*
 * Wraps the server's sharing calls (share info, users, groups, sharing and unsharing folders,
 * public file links) as callback-style methods. Each method checks some arguments, then builds two
 * parallel lists of header names and values in step, so the nth key pairs with the nth value. It
 * hands them, with a request path and a completion adapter, to the inherited executeRequest. The
 * adapter forwards the outcome to the caller's typed listener. Shared state is read from
 * FusionField statics and the OSClibraryApplication singleton, and FusionField.isEnterPrise
 * decides which identity headers are added.
 */
package com.huawei.osc.library.requestobject;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.network.ServiceAPI;
import com.huawei.osc.library.oscobject.AccessControlList;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.utils.DateTools;
import com.huawei.osc.library.utils.EncoderUtil;
import com.huawei.osc.library.utils.Util;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Adds no fields of its own. Connection settings come through the ApiGroup constructors, and each
 * request is sent through the inherited executeRequest.
 */
public class OSCShareOperator extends ApiGroup
{
    /**
     * Callback for getDirAccessUserList: receives the request id reported on completion, the raw
     * result object and the Error from the request layer.
     */
    public interface OnDirAccessUserListGetListener
    {
        public void onDirAccessUserListGet(int requestId, Object resultData, Error error);
    }

    /**
     * Callback for getAllUserList, fed the completion's result object and Error; response headers
     * are not passed on.
     */
    public interface OnAllUserListGetListerner
    {
        public void onAllUserListGet(int requestId, Object resultData, Error error);
    }

    /**
     * Callback for getAllGroupList, fed the completion's result object and Error.
     */
    public interface OnAllGroupListGetListener
    {
        public void onAllGroupListGet(int requestId, Object resultData, Error error);
    }

    /**
     * Callback for getUserInfo; it receives the response header map instead of the result object,
     * so user data must be read from headers.
     */
    public interface OnUserInfoGetListener
    {
        public void onUserInfoGet(int requestId, HashMap<String, String> responseHeaderMap, Error error);
    }

    /**
     * Callback for getShareUserList, fed the completion's result object and Error.
     */
    public interface OnShareUserListGetListener
    {
        public void onShareUserListGet(int requestId, Object resultData, Error error);
    }

    /**
     * Callback for getShareFolderList, fed the completion's result object and Error.
     */
    public interface OnShareFolderListGetListener
    {
        public void onShareFolderListGet(int requestId, Object resultData, Error error);
    }

    /**
     * Callback for shareFolderTo; it gets the response headers and Error, not the result object.
     */
    public interface OnSetShareSuccessListener
    {
        public void onSetShareSuccess(int requestId, HashMap<String, String> responseHeaderMap, Error error);
    }

    /**
     * Callback for cancelShare; it gets the response headers and Error, not the result object.
     */
    public interface OnCancelShareSuccessListener
    {
        public void onCancelShareSuccess(int requestId, HashMap<String, String> responseHeaderMap, Error error);
    }

    /**
     * Callback for getGroupInfo; group data arrives as the response header map.
     */
    public interface OnGroupInfoGetListener
    {
        public void onGroupInfoGet(int requestId, HashMap<String, String> responseHeaderMap, Error error);
    }

    /**
     * Callback for checkSharePathExist; it carries no data at all, so the caller judges the check
     * from the Error alone.
     */
    public interface OnCheckCompleteListener
    {
        public void onCheckComplete(int requestId, Error error);
    }

    /**
     * Callback for getResourceLibraryList, fed the completion's result object and Error.
     */
    public interface OnPublicResourceLibraryListener
    {
        public void onPublicResourceLibraryListGet(int requestId, Object resultData, Error error);
    }

    /**
     * Passes host, port and service straight to ApiGroup; nothing is validated here.
     */
    public OSCShareOperator(String host, int port, String service, final ServiceAPI mrsApi)
    {
        super(host, port, service, mrsApi);
    }

    /**
     * Alternative form that gives ApiGroup a single base URL instead of host, port and service.
     */
    public OSCShareOperator(final String baseUrl, final ServiceAPI mrsApi)
    {
        super(baseUrl, mrsApi);
    }

    /**
     * Get Directory Share Access User List
     * 
     * @param requestId
     * @param userID
     * @param folder
     * @param listener
     */
    public void getDirAccessUserList(int requestId, String userID, final String folder,
            final OnDirAccessUserListGetListener listener)
    {
        // Rejects both null and empty folder before any request is built; the exception is thrown
        // on the caller's thread, and the listener is never called.
        if (folder == null || folder.equals(""))
        {
            throw new InvalidParameterException("folderPath must not be null.");
        }
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        String path = "/rest/share/getshareinfo";
        // The Date header uses the current time in RFC 1123 form, the HTTP date format, taken
        // fresh for each call.
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("userid");
        values.add(userID);
        // In non-enterprise mode the user's real name and account name are added as headers; in
        // enterprise mode neither is sent and the request relies on userid alone.
        if (!FusionField.isEnterPrise)
        {
            keys.add("realname");
            values.add(FusionField.userRealName);
            keys.add("username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
        }
        keys.add("path");
        values.add(folder);
        // The adapter passes the result object and Error to the caller and drops the response
        // headers.
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener()
        {
            @Override
            public void OnRequestCompleted(int requestID, Object resultData, Error error,
                    HashMap<String, String> responseHeaderMap)
            {
                listener.onDirAccessUserListGet(requestID, resultData, error);
            }
        };
        // The outcome reaches the caller only through the adapter, not through a return value. The
        // flag just before the three trailing arguments is false here, as in every call whose
        // listener ignores response headers.
        this.executeRequest(1, 0, requestId,
                2, keys, values, requestCompletedListener, false, false, true, path);
    }

    /**
     * Get All User List
     * 
     * @param requestId
     * @param corporationId
     * @param begin
     * @param end
     * @param listener
     */
    public void getAllUserList(int requestId, String corporationId, String begin, String end,
            OnAllUserListGetListerner listener)
    {
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        String path = "/rest/share/getallusers";
        String curDate = DateTools.getRFC1123Format(new Date());
        // Copies the listener into a final local so the anonymous adapter may capture it.
        final OnAllUserListGetListerner listenerF = listener;
        keys.add("Date");
        values.add(curDate);
        keys.add("corporationid");
        values.add(corporationId);
        // begin and end are forwarded exactly as given, with no check, so null or non-numeric
        // values reach the server unchanged.
        keys.add("begin");
        values.add(begin);
        keys.add("end");
        values.add(end);
        // The identity headers depend on the enterprise flag in the same way as in
        // getDirAccessUserList.
        if (!FusionField.isEnterPrise)
        {
            keys.add("realname");
            values.add(FusionField.userRealName);
            keys.add("username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
        }
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener()
        {
            @Override
            public void OnRequestCompleted(int requestID, Object resultData, Error error,
                    HashMap<String, String> responseHeaderMap)
            {
                // Forwards the result object and Error; the response headers are discarded.
                listenerF.onAllUserListGet(requestID, resultData, error);
            }
        };
        this.executeRequest(1, 0, requestId,
                2, keys, values, requestCompletedListener, false, false, true, path);
    }

    /**
     * Get All Group List
     * 
     * @param requestId
     * @param userId
     * @param begin
     * @param end
     * @param listener
     */
    public void getAllGroupList(int requestId, String userId, String begin, String end,
            OnAllGroupListGetListener listener)
    {
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        String path = "/rest/share/getallgroups";
        String curDate = DateTools.getRFC1123Format(new Date());
        // Same final-copy pattern as getAllUserList, needed for capture by the anonymous class.
        final OnAllGroupListGetListener listenerF = listener;
        keys.add("Date");
        values.add(curDate);
        keys.add("userid");
        values.add(userId);
        // Range bounds are passed through as strings without validation.
        keys.add("begin");
        values.add(begin);
        keys.add("end");
        values.add(end);
        if (!FusionField.isEnterPrise)
        {
            keys.add("realname");
            values.add(FusionField.userRealName);
            keys.add("username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
        }
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener()
        {
            @Override
            public void OnRequestCompleted(int requestID, Object resultData, Error error,
                    HashMap<String, String> responseHeaderMap)
            {
                // Forwards the result object and Error to the group-list listener.
                listenerF.onAllGroupListGet(requestID, resultData, error);
            }
        };
        this.executeRequest(1, 0, requestId,
                2, keys, values, requestCompletedListener, false, false, true, path);
    }

    /**
     * Get User Information
     * 
     * @param requestId
     * @param username
     * @param corporationid
     * @param listener
     */
    public void getUserInfo(int requestId, final String username, final String corporationid,
            final OnUserInfoGetListener listener)
    {
        // Null or empty username is refused up front, because the call has no other way to name
        // the user.
        if (username == null || username.equals(""))
        {
            throw new InvalidParameterException("username must not be null.");
        }
        // corporationid is checked the same way, so both values are present before the request is
        // built.
        if (corporationid == null || corporationid.equals(""))
        {
            throw new InvalidParameterException("corporationid must not be null.");
        }
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        String path = "/rest/share/getuser";
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("username");
        values.add(username);
        keys.add("corporationid");
        values.add(corporationid);
        // Only realname is added here; username is already sent from the argument, so adding the
        // account name would give a second username header.
        if (!FusionField.isEnterPrise)
        {
            keys.add("realname");
            values.add(FusionField.userRealName);
        }
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener()
        {
            @Override
            public void OnRequestCompleted(int requestID, Object resultData, Error error,
                    HashMap<String, String> responseHeaderMap)
            {
                // Passes the response headers, not the result object, so the listener reads user
                // details from headers.
                listener.onUserInfoGet(requestID, responseHeaderMap, error);
            }
        };
        // The flag before the three trailing arguments is true, matching the other calls whose
        // listeners consume responseHeaderMap (getGroupInfo, shareFolderTo, cancelShare,
        // setUpFileAccessLink).
        this.executeRequest(1, 0, requestId,
                2, keys, values, requestCompletedListener, true, false, true, path);

    }

    /**
     * Get Share User List
     * 
     * @param requestId
     * @param userID
     * @param listener
     */
    public void getShareUserList(int requestId, String userID, OnShareUserListGetListener listener)
    {
        // No argument is checked; a null userID is added to the values list as is.
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        String path = "/rest/share/getothershareinfo";
        String curDate = DateTools.getRFC1123Format(new Date());
        final OnShareUserListGetListener listenerF = listener;
        keys.add("Date");
        values.add(curDate);
        keys.add("userid");
        values.add(userID);
        if (!FusionField.isEnterPrise)
        {
            keys.add("realname");
            values.add(FusionField.userRealName);
            keys.add("username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
        }
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener()
        {
            @Override
            public void OnRequestCompleted(int requestID, Object resultData, Error error,
                    HashMap<String, String> responseHeaderMap)
            {
                // Forwards the result object and Error for the list of users sharing with this
                // user.
                listenerF.onShareUserListGet(requestID, resultData, error); 
            }
        };
        this.executeRequest(1, 0, requestId,
                2, keys, values, requestCompletedListener, false, false, true, path);
    }

    /**
     * Get Share Folder List
     * 
     * @param requestId
     * @param userID
     * @param sharerID
     * @param listener
     */
    public void getShareFolderList(int requestId, String userID, String sharerID, OnShareFolderListGetListener listener)
    {
        // Neither userID nor sharerID is checked; both are sent as given.
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        String path = "/rest/share/getothersharefolder";
        String curDate = DateTools.getRFC1123Format(new Date());
        final OnShareFolderListGetListener listenerF = listener;
        keys.add("Date");
        values.add(curDate);
        keys.add("userid");
        values.add(userID);
        keys.add("sharerid");
        values.add(sharerID);
        if (!FusionField.isEnterPrise)
        {
            keys.add("realname");
            values.add(FusionField.userRealName);
            keys.add("username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
        }
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener()
        {
            @Override
            public void OnRequestCompleted(int requestID, Object resultData, Error error,
                    HashMap<String, String> responseHeaderMap)  
            {
                listenerF.onShareFolderListGet(requestID, resultData, error);
            }
        };
        // Same request shape as the other list calls; only the path and the sharerid header
        // differ.
        executeRequest(1, 0, requestId,
                2, keys, values, requestCompletedListener, false, false, true, path);
    }

    /**
     * Share Folder To Other User
     * 
     * @param requestId
     * @param userID
     * @param folder
     * @param acl
     * @param listener
     */
    public void shareFolderTo(int requestId, String userID, final String folder, final AccessControlList acl,
            final OnSetShareSuccessListener listener)
    {
        // Only null is rejected here; an empty folder string is still sent, unlike in
        // getDirAccessUserList.
        if (folder == null)
        {
            throw new InvalidParameterException("folderPath must not be null.");
        }
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        String path = "/rest/share/setshare";
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("userid");
        values.add(userID);
        keys.add("path");
        values.add(folder);
        // The two blocks test opposite values of isEnterPrise, so exactly one set of identity
        // headers is added.
        if (!FusionField.isEnterPrise)
        {
            keys.add("realname");
            values.add(FusionField.userRealName);
            keys.add("username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
        }
        // Enterprise mode sends x_ headers instead: client type mobile, account name, real name,
        // account id, corporation id, and position myfiles.
        if (FusionField.isEnterPrise)
        {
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

        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener()
        {
            @Override
            public void OnRequestCompleted(int requestID, Object resultData, Error error,
                    HashMap<String, String> responseHeaderMap)
            {
                // Success or failure is reported through the response headers and Error; the
                // result object is not passed on.
                listener.onSetShareSuccess(requestID, responseHeaderMap, error);
            }
        };
        // Uses the longer executeRequest form, with two null arguments and the ACL serialised by
        // acl.toXml() as the body. A null acl throws NullPointerException here, before anything is
        // sent.
        this.executeRequest(1, 2, requestId,
                2, null, null, keys, values, acl.toXml(), requestCompletedListener, true, false,
                true, path);
    }

    /**
     * Cancel Share
     * 
     * @param requestId
     * @param userID
     * @param folder
     * @param listener
     */
    public void cancelShare(int requestId, String userID, final String folder,
            final OnCancelShareSuccessListener listener)
    {
        // No argument is checked here, so a null folder goes into the path header as is.
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        String path = "/rest/share/delshare";
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("userid");
        values.add(userID);
        keys.add("path");
        values.add(folder);
        // The identity headers follow the same either/or rule as shareFolderTo, so server-side
        // identity matches between sharing and unsharing.
        if (!FusionField.isEnterPrise)
        {
            keys.add("realname");
            values.add(FusionField.userRealName);
            keys.add("username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
        }

        if (FusionField.isEnterPrise)
        {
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
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener()
        {
            @Override
            public void OnRequestCompleted(int requestID, Object resultData, Error error,
                    HashMap<String, String> responseHeaderMap)
            {
                // Forwards response headers and Error; no result object reaches the caller.
                listener.onCancelShareSuccess(requestID, responseHeaderMap, error);
            }
        };
        // Unlike shareFolderTo, no body is sent; the folder is named only through the path header.
        this.executeRequest(1, 3, requestId,
                2, keys, values, requestCompletedListener, true, false, true, path);
    }

    /**
     * Get Group Info
     * 
     * @param requestId
     * @param userID
     * @param groupName
     * @param listener
     */
    public void getGroupInfo(int requestId, String userID, String groupName, OnGroupInfoGetListener listener)
    {
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        String path = "/rest/share/getgroup";
        String curDate = DateTools.getRFC1123Format(new Date());
        // Final copy of the listener for capture by the adapter.
        final OnGroupInfoGetListener listenerF = listener;
        keys.add("Date");
        values.add(curDate);
        keys.add("userid");
        values.add(userID);
        // groupName is sent as given, with no null or empty check.
        keys.add("groupname");
        values.add(groupName);
        if (!FusionField.isEnterPrise)
        {
            keys.add("realname");
            values.add(FusionField.userRealName);
            keys.add("username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
        }
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener()
        {
            @Override
            public void OnRequestCompleted(int requestID, Object resultData, Error error,
                    HashMap<String, String> responseHeaderMap)
            {
                // Group details come back through response headers, which are passed on with the
                // Error.
                listenerF.onGroupInfoGet(requestID, responseHeaderMap, error); 
            }
        };
        executeRequest(1, 0, requestId,
                2, keys, values, requestCompletedListener, true, false, true, path);
    }

    /**
     * Check If Folder Path Exist
     * 
     * @param requestId
     * @param userID
     * @param sharePath
     * @param listener
     */
    public void checkSharePathExist(int requestId, String userID, String sharePath,
            final OnCheckCompleteListener listener)
    {
        // sharePath is not checked, so null or empty values are sent to the server as is.
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        String path = "/rest/share/getshareexist";
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("userid");
        values.add(userID);
        keys.add("path");
        values.add(sharePath);
        if (!FusionField.isEnterPrise)
        {
            keys.add("realname");
            values.add(FusionField.userRealName);
            keys.add("username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
        }
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener()
        {
            @Override
            public void OnRequestCompleted(int requestID, Object resultData, Error error,
                    HashMap<String, String> responseHeaderMap)
            {
                // Only the Error is forwarded; the result object and headers are dropped.
                listener.onCheckComplete(requestID, error);
            }
        };
        executeRequest(1, 0, requestId,
                2, keys, values, requestCompletedListener, false, false, true, path);
    }

    /**
     * Get Resource Library List
     * 
     * @param requestId
     * @param accountID
     * @param listener
     */
    public void getResourceLibraryList(int requestId, String accountID, OnPublicResourceLibraryListener listener)
    {
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        // The query marker is part of the path string itself, so executeRequest receives it with
        // the path.
        String path = "/rest/resource?list";
        String curDate = DateTools.getRFC1123Format(new Date());
        final OnPublicResourceLibraryListener listenerF = listener;
        // Only Date and accountid are sent. No realname, username or x_ headers are added in
        // either mode.
        keys.add("Date");
        values.add(curDate);
        keys.add("accountid");
        values.add(accountID);
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener()
        {
            @Override
            public void OnRequestCompleted(int requestID, Object resultData, Error error,
                    HashMap<String, String> responseHeaderMap)
            {
                // Forwards the result object and Error to the resource-library listener.
                listenerF.onPublicResourceLibraryListGet(requestID, resultData, error);
            }
        };
        this.executeRequest(1, 0, requestId,
                2, keys, values, requestCompletedListener, false, false, true, path);
    }

    /**
     * Set Up File Access Link Person
     * 
     * @param requestId
     * @param sharePath
     * @param shareName
     * @param pickcode
     * @param sheranumber
     * @param invalidationDate
     * @param listener
     */
    public void setUpFileAccessLinkPerson(int requestId, String sharePath, String shareName,
            String pickcode, String sheranumber, String invalidationDate,
            OSCFileOperator.OnSetUpFileAccessLinkListener listener)
    {
        // All three values are required, because path and name feed both the signature and the
        // URL, and pickcode is always sent as a header.
        if (sharePath == null)
        {
            throw new InvalidParameterException("path must not be null.");
        }
        if (shareName == null)
        {
            throw new InvalidParameterException("filename must not be null.");
        }
        if (pickcode == null)
        {
            throw new InvalidParameterException("pickcode must not be null.");
        }
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        keys.add("x-cdmi-public-code");
        values.add(pickcode);
        // The limit header is added only when sheranumber is non-null and non-empty; for example
        // "5" adds it, while null or "" leaves it out.
        if (sheranumber != null && !"".equals(sheranumber))
        {
            keys.add("x-cdmi-pulbic-limit-number");
            values.add(sheranumber);
        }
        // The invalidation header follows the same rule, so an empty date omits the header rather
        // than sending a blank value.
        if (invalidationDate != null && !"".equals(invalidationDate))
        {
            keys.add("x-cdmi-public-invalidation-Date");
            values.add(invalidationDate);
        }
        // Date is computed once and used both as the header and as input to the signature, so the
        // signed date and the sent date are the same string.
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("Authorization");
        // Signs the container together with sharePath and shareName, joined with no separator. For
        // example, sharePath "/docs/" and shareName "a.txt" give "/docs/a.txt", so the separator
        // must already be in sharePath.
        values.add(EncoderUtil.getSignature(2, FusionField.container, sharePath + shareName, curDate,
                FusionField.accessKeyId, FusionField.secretKey));
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener()
        {
            @Override
            public void OnRequestCompleted(int requestID, Object resultData, Error error,
                    HashMap<String, String> responseHeaderMap)
            {
                // Always reports a null link and whatever Error arrived; response headers and the
                // result object are ignored.
                listener.onFileAccessLinkSetUp(requestID, error, null);
            }
        };
        // The URL path is built from the container, then the URL-encoded path and name, each
        // encoded separately, with a public query marker. It must name the same object as the
        // signed string.
        executeRequest(
                1,
                2,
                requestId,
                2,
                keys,
                values,
                requestCompletedListener,
                false,
                false,
                true,
                "/oss/fsintf/" + FusionField.container + Util.encodeUrl(sharePath)
                        + Util.encodeUrl(shareName) + "?public");
    }

    /**
     * Set Up File Access Link
     * 
     * @param requestId
     * @param sharePath
     * @param shareName
     * @param pickcode
     * @param sheranumber
     * @param invalidationDate
     * @param listener
     */
    public void setUpFileAccessLink(int requestId, String sharePath, String shareName,
            String pickcode, String sheranumber, String invalidationDate,
            OSCFileOperator.OnSetUpFileAccessLinkListener listener)
    {
        if (sharePath == null)
        {
            throw new InvalidParameterException("path must not be null.");
        }
        if (shareName == null)
        {
            throw new InvalidParameterException("filename must not be null.");
        }
        if (pickcode == null)
        {
            throw new InvalidParameterException("pickcode must not be null.");
        }
        // Same required arguments as setUpFileAccessLinkPerson, but the request goes to the share
        // REST endpoint. Container and credentials are sent as headers instead of being used to
        // sign locally.
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        String path = "/rest/share/setweblink";
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("containerid");
        values.add(FusionField.container);
        keys.add("path");
        // Path and name are joined with no separator, as in the signed variant, so "/docs/" plus
        // "a.txt" gives "/docs/a.txt".
        values.add(sharePath + shareName);
        keys.add("accesskey");
        values.add(FusionField.accessKeyId);
        keys.add("secretkey");
        values.add(FusionField.secretKey);
        keys.add("username");
        values.add(OSClibraryApplication.getInstance().getAccountName());
        // limitnumber and sendType are added even when null or empty, unlike the conditional
        // headers of the signed variant.
        keys.add("limitnumber");
        values.add(sheranumber);
        keys.add("sendType");
        values.add(invalidationDate);
        // Non-enterprise mode appends realname and another username entry on top of the one
        // already added above.
        if (!FusionField.isEnterPrise)
        {
            keys.add("realname");
            values.add(FusionField.userRealName);
            keys.add("username");
            values.add(OSClibraryApplication.getInstance().getAccountName());
        }
        // Enterprise mode adds the same x_ identity headers as shareFolderTo, with position
        // myfiles.
        if (FusionField.isEnterPrise)
        {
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
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener()
        {
            @Override
            public void OnRequestCompleted(int requestID, Object resultData, Error error,
                    HashMap<String, String> responseHeaderMap)
            {
                // Success is judged by a linkurl response header. If it is present, the listener
                // gets a null error and the URL; otherwise it gets the Error and a null link, even
                // when the Error is itself null.
                if (responseHeaderMap != null && responseHeaderMap.containsKey("linkurl"))
                {
                    listener.onFileAccessLinkSetUp(requestID, null, responseHeaderMap.get("linkurl"));

                }
                else
                {
                    listener.onFileAccessLinkSetUp(requestID, error, null);
                }
            }
        };
        // The flag before the trailing arguments is true, since the adapter reads linkurl from the
        // response headers.
        executeRequest(1, 2,
                requestId, 2, keys, values, requestCompletedListener, true, false, true, path);
    }

    /**
     * Set Up File Access Link
     * 
     * @param requestId
     * @param path
     * @param name
     * @param pickcode
     * @param sheranumber
     * @param invalidationDate
     * @param listener
     * 
     * @param container
     * @param accessKeyID
     * @param accessSecret
     */
    public void setUpFileAccessLink(int requestId, String path, String name, String pickcode,
            String sheranumber, String invalidationDate, OSCFileOperator.OnSetUpFileAccessLinkListener listener,
            String container, String accessKeyID, String accessSecret)
    {
        // Same checks as the other overload. This version takes container, access key and secret
        // from the arguments instead of FusionField, so it can target another container.
        if (path == null)
        {
            throw new InvalidParameterException("path must not be null.");
        }
        if (name == null)
        {
            throw new InvalidParameterException("filename must not be null.");
        }
        if (pickcode == null)
        {
            throw new InvalidParameterException("pickcode must not be null.");
        }
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        // Same endpoint as the other overload, held under a different local name.
        String reFreshRequestPath = "/rest/share/setweblink";
        String curDate = DateTools.getRFC1123Format(new Date());
        keys.add("Date");
        values.add(curDate);
        keys.add("containerid");
        values.add(container);
        keys.add("path");
        // path and name are joined without a separator, so path must end with one for the result
        // to name the file.
        values.add(path + name);
        keys.add("accesskey");
        values.add(accessKeyID);
        keys.add("secretkey");
        values.add(accessSecret);
        keys.add("username");
        values.add(OSClibraryApplication.getInstance().getAccountName());
        keys.add("limitnumber");
        values.add(sheranumber);
        keys.add("sendType");
        values.add(invalidationDate);
        // Unlike the other overload, no realname header is added in non-enterprise mode; only the
        // enterprise block adds identity headers.
        if (FusionField.isEnterPrise)
        {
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
            // x_position is chosen from FusionField.library_type: "0" gives corp_resource, "1"
            // gives dept_resource and "2" gives group_resource, instead of the fixed myfiles used
            // elsewhere.
            if (FusionField.library_type.equals("0"))
            {
                values.add("corp_resource");
            }
            else if (FusionField.library_type.equals("1"))
            {
                values.add("dept_resource");
            }
            else if (FusionField.library_type.equals("2"))
            {
                values.add("group_resource");
            }

        }
        Request.RequestCompletedListener requestCompletedListener = new Request.RequestCompletedListener()
        {
            @Override
            public void OnRequestCompleted(int requestID, Object resultData, Error error,
                    HashMap<String, String> responseHeaderMap)
            {
                // Same linkurl test as the other overload: the URL with a null error on success,
                // otherwise the Error with a null link.
                if (responseHeaderMap != null && responseHeaderMap.containsKey("linkurl"))
                {
                    listener.onFileAccessLinkSetUp(requestID, null, responseHeaderMap.get("linkurl"));
                }
                else
                {
                    listener.onFileAccessLinkSetUp(requestID, error, null);
                }
            }
        };
        // Sends the headers to the share endpoint; the link or failure arrives only through the
        // adapter above.
        executeRequest(1, 2,
                requestId, 2, keys, values, requestCompletedListener, true, false, true,
                reFreshRequestPath);
    }
}
