/*
 * Serves GET requests from the "web/file" asset folder by appending the request's path info, so
 * "/app.js" is read from "web/file/app.js". FileProvider sets the content type from the extension.
 */
package com.huawei.osc.ui.upload.servlet;

import android.util.Log;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileServlet extends HttpServlet {
    private static String WEB_FILE = "web/file";
    private String TAG = "FileServlet";

    public FileServlet() {

    }

    @Override
    protected void doGet(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse) throws ServletException,
            IOException {
        Log.e(TAG, "paramHttpServletRequest" + paramHttpServletRequest.getPathInfo());
        String path = paramHttpServletRequest.getPathInfo();
        // When there is no path info, nothing is written to the response.
        if (path != null) {
            FileProvider.sendFile(paramHttpServletResponse, WEB_FILE + path, null);
        }
    }
}
