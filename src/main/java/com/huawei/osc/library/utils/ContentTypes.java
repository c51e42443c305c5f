/*
 * Maps a file name to a MIME content type by its extension. A static initializer fills a private
 * HashMap subclass, whose mput registers several extensions for one type in a single call, then
 * wraps the map read-only so the table is fixed once the class is loaded. getContentType takes the
 * text after the last dot, lowercases it and looks it up, returning null for any extension not in
 * the table.
 */
package com.huawei.osc.library.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Description: 转化为ContentType类型工具类</p>
 */
public class ContentTypes {
    /**
     * Keys are lowercase extensions without the dot; because the map is wrapped with
     * Collections.unmodifiableMap, any put on it throws UnsupportedOperationException.
     */
    private static final Map<String, String> extensionToContentType;

    /**
     * <p>Description: 设置可访问对象的Content-Type</p>
     */
    static {
        // This map can be changed only while this block runs; if an extension were listed in two
        // groups, the later mput would win, because HashMap.put replaces the earlier value.
        MultiHashMap<String, String> contentTypes = new MultiHashMap<String, String>();

        // 3gp
        String[] _3gp = { "3gp", "3gpp" };
        contentTypes.mput(_3gp, "video/3gpp");

        // bmp
        String[] bmp = { "bmp" };
        contentTypes.mput(bmp, "image/bmp");

        // doc
        String doc[] = { "doc", "dot", "docx" };
        contentTypes.mput(doc, "application/msword");

        // gif
        String[] gif = { "gif" };
        contentTypes.mput(gif, "image/gif");

        // gz
        String gz[] = { "gz", "gzip" };
        contentTypes.mput(gz, "application/x-gzip");

        // html
        String html[] = { "html", "htm" };
        contentTypes.mput(html, "text/html");

        // ico
        String ico[] = { "ico" };
        contentTypes.mput(ico, "image/x-icon");

        // jpg
        String jpg[] = { "jpeg", "jpg", "jpe" };
        contentTypes.mput(jpg, "image/jpeg");

        // js
        String js[] = { "js" };
        contentTypes.mput(js, "text/javascript");

        // mkv
        String mkv[] = { "mkv" };
        contentTypes.mput(mkv, "video/x-matroska");

        // mp3
        String[] mp3 = { "mp3" };
        contentTypes.mput(mp3, "audio/mpeg");

        // mp4
        String mp4[] = { "mp4" };
        contentTypes.mput(mp4, "video/mp4");

        // mpeg
        String[] mpeg = { "mpeg", "mp2", "mpa", "mpe", "mpg", "mpv2" };
        contentTypes.mput(mpeg, "video/mpeg");

        // ogv
        String[] ogv = { "ogv" };
        contentTypes.mput(ogv, "video/ogg");

        // pdf
        String pdf[] = { "pdf" };
        contentTypes.mput(pdf, "application/pdf");

        // png
        String png[] = { "png" };
        contentTypes.mput(png, "image/png");

        // ppt
        String ppt[] = { "ppt", "pot", "pps", "pptx" };
        contentTypes.mput(ppt, "application/vnd.ms-powerpoint");

        // rtf
        String rtf[] = { "rtf" };
        contentTypes.mput(rtf, "application/rtf");

        // svg
        String svg[] = { "svg" };
        contentTypes.mput(svg, "image/svg+xml");

        // tgz
        String[] tgz = { "tgz" };
        contentTypes.mput(tgz, "application/x-compressed");

        // tiff
        String[] tiff = { "tiff", "tif" };
        contentTypes.mput(tiff, "image/tiff");

        // txt
        String txt[] = { "txt", "text", "c", "h", "java" };
        // Source files such as .c, .h and .java are all given the plain text type rather than a
        // language-specific one.
        contentTypes.mput(txt, "text/plain");

        // wav
        String[] wav = { "wav" };
        contentTypes.mput(wav, "audio/wav");

        // wma
        String[] wma = { "wma" };
        contentTypes.mput(wma, "audio/x-ms-wma");

        // wmv
        String[] wmv = { "wmv" };
        contentTypes.mput(wmv, "video/x-ms-wmv");

        // xls
        String[] xls = { "xls", "xla", "xlc", "xlm", "xlt", "xlw", "xlsx" };
        contentTypes.mput(xls, "application/vnd.ms-excel");

        // z
        String[] z = { "z" };
        contentTypes.mput(z, "application/x-compress");

        // zip
        String[] zip = { "zip" };
        contentTypes.mput(zip, "application/zip");

        // Only the read-only view is published, and the mutable builder is not reachable after
        // this block.
        extensionToContentType = Collections.unmodifiableMap(contentTypes);
    }

    /**
     * Adds only a bulk put; lookups and all other behaviour are those of a plain HashMap.
     */
    private static class MultiHashMap<K, V> extends HashMap<K, V> {
        private static final long serialVersionUID = 1L;

        /**
         * Every key in the array maps to the same value; an empty array adds nothing.
         */
        public void mput(K[] key, V value) {
            for (int i = 0; i < key.length; i++) {
                this.put(key[i], value);
            }
        }
    }

    /**
     * Returns null when the extension is not in the table; a null fileName throws
     * NullPointerException at lastIndexOf.
     */
    public static String getContentType(String fileName) {
        String contentType;
        int flag = fileName.lastIndexOf(".");
        // With no dot, the whole name is treated as the extension, so a bare "PNG" still gives
        // image/png.
        if (flag == -1) {
            String extension = fileName;
            extension = extension.toLowerCase();
            contentType = extensionToContentType.get(extension);
        } else {
            // Only the part after the last dot counts: "backup.tar.gz" yields "gz" and so
            // application/x-gzip, while "Report.PDF" lowercases to "pdf" and gives
            // application/pdf.
            String extension = fileName.substring(flag + 1);
            extension = extension.toLowerCase();
            contentType = extensionToContentType.get(extension);
        }
        return contentType;
    }
}
