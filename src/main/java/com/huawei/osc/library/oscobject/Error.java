/*
 * Represents a server error as a code and a message. An Error is either built directly or parsed
 * from an XML body, and can write itself back out as XML. isXmlDataForThisObject checks only the
 * root element name, so callers can test a body before calling createObjectFromXml. The
 * constructor turns null into empty strings, so the code and message getters never return null.
 */
package com.huawei.osc.library.oscobject;

import android.text.TextUtils;
import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 服务器返回的错误：&lt;Error&gt;&lt;Code&gt;…&lt;/Code&gt;&lt;Message&gt;…&lt;/Message&gt;&lt;/Error&gt;
 */
public class Error extends XmlObject {

    /**
     * 根节点
     */
    private static final String KEY_ERROR = "Error";
    /**
     * 错误码
     */
    private static final String KEY_CODE = "Code";
    /**
     * 错误信息
     */
    private static final String KEY_MESSAGE = "Message";

    /**
     * Extra identifier that neither the constructor nor the XML parser sets; it is filled only
     * through setId.
     */
    private String id;

    private String errorCode;

    private String errorMessage;

    public Error(String code, String message) {
        this.errorCode = code == null ? "" : code;
        this.errorMessage = message == null ? "" : message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @return 附带的ID（分段上传时为uploadID）
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toXml() {
        // Both values are HTML-escaped, so a message containing < or & still yields well-formed
        // XML.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + KEY_ERROR + "><" + KEY_CODE + ">"
                + TextUtils.htmlEncode(errorCode) + "</" + KEY_CODE + "><" + KEY_MESSAGE + ">"
                + TextUtils.htmlEncode(errorMessage) + "</" + KEY_MESSAGE + "></" + KEY_ERROR + ">";
    }

    @Override
    public String toString() {
        // Gives only the code, so concatenating an Error into a string shows no message.
        return errorCode;
    }

    /**
     * 判断xml的根节点是否为Error
     *
     * @param xmlData xmlData
     * @return 是否为错误信息
     */
    public static boolean isXmlDataForThisObject(String xmlData) {
        try {
            XmlPullParser xmlpull = Xml.newPullParser();
            // Stops at the first start tag: <Error><Code>x</Code></Error> returns true, while
            // <Result/> returns false. Any exception, including one from a null or malformed body,
            // counts as not an error.
            xmlpull.setInput(new StringReader(xmlData));
            int eventCode = xmlpull.getEventType();
            while (eventCode != XmlPullParser.START_TAG && eventCode != XmlPullParser.END_DOCUMENT) {
                eventCode = xmlpull.next();
            }
            return eventCode == XmlPullParser.START_TAG && KEY_ERROR.equals(xmlpull.getName());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * xml转Error
     *
     * @param xmlData xmlData
     * @return the bean
     */
    public static Error createObjectFromXml(String xmlData) throws Exception {
        String code = null;
        String message = null;
        XmlPullParser xmlpull = Xml.newPullParser();
        xmlpull.setInput(new StringReader(xmlData));
        int eventCode = xmlpull.getEventType();
        // Scans the whole document, so Code and Message are found at any depth. A repeated element
        // keeps its last value, and missing ones become empty strings through the constructor.
        while (eventCode != XmlPullParser.END_DOCUMENT) {
            if (eventCode == XmlPullParser.START_TAG) {
                if (KEY_CODE.equals(xmlpull.getName())) {
                    code = xmlpull.nextText();
                } else if (KEY_MESSAGE.equals(xmlpull.getName())) {
                    message = xmlpull.nextText();
                }
            }
            eventCode = xmlpull.next();
        }
        return new Error(code, message);
    }
}
