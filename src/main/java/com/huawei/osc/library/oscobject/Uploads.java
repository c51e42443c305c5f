/*
 * Parses an XML listing of uploads into an ArrayList of Upload objects. Each object is built from
 * an Upload element whose UploadId and Initiated children supply its uploadId and initiated
 * values. An Uploads instance also holds a list of its own, which callers fill through addUpload
 * or replace through setList.
 */
package com.huawei.osc.library.oscobject;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Uploads extends XmlObject {
    private static final String KEY_UPLOADS = "Uploads";

    private static final String KEY_UPLOAD = "Upload";

    private static final String KEY_UPLOAD_ID = "UploadId";

    private static final String KEY_INITIATED = "Initiated";

    private ArrayList<Upload> list;

    public Uploads() {
        list = new ArrayList<Upload>();
    }

    @Override
    public String toXml() {
        return "";
    }

    /**
     * Returns the ArrayList typed as Object, not an Uploads instance. Tag names match
     * case-sensitively and exactly, so the outer Uploads tag is never taken for an Upload element
     * and is ignored.
     */
    public static Object createObjectFromXml(String xmlString) throws Exception {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(new StringReader(xmlString));
        int evtType = xmlPullParser.getEventType();
        ArrayList<Upload> tempList = null;
        Upload upload = null;
        while (evtType != XmlPullParser.END_DOCUMENT) {
            switch (evtType) {
                case XmlPullParser.START_DOCUMENT:
                    tempList = new ArrayList<Upload>();
                    break;
                case XmlPullParser.START_TAG:
                    String tag = xmlPullParser.getName();
                    if (tag.equals(KEY_UPLOAD)) {
                        upload = new Upload();
                    } else if (tag.equals(KEY_UPLOAD_ID)) {
                        upload.setUploadId(xmlPullParser.nextText());
                    } else if (tag.equals(KEY_INITIATED)) {
                        upload.setInitiated(xmlPullParser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (KEY_UPLOAD.equals(xmlPullParser.getName()) && upload != null) {
                        tempList.add(upload);
                        upload = null;
                    }
                    break;
                default:
                    break;
            }
            evtType = xmlPullParser.next();
        }
        return tempList;
    }
    public void addUpload(Upload upload) {
        // Recreates the list if setList stored null, so adding still works after that.
        if(list == null) {
            list = new ArrayList<Upload>();
        }
        list.add(upload);
    }
    public ArrayList<Upload> getList() {
        return list;
    }

    /**
     * Stores the caller's list reference as is, so later changes made through either reference are
     * seen by both.
     */
    public void setList(ArrayList<Upload> pList) {
        this.list = pList;
    }

}
