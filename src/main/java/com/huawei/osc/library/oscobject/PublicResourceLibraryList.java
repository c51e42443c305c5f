/*
 * Describes the resource libraries a user can access and parses them from XML. Each resource
 * element becomes a ResourceLibrary filled from its guid, containerid, path, displayname,
 * permission and type children. The library is appended to a list when its resource element
 * closes. The static parser returns that ArrayList rather than an instance of this class, and it
 * leaves the instance's list field untouched. Every value stays as the raw string read from the
 * XML.
 */
package com.huawei.osc.library.oscobject;

import android.util.Xml;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 公共资源库访问列表
 * 
 */
public class PublicResourceLibraryList extends XmlObject {
	/**
	 * Tag names are compared with String.equals, so they must appear in the XML in exactly this
	 * lowercase form.
	 */
	private static final String KEY_RESOURCE_LIST = "resourcelist";
	private static final String KEY_RESOURCE = "resource";
	private static final String KEY_GUID = "guid";
	private static final String KEY_CONTAINER_ID = "containerid";
	private static final String KEY_PATH = "path";
	private static final String KEY_DISPLAY_NAME = "displayname";
	private static final String KEY_PERMISSION = "permission";
	private static final String KEY_TYPE = "type";
	/**
	 * 公共资源库访问列表
	 */
	private ArrayList<ResourceLibrary> list = new ArrayList<ResourceLibrary>();
	
	@Override
	public String toXml() {
		return null;
	}

	public static Object createObjectFromXml(String xmlData) throws Exception {		
		ArrayList<ResourceLibrary> list = null;
		ResourceLibrary library = null;
		XmlPullParser xmlpull = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		xmlpull.setInput(new StringReader(xmlData)); // 设置输入流 xml文件
		int eventCode = xmlpull.getEventType(); // 产生第一个事件
		// The list is created on the START_DOCUMENT event, which the parser reports first after
		// setInput.
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_DOCUMENT: 
				list = new ArrayList<ResourceLibrary>();
				break;
			case XmlPullParser.START_TAG: // 判断当前事件是否是标签元素开始事件
				String tagName = xmlpull.getName(); // 拿到标签名
				// A new resource start tag replaces any pending library. The child branches below
				// rely on one being open.
				if (tagName.equals(KEY_RESOURCE)) { // 标签和自定义对象绑定
					library = new ResourceLibrary();
				} else if (tagName.equals(KEY_GUID)) {
					// nextText returns the element text and consumes its end tag, so child end
					// tags never reach the END_TAG branch.
					library.setGuid((xmlpull.nextText()));
				} else if (tagName.equals(KEY_CONTAINER_ID)) {
					library.setContainerid(xmlpull.nextText());
				} else if (tagName.equals(KEY_PATH)) {
					library.setPath(xmlpull.nextText());
				} else if (tagName.equals(KEY_DISPLAY_NAME)) { // 映射标签
					library.setDisplayname(xmlpull.nextText());
				} else if (tagName.equals(KEY_PERMISSION)) { // 映射标签
					library.setPermission(xmlpull.nextText());
				} else if (tagName.equals(KEY_TYPE)) { // 映射标签
					library.setType(xmlpull.nextText());
				}
				break;
			case XmlPullParser.END_TAG: // 判断当前事件是否是标签元素结束事件
				// An END_TAG event always has a name, so calling equals on it is well defined
				// here.
				if (xmlpull.getName().equals(KEY_RESOURCE)
						&& library != null) {
					// Example: one resource with guid g1, type 1 and displayname Docs produces a
					// single-element list carrying those three strings, with the other fields
					// null.
					list.add(library);
					library = null;
				}
				break;
			}
			eventCode = xmlpull.next(); // 进入下一个元素并触发相应事件
		}
		// A document without resource elements gives an empty list.
		return list;
	}

	/**
	 * Plain string holder for one library entry, with the serialization ID fixed at 1. Its type
	 * field keeps the code as text, such as "0" for a folder or "3" for a site, rather than as a
	 * number.
	 */
	public static class ResourceLibrary implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * 公共资源访问标志，GUID标识
		 */
		private String guid;
		/**
		 * 关联的容器ID标识
		 */
		private String containerid;
		/**
		 * 绝对路径, 标识展示的层级关系，结构为容器路径+displayname，，如果是Document Library，结构为site路径+displayname
		 */
		private String path;
		/**
		 * 在容器下的显示名称
		 */
		private String displayname;
		/**
		 * 目前只有root（管理员） 可以用来区别管理员与普通员工的
		 */
		private String permission;
		/**
		 * 资源类型：0表示文件夹（Alfresco Folder），1表示文件（Alfresco
         * content），2表示文件库（Share.*），3表示站点（Share site），4表示人力资源管理的员工公共资源HR共享`员工资料/员工档案`
         */
		private String type;

		public String getGuid() {
			return guid;
		}

		public void setGuid(String guid) {
			this.guid = guid;
		}

		public String getContainerid() {
			return containerid;
		}

		public void setContainerid(String containerid) {
			this.containerid = containerid;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getDisplayname() {
			return displayname;
		}

		public void setDisplayname(String displayname) {
			this.displayname = displayname;
		}

		public String getPermission() {
			return permission;
		}

		public void setPermission(String permission) {
			this.permission = permission;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
