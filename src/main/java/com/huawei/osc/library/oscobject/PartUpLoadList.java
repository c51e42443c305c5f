/*
 * Tracks the parts of a multipart upload, both when reading a server listing and when sending part
 * IDs back. createObjectFromXml builds an instance from PartUnit elements plus an optional
 * NextMarker. toXml and getPartIds render the held list, the first as a PartUpLoadList document
 * and the second as a comma-joined string. Only the part IDs are written out; CreateTime and
 * PartSize are read from XML, but neither output uses them.
 */
package com.huawei.osc.library.oscobject;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * <p/>
 *         分块上传列表
 */
public class PartUpLoadList extends XmlObject {
    /**
     * 所有分块
     */
    private ArrayList<PartUnitItem> list = new ArrayList<PartUnitItem>();
    
	/**
	 * NextMarker
	 */
	private String nextMarker;

    /**
     * PartUpLoadList
     */
    private final static String KEY_PART_UPLOAD_LIST = "PartUpLoadList";
    
    
    /**
     * NextMarker标识
     */
    private final static String KEY_NEXT_MARKER = "NextMarker";
    
    
    /**
     * PartUnit
     */
    private final static String KEY_PART_UNIT_ITEM = "PartUnit";
    

    /**
     * PartID
     */
    private final static String KEY_PART_ID = "PartID";
    
    
    /**
     * PartSize
     */
    private final static String KEY_PART_SIZE = "PartSize";
    
    
    /**
     * CreateTime
     */
    private final static String KEY_CREATE_TIME = "CreateTime";

    public PartUpLoadList(){
        
    }
    
    /**
     * Recreates the list if setList left it null before adding.
     */
    public void addPartUnitItem(PartUnitItem ids){
    	if(null == list){
    		list = new ArrayList<PartUnitItem>();
    	}
    	list.add(ids);
    }

	@Override
	public String toXml() {
		// Example: IDs 1 and 2 give the declaration followed by
		// <PartUpLoadList><PartUnit><PartID>1</PartID></PartUnit><PartUnit><PartID>2</PartID></PartUnit></PartUpLoadList>.
		// An empty list gives the declaration and an empty root pair.
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<").append(KEY_PART_UPLOAD_LIST).append(">");
        // Reads size directly, so the list must be non-null when this runs.
        int length = list.size();
        for(int i=0;i<length;i++){
            sb.append("<").append(KEY_PART_UNIT_ITEM).append(">");
            sb.append("<").append(KEY_PART_ID).append(">");
            sb.append(list.get(i).getPartID());
            sb.append("</").append(KEY_PART_ID).append(">");
            sb.append("</").append(KEY_PART_UNIT_ITEM).append(">");
        }
        sb.append("</").append(KEY_PART_UPLOAD_LIST).append(">");
        return sb.toString();
	}
	
	
	/**
	 * <p/>
	 * [方法功能描述]获取所有分块id
	 * @return String
	 */
	public String getPartIds(){
		// Joins the IDs with commas and no trailing separator. Example: IDs 3, 5 and 9 give
		// "3,5,9", one ID gives "3", and an empty list gives "".
		StringBuffer sb = new StringBuffer();
        int length = list.size();
        for(int i=0;i<length;i++){
        	// The comma is written after every index except the last.
        	if(i < length - 1){
        		sb.append(list.get(i).getPartID()).append(",");
        	} else {
        		sb.append(list.get(i).getPartID());
        	}
        }
        return sb.toString();
	}
	
	
    /** <p/>
     * [方法功能描述]xml转文件
     * @param xmlData
     * @return the bean
     */
    public static Object createObjectFromXml(String xmlData)
        throws Exception {
    	// Created at START_DOCUMENT, the first event after setInput, so the NextMarker and
    	// PartUnit handling always has an instance.
    	PartUpLoadList partUpLoadList = null;
    	PartUnitItem partUnitItem = null;
        XmlPullParser xmlpull = Xml.newPullParser();             //由android.util.Xml创建一个XmlPullParser实例
        xmlpull.setInput(new StringReader(xmlData));             //设置输入流 xml文件
        int eventCode = xmlpull.getEventType();                                 // 产生第一个事件
        
        while (eventCode != XmlPullParser.END_DOCUMENT) {
            switch (eventCode) {
                case XmlPullParser.START_DOCUMENT:                     // 判断当前事件是否是文档开始事件
                	partUpLoadList = new PartUpLoadList();
                    break;
                case XmlPullParser.START_TAG:                           // 判断当前事件是否是标签元素开始事件
                    String tagName = xmlpull.getName();                 
                    if (tagName.equals(KEY_NEXT_MARKER)){
                    	partUpLoadList.setNextMarker(xmlpull.nextText());
                    } else if(tagName.equals(KEY_PART_UNIT_ITEM)){
                    	// Each PartUnit start begins a new item. The PartID, CreateTime and
                    	// PartSize tags must come inside it.
                    	partUnitItem = new PartUnitItem();
                    } else if (tagName.equals(KEY_PART_ID)){
                    	partUnitItem.setPartID(xmlpull.nextText());
                    } else if (tagName.equals(KEY_CREATE_TIME)){
                    	partUnitItem.setCreateTime(xmlpull.nextText());
                    } else if (tagName.equals(KEY_PART_SIZE)){
                    	partUnitItem.setPartSize(xmlpull.nextText());
                    } 
					break;
                case XmlPullParser.END_TAG:            // 判断当前事件是否是标签元素结束事件
                    // Because nextText consumes the end tags of the child elements, only a closing
                    // PartUnit reaches this test. The item is appended to the instance's own list
                    // and then cleared.
                    if(KEY_PART_UNIT_ITEM.equals(xmlpull.getName()) && partUnitItem!=null){  //判断结束的是否是PartUnit标签,因为其中可能有内嵌的标签
                    	partUpLoadList.getList().add(partUnitItem);
                    	partUnitItem = null;
                    }
                    break;
            }
            eventCode = xmlpull.next();                 // 进入下一个元素并触发相应事件
        }
        // The result carries the parsed parts and, if present, the marker for fetching the next
        // page.
        return partUpLoadList;
    }

	/**
	 * @return the list
	 */
	public ArrayList<PartUnitItem> getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(ArrayList<PartUnitItem> list) {
		this.list = list;
	}

	/**
	 * @return the nextMarker
	 */
	public String getNextMarker() {
		return nextMarker;
	}

	/**
	 * @param nextMarker the nextMarker to set
	 */
	public void setNextMarker(String nextMarker) {
		this.nextMarker = nextMarker;
	}
	
}
