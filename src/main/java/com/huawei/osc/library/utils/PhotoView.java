/*
 * ImageView with a public path field recording which picture it currently shows; callers set and
 * read the field directly.
 */
package com.huawei.osc.library.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 相册格子里的图片，记录当前显示的图片路径
 */
public class PhotoView extends ImageView {

    /**
     * 当前显示的图片路径
     */
    public String path;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
