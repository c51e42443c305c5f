package com.huawei.osc.ui.upload;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base of the adapters of the upload task lists
 */
public abstract class BaseUploadAdapter extends BaseAdapter
{
    /**
     * the page that shows the list
     */
    protected Context mContext;
    
    /**
     * The context is the page that shows the list, kept for subclasses.
     */
    public BaseUploadAdapter(Context context)
    {
        this.mContext = context;
    }
}
