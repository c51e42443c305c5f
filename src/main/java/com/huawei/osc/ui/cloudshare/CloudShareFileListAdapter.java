/*
 * Turns a list of `FileItem` into `netdisk_list_item` rows and reuses inflated rows through a
 * `ViewHolder` kept in the view tag. A null list counts as empty. Each row's icon, size text and
 * download marker are chosen from `fileType`: -1, then 0 or 1, then everything else. `setFileList`
 * swaps the list without redrawing, so callers must call `notifyDataSetChanged` afterwards, as
 * `AllShareActivity` does.
 */
package com.huawei.osc.ui.cloudshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.osc.R;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.Util;

import java.util.ArrayList;

/** 
* 云分享文件列表的adapter
 */
public class CloudShareFileListAdapter extends BaseAdapter {

    private ArrayList<FileItem> fileList;

    private Context context;

	/**
	 * 构造函数
	 *
	 */
    public CloudShareFileListAdapter(ArrayList<FileItem> fileList,Context context) {
        this.fileList = fileList;
        this.context = context;
    }

    /**
     * Replaces only the reference. The list view keeps showing old rows until
     * `notifyDataSetChanged` is called.
     */
    public void setFileList(ArrayList<FileItem> fileList) {
        this.fileList = fileList;
    }

    @Override
    public int getCount() {
        return fileList != null ? fileList.size() : 0;
    }

    @Override
    public Object getItem(int location) {
        // Returns null for a null list. `getCount` then returns 0, so `getView` is not asked for
        // rows. An index outside the list throws from `ArrayList.get`.
        return fileList != null ? fileList.get(location) : null;
    }

    @Override
    public long getItemId(int id) {
        // The row position itself serves as the item id.
        return id;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItem item = (FileItem) getItem(position);
        ViewHolder holder;
        // A view is inflated only when none is recycled. Because rows are reused, each branch
        // below sets both the visibility and the text of `size` and `downloadStatusIcon`, or
        // values from an earlier row would remain.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.netdisk_list_item, null);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.osc003_img_netdisk_list_item_icon);
            holder.downloadStatusIcon = (ImageView) convertView
                    .findViewById(R.id.osc003_img_netdisk_list_item_icon_status);
            holder.folderName = (TextView) convertView
                    .findViewById(R.id.osc003_text_netdisk_list_item_name);
            holder.size = (TextView) convertView.findViewById(R.id.osc003_text_netdisk_list_item_size);
            holder.createTime = (TextView) convertView
                    .findViewById(R.id.osc003_text_netdisk_list_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // fileType: -1 分享目录, 0/1 文件夹, 其他为文件
        if (item.fileType == -1){
            holder.icon.setImageBitmap(FileTypeIcon
                    .getIconBitmap(11));
            holder.size.setVisibility(View.VISIBLE);
            holder.size.setText("...");
            holder.downloadStatusIcon.setVisibility(View.GONE);
        }else if( item.fileType == 1 || item.fileType == 0){
            holder.icon.setImageBitmap(FileTypeIcon
                    .getIconBitmap(1));
            holder.size.setVisibility(View.GONE);
            holder.size.setText("");
            holder.downloadStatusIcon.setVisibility(View.GONE);
        }else {
            holder.icon.setImageBitmap(FileTypeIcon
                    .getIconBitmapByFileName(item.getName(), true));
            holder.size.setVisibility(View.VISIBLE);
            String txtSize = null;
            try {
                // The size string is parsed as a long; for example "2048" is formatted by
                // `Util.getSize(2048L)`. A null size leaves `txtSize` null, and a non-numeric size
                // prints the stack trace and shows "".
                if (item.getSize() != null) {
                    txtSize = Util.getSize(Long.valueOf(item.getSize()));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                txtSize = "";
            }
            holder.size.setText(txtSize);
            // Only a plain file with `isDownloaded` set shows the success marker.
            if (item.isDownloaded) {
                holder.downloadStatusIcon.setVisibility(View.VISIBLE);
                holder.downloadStatusIcon
                        .setImageResource(R.drawable.osc007_successed);
            } else {
                holder.downloadStatusIcon.setVisibility(View.GONE);
            }
        }
        // Name and creation time are set for every type after the branch.
        holder.folderName.setText(item.getName());
        holder.createTime.setText(item.getCreateTime());
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row so recycled rows skip `findViewById`.
     */
    class ViewHolder {
        ImageView icon;

        ImageView downloadStatusIcon;

        TextView folderName;

        TextView size;

        TextView createTime;
    }
}
