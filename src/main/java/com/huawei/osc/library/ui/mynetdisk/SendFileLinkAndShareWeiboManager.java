/*
 * Creates external share links for net-disk files, hands the link code or the downloaded file to
 * an Android send chooser, and posts content with a picture to Sina or Tencent Weibo. A link
 * request stores the file and its limits in the shared instance and shows a progress dialog. It
 * then asks FileOperatLogic to create the link with a random pick code. The reply comes back
 * through the handler, which closes the dialog and sends the code, or reports the failure in a
 * toast. Request state lives in one instance, so only the latest request's file and limits are
 * kept.
 */
package com.huawei.osc.library.ui.mynetdisk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.FileOperatLogic;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.oscobject.FileLinkedCode;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.library.utils.weibo.QQWeibo;
import com.huawei.osc.library.utils.weibo.WeiboUtility;
import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;

public class SendFileLinkAndShareWeiboManager {
    
    private static SendFileLinkAndShareWeiboManager instance;
    /**
     * Source of the random bytes behind each pick code.
     */
    private static final SecureRandom PICK_CODE_RANDOM = new SecureRandom();
    /**
     * Read once when the class loads, so FusionField.currentActivity must be non-null at that
     * time; holds the per-user Weibo tokens read by share2Weibo.
     */
    private static SharedPreferences mSharedPrefs = FusionField.currentActivity.getSharedPreferences("osc_shared_preference",
            Activity.MODE_PRIVATE);
    
    /**
     * File of the request in progress, read by setFileExternalLink and sendFileLinkPerson after
     * the reply arrives; a new request overwrites it.
     */
    private FileItem fi = null;
    ProgressDialog dialog = null;
    /**
     * Date and limit of the last request, kept so the 30021 reply can create a new link with the
     * same values.
     */
    private String oldate = null;
    private String limitnum = null;
    
    /**
     * Lazily creates one shared instance on first call; every caller then shares the request
     * fields.
     */
    public static SendFileLinkAndShareWeiboManager getInstance() {
        if (instance == null) {
            instance = new SendFileLinkAndShareWeiboManager();
        }
        return instance;
    }
    
    /**
     * Shows the progress dialog, then records the file and limits before creating the link,
     * because the handler may need them later.
     */
    public void sendFileExternalLink(FileItem fi, String ol_date, String limit_num) {
        showDialog();
        this.fi = fi;
        oldate = ol_date;
        limitnum = limit_num;
        setFileExternalLink(ol_date, limit_num);
        
    }
    
    /**
     * Creates a link with no limit or date; its reply arrives as message 300190 and is sent as a
     * full URL rather than a bare code.
     */
    public void sendFileExternalLink(FileItem fi) {
        showDialog();
        this.fi = fi;
        String pickCode = generatePickCode(fi.getCanonicalName());
        FileOperatLogic.getInstance().setUpFileAccessLinkPerson(hd, StringUtil.getSourcePath(fi.getCanonicalName()), fi.getName(),
                pickCode, null, null);
    }
    
    /**
     * Needs fi to be set first, since it builds the pick code and source path from it.
     */
    public void setFileExternalLink(String ol_date, String limit_num) {
        String pickCode = generatePickCode(fi.getCanonicalName());
        FileOperatLogic.getInstance().setUpFileAccessLink(hd, StringUtil.getSourcePath(fi.getCanonicalName()), fi.getName(), pickCode,
                limit_num, ol_date);
        
    }
    
    public void sendFileExternalLink(FileItem fi, String container, String accessKeyId, String secretKey, String ol_date,
            String limit_num) {
        showDialog();
        this.fi = fi;
        oldate = ol_date;
        limitnum = limit_num;
        setFileExternalLink(container, accessKeyId, secretKey, ol_date, limit_num);
        
    }
    
    /**
     * Same as the two-argument form, but the source path and the request also carry the container
     * and its key pair.
     */
    public void setFileExternalLink(String container, String accessKeyId, String secretKey, String ol_date, String limit_num) {
        String pickCode = generatePickCode(fi.getCanonicalName());
        FileOperatLogic.getInstance().setUpFileAccessLink(hd, StringUtil.getSourcePath(fi.getCanonicalName(), container),
                fi.getName(), pickCode, limit_num, ol_date, container, accessKeyId, secretKey);
        
    }
    
