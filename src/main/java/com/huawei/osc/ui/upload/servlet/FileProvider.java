/*
 * Streams a file from the application's bundled assets into an HTTP response, with a Last-Modified
 * header and a content type. setContentType uses the caller's type or the ContentTypes lookup, and
 * a Content-type header chosen from the extension by getMimeType is set after it.
 */
package com.huawei.osc.ui.upload.servlet;

import android.content.res.AssetManager;

import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.ContentTypes;
import com.huawei.osc.ui.upload.IOUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class FileProvider {
    private static AssetManager assetManager;
    /**
     * Zero means not yet set; the first call stores the current time, and every later file reuses
     * it as its Last-Modified value.
     */
    private static long lastModified = 0;

    public static void sendFile(HttpServletResponse resp, String path, String type) throws IOException {

        // Assets are taken from the current activity on every call, so one must be set whenever a
        // request arrives.
        assetManager = FusionField.currentActivity.getAssets();
        if (lastModified == 0) {
            lastModified = System.currentTimeMillis();
        }

        resp.setContentType(type != null ? type : ContentTypes.getContentType(path));

        resp.setDateHeader("Last-Modified", lastModified);
        String mine = getMimeType(path);
        resp.setHeader("Content-type", mine);
        IOUtil.pipe(assetManager.open(path), resp.getOutputStream());
    }

    public static String getMimeType(String fileName) {
        String mine = "text/html";
        // The extension keeps its dot, so "web/file/a.js" gives ".js". Unlisted extensions stay
        // "text/html", and a name with no dot makes substring(-1) throw.
        String fileExt = fileName.substring(fileName.lastIndexOf("."));
        if (fileExt.equals(".js")) {
            mine = "application/javascript";
        } else if (fileExt.equals(".css")) {
            mine = "text/css";
        } else if (fileExt.equals(".swf")) {
            mine = "application/x-shockwave-flash";
        } else if (fileExt.equals(".png")) {
            mine = "image/png";
        } else if (fileExt.equals(".gif")) {
            mine = "image/gif";
        }
        return mine;
    }
}
