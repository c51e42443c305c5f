/*
 * Loads the current account's log rows once in onCreate from the OSC.UserLog content provider,
 * then shows them in a list through the inner LogAdapter. The adapter reads logItems directly. A
 * status of 0 is shown as success and any other value as failure. With no rows, the list's empty
 * view shows.
 */
package com.huawei.osc.ui.setting;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.db.OSC;

import java.util.ArrayList;

/**
 * Operation log of the account (uploads, folder and file operations,
 * shares), newest first.
 */
public class CheckLogActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Filled once by loadLog and never reloaded while the page is open.
     */
    private ArrayList<LogItem> logItems = new ArrayList<LogItem>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_log);
        
        TextView txtBack = (TextView)findViewById(R.id.osc000_txt_left);
        TextView txtTitle = (TextView)findViewById(R.id.osc000_txt_mid);
        ListView listLog = (ListView)findViewById(R.id.osc010_list_log);
        TextView txtEmpty = (TextView)findViewById(R.id.osc010_txt_log_empty);
        
        txtBack.setVisibility(View.VISIBLE);
        txtBack.setText(R.string.osc010_set_homepage_title);
        txtBack.setOnClickListener(this);
        txtTitle.setText(R.string.osc010_set_homepage_checkLog);
        
        // loadLog runs before setAdapter, so the adapter sees the full list from its first layout.
        loadLog();
        listLog.setEmptyView(txtEmpty);
        listLog.setAdapter(new LogAdapter());
    }
    
    /**
     * Reads the log rows of the logged-in account.
     */
    private void loadLog()
    {
        // The projection order matters, because the loop reads the columns by index 0, 1 and 2.
        // Rows are filtered by account_name and sorted by LAST_OPERATOR_ORDER.
        Cursor cursor = getContentResolver().query(OSC.UserLog.CONTENT_URI, new String[] {
            OSC.UserLog.USER_LOG_CREATETIME, OSC.UserLog.USER_LOG_DESCRIPTION, OSC.UserLog.USER_LOG_STATUS
        }, "account_name = ?", new String[] {
            OSClibraryApplication.getInstance().getAccountName()
        }, OSC.UserLog.LAST_OPERATOR_ORDER);
        // A null cursor leaves the list empty, so the empty view shows.
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                LogItem item = new LogItem();
                item.createTime = cursor.getString(0);
                item.description = cursor.getString(1);
                item.status = cursor.getInt(2);
                logItems.add(item);
            }
            cursor.close();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.osc000_txt_left:
                finish();
                break;
            default:
                break;
        }
    }
    
    /**
     * Reads logItems directly and uses the position as the item id.
     */
    class LogAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return logItems.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return logItems.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row view, inflating only when none is given.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(CheckLogActivity.this).inflate(R.layout.check_log_item,
                    parent,
                    false);
            }
            // The status text is success only for 0; any other status, for example 1, shows the
            // failure text.
            LogItem item = logItems.get(position);
            ((TextView)convertView.findViewById(R.id.osc010_txt_log_time)).setText(item.createTime);
            ((TextView)convertView.findViewById(R.id.osc010_txt_log_description)).setText(item.description);
            ((TextView)convertView.findViewById(R.id.osc010_txt_log_status)).setText(0 == item.status
                ? R.string.osc010_log_status_success : R.string.osc010_log_status_fail);
            return convertView;
        }
    }
    
    /**
     * one log row: status 0 success, 1 fail
     */
    static class LogItem
    {
        String createTime;
        
        String description;
        
        int status;
    }
}
