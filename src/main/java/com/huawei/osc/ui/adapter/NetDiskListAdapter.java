/*
 * Binds a list of FileItem objects to rows that show an icon, a name, a size or time and a path,
 * plus either a selection checkbox or a download status. getView fills a recycled row through a
 * ViewHolder and branches on folder versus file; for files in thumbnail mode, it also branches on
 * a cached bitmap lookup through DownloadLogic. Selection lives in each FileItem's isChecked flag:
 * setClick, select_all, select_notall and unSelect_all change those flags and call
 * notifyDataSetChanged so rows are rebound, while getSelectedFileItems reads them back. setClick
 * also sends message 30005 to the Handler passed to the three-argument constructor.
 */
package com.huawei.osc.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.DownloadLogic;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.Util;

import java.util.ArrayList;

/**
 * (指定页面列表效果显示)
 */
public class NetDiskListAdapter extends NetDiskAdapter
{
    /**
     * 上下文
     */
    private Context mContext;
    
    /**
     * 文件数组
     */
    private ArrayList<FileItem> arrayList;
    
    /**
     * holder
     */
    ViewHolder holder;
    
    /**
     * 是否显示check勾选框
     */
    private boolean isCheckView = false;
    
    /**
     * 文件
     */
    private FileItem fm = null;
    
    /**
     * 处理器
     */
    private Handler hd;
    
    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param currentFile 文件数组
     */
    public NetDiskListAdapter(Context context, ArrayList<FileItem> currentFile)
    {
        super(context);
        mContext = context;
        if (currentFile != null)
        {
            // The caller's list is kept, not copied, so checking or unchecking rows changes the
            // caller's FileItem objects.
            arrayList = currentFile;
        }
        else
        {
            // A null list becomes an empty one so getCount returns 0 instead of failing.
            arrayList = new ArrayList<FileItem>(0);
        }
    }
    
    /**
     * 构造函数2
     * 
     * @param context 上下文
     * @param currentFile 文件数组
     * @param handle 处理器
     */
    public NetDiskListAdapter(Context context, ArrayList<FileItem> currentFile, Handler handle)
    {
        super(context);
        mContext = context;
        if (currentFile != null)
        {
            arrayList = currentFile;
        }
        else
        {
            arrayList = new ArrayList<FileItem>(0);
        }
        // hd is set only here; the two-argument constructor leaves it null, and setClick sends to
        // it.
        this.hd = handle;
    }
    
    /**
     * 设置当前文件数组
     */
    public void setCurrentPath(String path, ArrayList<FileItem> arraylist)
    {
        // Replaces the list without calling notifyDataSetChanged and ignores path; a null list
        // makes getCount return 0.
        arrayList = arraylist;
    }
    
    /**
     * 是否显示选框
     */
    public void setIsChecked(boolean selected)
    {
        // Sets this class's own isCheckView, which hides the inherited field of the same name;
        // getView reads this one.
        isCheckView = selected;
    }
    
    /**
     * 获取数量
     * 
     * @return int
     */
    @Override
    public int getCount()
    {
        return arrayList != null ? arrayList.size() : 0;
    }
    
    /**
     * 获取指定位置的文件项
     * 
     * @return FileItem
     */
    @Override
    public Object getItem(int position)
    {
        // position must be in range, since ArrayList.get throws otherwise.
        return arrayList != null ? arrayList.get(position) : null;
    }
    
    /**
     * 获取项ID
     * 
     * @return 位置
     */
    @Override
    public long getItemId(int position)
    {
        // The position doubles as the row id.
        return position;
    }
    
