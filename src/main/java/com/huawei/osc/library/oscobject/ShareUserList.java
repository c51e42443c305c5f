/*
 * Parses an XML listing of share users into an ArrayList of ShareUser records in one pull-parser
 * pass, and defines ShareUser as both Serializable and Parcelable. A shareuser start tag begins a
 * record, and its name, realname, containerid, userid and newflag children fill it. The closing
 * shareuser tag appends the record to the list. The Parcelable side writes and reads the five
 * string fields through a Parcel in one fixed order.
 */
package com.huawei.osc.library.oscobject;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ShareUserList extends XmlObject{
    private static final String KEY_SHARE_USER_LIST="shareuserlist";
    private static final String KEY_SHARE_USER="shareuser";
    private static final String KEY_NAME="name";
    private static final String KEY_REALNAME="realname";
    private static final String KEY_CONTAINER_ID="containerid";
    private static final String KEY_USER_ID="userid";
    private static final String KEY_NEWFLAG="newflag";
    private ArrayList<ShareUser> list  = new ArrayList<ShareUser>();
    
    
    
    @Override
    public String toXml() {
        return null;
    }
    /**
     * Returns the ArrayList typed as Object rather than a ShareUserList. START_DOCUMENT is the
     * first event, so the list is created before any tag and stays empty when no shareuser element
     * appears.
     */
    public static Object createObjectFromXml(String xmlString) throws Exception{
        XmlPullParser xmlPullParser = Xml.newPullParser();  
        xmlPullParser.setInput(new StringReader(xmlString));  
        int evtType=xmlPullParser.getEventType();
        ArrayList<ShareUser> tempList = null;
        ShareUser tempVer = null;
        while(evtType!=XmlPullParser.END_DOCUMENT){
            switch(evtType){
                case XmlPullParser.START_DOCUMENT:
                    tempList = new ArrayList<ShareUser>();
                    break;
                case XmlPullParser.START_TAG:
                    String tag= xmlPullParser.getName();
                   // Tag names match exactly and case-sensitively. Unknown tags, including the
                   // outer shareuserlist, fall through and are skipped. The child tags are
                   // expected only after a shareuser start tag, since that is where the record is
                   // created.
                   if(tag.equals(KEY_SHARE_USER)) {
                        tempVer = new ShareUser();
                    }else if (tag.equals(KEY_NAME)) {
                        tempVer.setName(xmlPullParser.nextText());
                    } else if (tag.equals(KEY_CONTAINER_ID)) {
                        tempVer.setContainerid(xmlPullParser.nextText());
                    } else if (tag.equals(KEY_USER_ID)) {
                        tempVer.setUserid(xmlPullParser.nextText());
                    } else if (tag.equals(KEY_NEWFLAG)) {
                        // The newflag text is stored as the raw string, with no conversion to a
                        // boolean.
                        tempVer.setIsNewShare(xmlPullParser.nextText());
                    } else if (tag.equals(KEY_REALNAME)) {
                        tempVer.setRealName(xmlPullParser.nextText());
                    } 
                    break;
                case XmlPullParser.END_TAG:
                    // Each child value is read with nextText, which consumes the child's end tag,
                    // so this case acts only on the closing shareuser tag. Clearing the record
                    // afterwards means each user is appended once, at its own closing tag.
                    if(xmlPullParser.getName().equals(KEY_SHARE_USER)&& tempVer!= null){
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
    public static class ShareUser implements Serializable,Parcelable {
        private static final long serialVersionUID = 1L;
        private String name;
        private String containerid;
        private String userid;
        private String isNewShare;
        private String realName;
        
        
        
        public String getRealName() {
            return realName;
        }
        public void setRealName(String realName) {
            this.realName = realName;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }
        public void setContainerid(String container) {
            this.containerid = container;
        }
        public String getContainerid() {
            return containerid;
        }
        public void setUserid(String userId) {
            this.userid = userId;
        }
        public String getUserid() {
            return userid;
        }
        public String getIsNewShare() {
            return isNewShare;
        }
        public void setIsNewShare(String isNewShare) {
            this.isNewShare = isNewShare;
        }
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(containerid);
            dest.writeString(userid);
            dest.writeString(isNewShare);
            dest.writeString(realName);
        }
        
        /**
         * Uses the raw Creator type. createFromParcel builds a ShareUser through the default
         * constructor and assigns its private fields directly, and newArray returns an array of
         * the requested size.
         */
        public static final Creator CREATOR = new Creator() {
            public ShareUser createFromParcel(Parcel source) {
                ShareUser shareUser = new ShareUser();
                shareUser.name = source.readString();
                shareUser.containerid = source.readString();
                shareUser.userid = source.readString();
                shareUser.isNewShare = source.readString();
                shareUser.realName = source.readString();
                return shareUser;
            }
          public ShareUser[] newArray(int size) {
                   return new ShareUser[size];
            }
        };
    }
}
