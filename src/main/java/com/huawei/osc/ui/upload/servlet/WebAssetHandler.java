/*
 * Jetty handler that answers every request by streaming "web/index.html" from the AssetManager
 * passed to the constructor. The target, request and dispatch arguments are not consulted, so
 * every path gets the same page.
 */
package com.huawei.osc.ui.upload.servlet;

import android.content.res.AssetManager;

import com.huawei.osc.ui.upload.IOUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.handler.AbstractHandler;

public class WebAssetHandler extends AbstractHandler {
    private static final String DEFAULT_FILE = "index.html";
    private static final String WEB_ASSET_PATH = "web/";
    private AssetManager assetManager;
    private static String TAG = "WebAssetHandler";

    public WebAssetHandler(AssetManager assets) {
        assetManager = assets;
    }

    @Override
    public void handle(String target, HttpServletRequest request, HttpServletResponse response, int dispatch) throws IOException, ServletException {
        // Each call opens a fresh asset stream, which IOUtil.pipe copies into the response.
        IOUtil.pipe(assetManager.open(WEB_ASSET_PATH + DEFAULT_FILE), response.getOutputStream());
    }
}