    /**
     * 获取指定位置的视图
     * 
     * @param position 位置
     * @param view 视图
     * @param viewgroup 视图组
     */
    @Override
    public View getView(int position, View view, ViewGroup viewgroup)
    {
        // fm and holder are fields overwritten on each call, so they only describe the row
        // currently being bound; lvButtonListener later reads holder.
        fm = (FileItem) getItem(position);
        if (view == null)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.netdisk_list_item, null);
            holder = new ViewHolder();
            holder.backgroudView = (ProgressBar) view
                    .findViewById(R.id.osc003_net_disk_list_item_background);
            // dicName and fileName are bound to the same TextView id, so both refer to one view.
            holder.dicName = (TextView) view
                    .findViewById(R.id.osc003_text_netdisk_list_item_name);
            holder.typeImg = (ImageView) view.findViewById(R.id.osc003_img_netdisk_list_item_icon);
            holder.downloadedImg = (ImageView) view.findViewById(R.id.osc003_img_netdisk_list_item_icon_status);
            holder.fileName = (TextView) view.findViewById(R.id.osc003_text_netdisk_list_item_name);
            holder.fileSize = (TextView) view.findViewById(R.id.osc003_text_netdisk_list_item_size);
            holder.fileModifyTime = (TextView) view
                    .findViewById(R.id.osc003_text_netdisk_list_item_time);
            holder.isCheck = (ImageView) view
                    .findViewById(R.id.osc003_checkbox_netdisk_list_item_checked);
            holder.fileAllPath = (TextView) view
                    .findViewById(R.id.osc003_text_netdisk_list_item_path);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        
        // The icon's layout params are read once and resized per branch, because a recycled row
        // may have been sized for the other kind of item.
        ViewGroup.LayoutParams lp = holder.typeImg.getLayoutParams();
        
