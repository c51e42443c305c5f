/*
 * Lets the user pick a file category from a dialog and narrows the held file list to it. process()
 * builds and shows the dialog, a tap maps the row position to a type code and icon in
 * fileFilter(), and refreshFilterFile() compares each file's suffix-derived type code against it.
 * A non-empty result is sent to the handler as two messages, bottom bar first and then the list.
 * An empty result shows a toast and sends nothing.
 */
package com.huawei.osc.ui.cloudshare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.huawei.osc.R;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.ui.adapter.FileFilterAdapter;

import java.util.ArrayList;

/** 
* 云分享操作文件时按文件类型筛选
 */
public class CloudShareFileTypeFilter {

    private Handler handler;

    private Context context;

    /**
     * Reused for every selection: cleared and refilled, and the same instance is sent to the
     * handler each time.
     */
    private ArrayList<FileItem> typeResultList = new ArrayList<FileItem>();

    public static final int REFRESH_LIST_VIEW = 0;

    public static final int SHOW_BOTTOM_BAR = 1;

    private Dialog dialog;

    /**
     * Held by reference, so filtering reads whatever the list contains at the moment of selection.
     */
    private ArrayList<FileItem> fileList = new ArrayList<FileItem>();

    /**
     * 构造函数
     * 
     */
    public CloudShareFileTypeFilter(Handler handler, Context context,ArrayList<FileItem> fileList) {
        this.handler = handler;
        this.context = context;
        this.fileList = fileList;
    }

    /**
     * 显示文件类型选择对话框
     * 
     */
    public void process() {
        AlertDialog.Builder filterBuilder = new AlertDialog.Builder(context);
        String[] itemsContent = Util.res
                .getStringArray(R.array.osc003_net_disk_file_filter);
        View filterFileList = LayoutInflater.from(context).inflate(
                R.layout.netdisk_file_filter_list,
                null, false);
        ListView listView = (ListView) filterFileList
                .findViewById(R.id.osc003_list_netdisk_file_filter);
        // Row positions from this string array drive the switch in fileFilter(); positions above 3
        // do nothing.
        listView.setAdapter(new FileFilterAdapter(context, itemsContent));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                fileFilter(position);
                dialog.dismiss();
            }
        });
        filterBuilder.setView(filterFileList);
        filterBuilder.setInverseBackgroundForced(true);
        // Assigned before show() so the click listener's dismiss() finds a non-null dialog.
        dialog = filterBuilder.create();
        dialog.show();
    }

    /**
     * 按选中项筛选文件
     * 
     */
    private void fileFilter(int position) {
        switch (position) {
        case 0:
            // Code 2 takes a separate branch that keeps everything except type codes 4, 5 and 6.
            refreshFilterFile(2,
                    R.drawable.osc003_file_filter_file);
            break;

        case 1:
            refreshFilterFile(5,
                    R.drawable.osc003_file_filter_music);
            break;

        case 2:
            refreshFilterFile(4,
                    R.drawable.osc003_file_filter_video);
            break;

        case 3:
            refreshFilterFile(6,
                    R.drawable.osc003_file_filter_pic);
            break;

        default:
            break;
        }
    }

    /**
     * 筛选出指定类型的文件并通知刷新
     * 
     */
    private void refreshFilterFile(int fileType, int imgReSourseId) {

        int typeId;
        typeResultList.clear();
        for (FileItem item : fileList) {
            // Items whose own fileType is 1, 0 or -1 are skipped whatever type was chosen.
            if(item.fileType == 1 || item.fileType == 0 || item.fileType == -1){
                continue;
            }else{
                // Exact match, e.g. position 1 passes 5, so only files whose suffix maps to 5 are
                // kept.
                if (fileType != 2 && fileType == FileTypeIcon.switchIcon(Util.getFileSuffix(item.getName()))) {
                    typeResultList.add(item);
                }else if(fileType == 2){
                    // 其他文件：非视频、音乐、图片
                    typeId = FileTypeIcon.switchIcon(Util.getFileSuffix(item.getName()));
                    if(typeId != 4 && typeId != 5 && typeId != 6){
                        typeResultList.add(item);
                    }
                }
            }
        }
        // 如果结果列表为空，提示用户没有该类型的文件
        if (typeResultList.size() == 0) {
            // No messages are sent here, so the handler keeps its previous list.
            Toast.makeText(context,
                    R.string.osc003_net_disk_filter_file_isnot_eixt,
                    Toast.LENGTH_SHORT).show();
        } else {
            // 刷新 listView
            handler.sendMessage(handler.obtainMessage(SHOW_BOTTOM_BAR,
                    imgReSourseId, 0));
            // Sent after SHOW_BOTTOM_BAR, whose arg1 carries the chosen drawable id.
            handler.sendMessage(handler.obtainMessage(REFRESH_LIST_VIEW,
                    typeResultList));
        }
    }

}
