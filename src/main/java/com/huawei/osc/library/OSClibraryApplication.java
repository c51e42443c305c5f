package com.huawei.osc.library;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.huawei.osc.library.db.OSC;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.model.DownloadItem;
import com.huawei.osc.library.oscobject.AlbumItem;
import com.huawei.osc.library.utils.UEHandler;
import com.huawei.osc.library.utils.log.LogX;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * OSCApplication, Application application, to save the global variables, such
 * as LiveData.etc .<br>
 * Globally unique.
 * 
 * 
 */
public class OSClibraryApplication extends Application {
	/**
	 * Set in onCreate and null before that.
	 */
	private static OSClibraryApplication instance;

	private Hashtable<String, String> systemInfo;
	private HashMap<String, DownloadItem> downLoadingMap = null;

	private String accountID;
	private ArrayList<Activity> activityList;

	/* Account Login status */
	private static boolean accountLoggedIn = false;
	private String accountName = "";
	private String corporationID;

	private UEHandler ueHandler;
	// Refer to the root address of the interface call
	protected static OSCRestfulGeneralServiceAPI oscGeneralApi = null;
        private String fsintfRequestUrl;
        
	private ArrayList<AlbumItem> albumUploadList = null;
	
	// set this handler value can 上传回调
	private Handler backupAlbumHandler;

	public static OSClibraryApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		LogX.trace("---OSCApplication---", "OSCApplication.onCreate()",
				2);

		// Must be set, and systemInfo created, before getSystemInfo runs, because it writes
		// through getInstance().
		instance = this;
		systemInfo = new Hashtable<String, String>();
		activityList = new ArrayList<Activity>();
		downLoadingMap = new HashMap<String, DownloadItem>();

		ueHandler = new UEHandler(this);
		// From here on, threads without their own handler report uncaught exceptions to UEHandler.
		Thread.setDefaultUncaughtExceptionHandler(ueHandler);

		Context context = getApplicationContext();

		getSystemInfo(context);