        // 文件夹处理
        if (fm.isDirectory)
        {
            if (isNeedThumb && lp != null)
            {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.typeImg.setLayoutParams(lp);
            }
            // A folder row with fileType -1 shows only "..." in the size field and clears the
            // other texts; the checkbox branch below and select_all also skip such rows.
            if (fm.fileType == -1)
            {
                holder.typeImg.setImageBitmap(FileTypeIcon.getIconBitmap(11));
                holder.fileAllPath.setTag(fm.fileType);
                holder.fileSize.setVisibility(View.VISIBLE);
                holder.fileSize.setText("...");
                holder.fileAllPath.setText("");
                holder.dicName.setText("");
                holder.fileModifyTime.setText("");
            }
            else
            {
                // Each of the four fixFolderType values -2 to -5 maps to its own icon index; any
                // other value sets no icon here.
                if (fm.isFixFolder)
                {
                    if (fm.fixFolderType == -3)
                    {
                        holder.typeImg.setImageBitmap(FileTypeIcon.getIconBitmap(10));
                    }
                    else if (fm.fixFolderType == -2)
                    {
                        holder.typeImg.setImageBitmap(FileTypeIcon.getIconBitmap(15));
                    }
                    else if (fm.fixFolderType == -5)
                    {
                        holder.typeImg.setImageBitmap(FileTypeIcon.getIconBitmap(17));
                    }
                    else if (fm.fixFolderType == -4)
                    {
                        holder.typeImg.setImageBitmap(FileTypeIcon.getIconBitmap(16));
                    }
                }
                else
                {
                    holder.typeImg.setImageBitmap(FileTypeIcon.getIconBitmap(fm.fileType));
                }
                holder.fileModifyTime.setText(fm.getCreateTime());
                holder.dicName.setText(fm.getName());
                holder.fileAllPath.setText(fm.getCanonicalName());
                holder.fileAllPath.setTag(fm.fileType);
                // Folders hide the size field and show their creation time.
                holder.fileSize.setVisibility(View.GONE);
                holder.fileSize.setText("");
            }
        }
        else
            // 文件处理
        {
            if (isNeedThumb && lp != null)
            {
                // Files in thumbnail mode get a fixed 63 by 63 icon, in pixels since layout params
                // hold pixel values; folders above reset it to wrap_content.
                lp.width = 63;
                lp.height = 63;
                holder.typeImg.setLayoutParams(lp);
            }
            holder.dicName.setVisibility(View.VISIBLE);
            holder.dicName.setText(fm.getName());
            holder.fileSize.setVisibility(View.VISIBLE);
            holder.fileSize.setText(Util.getSize(Long.valueOf(fm.getSize())));
            // The last-modified time wins over the creation time; if both are null, fileModifyTime
            // is not set in this call.
            if (fm.getLastModifyTime() != null)
            {
                holder.fileModifyTime.setText(fm.getLastModifyTime());
            }
            else if (fm.getCreateTime() != null)
            {
                holder.fileModifyTime.setText(fm.getCreateTime());
            }
            // 如果是图片
            if (isNeedThumb && FileTypeIcon.getIconBitmapByFileName(fm.getName()) == 6)
            {
                // Cached bitmaps are looked up by the concatenation of container, cloudPath and
                // file name.
                String cloudPath = StringUtil.getSourcePath(fm.getCanonicalName(), FusionField.container);
                Bitmap bitmapTemp = DownloadLogic.getInstance()
                        .getBitmap(FusionField.container + cloudPath + fm.getName());
                // 如果不存在。则加载低分辨率文件
                if (bitmapTemp == null)
                {
                    // 获取缩略图
                    DownloadLogic.getInstance().getThumbnail(cloudPath, fm.getName(), FusionField.container, FusionField.accessKeyId, FusionField.secretKey, null);
                    // While the thumbnail request is made, the row shows the name-based icon
                    // instead.
                    holder.typeImg.setImageBitmap(FileTypeIcon.getIconBitmapByFileName(fm.getName(),
                            true));
                }
                else
                {
                    holder.typeImg.setImageBitmap(bitmapTemp);
                }
            }
            else
            {
                holder.typeImg.setImageBitmap(FileTypeIcon.getIconBitmapByFileName(fm.getName(),
                        true));
            }
            holder.fileAllPath.setText(fm.getCanonicalName());
            // fileAllPath carries the fileType as its tag for both folders and files.
            holder.fileAllPath.setTag(fm.fileType);
        }
        // 显示选框
        if (fm.fileType != -1 && isCheckView && !fm.isLocalDir)
        {
            // The checkbox shows only in check mode, and only for rows that are not marked -1 and
            // are not local directories; its image and selected state both follow fm.isChecked.
            holder.isCheck.setVisibility(View.VISIBLE);
            holder.isCheck.setSelected(fm.isChecked);
            holder.isCheck.setClickable(false);
            holder.isCheck.setFocusable(false);
            // A new listener is attached on every bind, so the click toggles the position this row
            // currently shows.
            holder.isCheck.setOnClickListener(new lvButtonListener(position));
            if (fm.isChecked)
            {
                holder.isCheck.setImageResource(R.drawable.osc003_btn_check_on);
            }
            else
            {
                holder.isCheck.setImageResource(R.drawable.osc003_btn_check_off);
            }
        }
        else
        {
            // Outside check mode, the status icon shows success when downloaded and pending when
            // download_status is 2, and is hidden otherwise.
            holder.isCheck.setVisibility(View.GONE);
            holder.downloadedImg.setVisibility(View.VISIBLE);
            if (fm.isDownloaded)
            {
                holder.downloadedImg.setImageResource(R.drawable.osc007_successed);
            }
            else if (fm.download_status == 2)
            {
                holder.downloadedImg.setImageResource(R.drawable.osc007_pending);
            }
            else
            {
                holder.downloadedImg.setVisibility(View.GONE);
            }
            // The progress bar is shown with download_progress only while isDownloading is true;
            // otherwise it is made invisible, keeping its space in the layout.
            if(fm.isDownloading){
                holder.backgroudView.setProgress(fm.download_progress);
                if(holder.backgroudView.getVisibility()!=View.VISIBLE){
                    holder.backgroudView.setVisibility(View.VISIBLE);
                }
            }else{
                holder.backgroudView.setVisibility(View.INVISIBLE);
            }
        } 
        return view;
    }
    
    /**
     * 获取选中文件项列表
     */
    public ArrayList<FileItem> getSelectedFileItems()
    {
        // Returns a new list of the checked items in list order, empty when none are checked; the
        // FileItem objects are shared with the adapter.
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        for (int i = 0; i < getCount(); i++)
        {
            FileItem fm = (FileItem) this.getItem(i);
            if (fm.isChecked)
            {
                items.add(fm);
            }
        }
        
        return items;
    }
    
    /**
     * 选项点击事件,修改选择项列表
     * 
     * @param position 位置
     */
    public void setClick(int position)
    {
        // 该项value取反
        ((FileItem) this.getItem(position)).isChecked = !((FileItem) this.getItem(position)).isChecked;
        // 30005 is sent to hd before the list is redrawn; hd must be non-null, so this needs the
        // three-argument constructor.
        hd.sendEmptyMessage(30005);
        this.notifyDataSetChanged();
    }
    
    /**
     * view类
     * 
     */
    class ViewHolder
    {
        /** 背景View **/
        ProgressBar backgroudView;

        /** 列表文件夹名称View **/
        TextView dicName;
        
        /** 种类图片View **/
        ImageView typeImg;

        /** 下载图片View **/
        ImageView downloadedImg;
        
        /** 列表文件夹名称View **/
        TextView fileName;
        
        /** 文件大小 **/
        TextView fileSize;
        
        /** 文件更改时间 **/
        TextView fileModifyTime;
        
        /** check选择框 **/
        ImageView isCheck;
        
        /** 文件类型 **/
        TextView fileType;
        
        /** 文件绝对路径 **/
        TextView fileAllPath;
    }
    
    /**
     * 监听器类
     */
    class lvButtonListener implements View.OnClickListener
    {
        /**
         * 位置
         */
        private int position;
        
        /**
         * 构造函数
         * 
         * @param pos 位置
         */
        lvButtonListener(int pos)
        {
            // Captures the row position at bind time; a recycled row gets a new listener on its
            // next bind.
            position = pos;
        }
        
        /**
         * 监听
         * 
         * @param v view
         */
        @Override
        public void onClick(View v)
        {
            int vid = v.getId();
            // Compares with the id of the checkbox in the last-bound holder; all rows inflate the
            // same layout, so the ids match for any row's checkbox.
            if (vid == holder.isCheck.getId())
            {
                setClick(position);
            }
        }
    }
    
    /**
     * 获取选择文件
     */
    @Override
    public ArrayList<String> getSelectFile()
    {
        // Always returns null here; the selection is read through getSelectedFileItems.
        return null;
    }
    
    /**
     * 获取选择状态
     */
    @Override
    public boolean getSelectStatus()
    {
        // Always false, independent of any isChecked flag.
        return false;
    }
    
    /**
     * 选中所有项
     */
    @Override
    public void select_all()
    {
        int index = getCount();
        for (int i = 0; i < index; i++)
        {
            FileItem fi = (FileItem) this.getItem(i);
            // Rows with fileType -1 are left as they are.
            if (!fi.isChecked && fi.fileType != -1)
            {
                fi.isChecked = true;
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * 除fileType为-1的项以外的选中状态取反
     */
    @Override
    public void select_notall()
    {
        int index = getCount();
        for (int i = 0; i < index; i++)
        {
            FileItem fi = (FileItem) this.getItem(i);
            // Uses the same -1 exclusion as select_all; for example, flags [true, false] on two
            // normal rows become [false, true].
            if (fi.fileType != -1)
            {
                if (fi.isChecked)
                {
                    fi.isChecked = false;
                }
                else
                {
                    fi.isChecked = true;
                }
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * 设置所有的选择项都为未选
     */
    @Override
    public void unSelect_all()
    {
        // Unlike the other two, this clears every row, including rows with fileType -1.
        int index = getCount();
        for (int i = 0; i < index; i++)
        {
            ((FileItem) this.getItem(i)).isChecked = false;
        }
        notifyDataSetChanged();
    }
}
