package android.media;

import android.graphics.Bitmap;

/**
 * 图片缩略图，交给系统的ThumbnailUtils生成
 */
public class ThumbUtil {

    /**
     * @param filePath 图片路径
     * @param kind     1 MINI_KIND（512×384），3 MICRO_KIND（96×96）
     * @return 缩略图，失败为null
     */
    public static Bitmap createImageThumbnail(String filePath, int kind) {
        return ThumbnailUtils.createImageThumbnail(filePath, kind);
    }
}
