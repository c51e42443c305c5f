/*
 * Answers GET requests that carry a "method" query parameter by returning JSON built from the
 * upload list. doGet checks the parameter and, for "getUploadedFileList", hands off to
 * sendGetUploadedList, which prints the object built by parseFileModelToJSON. That method first
 * has UploadManager reload the application's upload list from the database and then reads that
 * same list, so each response reflects what was stored when the request arrived.
 */
package com.huawei.osc.ui.upload.servlet;

import android.util.Log;

import com.huawei.osc.OSCApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.logic.model.PCUploadItem;
import com.huawei.osc.ui.upload.UploadManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServlet extends HttpServlet {
    private static String TAG = "apiServlet";

    public ApiServlet() {

    }

    @Override
    protected void doGet(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse)
            throws ServletException, IOException {
        // A request without "method" returns here before any response body is written.
        if (paramHttpServletRequest.getParameter("method") == null) {
            return;
        }
        Log.e(TAG, "paramHttpServletRequest method=" + paramHttpServletRequest.getParameter("method"));
        // Only this value produces output; any other "method" value leaves the response without a
        // body.
        if (paramHttpServletRequest.getParameter("method") != null && paramHttpServletRequest.getParameter("method").equals("getUploadedFileList")) {
            sendGetUploadedList(paramHttpServletRequest, paramHttpServletResponse);
        }
        "cancelAllUploadedAction".equals(paramHttpServletRequest.getParameter("method"));

    }

    private void sendGetUploadedList(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse) throws ServletException, IOException {
        // The charset has to be set before getWriter is called, or the writer is not created with
        // UTF-8.
        paramHttpServletResponse.setContentType("text/json; charset=UTF-8");
        PrintWriter out = paramHttpServletResponse.getWriter();
        JSONObject result = new JSONObject();
        try {
            // If building the JSON throws, the empty object created above is printed instead, so
            // the client receives "{}".
            result = parseFileModelToJSON();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        out.print(result.toString());
    }

    private JSONObject parseFileModelToJSON() throws JSONException {
        JSONObject jsonFiles = new JSONObject();
        // The application's list is passed in and then read again below, so the loop sees whatever
        // this call put into it.
        UploadManager.getInstance().getPCUploadListFromDB(FusionField.currentActivity, OSCApplication.getInstance_2().getPCUploadItemList());
        if (OSCApplication.getInstance_2().getPCUploadItemList().size() > 0) {
            JSONArray jsonArray = new JSONArray();
            // The size is read once into len, and each item becomes an object with "id",
            // "filename" and "status".
            for (int i = 0, len = OSCApplication.getInstance_2().getPCUploadItemList().size(); i < len; i++) {
                PCUploadItem item = (PCUploadItem) OSCApplication.getInstance_2().getPCUploadItemList().get(i);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("id", item.id);
                jsonObj.put("filename", item.fileName);
                jsonObj.put("status", item.status);
                jsonArray.put(jsonObj);
            }
            // With two stored items the output is {"type":true,"fileList":[{...},{...}]}; "type"
            // is false only for an empty list.
            jsonFiles.put("type", true);
            jsonFiles.put("fileList", jsonArray);
        } else {
            jsonFiles.put("type", false);
            // For an empty list "fileList" holds the string "[]" rather than a JSON array, so it
            // is serialised in quotes.
            jsonFiles.put("fileList", "[]");
        }
        return jsonFiles;
    }


    private void sendCancelUploadedAction(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse) {
        String id = paramHttpServletRequest.getParameter("id");
    }

    private void sendCancelAllUploadedAction(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse) {

    }
}