    /**
     * Builds a new dialog on each call; only the latest one is kept, so dismissDialog closes just
     * that one.
     */
    private void showDialog() {
        dialog = new ProgressDialog(FusionField.currentActivity);
        dialog.setMessage(FusionField.currentActivity.getString(R.string.osc003_netdisk_create_external_link_data));
        dialog.setOnKeyListener(FusionField.onKeyListener);
        dialog.show();
    }
    
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    
    private void sendFileLink(String code) {
        Intent sendLinkMail = new Intent(Intent.ACTION_SEND);
        sendLinkMail.setType("text/plain");
        sendLinkMail.putExtra(Intent.EXTRA_EMAIL, "");
        sendLinkMail.putExtra(Intent.EXTRA_SUBJECT, FusionField.currentActivity.getText(R.string.osc004_send_link_mail_subject));
        final SharedPreferences outPref = FusionField.currentActivity.getSharedPreferences("outlink_date", Activity.MODE_PRIVATE);
        // Expiry shown in the message comes from the "outlink_date" preference, with "1" when
        // nothing was saved.
        String ol_date = outPref.getString("outlink_date", "1");
        sendLinkMail.putExtra(Intent.EXTRA_TEXT, code + "  ," + FusionField.currentActivity.getResources().getString(com.huawei.osc.library.R.string.osc010_send_outlink_info, ol_date));
        FusionField.currentActivity.startActivity(Intent.createChooser(sendLinkMail, FusionField.currentActivity.getText(R.string.osc004_send_link_choose)));
    }
    
    /**
     * 
     * @param code file code
     */
    private void sendFileLinkPerson(String code) {
        // Builds the full public URL from the file path and code, so the recipient gets a usable
        // link.
        String externalLink = generateLink(fi.getCanonicalName(), code);
        Intent sendLinkMail = new Intent(Intent.ACTION_SEND);
        sendLinkMail.setType("text/plain");
        sendLinkMail.putExtra(Intent.EXTRA_EMAIL, "");
        sendLinkMail.putExtra(Intent.EXTRA_SUBJECT, FusionField.currentActivity.getText(R.string.osc004_send_link_mail_subject));
        sendLinkMail.putExtra(Intent.EXTRA_TEXT, externalLink);
        FusionField.currentActivity.startActivity(Intent.createChooser(sendLinkMail, FusionField.currentActivity.getText(R.string.osc004_send_link_choose)));
    }
    
    /**
     * 
     * send file
     * 
     * @param fi select file
     */
    public void sendFile(FileItem fi) {
        // Only a file already downloaded can be attached; otherwise a tip toast is shown and
        // nothing is sent.
        if (!fi.isDownloaded) {
            Toast.makeText(FusionField.currentActivity, FusionField.currentActivity.getText(R.string.osc004_send_tips), Toast.LENGTH_SHORT).show();
        } else {
            final Intent sendFile = new Intent(Intent.ACTION_SEND);
            sendFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendFile.putExtra("compose_mode", false);
            sendFile.putExtra("exit_on_sent", true);
            sendFile.putExtra("subject", FusionField.currentActivity.getText(R.string.osc004_send_file_mail_subject));
            // Local copy path is the download root, then the file's source path, then its name.
            sendFile.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + FusionField.DOWNLOAD_NET_DISK_PATH + StringUtil.getSourcePath(fi.getCanonicalName())+fi.getName()));
            
