package com.huawei.osc.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.utils.weibo.WeiboUtility;

/**
 * Authorization page of the microblog chosen in BindWeiboActivity
 * (WeiboUtility.currentWeibo). The microblog services can't be reached from
 * this build, so the page says so and saves no token; back returns to the
 * binding list.
 */
public class AuthWeiboActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_weibo);
        
        TextView txtBack = (TextView)findViewById(R.id.osc000_txt_left);
        TextView txtTitle = (TextView)findViewById(R.id.osc000_txt_mid);
        txtBack.setVisibility(View.VISIBLE);
        txtBack.setText(R.string.osc010_set_homepage_microBlog);
        txtBack.setOnClickListener(this);
        
        switch (WeiboUtility.currentWeibo)
        {
            case BindWeiboActivity.SINA:
                txtTitle.setText(R.string.osc010_set_weibo_sina);
                break;
            case BindWeiboActivity.TENCENT:
                txtTitle.setText(R.string.osc010_set_weibo_tencent);
                break;
            case BindWeiboActivity.TWITTER:
                txtTitle.setText(R.string.osc010_set_weibo_twitter);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.osc000_txt_left:
                goBack();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onBackPressed()
    {
        goBack();
    }
    
    /**
     * Back to the binding list, whose onCreate closes this page.
     */
    private void goBack()
    {
        if ("binding".equals(getIntent().getStringExtra("from")))
        {
            startActivity(new Intent(this, BindWeiboActivity.class));
        }
        else
        {
            finish();
        }
    }
}
