/*
 * Shows the album photos not yet uploaded in a selectable grid and hands the chosen ones to the
 * application's album backup. A HandlerThread runs the database query and thumbnail creation off
 * the main thread. Meanwhile updateHandler, on the main thread, fills dataList and puts finished
 * thumbnails into their grid cells. The code MAKE_THUMB means "load the list" on updateHandler but
 * "make one thumbnail" on thumbhandler. selectedCount tracks selections alongside each item's flag
 * and sets the backup button's label and enabled state.
 */
package com.huawei.osc.ui.sync;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.widget.MarqueeTextView;
import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.cache.ImageCache;
import com.huawei.osc.library.db.OSC;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.oscobject.AlbumItem;
import com.huawei.osc.library.utils.PhotoView;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class UploadPhotoActivity extends BaseActivity implements
        View.OnClickListener
{

    /**
     * Dialog id handled by onCreateDialog for the loading dialog.
     */
    private static final int PROGRESS_DIALOG = 0;

    private static final int MAKE_THUMB = 1;

    private static final int UPDATE_THUMB = 2;

    private GridView gridview;

    private AlbumAdapter adapter;

    /**
     * Only changed on the main thread: filled by updateHandler and read by the adapter.
     */
    private ArrayList<AlbumItem> dataList = new ArrayList<AlbumItem>();

    /**
     * Filled from dataList when the backup button is pressed, then given to the application.
     */
    private ArrayList<AlbumItem> selectedList = new ArrayList<AlbumItem>();

    /**
     * Background looper for thumbhandler; started in onCreate and quit in onDestroy.
     */
    private HandlerThread hd = new HandlerThread("ht");

    private Handler thumbhandler = null;

    /**
     * Kept in step with the item flags by every selection path; showSelectedCount shows it.
     */
    private int selectedCount;

    private MarqueeTextView txtTitle;

    private TextView back;

    private Button backup;

    /**
     * True while the grid flings or is dragged; getView then skips thumbnail requests.
     */
    private boolean isScrolling = false;

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
    {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            switch (scrollState)
            {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    isScrolling = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    isScrolling = false;
                    // Redrawing once scrolling stops lets visible cells without a cached thumbnail
                    // request one, since requests were skipped while the grid moved.
                    adapter.notifyDataSetChanged();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    isScrolling = true;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount)
        {
        }
    };

    private Handler updateHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MAKE_THUMB:
                    // The list built by getDataTask is appended on the main thread, and only then
                    // does the adapter see the new items.
                    dataList.addAll((ArrayList<AlbumItem>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case UPDATE_THUMB:
                    AlbumItem item = (AlbumItem) msg.obj;
                    PhotoView imageview;
                    if (item != null) {
                        imageview = item.getImageView();
                        // Cells are recycled, so the thumbnail is applied only if the view still
                        // shows this item's picture path. Otherwise the view now belongs to
                        // another item and is left as it is.
                        if (imageview.path.equals(item.getPicturePath())) {
                            imageview.setImageBitmap(item.getThumbBitmap());
                            // Only the item at position 0 gets a refresh callback from getView;
                            // once its thumbnail is ready it redraws the whole grid.
                            if (item.position == 0 && item.refresh != null)
                                item.refresh.refresh();
                        }
                    }

                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sync_main_photo_upload);

        // The thread must be started before getLooper(), so that thumbhandler can bind to its
        // looper.
        hd.start();
        thumbhandler = new Handler(hd.getLooper())
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MAKE_THUMB:
                        AlbumItem item = (AlbumItem) msg.obj;
                        Bitmap thumb;
                        String thumbPath = item.getThumbPath();
                        File tf = new File(thumbPath);
                        // A saved thumbnail file is preferred. Otherwise the thumbnail is made
                        // from the full picture and then written to the thumb path for reuse.
                        if (tf.exists())
                        {
                            thumb = ThumbUtil.createImageThumbnail(thumbPath,
                                    3);
                            if (thumb != null)
                            {
                                item.setThumbBitmap(thumb);
                                // Cached under the picture path, the key getView looks up, before
                                // the main thread is told to show it.
                                ImageCache.getInstance().putBitmap(
                                        item.getPicturePath(), thumb);
                                updateHandler
                                        .sendMessage(updateHandler.obtainMessage(
                                                UPDATE_THUMB, item));
                            }
                        } else
                        {
                            thumb = ThumbUtil.createImageThumbnail(
                                    item.getPicturePath(), 3);
                            if (thumb != null)
                            {
                                item.setThumbBitmap(thumb);
                                ImageCache.getInstance().putBitmap(
                                        item.getPicturePath(), thumb);
                                updateHandler
                                        .sendMessage(updateHandler
                                                .obtainMessage(UPDATE_THUMB,
                                                        item));
                                saveBitmap2file(thumb, item.getThumbPath());
                            } else
                            {
                                LogX.trace(TAG, "thumb==null photo_path == "
                                        + item.getPicturePath(),
                                        4);
                            }
                        }

                        break;

                    default:
                        break;
                }
            }
        };
        initView();
        // getDataTask runs on the background thread. Its result reaches updateHandler on the main
        // looper, which cannot handle it until onCreate returns, so the adapter below already
        // exists by then.
        thumbhandler.post(getDataTask);

        adapter = new AlbumAdapter(this);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(adapter);
    }

    private void initView()
    {
        gridview = (GridView) findViewById(R.id.gridview);
        txtTitle = (MarqueeTextView) findViewById(R.id.osc000_txt_mid);
        back = (TextView) findViewById(R.id.osc000_txt_left);
        backup = (Button) findViewById(R.id.osc009_btn_backupphoto);
        // backup must be found before this call, since showSelectedCount changes its text and
        // enabled state.
        showSelectedCount();
        txtTitle.init(getString(R.string.osc009_album), Util.dpToPixel(this,
                150));
        txtTitle.startScroll();
        back.setVisibility(View.VISIBLE);
        back.setText(R.string.osc000_back);
        gridview.setOnScrollListener(onScrollListener);
        back.setOnClickListener(this);
        backup.setOnClickListener(this);
    }

    private void showSelectedCount()
    {

        // With nothing selected, the button shows the plain label and is disabled; otherwise its
        // label includes the count.
        if (selectedCount == 0)
        {
            backup.setText(getString(R.string.osc009_backup));
            backup.setEnabled(false);
        } else
        {
            backup.setText(getString(R.string.osc009_backup_photo,
                    selectedCount));
            backup.setEnabled(true);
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

            case R.id.osc009_btn_backupphoto:
                // Each item's flag is cleared while the selection is collected, so no item stays
                // marked after the list is handed over.
                for (int i = 0; i < dataList.size(); i++)
                {
                    AlbumItem item = dataList.get(i);
                    if (item.getIsSelected())
                    {
                        selectedList.add(item);
                    }
                    item.setIsSelected(false);
                }
                selectedCount = selectedList.size();
                if (selectedCount > 0)
                {
                    // The list goes to the application object, and code 9010 is sent to its album
                    // backup handler, which carries on after this activity finishes.
                    OSClibraryApplication.getInstance().setAlbumUploadList(
                            selectedList);
                    OSClibraryApplication.getInstance().getBackupAlbumHandler()
                            .sendEmptyMessage(9010);
                    finish();

                } else
                {
                    Toast.makeText(this,
                            R.string.osc009_no_photo_selected,
                            Toast.LENGTH_SHORT).show();

                }
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // 创建菜单项
        menu.add(0, 0, 0, R.string.osc009_allselect).setIcon(
                R.drawable.osc000_menu_select);
        menu.add(0, 1, 0, R.string.osc009_all_cancel).setIcon(
                R.drawable.osc000_menu_unselected);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        switch (item.getItemId())
        {
            // 全选
            case 0:
                // Item 0 selects all and item 1 inverts the selection; these are the ids given in
                // onCreateOptionsMenu.
                selectAll();
                break;
            // 反向选择
            case 1:
                reverseSelect();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * 反向选择
     */
    private void reverseSelect()
    {
        for (int i = 0; i < dataList.size(); i++)
        {
            dataList.get(i).setIsSelected(!dataList.get(i).getIsSelected());
        }
        adapter.notifyDataSetChanged();
        // Inverting flips every flag, so with 10 items and 3 selected the count becomes 7.
        selectedCount = dataList.size() - selectedCount;
        showSelectedCount();
    }

    /**
     * 全部选中
     */
    private void selectAll()
    {
        for (int i = 0; i < dataList.size(); i++)
        {
            dataList.get(i).setIsSelected(true);
        }
        adapter.notifyDataSetChanged();
        selectedCount = dataList.size();
        showSelectedCount();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case PROGRESS_DIALOG:
                // Built for PROGRESS_DIALOG, with the loading message and FusionField's shared key
                // listener.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.osc003_netdisk_list_loading_data));
                dialog.setOnKeyListener(FusionField.onKeyListener);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Stored as a cell's tag so that recycled cells skip findViewById.
     */
    class ViewHolder
    {
        PhotoView appIcon;

        ImageView itemchecked;

    }

    private class AlbumAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener
    {

        private LayoutInflater inflater;

        /**
         * Decoded once per adapter and shown in each cell until its thumbnail is ready. It uses
         * FusionField.currentActivity's resources, not the context passed in.
         */
        private Bitmap defaultBitmap = BitmapFactory.decodeResource(
                FusionField.currentActivity.getResources(),
                R.drawable.picture);


        public AlbumAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        // 内部的item点击事件
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {

            boolean selected;
            AlbumItem item = (AlbumItem) getItem(position);
            selected = item.getIsSelected();
            ViewHolder holder = (ViewHolder) view.getTag();
            // Changes the clicked cell's check mark directly, without redrawing the grid, and
            // moves selectedCount by one to match the flipped flag.
            if (selected)
            {
                holder.itemchecked.setImageBitmap(null);
                selectedCount--;
            } else
            {
                holder.itemchecked
                        .setImageResource(R.drawable.icon_list_download_finished);
                selectedCount++;
            }
            item.setIsSelected(!selected);
            showSelectedCount();

        }

        @Override
        public int getCount()
        {

            return dataList.size();
        }

        @Override
        public Object getItem(int position)
        {

            return dataList.get(position);
        }

        @Override
        public long getItemId(int position)
        {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            AlbumItem item = (AlbumItem) getItem(position);
            ViewHolder holder;
            // A new cell is inflated and its holder stored as the tag; a recycled cell reuses its
            // holder.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.photo_grid_item, parent,
                        false);
                holder = new ViewHolder();
                holder.itemchecked = (ImageView) convertView
                        .findViewById(R.id.item_checked);
                holder.appIcon = (PhotoView) convertView
                        .findViewById(R.id.app_icon);
                convertView.setTag(holder);
            } else
            {

                holder = (ViewHolder) convertView.getTag();
            }

                // The picture path is the cache key; a hit is shown at once.
                Bitmap bmp = ImageCache.getInstance().getBitmap(
                        item.getPicturePath());
                // 记录目标视图，缩略图生成后据此回填
                holder.appIcon.path = item.getPicturePath();
                if (bmp == null)
                {

                    holder.appIcon.setImageBitmap(defaultBitmap);
                    // While scrolling only the placeholder is shown; the idle callback redraws and
                    // requests the thumbnails then.
                    if (!isScrolling)
                    {
                        // The item keeps its view and position so that UPDATE_THUMB can find its
                        // cell. If another item later binds the same view, the view's path changes
                        // and updateHandler's path check skips this item.
                        item.setImageView(holder.appIcon);
                        item.position = position;
                        if (position == 0) {
                            item.refresh = new AlbumItem.Refresh() {
                                @Override
                                public void refresh() {
                                    adapter.notifyDataSetChanged();
                                }
                            };
                        }
                        Message msg = new Message();
                        msg.obj = item;
                        msg.what = MAKE_THUMB;
                        // Each cache miss while idle queues a request; the background thread
                        // handles them one at a time, in order.
                        thumbhandler.sendMessage(msg);
                    }
                } else
                {
                    holder.appIcon.setImageBitmap(bmp);
                    item.setImageView(holder.appIcon);
                }

                // The mark is set from the item's flag on every bind, since a recycled cell may
                // still show another item's mark.
                if (item.getIsSelected())
                    holder.itemchecked
                            .setImageResource(R.drawable.icon_list_download_finished);
                else
                    holder.itemchecked.setImageBitmap(null);

            return convertView;
        }

    }

    Runnable getDataTask = new Runnable()
    {
        public void run()
        {
            // Reads only rows whose uploaded column is 0, and each item starts unselected.
            Cursor c = FusionField.currentActivity.getContentResolver().query(
                    OSC.Album.CONTENT_URI, null, "uploaded = 0", null, null);
            ArrayList<AlbumItem> items = new ArrayList<AlbumItem>();
            while (c.moveToNext())
            {
                AlbumItem item = new AlbumItem();
                item.setId(c.getInt(c.getColumnIndex("_id")));
                item.setPictureName(c.getString(c
                        .getColumnIndex("picture_name")));
                item.setPicturePath(c.getString(c
                        .getColumnIndex("picture_path")));
                item.setThumbPath(c.getString(c
                        .getColumnIndex("thumb_path")));
                item.setIsSelected(false);
                items.add(item);
            }
            c.close();
            // All items go in one message, so dataList is changed only on the main thread.
            updateHandler.sendMessage(updateHandler.obtainMessage(MAKE_THUMB, items));
        }
    };

    @Override
    protected void onDestroy()
    {
        // Stops the background looper; thumbnail requests still queued are not handled.
        hd.quit();
        super.onDestroy();
    }

    public boolean saveBitmap2file(Bitmap bmp, String filename)
    {
        // Writes a PNG. Returns false when bmp is null or the stream cannot be opened, and closes
        // any opened stream.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        int quality = 100;
        OutputStream stream = null;
        boolean compress;
        File temp = new File(filename);
        try
        {
            if (!(temp.exists()))
            {
                // The parent folder is the path up to and including the last "/", created with
                // mkdirs when it is missing.
                int end = filename.lastIndexOf("/") + 1;
                String parPath = filename.substring(0, end);
                if (!new File(parPath).exists())
                {
                    new File(parPath).mkdirs();
                }
                temp.createNewFile();
            }
            stream = new FileOutputStream(filename);

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e )
        {
            e.printStackTrace();
        }
        if (bmp != null && stream != null)
        {
            compress = (bmp.compress(format, quality, stream));

        }
        else
        {
            compress = false;
        }
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return compress;

    }

}
