/*
 * Shows the static help layout; the only action is the back button, which finishes the page.
 */
package com.huawei.osc.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;

/**
 * Help page: how to use the client.
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout holds the help content; only the title and the back button are set here.
        setContentView(R.layout.help);
        
        TextView txtBack = (TextView)findViewById(R.id.osc000_txt_left);
        TextView txtTitle = (TextView)findViewById(R.id.osc000_txt_mid);
        txtBack.setVisibility(View.VISIBLE);
        txtBack.setText(R.string.osc000_back);
        txtBack.setOnClickListener(this);
        txtTitle.setText(R.string.osc010_set_homepage_help);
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
}
