/*
 * Converts an access-control list between a list of grantee/type/permission units and an XML
 * document. toXml walks the instance list and wraps each unit's three values in child elements
 * under a root element. createObjectFromXml is static and builds a fresh list with a pull parser
 * rather than filling an instance, so callers read the returned ArrayList instead of getList. The
 * parser keeps one unit open at a time: the unit start tag creates it, child tags fill it from
 * their text, and the unit end tag stores it.
 */
package com.huawei.osc.library.oscobject;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AccessControlList extends XmlObject {
   private static final String KEY_ACCESS_CONTROL_LIST = "accesscontrollist";
   private static final String KEY_ACCESS_CONTROL_UNIT = "accesscontrolunit";
   private static final String KEY_GRANTEE = "grantee";
   private static final String KEY_TYPE = "type";
   private static final String KEY_CONTROL_PERMISSION = "controlpermission";
   /**
    * Starts empty, so toXml on a new instance gives only the declaration and an empty root
    * element; setList may replace it with null, which addAccessControlUnit recreates before
    * adding.
    */
   private ArrayList<AccessControlUnit> list = new ArrayList<AccessControlUnit>();

   @Override
   public String toXml() {
      // Each unit becomes three children in the order grantee, type, controlpermission. For
      // example, one unit ("u1", "user", "read") gives
      // <accesscontrolunit><grantee>u1</grantee><type>user</type><controlpermission>read</controlpermission></accesscontrolunit>
      // inside the root.
      StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
      sb.append("<").append(KEY_ACCESS_CONTROL_LIST).append(">");
      int length = list.size();
      for (int i = 0; i < length; i++) {
         sb.append("<").append(KEY_ACCESS_CONTROL_UNIT).append(">");
         sb.append("<").append(KEY_GRANTEE).append(">");
         sb.append(list.get(i).getGrantee());
         sb.append("</").append(KEY_GRANTEE).append(">");

         sb.append("<").append(KEY_TYPE).append(">");
         sb.append(list.get(i).getType());
         sb.append("</").append(KEY_TYPE).append(">");

         sb.append("<").append(KEY_CONTROL_PERMISSION).append(">");
         sb.append(list.get(i).getControlPermission());
         sb.append("</").append(KEY_CONTROL_PERMISSION).append(">");
         sb.append("</").append(KEY_ACCESS_CONTROL_UNIT).append(">");
      }

      sb.append("</").append(KEY_ACCESS_CONTROL_LIST).append(">");
      return sb.toString();
   }

   /**
    * Returns an ArrayList<AccessControlUnit> typed as Object, empty when no unit elements appear;
    * the root tag and unknown tags match no branch and are skipped, and parser errors propagate as
    * exceptions.
    */
   public static Object createObjectFromXml(String xmlData) throws Exception {
      XmlPullParser xmlpull = Xml.newPullParser();
      xmlpull.setInput(new StringReader(xmlData));
      int eventCode = xmlpull.getEventType();
      AccessControlUnit accessControlUnit = null;
      ArrayList<AccessControlUnit> tempList = null;
      while (eventCode != XmlPullParser.END_DOCUMENT) {
         switch (eventCode) {
            case XmlPullParser.START_DOCUMENT:
               // START_DOCUMENT is the parser's first event, so the list exists before any end tag
               // adds to it.
               tempList = new ArrayList<AccessControlUnit>();
               break;
            case XmlPullParser.START_TAG:
               String tagName = xmlpull.getName();
               if (tagName.equals(KEY_ACCESS_CONTROL_UNIT)) {
                  accessControlUnit = new AccessControlUnit();
               } else if (tagName.equals(KEY_GRANTEE)) {
                  // nextText consumes the element's text and leaves the parser on its end tag,
                  // which the following next() steps past.
                  accessControlUnit.setGrantee(xmlpull.nextText());
               } else if (tagName.equals(KEY_TYPE)) {
                  accessControlUnit.setType(xmlpull.nextText());
               } else if (tagName.equals(KEY_CONTROL_PERMISSION)) {
                  accessControlUnit.setControlPermission(xmlpull.nextText());
               }
               break;
            case XmlPullParser.END_TAG:
               // A unit is stored only at its closing tag and the variable is cleared, so a later
               // unit never inherits earlier values.
               if (KEY_ACCESS_CONTROL_UNIT.equals(xmlpull.getName()) && accessControlUnit != null) {
                  tempList.add(accessControlUnit);
                  accessControlUnit = null;
               }
               break;
         }
         eventCode = xmlpull.next();
      }

      return tempList;
   }

   public void addAccessControlUnit(AccessControlUnit accessControlUnit) {
      if (this.list == null) {
         list = new ArrayList<AccessControlUnit>();
      }
      list.add(accessControlUnit);
   }

   public ArrayList<AccessControlUnit> getList() {
      return list;
   }

   public void setList(ArrayList<AccessControlUnit> list) {
      this.list = list;
   }
}
