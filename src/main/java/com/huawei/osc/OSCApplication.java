package com.huawei.osc;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.utils.MapList;
import com.huawei.osc.logic.model.PCUploadItem;
import com.huawei.osc.logic.model.UploadItem;

import java.util.ArrayList;

/**
 * OSCApplication, Application application, to save the global variables, such
 * as LiveData.etc .<br>
 * Globally unique.
 * 
 * 
 */
public class OSCApplication extends OSClibraryApplication
{

    private static OSCApplication instance;

    /** saves the list of files to be uploaded; */
    private ArrayList<UploadItem> uploadItemList;
    
    /** saves the list of personal computer uploads;*/
    private MapList<PCUploadItem> pcUploadItemList;

    /**
     * This hides the superclass static method. Both return the same object once onCreate has run,
     * and null before then.
     */
    public static OSClibraryApplication getInstance()
    {
        return getInstance_2();
    }

    public static OSCApplication getInstance_2()
    {

        return instance;
    }

    @Override
    public void onCreate()
    {
        // Set before super.onCreate so this instance is available while the superclass
        // initialises.
        instance = this;
        uploadItemList = new ArrayList<UploadItem>();
        pcUploadItemList = new MapList<PCUploadItem>();
        super.onCreate();
    }

    public ArrayList<UploadItem> getUploadItemList()
    {
        return uploadItemList;
    }
    
    public MapList<PCUploadItem> getPCUploadItemList(){
      return pcUploadItemList;
    }
}
