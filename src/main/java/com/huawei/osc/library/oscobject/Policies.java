/*
 * Turns an XML policy document into PolicyItem objects. The parser creates the result list at
 * document start. For each policy start tag it builds a PolicyItem whose PolicyProperty takes the
 * name, enable, versionType and versionNum attributes, and appends the item when that policy
 * element closes. Content nested inside policy is not read. The static parser returns the
 * ArrayList itself, not a Policies instance; the instance side only holds a list that starts null.
 */
package com.huawei.osc.library.oscobject;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
*
* 终端策略节点类
*/
public class Policies extends XmlObject{
	
	/**
	 * 
	 * policy节点名
	 */
	private final static String KEY_POLICY = "policy";
	
	/**
	 * 
	 * name属性
	 */
	private final static String KEY_NAME = "name";
	/**
	 * 
	 * enable属性
	 */
	private final static String KEY_ENABLE = "enable";
	/**
	 * 
	 * versionType属性
	 */
	private final static String KEY_VERSION_TYPE = "versionType";
	/**
	 * 
	 * versionNum属性
	 */
	private final static String KEY_VERSION_NUM = "versionNum";
	/**
	 * Starts null; getList returns null until setList or addUpload has run.
	 */
	private ArrayList<PolicyItem> list;
	/**
	 * @return 返回list
	 */
	public ArrayList<PolicyItem> getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(ArrayList<PolicyItem> list) {
		this.list = list;
	}



	@Override
	public String toXml() {
		return "";
	}

	
	public static Object createObjectFromXml(String xmlData)
		        throws Exception {
		ArrayList<PolicyItem> list = null;
		PolicyItem item = null;
		XmlPullParser xmlpull = Xml.newPullParser();             //由android.util.Xml创建一个XmlPullParser实例
	    xmlpull.setInput(new StringReader(xmlData));             //设置输入流 xml文件
	    int eventCode = xmlpull.getEventType();                                 // 产生第一个事件
	    String tagName;
        while (eventCode != XmlPullParser.END_DOCUMENT) {
            switch (eventCode) {
                case XmlPullParser.START_DOCUMENT:                     // 判断当前事件是否是文档开始事件
                	list = new ArrayList<PolicyItem>();
                    break;
                case XmlPullParser.START_TAG:                           // 判断当前事件是否是标签元素开始事件
                    tagName = xmlpull.getName();                 
                    if(tagName.equals(KEY_POLICY)){
                    	item = new PolicyItem();
                    	PolicyItem.PolicyProperty property = new PolicyItem.PolicyProperty();
                    	// Attributes are looked up with no namespace. A missing attribute makes
                    	// getAttributeValue return null, and that null is stored as is.
                    	property.setName(xmlpull.getAttributeValue(null, KEY_NAME));
                    	property.setEnable(xmlpull.getAttributeValue(null, KEY_ENABLE));
                    	property.setVersionType(xmlpull.getAttributeValue(null, KEY_VERSION_TYPE));
                    	property.setVersionNum(xmlpull.getAttributeValue(null, KEY_VERSION_NUM));
                    	item.setPolicyProperty(property);
                    }
					break;
                case XmlPullParser.END_TAG:            // 判断当前事件是否是标签元素结束事件
                    // Appends the finished item and clears the reference so the next policy starts
                    // with a fresh item. Example: <policy name="p" enable="1"/> yields one item
                    // whose versionType and versionNum are null.
                    if(KEY_POLICY.equals(xmlpull.getName()) && item!=null){  //判断结束的是否是policy标签,因为其中可能有内嵌的标签
                    	list.add(item);
                    	item = null;
                    }
                    break;
            // Text and other events pass through unchanged.
            default:
            }
            eventCode = xmlpull.next();                 // 进入下一个元素并触发相应事件
        }
	    
		// A document without policy elements gives an empty list.
		return list;
	}

	/**
	 * Creates the list on first use because the field has no initial value.
	 */
	public void addUpload(PolicyItem item) {
		if(null == list){
			list = new ArrayList<PolicyItem>();
		}
		list.add(item);
	}
	
}
