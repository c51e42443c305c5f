/*
 * Parses a group-list XML reply into AllUsersList.CorporationUser objects with their group flag
 * set, reusing the user record type for groups. A group start tag opens a record, groupid and name
 * children fill its user id and user name, and the group end tag adds it to the list created at
 * document start. A count tag is parsed into a static field shared by all callers. A non-empty
 * result is logged with its size and first id.
 */
package com.huawei.osc.library.oscobject;

import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AllGroupsList extends XmlObject {
   private static final String KEY_GROUP = "group";
   private static final String KEY_GROUP_ID = "groupid";
   private static final String KEY_GROUP_NAME = "name";
   private static final String KEY_GROUP_LIST = "grouplist";
   private static final String KEY_COUNT = "count";
   /**
    * Static, so each parse that meets a count tag overwrites the previous value; Integer.parseInt
    * throws NumberFormatException on non-numeric text, and that exception leaves
    * createObjectFromXml.
    */
   private static int count = 0;

   @Override
   public String toXml() {
      return null;
   }

   public static Object createObjectFromXml(String xmlData) throws Exception {
      XmlPullParser xmlPullParser = Xml.newPullParser();
      xmlPullParser.setInput(new StringReader(xmlData));
      int eventCode = xmlPullParser.getEventType();
      // groups are returned as CorporationUser entries flagged with group = true
      AllUsersList.CorporationUser group = null;
      ArrayList<AllUsersList.CorporationUser> tempList = null;
      while (eventCode != XmlPullParser.END_DOCUMENT) {
         switch (eventCode) {
            case XmlPullParser.START_DOCUMENT:
               tempList = new ArrayList<AllUsersList.CorporationUser>();
               break;
            case XmlPullParser.START_TAG:
               String tagName = xmlPullParser.getName();
               if (tagName.equals(KEY_COUNT)) {
                  count = Integer.parseInt(xmlPullParser.nextText());
               }

               if (tagName.equals(KEY_GROUP)) {
                  group = new AllUsersList.CorporationUser();
                  group.group = true;
               }
               // Checked after the group branch as its own chain, so the group tag itself matches
               // neither case here and a new record is never filled by it.
               if (tagName.equals(KEY_GROUP_ID)) {
                  group.setUserId(xmlPullParser.nextText());
               } else if (tagName.equals(KEY_GROUP_NAME)) {
                  group.setUserName(xmlPullParser.nextText());
               }
               break;
            case XmlPullParser.END_TAG:
               if (xmlPullParser.getName().equals(KEY_GROUP) && group != null) {
                  tempList.add(group);
                  group = null;
               }
               break;
         }
         eventCode = xmlPullParser.next(); // 进入下一个元素
      }
      if (!tempList.isEmpty()) {
         Log.e("GSY", "解析的lista:" + tempList.size() + "***" + tempList.get(0).getUserId());
      }
      return tempList;
   }

}
