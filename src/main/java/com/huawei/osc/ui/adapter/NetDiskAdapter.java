package com.huawei.osc.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.huawei.osc.library.oscobject.FileItem;

import java.util.ArrayList;

/**
 * 通用adapter
 */
public abstract class NetDiskAdapter extends BaseAdapter
{
    /**
     * 是否显示复选框
     */
    protected boolean isCheckView = false;
    
    /**
     * 是否展示系统文件夹
     */
    protected boolean needCheckSys = false;
    
    /**
     * 是否有缩略图
     */
    protected boolean isNeedThumb = false;
    
    /**
     * 是否需要多部删除功能
     */
    protected boolean isMultipleDelete;
    
    /**
     * 视图
     */
    protected AbsListView listView;
    
    /**
     * 构造函数
     * 
     * @param context 上下文环境
     */
    public NetDiskAdapter(Context context)
    {
    }
    
    /**
     * 设置缩略图
     * 
     * @param isDisplay 是否显示缩略图
     */
    public void setNeedThumb(boolean isDisplay)
    {
        // The flags below are only stored here; subclasses read them when binding rows.
        isNeedThumb = isDisplay;
    }
    
    /**
     * 确定是否需要多部删除
     * 
     * @param isMultDelete 多部删除
     */
    public void setMultipleDelete(boolean isMultDelete)
    {
        // isMultipleDelete starts false by Java default, the same as the initialised flags.
        isMultipleDelete = isMultDelete;
    }
    
    /**
     * 设置是否需要系统文件夹
     * 
     * @param needSys 是否需要系统文件夹
     */
    public void setNeedCheckSys(boolean needSys)
    {
        needCheckSys = needSys;
    }
    
    /**
     * 设置列表
     * 
     * @param listControl 列表控件
     */
    public void setListView(AbsListView listControl)
    {
        listView = listControl;
    }
    
    /**
     * 选择处理方法
     * 
     * @param selected 是否被选中
     */
    public void setIsChecked(boolean selected)
    {
        isCheckView = selected;
    }
    
    /**
     * 设置当前路径
     * 
     * @param arrayList 文件
     * @param path 路径
     */
    public void setCurrentPath(String path, ArrayList<FileItem> arrayList)
    {
    }
    
    /**
     * 点击动作处理方法
     * 
     * @param position 位置指示
     */
    public abstract void setClick(int position);
    
    /**
     * 返回选择文件
     * 
     * @return ArrayList<String>
     */
    public abstract ArrayList<String> getSelectFile();
    
    /**
     * 获得文件选择状态
     * 
     * @return boolean
     */
    public abstract boolean getSelectStatus();
    
    /**
     * 全选
     */
    public abstract void select_all();
    
    /**
     * 反选
     */
    public abstract void select_notall();
    
    /**
     * 所有选中项取消选中
     */
    public abstract void unSelect_all();
    
    /**
     * 默认实现
     * 
     * @return 0
     */
    @Override
    public int getCount()
    {
        // These defaults describe an empty list. A subclass that reports rows must also override
        // getView, since this one returns no view.
        return 0;
    }
    
    /**
     * 默认实现
     * 
     * @param position 位置
     * @return null
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }
    
    /**
     * 默认实现
     * 
     * @param position 位置
     * @return 0
     */
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    /**
     * 默认实现
     * 
     * @param convertView 视图
     * @param parent 父View
     * @param position 指示
     * @return null
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return null;
    }
    
    /**
     * 默认实现
     * 
     * @return null
     */
    public ArrayList<FileItem> getSelectedFileItems()
    {
        // The default returns null, while the String variants below return an empty string, so
        // callers must handle both.
        return null;
    }
    
    /**
     * 默认实现
     * 
     * @return 空字符串
     */
    public String getSelectedFiles()
    {
        return "";
    }
    
    /**
     * 默认实现
     * 
     * @return 空字符串
     * @param path 路径
     */
    public String getSelectedFiles(String path)
    {
        return "";
    }
    
    /**
     * 默认实现
     * 
     * @return 空字符串
     * @param path 路径
     */
    public String getSelectedFilesId(String path)
    {
        return "";
    }
    
    /**
     * 默认实现
     * 
     * @param parentPath 父路径
     * @return null
     */
    public ArrayList<FileItem> getSelectedFileModels(String parentPath)
    {
        return null;
    }
}
