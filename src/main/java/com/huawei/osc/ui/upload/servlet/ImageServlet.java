/*
 * Serves GET requests by streaming the asset at "web/image" plus the request's path info, so
 * "/logo.png" reads "web/image/logo.png". The content type is "image/png" for every file, and the
 * assets come from the current activity at request time.
 */
package com.huawei.osc.ui.upload.servlet;

import android.content.res.AssetManager;
import android.util.Log;

import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.ui.upload.IOUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageServlet extends HttpServlet {
    private static String WEB_IMAGE = "web/image";
    private static String TAG = "ImageServlet";

    public ImageServlet() {

    }

    @Override
    protected void doGet(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse) throws ServletException,
            IOException {
        Log.e(TAG, "paramHttpServletRequest" + paramHttpServletRequest.getPathInfo());
        AssetManager assetManager = FusionField.currentActivity.getAssets();
        paramHttpServletResponse.setContentType("image/png");
        // A missing asset makes open throw an IOException, which propagates out of doGet.
        InputStream is = assetManager.open(WEB_IMAGE + paramHttpServletRequest.getPathInfo());
        IOUtil.pipe(is, paramHttpServletResponse.getOutputStream());
    }

}
