/*
 * Holds FileVersion entries and builds a list of them from a version listing in XML. The static
 * parser starts a list at document start and opens a new FileVersion on each Version start tag. It
 * copies the VersionId, CreateTime and Size child texts into that entry as strings, and appends it
 * when the Version element closes. The parser's Object result is the ArrayList<FileVersion>
 * itself, not a FileVersionsList; the instance side only keeps and grows its own list.
 */
package com.huawei.osc.library.oscobject;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class FileVersionsList extends XmlObject {

    /**
     * Starts empty; setList can replace it with null, and addFileVersion then recreates it before
     * adding.
     */
    private ArrayList<FileVersion> list = new ArrayList<>();
    /**
     * 文件版本
     */
    private static final String KEY_FILE_VERSION = "Version";
    /**
     * 文件版本号
     */
    private static final String KEY_VERSIONID = "VersionId";
    /**
     * 上传时间
     */
    private static final String KEY_CREATETIME = "CreateTime";
    /**
     * 文件大小
     */
    private static final String KEY_SIZE = "Size";

    public void addFileVersion(FileVersion fileVersion) {
        if (null == list) {
            list = new ArrayList<>();
        }
        this.list.add(fileVersion);
    }

    public ArrayList<FileVersion> getList() {
        return list;
    }

    public void setList(ArrayList<FileVersion> list) {
        this.list = list;
    }

    @Override
    public String toXml() {

        return "";
    }

    /**
     * <p/>
     * [方法功能描述]xml转文件
     *
     * @param xmlData xmlData
     * @return the bean
     */
    public static Object createObjectFromXml(String xmlData) throws Exception {
        FileVersion fileVersion = null;
        XmlPullParser xmlpull = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        xmlpull.setInput(new StringReader(xmlData)); // 设置输入流 xml文件
        // The pull parser reports START_DOCUMENT first after setInput, so the list exists before
        // any tag is handled.
        int eventCode = xmlpull.getEventType(); // 产生第一个事件
        ArrayList<FileVersion> list = null;

        while (eventCode != XmlPullParser.END_DOCUMENT) {
            switch (eventCode) {
                case XmlPullParser.START_DOCUMENT: // 判断当前事件是否是文档开始事件
                    list = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG: // 判断当前事件是否是标签元素开始事件
                    String tagName = xmlpull.getName(); // 拿到标签名
                    if (tagName.equals(KEY_FILE_VERSION)) {
                        // Each Version start replaces any pending entry. The VersionId, CreateTime
                        // and Size branches below rely on one being open.
                        fileVersion = new FileVersion(); // 创建FileVersion对象
                    } else if (tagName.equals(KEY_VERSIONID)) {
                        // nextText returns the element text ("" if empty) and consumes its end
                        // tag, so child end tags never reach the END_TAG case.
                        fileVersion.setVersionId(xmlpull.nextText());
                    } else if (tagName.equals(KEY_CREATETIME)) {
                        fileVersion.setCreateTime(xmlpull.nextText());
                    } else if (tagName.equals(KEY_SIZE)) {
                        fileVersion.setSize(xmlpull.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG: // 判断当前事件是否是标签元素结束事件
                    // Only a closing Version tag appends. Example:
                    // <Version><VersionId>v2</VersionId><Size>10</Size></Version> adds one entry
                    // with versionId v2, size "10" and createTime left unset.
                    if (KEY_FILE_VERSION.equals(xmlpull.getName()) && fileVersion != null) { // 判断结束的是否是Version标签,因为其中可能有内嵌的标签
                        list.add(fileVersion);
                        fileVersion = null;
                    }
                    break;
            }
            eventCode = xmlpull.next(); // 进入下一个元素并触发相应事件
        }
        // A document without Version elements yields an empty list.
        return list;
    }
}
