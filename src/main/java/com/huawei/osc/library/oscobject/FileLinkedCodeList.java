/*
 * Holds FileLinkedCode entries and builds a list of them from response XML. The static parser
 * walks pull-parser events. Each codeUnit start tag begins a new entry, a nested code tag fills
 * its code, and the matching codeUnit end tag appends the entry to a list created at document
 * start. The parser's Object result is that ArrayList<FileLinkedCode>, not an instance of this
 * class; the instance methods only manage the held list.
 */
package com.huawei.osc.library.oscobject;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class FileLinkedCodeList extends XmlObject {

    /**
     * Starts empty, but setList can replace it with null.
     */
    private ArrayList<FileLinkedCode> list = new ArrayList<>();
    /**
     * 文件链接码
     */
    private static final String KEY_FILE_CODE = "code";
    /**
     * 文件链接码空间
     */
    private static final String KEY_FILE_CODEUNIT = "codeUnit";

    public void addFileVersion(FileLinkedCode fileVersion) {
        // Covers a list left null by setList(null), so adding does not depend on a prior setList
        // call.
        if (null == list) {
            list = new ArrayList<>();
        }
        this.list.add(fileVersion);
    }

    public ArrayList<FileLinkedCode> getList() {
        return list;
    }

    public void setList(ArrayList<FileLinkedCode> list) {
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
        FileLinkedCode fileLinkedCode = null;
        XmlPullParser xmlpull = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        xmlpull.setInput(new StringReader(xmlData)); // 设置输入流 xml文件
        // Right after setInput the pull parser reports START_DOCUMENT, so the first loop pass
        // creates the result list.
        int eventCode = xmlpull.getEventType(); // 产生第一个事件
        ArrayList<FileLinkedCode> list = null;

        while (eventCode != XmlPullParser.END_DOCUMENT) {
            switch (eventCode) {
                case XmlPullParser.START_DOCUMENT: // 判断当前事件是否是文档开始事件
                    list = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG: // 判断当前事件是否是标签元素开始事件
                    String tagName = xmlpull.getName(); // 拿到标签名
                    if (tagName.equals(KEY_FILE_CODEUNIT)) {
                        fileLinkedCode = new FileLinkedCode(); // 创建FileLinkedCode对象
                    } else if (tagName.equals(KEY_FILE_CODE)) {
                        // A code tag must come inside an open codeUnit, since only that branch
                        // sets fileLinkedCode. nextText leaves the parser on the code end tag, and
                        // the next() call steps past it, so that end tag never reaches the END_TAG
                        // case.
                        fileLinkedCode.setCode(xmlpull.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG: // 判断当前事件是否是标签元素结束事件
                    // An entry is appended only when its codeUnit closes. Example:
                    // <codeUnit><code>A1</code></codeUnit> yields one entry with code A1.
                    if (KEY_FILE_CODEUNIT.equals(xmlpull.getName()) && fileLinkedCode != null) { // 判断结束的是否是codeUnit标签,因为其中可能有内嵌的标签
                        list.add(fileLinkedCode);
                        fileLinkedCode = null;
                    }
                    break;
            }
            eventCode = xmlpull.next(); // 进入下一个元素并触发相应事件
        }
        // Input with no codeUnit elements gives an empty list rather than null.
        return list;
    }
}
