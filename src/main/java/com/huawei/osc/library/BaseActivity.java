package com.huawei.osc.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.log.LogX;

public class BaseActivity extends Activity
{
    /** label */
    protected static String TAG;

    /** label */
    protected static final String TAG_MARK = "---";
    
    /**
     * The page started in place of a re-created one. It must be assigned before any page is
     * restored from saved state.
     */
    protected static Class<?> reStart;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FusionField.currentActivity = this;
        OSClibraryApplication.getInstance().addActivityList(this);
        // Only a page re-created from saved state carries the marker. Such a page starts reStart
        // and closes, and the rest of onCreate still runs.
        if (savedInstanceState != null && savedInstanceState.containsKey("destroied")) {
            LogX.trace(TAG, "***savedInstanceState", 4);
            Intent it = new Intent(this, reStart);
            startActivity(it);
            finish();
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // TAG is static and shared, so it names the most recently created page.
        TAG = getTag(this.getClass());
        LogX.trace(TAG, "***BaseActivity.onCreate()", 2);
    }

    @Override
    protected void onResume()
    {
        // Takes back current-page status when the user returns to this page.
        FusionField.currentActivity = this;

        super.onResume();
    }

    protected void killOSCProcess()
    {
        OSClibraryApplication.getInstance().finish(null);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // onCreate checks only whether this key is present.
        outState.putBoolean("destroied", true);
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        LogX.trace(TAG, "***BaseActivity.onDestroy()", 2);
        // Removes this page so later finish() calls skip it.
        OSClibraryApplication.getInstance().removeActivityList(this);
        super.onDestroy();
    }

    /**
     * gets the page, which is easy to conform to the agreed set of labels
     * Unified page tag.
     * 
     * @param cls page of ClassName
     * 
     * @return the simple class name framed by TAG_MARK
     */
    private static String getTag(Class<?> cls)
    {
        StringBuffer tag = new StringBuffer();
        tag.append(TAG_MARK).append(cls.getSimpleName()).append(TAG_MARK);
        TAG = tag.toString();
        return tag.toString();
    }

    /**
     * The most basic jump method, support two ways to start the Activity(
     * <li>Normal
     * <li>Returns a result).<br>
     * Whether or shut down the current page
     * 
     * @param cls To jump to the target page;
     * @param bundle Pass the need for information;
     * @param isReturn Need to return result {@link #onActivityResult(int, int, Intent)};
     * @param requestCode target requested page and localpage{@link #onActivityResult(int, int, Intent)};
     * @param isFinish Is closed's own page.
     */
    protected void jumpToPage(Class<?> cls, Bundle bundle, boolean isReturn, int requestCode, boolean isFinish)
    {
        // A null target does nothing, even when isFinish is set.
        if (cls != null)
        {
            Intent intent = new Intent();
            intent.setClass(this, cls);

            if (bundle != null)
            {
                intent.putExtras(bundle);
            }
            if (isReturn)
            {
                startActivityForResult(intent, requestCode);
            }
            else
            {
                startActivity(intent);
            }
            if (isFinish)
            {
                finish();
            }
        }
    }

    /**
     * Starts the Activity normally.<br>
     * Not to return the data
     * 
     * @param cls To jump to the page.
     * @param bundle Pass the need for information.
     * Whether or shut down the current page
     * 
     * @param isFinish The need to own page off.
     */
    protected void jumpToPage(Class<?> cls, Bundle bundle, boolean isFinish)
    {
        this.jumpToPage(cls, bundle, false, 0, isFinish);
    }

    /**
     * Starts the Activity normally.<br>
     * Does not need to pass any information
     * 
     * @param cls to jump to the page.
     */
    protected void jumpToPage(Class<?> cls)
    {
        this.jumpToPage(cls, null, false, 0, false);
    }

    /**
     * Whether for the current Activity
     * 
     * @param cls Jump to the page
     * @return true tocurrent Activity, false not.   
     */
    protected boolean isCurrentActivity(Class<?> cls)
    {
        // Exact class match; a subclass of cls does not count.
        return (FusionField.currentActivity != null && FusionField
                .currentActivity.getClass().equals(cls));
    }

    /**
     * Get the user name
     * Need to override the method
     * */
    protected void getUserName()
    {
       
    }

}
