/*
 * Builds an image thumbnail in two decoding passes. The first pass reads only the image bounds.
 * The second decodes with a sample size chosen so the shorter side stays near the target. Only the
 * 96-pixel kind is then centre-cropped to a square by ThumbnailUtils, which recycles the sampled
 * bitmap.
 */
package android.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/**
 * 图片缩略图：按缩略图大小抽样解码，MICRO_KIND再裁成96×96（同早期系统ThumbnailUtils的做法）
 */
public class ThumbUtil {

    /**
     * @param filePath 图片路径
     * @param kind     1 MINI_KIND（边长约512），3 MICRO_KIND（96×96）
     * @return 缩略图，失败为null
     */
    public static Bitmap createImageThumbnail(String filePath, int kind) {
        int size = kind == MediaStore.Images.Thumbnails.MICRO_KIND ? 96 : 512;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Bounds of zero or less mean the file could not be read or decoded as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Integer division of the shorter side by the target size. For example, a 3000×2000 photo
        // for the 512 kind gives 2000/512 = 3. Results below 1 are raised to 1, so small images
        // decode at full size.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null || size != 96) {
            return bitmap;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
