/*
 * Parses a user-list XML reply into CorporationUser records and defines that record type, which
 * AllGroupsList also uses for groups. createObjectFromXml runs a pull parser: a user start tag
 * opens a record, userid, username, realname, email and path children fill it from their text, and
 * the user end tag appends it to the list made at document start. A count tag updates a static
 * counter. CorporationUser is Serializable and Comparable by user name ignoring case, so its lists
 * can be sorted directly.
 */
package com.huawei.osc.library.oscobject;

import android.util.Xml;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AllUsersList extends XmlObject {

   private static final String KEY_USER_LIST = "userlist";
   private static final String KEY_USER = "user";
   private static final String KEY_USER_ID = "userid";
   private static final String KEY_USER_NAME = "username";
   private static final String KEY_REAL_NAME = "realname";
   private static final String KEY_EMAIL = "email";
   private static final String KEY_PATH = "path";
   private static final String KEY_COUNT = "count";
   /**
    * Overwritten by every parse that meets a count tag; non-numeric text makes parseInt throw out
    * of the parser.
    */
   private static int count = 0;

   @Override
   public String toXml() {
      return null;
   }

   /**
    * Returns ArrayList<CorporationUser> as Object. The tag checks are separate ifs, but a name
    * matches at most one. Example:
    * <userlist><count>1</count><user><userid>7</userid><username>a1</username></user></userlist>
    * gives one user with id "7" and name "a1", other fields null.
    */
   public static Object createObjectFromXml(String xmlData) throws Exception {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(new StringReader(xmlData));
      int eventCode = parser.getEventType();
      CorporationUser user = null;
      ArrayList<CorporationUser> tempList = null;
      while (eventCode != XmlPullParser.END_DOCUMENT) {
         switch (eventCode) {
            case XmlPullParser.START_DOCUMENT:
               tempList = new ArrayList<CorporationUser>();
               break;
            case XmlPullParser.START_TAG:
               String tagName = parser.getName();
               if (tagName.equals(KEY_COUNT)) {
                  count = Integer.parseInt(parser.nextText());
               }
               if (tagName.equals(KEY_USER)) {
                  user = new CorporationUser();
               }
               if (tagName.equals(KEY_USER_ID)) {
                  user.setUserId(parser.nextText());
               }
               if (tagName.equals(KEY_USER_NAME)) {
                  user.setUserName(parser.nextText());
               }
               if (tagName.equals(KEY_REAL_NAME)) {
                  user.setRealName(parser.nextText());
               }
               if (tagName.equals(KEY_EMAIL)) {
                  user.setEmail(parser.nextText());
               }
               if (tagName.equals(KEY_PATH)) {
                  user.setPath(parser.nextText());
               }
               break;

            case XmlPullParser.END_TAG:
               // Storing on the end tag and clearing the variable keeps one user's fields from
               // carrying into the next.
               if (parser.getName().equals(KEY_USER) && user != null) {
                  tempList.add(user);
                  user = null;
               }
               break;
         }
         eventCode = parser.next(); // 进入下一个元素
      }
      return tempList;
   }

   /**
    * Carries parsed fields plus caller state: isSelected for choosing entries, group marking
    * entries built by AllGroupsList, and nameQuanPin, which no parser here fills.
    */
   public static class CorporationUser implements Serializable, Comparable<CorporationUser> {
      /**
       * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
       * compatible.
       */
      private static final long serialVersionUID = 1L;

      private String userId = null;

      private String userName = null;

      private String realName = null;

      private String email = null;

      private String path = null;
      private String nameQuanPin;

      private boolean isSelected = false;

      public boolean group = false;

      public boolean isSelected() {
         return isSelected;
      }

      public void setSelected(boolean isSelected) {
         this.isSelected = isSelected;
      }

      public String getUserId() {
         return userId;
      }

      public void setUserId(String userId) {
         this.userId = userId;
      }

      public String getUserName() {
         return userName;
      }

      public void setUserName(String userName) {
         this.userName = userName;
      }

      public String getRealName() {
         return realName;
      }

      public void setRealName(String realName) {
         this.realName = realName;
      }

      public String getEmail() {
         return email;
      }

      public void setEmail(String email) {
         this.email = email;
      }

      public String getPath() {
         return path;
      }

      public void setPath(String path) {
         this.path = path;
      }

      /**
       * Compares userName ignoring case, so "abc" and "ABC" rank equal; a null userName on either
       * side throws NullPointerException.
       */
      @Override
      public int compareTo(CorporationUser another) {

         return this.userName.compareToIgnoreCase(another.userName);

      }

      public String getNameQuanPin() {
         return nameQuanPin;
      }

      public void setNameQuanPin(String nameQuanPin) {
         this.nameQuanPin = nameQuanPin;
      }

   }

}
