/*
 * Parses an XML listing of shared folders into an ArrayList of ShareFolder records in a single
 * pull-parser pass. Each sharefolder element opens a new record, and its path, accesskey and
 * secretkey children fill it. The closing sharefolder tag appends the record to the list. A path
 * ending in "/" marks the record as a directory. The nested ShareFolder is the Serializable value
 * object that callers get back, and its downloaded flag is left for callers to set.
 */
package com.huawei.osc.library.oscobject;

import android.util.Xml;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ShareFolderList extends XmlObject {
    private static final String KEY_SHARE_FOLDER_LIST="sharefolderlist";
    private static final String KEY_SHARE_FOLDER="sharefolder";
    private static final String KEY_PATH="path";
    private static final String KEY_ACCESS_KEY="accesskey";
    private static final String KEY_SECRET_KEY="secretkey";
    private ArrayList<ShareFolder> list = new ArrayList<ShareFolder>();
    
    /**
     * Returns the ArrayList itself typed as Object, not a ShareFolderList, so callers must cast
     * it. Malformed XML makes the parser throw, and the exception propagates to the caller.
     */
    public static Object createObjectFromXml(String xmlString) throws Exception{
        XmlPullParser xmlPullParser = Xml.newPullParser();  
        xmlPullParser.setInput(new StringReader(xmlString));  
        int evtType=xmlPullParser.getEventType();
        ArrayList<ShareFolder> tempList = null;
        ShareFolder tempVer = null;
        while(evtType!=XmlPullParser.END_DOCUMENT){
            switch(evtType){
                // A freshly set-up parser reports START_DOCUMENT first, so the list exists before
                // any tag is handled. Input with no sharefolder element yields an empty list.
                case XmlPullParser.START_DOCUMENT:
                    tempList = new ArrayList<ShareFolder>();
                    break;
                case XmlPullParser.START_TAG:
                    String tag= xmlPullParser.getName();
                   if(tag.equals(KEY_SHARE_FOLDER)) {
                        tempVer = new ShareFolder();
                    }else if (tag.equals(KEY_PATH)) {
                        // nextText reads the element's text and leaves the parser on that
                        // element's end tag, which the following next() moves past, so the END_TAG
                        // case never sees it. The child tags are expected only inside a
                        // sharefolder element, because the record is created there.
                        tempVer.setPath(xmlPullParser.nextText());
                        // For example, "photos/" sets the directory flag, while "photos/a.jpg"
                        // leaves it false.
                        if(tempVer.getPath().endsWith("/")) {
                            tempVer.setDirectory(true);
                        }
                    }else if (tag.equals(KEY_ACCESS_KEY)) {
                        tempVer.setAccesskey(xmlPullParser.nextText());
                    } else if (tag.equals(KEY_SECRET_KEY)) {
                        tempVer.setSecretkey(xmlPullParser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if(xmlPullParser.getName().equals(KEY_SHARE_FOLDER)&& tempVer!= null){
                        tempList.add(tempVer);
                        tempVer= null;
                    }
                    break;
                default:
                        break;
            }
            evtType = xmlPullParser.next();
        }  
        return tempList;
    }
    
    @Override
    public String toXml() {
        return null;
    }
    
    public static class ShareFolder implements Serializable{
        private static final long serialVersionUID = 1L;
        private String path;
        private String accesskey;
        private String secretkey;
        private boolean isDirectory;
        private boolean isDownloaded;
        public boolean isDownloaded() {
            return isDownloaded;
        }
        public void setDownloaded(boolean isDownloaded) {
            this.isDownloaded = isDownloaded;
        }
        public boolean isDirectory() {
            return isDirectory;
        }
        public void setDirectory(boolean isDirectory) {
            this.isDirectory = isDirectory;
        }
        public void setPath(String path) {
            this.path = path;
        }
        public String getPath() {
            return path;
        }
        public void setAccesskey(String accesskey) {
            this.accesskey = accesskey;
        }
        public String getAccesskey() {
            return accesskey;
        }
        public void setSecretkey(String secretkey) {
            this.secretkey = secretkey;
        }
        public String getSecretkey() {
            return secretkey;
        }
    }
}
