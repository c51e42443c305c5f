/*
 * Parses an access-user list XML reply into AccessUser records of grantee, name, type and
 * permission. The static createObjectFromXml drives a pull parser: an accessuser start tag opens a
 * record, the four child tags fill it from their text, and the matching end tag appends it to a
 * list created at document start. toXml returns null and produces no XML. Parsing never fills the
 * instance field list, so callers use the returned list.
 */
package com.huawei.osc.library.oscobject;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AccessUserList extends XmlObject {
   private static final String KEY_ACCESS_USER_LIST = "accessuserlist";
   private static final String KEY_ACCESS_USER = "accessuser";
   private static final String KEY_GRANTEE = "grantee";
   private static final String KEY_NAME = "name";
   private static final String KEY_TYPE = "type";
   private static final String KEY_PERMISSION = "permission";
   /**
    * Separate from the list createObjectFromXml returns; nothing in this class adds to it.
    */
   private ArrayList<AccessUser> list = new ArrayList<AccessUser>();

   @Override
   public String toXml() {
      return null;
   }

   /**
    * Returns an ArrayList<AccessUser> as Object, empty if no accessuser elements exist; the root
    * accessuserlist tag matches no branch. Example: two accessuser blocks yield a list of two
    * records in document order.
    */
   public static Object createObjectFromXml(String xmlData) throws Exception {
      XmlPullParser xmlpull = Xml.newPullParser();
      xmlpull.setInput(new StringReader(xmlData));
      ArrayList<AccessUser> tempList = null;
      int eventCode = xmlpull.getEventType();
      AccessUser user = null;
      while (eventCode != XmlPullParser.END_DOCUMENT) {
         switch (eventCode) {
            case XmlPullParser.START_DOCUMENT:
               tempList = new ArrayList<AccessUser>();
               break;
            case XmlPullParser.START_TAG:
               String tagName = xmlpull.getName();
               if (tagName.equals(KEY_ACCESS_USER)) {
                  user = new AccessUser();
               } else if (tagName.equals(KEY_GRANTEE)) {
                  user.setGrantee(xmlpull.nextText());
               } else if (tagName.equals(KEY_NAME)) {
                  user.setName(xmlpull.nextText());
               } else if (tagName.equals(KEY_TYPE)) {
                  user.setType(xmlpull.nextText());
               } else if (tagName.equals(KEY_PERMISSION)) {
                  user.setPermission(xmlpull.nextText());
               }
               break;
            case XmlPullParser.END_TAG:
               // Adding only at the closing tag means every child inside the block has been read
               // before the record is stored.
               if (KEY_ACCESS_USER.equals(xmlpull.getName()) && user != null) {
                  tempList.add(user);
                  user = null;
               }

               break;
         }
         eventCode = xmlpull.next(); // 进入下一个元素
      }
      return tempList;
   }

   /**
    * Mutable record with only getters and setters; a field stays null when its tag is absent from
    * the block.
    */
   public static class AccessUser {
      private String grantee;
      private String name;
      private String type;
      private String permission;

      public String getGrantee() {
         return grantee;
      }

      public void setGrantee(String grantee) {
         this.grantee = grantee;
      }

      public String getName() {
         return name;
      }

      public void setName(String name) {
         this.name = name;
      }

      public String getType() {
         return type;
      }

      public void setType(String type) {
         this.type = type;
      }

      public String getPermission() {
         return permission;
      }

      public void setPermission(String permission) {
         this.permission = permission;
      }
   }

}