		// The first entry is a key into systemInfo, not a host itself. Its value is the initial
		// API root.
		String[] loginHostInfo = getResources().getStringArray(
				R.array.osc000_login_server);
		oscGeneralApi = new OSCRestfulGeneralServiceAPI(
				systemInfo.get(loginHostInfo[0]), context);
	}

    public void resetServiceAPI() {
        LogX.trace("---OSCApplication---", "OSCApplication.resetServiceAPI()",
                2);

        Context context = getApplicationContext();

        // Reloads from the raw resource only when nothing is loaded yet, so a host already set by
        // setLoginApiHost is kept.
        if (systemInfo == null || (systemInfo != null && systemInfo.isEmpty())) {
            getSystemInfo(context);
        }

        oscGeneralApi = new OSCRestfulGeneralServiceAPI(
                systemInfo.get("osc000_login_api_host"), context);
    }

	public static OSCRestfulGeneralServiceAPI getOSCRestfulGeneralServiceAPI() {
		return oscGeneralApi;
	}


	public static boolean isAccountLoggedIn() {
		return accountLoggedIn;
	}

	public static void setAccountLoggedIn(boolean loggedIn) {
		OSClibraryApplication.accountLoggedIn = loggedIn;
	}

	/**
	 * System settings read from the raw system resource.
	 * 
	 * @return system info table
	 */
	public Hashtable<String, String> getSystemInfo() {
		return systemInfo;
	}

	/**
	 * Account name is the login name, not the real name (the account
	 * manager).<br>
	 * Realname realname is rendered by the user in the personal scene.
	 * 
	 * @return LoginName
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * Save the logged account.
	 * 
	 * @param accountName
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * add the page to the list.
	 * 
	 * @param activity
	 */
	public void addActivityList(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * An Activity page will have to remove from the list when it closes.
	 * 
	 * @param activity
	 */
	public void removeActivityList(Activity activity) {
		activityList.remove(activity);
	}

	public HashMap<String, DownloadItem> getDownLoadMap() {
		return downLoadingMap;
	}

	/**
	 * Closes all open pages except those of the given class.<br>
	 * Does not specify To shut down all pages.
	 * 
	 * @param notFinishActivityCls
	 *            Can not shut down the page.
	 */
	public void finish(Class<?> notFinishActivityCls) {
		// Classes are compared by name, and null finishes every page. Pages leave the list through
		// their own onDestroy, not here.
		Iterator<Activity> it = activityList.iterator();

		while (it.hasNext()) {
			Activity temp = it.next();

			if ((notFinishActivityCls != null && !temp.getClass().getName()
					.equals(notFinishActivityCls.getName()))
					|| notFinishActivityCls == null) {
				temp.finish();
			}
		}
	}

	private void getSystemInfo(Context context) {
		InputStream is = context.getResources().openRawResource(
				R.raw.system);

		try {
			byte[] bytes = new byte[is.available()];
			is.read(bytes);

			String content = new String(bytes);
			// The resource holds one key==value pair per CRLF-separated line, so "a==b\r\nc==d"
			// gives a to b and c to d. Every line needs "==", or indexing array[1] throws.
			String[] temps = content.split("\r\n");

			for (String s : temps) {
				String[] array = s.split("==");
				OSClibraryApplication.getInstance().getSystemInfo()
						.put(array[0], array[1].replace("\r\n", ""));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// get user-customized API host
		SharedPreferences sp = context.getSharedPreferences(
				"osc_shared_preference", Context.MODE_PRIVATE);
		// An empty stored value means no override. Otherwise the saved host replaces the one from
		// the raw file.
		String customizedApiHost = sp.getString("osc000_login_api_host", "");
		if (!"".equals(customizedApiHost)) {
			OSClibraryApplication.getInstance().getSystemInfo()
					.put("osc000_login_api_host", customizedApiHost);
		}
	}

	public boolean setLoginApiHost(Context context, String apiHost) {
		boolean needReLogin = false;

		// apiHost must be non-null. Returns true only when the host changes, after saving it,
		// updating the table and rebuilding the API client. An equal host changes nothing.
		if (!apiHost.equals(systemInfo.get("osc000_login_api_host"))) {
			SharedPreferences sp = context.getSharedPreferences(
					"osc_shared_preference", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("osc000_login_api_host", apiHost);
			// commit writes before returning, so getSystemInfo picks up the new host on the next
			// start.
			editor.commit();

			systemInfo.put("osc000_login_api_host", apiHost);
			oscGeneralApi = new OSCRestfulGeneralServiceAPI(
					systemInfo.get("osc000_login_api_host"), context);
			needReLogin = true;
		}
		return needReLogin;
	}

	public void setBackupAlbumHandler(Handler backupAlbumHandler) {
		this.backupAlbumHandler = backupAlbumHandler;
	}

	public Handler getBackupAlbumHandler() {
		return backupAlbumHandler;
	}
/**
 * Add action log
 * @param values
 */
	public void insertUserLog(ContentValues values) {
		// A page must have been created first, because this uses the current page's content
		// resolver.
		FusionField.currentActivity.getContentResolver().insert(
				OSC.UserLog.CONTENT_URI, values);
	}

	public ArrayList<AlbumItem> getAlbumUploadList() {
		return albumUploadList;
	}

	public void setAlbumUploadList(ArrayList<AlbumItem> albumUploadList) {
		this.albumUploadList = albumUploadList;
	}

	public void setCorporationID(String corporationID) {
		this.corporationID = corporationID;
	}

	public String getCorporationID() {
		return corporationID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getAccountID() {
		return accountID;
	}

    /**
     * New generated requested URL.
     * 
     * @return the request URL
     */
    public String getFsintfRequestUrl() {
        return fsintfRequestUrl;
    }

    public void setFsintfRequestUrl(String fsintfRequestUrl) {
        this.fsintfRequestUrl = fsintfRequestUrl;
    }
    
	@Override
	public void onTerminate() {
		super.onTerminate();
		System.out.println("**************onTerminate");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.out.println("**************onLowMemory");
	}

	@Override
	public void onTrimMemory(int level) {
		System.out.println("**************onTrimMemory");
	}
        
}