            final int typeId = FileTypeIcon.switchIcon(Util.getFileSuffix(fi.getName()));
            // 根据类型进行不同类型的操作
            switch (typeId) {
                case 6:
                    sendFile.setType("image/jpeg");
                    break;
                case 5:
                    sendFile.setType("audio/mpeg");
                    break;
                default:
                    sendFile.setType("*/*");
                    break;
            }
            FusionField.currentActivity.startActivity(Intent.createChooser(sendFile, FusionField.currentActivity.getText(R.string.osc004_send_file_choose)));
        }
    }
    
    /**
     * Share to the current Weibo (Sina or Tencent)
     * 
     */
    public void share2Weibo(String content) {
        final String success = FusionField.currentActivity.getResources().getString(com.huawei.osc.library.R.string.osc003_netdisk_pict_share_success);
        final String fail = FusionField.currentActivity.getResources().getString(com.huawei.osc.library.R.string.osc003_netdisk_pict_share_fail);
        final String userName = OSClibraryApplication.getInstance().getAccountName();
        // Value 1 uses Sina and value 2 uses Tencent; any other value posts nothing and shows no
        // toast.
        if (WeiboUtility.currentWeibo == 1) {
            
            // Tokens are stored under the account name plus a suffix; a missing token reads as an
            // empty string.
            String token = mSharedPrefs.getString(userName + "_sina_token", "");
            String secret = mSharedPrefs.getString(userName + "_sina_token_secret", "");
            final AccessToken accessToken = new AccessToken(token, secret);
            Weibo.getInstance().setAccessToken(accessToken);
            // Sina upload runs through a listener, so the result toast appears when a callback
            // fires, not when this method returns.
            WeiboUtility.upload(FusionField.currentActivity, content, WeiboUtility.sinaPictPath + WeiboUtility.sinaPictName, "", "",
                    new AsyncWeiboRunner.RequestListener() {
                        @Override
                        public void onIOException(IOException e) {
                            Toast.makeText(FusionField.currentActivity, fail, Toast.LENGTH_SHORT).show();
                        }
                        
                        @Override
                        public void onError(WeiboException e) {
                            Toast.makeText(FusionField.currentActivity, fail, Toast.LENGTH_SHORT).show();
                        }
                        
                        @Override
                        public void onComplete(String response) {
                            Toast.makeText(FusionField.currentActivity, success, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        else if (WeiboUtility.currentWeibo == 2) {
            String tencentAccesstoken = mSharedPrefs.getString(userName + "_tencent_token", "");
            String tencentAccesstokenSecret = mSharedPrefs.getString(userName + "_tencent_token_secret", "");
            final String picPath = WeiboUtility.tencentPictPath + WeiboUtility.tencentPictName;
            int ret = -1;
            try {
                // Tencent post is a direct call whose int result decides the toast; ret starts at
                // -1, so only a returned 0 counts as success.
                ret = QQWeibo.getInstance().addWithPic(tencentAccesstoken, tencentAccesstokenSecret, "json", content, "127.0.0.1", picPath);
            } catch (Exception e) {
                Toast.makeText(FusionField.currentActivity, fail, Toast.LENGTH_SHORT).show();
                return;
            }
            if (ret == 0) {
                Toast.makeText(FusionField.currentActivity, success, Toast.LENGTH_SHORT).show();
            }
            else {
                
                Toast.makeText(FusionField.currentActivity, fail, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Fills as many random bytes as the byte length of the time-plus-name string; the string sets
     * only the length, not the content. The encoded chars are cut to a fifth: for example, 24
     * encoded chars give a 4-char code.
     */
    private String generatePickCode(String fileName) {
        String sourse = System.currentTimeMillis() + fileName;
        byte[] randomBytes = new byte[sourse.getBytes().length];
        PICK_CODE_RANDOM.nextBytes(randomBytes);
        
        char[] codes = WeiboUtility.base64Encode(randomBytes);
        int length = codes.length;
        String result = String.valueOf(codes).substring(0, length / 5) + "";
        return result;
    }
    
    /**
     * Appends the file path and the pick code to the request URL; path /a.txt with code Ab3x ends
     * in /a.txt?public&code=Ab3x.
     */
    private String generateLink(String filePath, String pickCode) {
        
        StringBuilder urlBuilder = new StringBuilder(OSClibraryApplication.getInstance().getFsintfRequestUrl());
        urlBuilder.append(filePath);
        urlBuilder.append("?public&code=");
        urlBuilder.append(pickCode);
        return urlBuilder.toString();
    }
    
    /**
     * Receives the replies to the link requests; each branch that ends a request closes the
     * progress dialog first.
     */
    private Handler hd = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            final int msgId = msg.what;
            
            switch (msgId) {
                // Created link code arrives URL-encoded; it is decoded as UTF-8, and on a decode
                // error the raw code is sent.
                case 30019:
                    dismissDialog();
                    String code = (String) msg.obj;
                    LogX.trace("sharelink", code, 4);
                    try {
                        code = URLDecoder.decode(code, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    LogX.trace("sharelink", code, 4);
                    sendFileLink(code);
                    break;
                
                // Both failure replies only close the dialog and show the same failure toast.
                case 30020:
                    dismissDialog();
                    Toast toast = Toast.makeText(FusionField.currentActivity, Util.res.getString(com.huawei.osc.library.R.string.osc003_net_disk_set_file_link_fail),
                            Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                
                case 30021:
                    // an existing link code is reused; otherwise a new link is created
                    ArrayList<FileLinkedCode> list = (ArrayList<FileLinkedCode>) msg.obj;
                    if (null == list || list.isEmpty()) {
                        // Reuses the date and limit stored by sendFileExternalLink to create a new
                        // link.
                        setFileExternalLink(oldate, limitnum);
                    }
                    else {
                        dismissDialog();
                        // First existing code is sent as is, with no new link created.
                        sendFileLink(list.get(0).getCode());
                    }
                    break;
                case 30022:
                    dismissDialog();
                    Toast toastR = Toast.makeText(FusionField.currentActivity, Util.res.getString(com.huawei.osc.library.R.string.osc003_net_disk_set_file_link_fail),
                            Toast.LENGTH_SHORT);
                    toastR.show();
                    break;
                
                case 300190:
                    dismissDialog();
                    // Code for the link with no limit is expanded into a full URL by
                    // sendFileLinkPerson.
                    String codeUrl = (String) msg.obj;
                    sendFileLinkPerson(codeUrl);
                    break;
            }
        }
    };
    
}
