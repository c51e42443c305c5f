/*
 * Supplies the rows of a file-type filter list: each string in the given array becomes one row
 * labelled with that string, with an icon picked by the row's position. getView reuses recycled
 * rows through a FileFilterView holder kept in the view's tag, so the layout is inflated and its
 * children looked up only for new rows.
 */
package com.huawei.osc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.osc.R;

/**
 * 自定义文件过滤
 */
public class FileFilterAdapter extends BaseAdapter
{
    /**
     * 字符串数组
     */
    private String[] items;
    
    /**
     * 上下文
     */
    private Context mContext;
    
    /**
     * 类型字符串
     */
    private String fileType;
    
    /**
     * 视图
     */
    private FileFilterView filterView;
    
    /**
     * 自定义构造方法
     * 
     * @param context 上下文
     * @param items 字符串数组
     */
    public FileFilterAdapter(Context context, String[] items)
    {
        this.mContext = context;
        // Keeps the caller's array itself, so the list follows later changes to its entries; items
        // must be non-null because getCount reads its length.
        this.items = items;
    }
    
    /**
     * 获取数量
     * 
     * @return items长度
     */
    @Override
    public int getCount()
    {
        return items.length;
    }
    
    /**
     * 获取指定位置的项
     * 
     * @param position 位置
     * @return item 字符串
     */
    @Override
    public Object getItem(int position)
    {
        return items[position];
    }
    
    /**
     * 获取项ID
     * 
     * @param position 位置
     * @return 0
     */
    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, whatever its position.
        return 0;
    }
    
    /**
     * 获取指定位置的视图
     * 
     * @param position 位置
     * @param convertView 视图对象
     * @param parent 父控件
     * @return convertView 指定View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // fileType and filterView are overwritten on each call and only hold the row being bound.
        fileType = items[position];
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.netdisk_file_filter_list_item, null);
            filterView = new FileFilterView();
            filterView.image = (ImageView) convertView
                    .findViewById(R.id.osc003_img_net_disk_file_filter_pic);
            filterView.text = (TextView) convertView
                    .findViewById(R.id.osc003_text_net_disk_file_filter_name);
            // Storing the holder as the tag lets the else branch reuse it instead of calling
            // findViewById again.
            convertView.setTag(filterView);
        }
        else
        {
            filterView = (FileFilterView) convertView.getTag();
        }
        
        // Position alone picks the icon: 0 is file, 1 music, 2 video, and 3 or more picture, so
        // with five items the last two both show the picture icon.
        if (position == 0)
        {
            filterView.image.setImageResource(R.drawable.osc003_file_filter_file);
        }
        else if (position == 1)
        {
            filterView.image.setImageResource(R.drawable.osc003_file_filter_music);
        }
        else if (position == 2)
        {
            filterView.image.setImageResource(R.drawable.osc003_file_filter_video);
        }
        else
        {
            filterView.image.setImageResource(R.drawable.osc003_file_filter_pic);
        }
        filterView.text.setText(fileType);
        return convertView;
    }
    
    /**
     * 视图类
     * 
     */
    class FileFilterView
    {
        /**
         * 文本控件
         */
        TextView text;
        
        /**
         * 图片控件
         */
        ImageView image;
    }
}
