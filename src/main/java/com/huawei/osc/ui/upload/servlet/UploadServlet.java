/*
 * Receives browser uploads over HTTP: a GET returns the bundled upload page, and a POST parses the
 * multipart/form-data body by hand. doPost reads each part's header block, streams a file part
 * into FusionField.PC_UPLOAD_PATH through writeFile, and collects plain form fields into a map.
 * The boundary, estimated total length, file name and bytes written are kept in instance fields,
 * so doPost must set them before writeFile and sendProgress read them. Progress, duplicate, cancel
 * and completion events go out as Android broadcasts through IJettyService.app. A duplicate upload
 * blocks until FusionField.isReplaceUpload is set to 1 or 2 elsewhere.
 */
package com.huawei.osc.ui.upload.servlet;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.SystemClock;

import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.ui.upload.IJettyService;
import com.huawei.osc.ui.upload.IOUtil;
import com.huawei.osc.ui.upload.JettyServer;
import com.huawei.osc.ui.upload.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UploadServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "UploadServlet";
    private static final String DEFAULT_FILE = "upload.html";
    private static final String WEB_ASSET_PATH = "web/";
    /**
     * Replaced in doPost by "--" plus the request's boundary before any body is parsed; writeFile
     * matches file data against this value.
     */
    private String m_boundary = "UploadServlet";
    /**
     * Approximate body size from doPost, used only as the progress denominator; current_length
     * counts bytes actually written to disk.
     */
    private long total_length = 0;
    private long current_length = 0;

    private String filename = null;

    private ServletConfig config;
    private AssetManager assetManager;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        assetManager = IJettyService.app.getAssets();
        // Streams web/upload.html from the app's assets unchanged, whatever the request parameters
        // are.
        IOUtil.pipe(assetManager.open(WEB_ASSET_PATH + DEFAULT_FILE), resp.getOutputStream());
    }

    /**
     * Reads byte by byte until a line holding exactly two bytes ("\r\n"), the blank line that ends
     * a part's headers. The result includes the boundary line left in the stream plus every header
     * line, without the final '\n'.
     */
    public String readHeadFromInputStream(InputStream inputStream) throws IOException {
        int pos = 0;
        int len_all = 0;
        int len_current = 0;
        byte[] line = new byte[1024];
        line[pos] = (byte) inputStream.read();
        while (line[pos] != -1) {
            len_all++;
            len_current++;
            pos++;
            if (line[pos - 1] == '\n') {
                // len_current counts the bytes of the current line including its '\n', so a value
                // of 2 means an empty "\r\n" line.
                if (len_current == 2) {
                    break;
                } else {
                    len_current = 0;
                }
            }
            line[pos] = (byte) inputStream.read();
        }
        // Drops the trailing '\n' of the blank line from the returned text.
        if (len_all > 1) {
            len_all--;
        }
        String header = new String(line, 0, len_all, "utf-8");
        return header;
    }

    /**
     * Reads the single value line that follows a form field's header block. For "value\r\n", six
     * bytes are counted before '\n' and the decrement drops '\r', giving "value".
     */
    public String readFieldValue(InputStream inputStream) throws IOException {
        int pos = 0;
        int len_all = 0;
        byte[] line = new byte[1024];
        line[pos] = (byte) inputStream.read();
        while (line[pos] != -1) {
            if (line[pos] == '\n') {
                len_all--;
                break;
            }
            len_all++;
            pos++;
            line[pos] = (byte) inputStream.read();
        }
        String header = new String(line, 0, len_all, "utf-8");
        return header;
    }

    /**
     * Sends nothing until some data is written and a total is known, which also avoids dividing by
     * zero. For example, 512 written of 2048 gives progress 25.
     */
    public void sendProgress() {
        if (current_length != 0 && total_length != 0) {
            if (IJettyService.app != null) {
                int progress = (int) ((current_length * 100) / total_length);
                Intent intent = new Intent("com.huawei.osc.pcupload.getprogress");
                intent.putExtra("progress", progress);
                intent.putExtra("filename", filename);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                IJettyService.app.sendBroadcast(intent);
            }
        }
    }

    /**
     * Returns true when the caller should abandon this upload. A null status means no record for
     * this path, so the upload goes ahead.
     */
    private boolean sameFileCheck(File file) {
        boolean result = false;
        Integer status = UploadManager.getInstance().getUploadStatus(file.getAbsolutePath(), 1);
        if (status != null) {
            // Status 4 lets the user choose. Any other known status rejects the new upload at once
            // with a "file.uploading" broadcast.
            if (4 == status.intValue()) {
                // 弹窗 确认取消当前上传
                if (IJettyService.app != null) {
                    Intent intent = new Intent("com.huawei.osc.pcupload.file.exist");
                    intent.putExtra("filename", filename);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    IJettyService.app.sendBroadcast(intent);
                    // Blocks the request thread, polling every 100 ms, until another component
                    // sets the flag. 1 means replace (continue) and 2 means abort, and the flag is
                    // reset to 0 for the next prompt. If app is null, no prompt is sent and the
                    // upload continues.
                    while (true) {
                        if (FusionField.isReplaceUpload == 1) {
                            FusionField.isReplaceUpload = 0;
                            result = false;
                            break;
                        } else if (FusionField.isReplaceUpload == 2) {
                            FusionField.isReplaceUpload = 0;
                            result = true;
                            break;
                        }
                        SystemClock.sleep(100);
                    }
                }
            } else {// 弹窗 相同文件正在上传，本次上传已取消
                if (IJettyService.app != null) {
                    Intent intent = new Intent("com.huawei.osc.pcupload.file.uploading");
                    intent.putExtra("filename", filename);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    IJettyService.app.sendBroadcast(intent);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Copies the part body into the file until it meets "\r\n" followed by m_boundary, which is
     * never written. currentpostion is the delimiter byte expected next: 0 for '\r', 1 for '\n',
     * and k ≥ 2 for m_boundary.charAt(k-2). Returns true on a delimiter or on server stop, false
     * after an end of stream or write error.
     */
    public synchronized boolean writeFile(InputStream request_in, File file) {
        FileOutputStream fileOutputStream = null;
        try {
            int i = 0;
            int currentpostion = 0;
            // The last delimiter index: two bytes for "\r\n" plus the boundary length, minus one.
            int endposition = m_boundary.length() + 1;
            long filepoint = 0;
            int BUFFER_SIZE = 1024;
            byte[] myByte = new byte[BUFFER_SIZE];
            fileOutputStream = new FileOutputStream(file);
            current_length = 0;
            myByte[i] = (byte) request_in.read();
            i++;
            while (JettyServer.isRuning()) {
                filepoint++;
                // 回车总是重新开始匹配边界（文件以回车换行结尾时）
                if (myByte[i - 1] == (byte) 13) {
                    currentpostion = 0;
                }
                // 依次匹配回车换行和边界字符串
                if ((myByte[i - 1] == (byte) 13 && currentpostion == 0) || (myByte[i - 1] == (byte) 10 && currentpostion == 1) || (currentpostion > 1 && myByte[i - 1] == (byte) m_boundary.charAt(currentpostion - 2))) {
                    if (currentpostion == endposition) {
                        break;
                    }
                    // When a possible delimiter starts, everything before the '\r' is flushed and
                    // the '\r' is moved to index 0. The buffer then holds only candidate delimiter
                    // bytes: on a mismatch they stay as ordinary data, and on a full match they
                    // are discarded.
                    if (++currentpostion == 1 && i > 1) {
                        fileOutputStream.write(myByte, 0, i - 1);
                        current_length += i - 1;
                        sendProgress();
                        byte last = myByte[i - 1];
                        i = 0;
                        myByte[i] = last;
                        i++;
                    }
                } else {
                    // The buffer can only fill on the non-matching path, because a match keeps
                    // just the delimiter bytes in it.
                    if (i == BUFFER_SIZE) {
                        fileOutputStream.write(myByte);
                        current_length += BUFFER_SIZE;
                        sendProgress();
                        i = 0;
                    }
                    currentpostion = 0;
                }
                // End of stream before the delimiter counts as an aborted upload and is sent to
                // the catch below.
                int nextByte = request_in.read();
                if (nextByte == -1) {
                    throw new IOException();
                }
                myByte[i++] = (byte) nextByte;
            }
            fileOutputStream.close();
            fileOutputStream = null;
            return true;
        } catch (IOException e) {
            // Broadcasts a cancel and schedules the partial file for removal when the VM exits,
            // rather than deleting it now.
            if (IJettyService.app != null) {
                // 弹窗 取消PC上传
                Intent intent = new Intent("com.huawei.osc.pcupload.cancel");
                intent.putExtra("filename", filename);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                IJettyService.app.sendBroadcast(intent);
            }
            file.deleteOnExit();
            return false;
        } finally {
            if (fileOutputStream != null) {
                //关闭文件流
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes a file left behind when the server stopped during writeFile, which still returned
     * true in that case.
     */
    private void deleteCanceledFile(String id) {
        LogX.trace(TAG, "deleteCanceledFile=" + FusionField.PC_UPLOAD_PATH + id, 4);
        File file = new File(FusionField.PC_UPLOAD_PATH + id);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Walks the body part by part: each loop iteration reads one header block and consumes that
     * part's content. Bodies of 100 bytes or fewer are ignored.
     */
    protected void doPost(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse) throws ServletException, IOException {
        long contentLengths, fileLengths;
        httpservletresponse.setContentType("text/html; charset=UTF-8");
        //获取边界字符串
        m_boundary = httpservletrequest.getContentType().substring(httpservletrequest.getContentType().indexOf("boundary=") + 9);
        //添加字符串--
        m_boundary = "--" + m_boundary;

        contentLengths = httpservletrequest.getContentLength();
        // Subtracts a fixed allowance from the content length, so total_length is only an estimate
        // and the computed progress may differ from 100 at the end.
        fileLengths = contentLengths - 400;
        total_length = fileLengths;
        HashMap<String, String> xs_k = new HashMap<String, String>();
        String xs_headString = null;
        //获取请求参数的流
        if (httpservletrequest.getContentLength() > 100) {
            InputStream inputStream = httpservletrequest.getInputStream();
            //读取请求参数的一行
            xs_headString = readHeadFromInputStream(inputStream);
            File file = null;
            // After a part's content is consumed, the stream sits on the next boundary line, which
            // begins the next header block.
            while (xs_headString != null) {
                // Tested before "name=", because every filename= header also contains "name=".
                if (xs_headString.contains("filename=")) {
                    //readFileName
                    String fileNameString = getFieldName(xs_headString, "filename");

                    filename = fileNameString;
                    // 文件名在表单中出现两次：Filename字段与filename
                    total_length = fileLengths - 2 * filename.getBytes("utf-8").length;
                    //拼接文件路径
                    String x_path = FusionField.PC_UPLOAD_PATH + fileNameString;
                    file = new File(x_path);
                    // Returns without reading the rest of the body, so no file is created for a
                    // rejected upload.
                    if (sameFileCheck(file)) {
                        inputStream.close();
                        return;
                    }

                    // 弹窗 接收文件
                    if (IJettyService.app != null) {
                        Intent intent = new Intent("com.huawei.osc.pcupload.getfilename");
                        intent.putExtra("filename", filename);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        IJettyService.app.sendBroadcast(intent);
                    }
                    LogX.trace(TAG, "writeFilestart ", 4);
                    //写入文件
                    if (!writeFile(inputStream, file)) {
                        throw new IOException();
                    } else {
                        // 弹窗 上传成功
                        if (IJettyService.app != null && JettyServer.isRuning()) {
                            Intent intent = new Intent("com.huawei.osc.pcupload.finished");
                            intent.putExtra("filename", filename);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            IJettyService.app.sendBroadcast(intent);
                        }
                        // A stopped server also makes writeFile return true, so a partial file is
                        // detected here and deleted.
                        if (!JettyServer.isRuning()) {
                            LogX.trace(TAG, "JettyServer is stoped in writen ", 4);
                            deleteCanceledFile(fileNameString);
                            inputStream.close();
                            return;
                        } else {
                            LogX.trace(TAG, "writeFileend current_length=" + current_length + "ttttttttt" + total_length, 4);
                        }
                    }

                } else if (xs_headString.contains("name=")) {
                    String fieldNameString = getFieldName(xs_headString, "name");
                    //获取值
                    String fieldValue = readFieldValue(inputStream);
                    xs_k.put(fieldNameString, fieldValue.trim());
                } else {
                    break;
                }

                //再读一行
                xs_headString = readHeadFromInputStream(inputStream);
            }
            inputStream.close();
        }
    }


    /**
     * Returns the quoted value after fieldname=" and strips any client-side directory. For
     * example, filename="C:\docs\a.txt" yields "a.txt".
     */
    private String getFieldName(String head, String fieldname) {
        String makestr = fieldname + "=\"";
        int pos = head.indexOf(makestr);
        // A match at index 0 is not accepted. If the pattern is missing, the path stripping below
        // runs on the whole header text.
        if (pos > 0) {
            //如果有
            int start = pos + makestr.length();
            int end = head.indexOf("\"", start);
            if (start > 0 && end > 0) {
                //获取文件名
                head = head.substring(start, end);
            }
        }

        // '/' is checked first, so a backslash is used as the separator only when the value
        // contains no '/'.
        pos = head.lastIndexOf('/');
        if (pos != -1) {
            //获取截取后的文件名
            head = head.substring(pos + 1);
        } else {
            pos = head.lastIndexOf('\\');
            if (pos != -1) {
                //获取截取后的文件名
                head = head.substring(pos + 1);
            }
        }
        return head;
    }

}
