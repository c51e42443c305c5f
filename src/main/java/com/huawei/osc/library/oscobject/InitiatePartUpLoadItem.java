/*
 * Carries the upload ID returned when a part upload is started, and reads it from response XML.
 * The static parser creates an instance when it meets the InitiatePartUpLoad tag and stores the
 * text of a following UploadID tag in it. End tags and other events are ignored. If the document
 * has no InitiatePartUpLoad element, the result is null.
 */
package com.huawei.osc.library.oscobject;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class InitiatePartUpLoadItem extends XmlObject {
    /**
     * InitiatePartUpLoad标识
     */
    private final static String KEY_INITIATE_PART_UPLOAD = "InitiatePartUpLoad";
    
    /**
     * UploadID
     */
    private final static String KEY_UPLOAD_ID = "UploadID";
    
    
    /**
     * upload id
     */
    private String uploadID;
    
    
    /**
     * <p/>
     * [方法功能描述]构造方法
     * @param uploadID uploadID
     */
    public InitiatePartUpLoadItem(String uploadID){
    	this.uploadID = uploadID;
    }
    
    /**
     * No-argument form used by the parser, which fills the ID afterwards through setUploadID.
     */
    public InitiatePartUpLoadItem(){
    	
    }
    
    
	/**
	 * @return the uploadID
	 */
	public String getUploadID() {
		return uploadID;
	}
	
	
	/**
	 * @param uploadID the uploadID to set
	 */
	public void setUploadID(String uploadID) {
		this.uploadID = uploadID;
	}

	/**
	 * <p/>
	 * [方法功能描述]目前为空实现
	 * 
	 * @see com.huawei.osc.library.oscobject.XmlObject#toXml()
	 */
	@Override
	public String toXml() {
		
		return "";
	}
	
	/** <p/>
     * [方法功能描述]xml转文件
     * @param xmlData
     * @return the bean
     */
    public static Object createObjectFromXml(String xmlData)
        throws Exception {
    	InitiatePartUpLoadItem partUpLoadItem = null;
        XmlPullParser xmlpull = Xml.newPullParser();             //由android.util.Xml创建一个XmlPullParser实例
        xmlpull.setInput(new StringReader(xmlData));             //设置输入流 xml文件
        int eventCode = xmlpull.getEventType();                                 // 产生第一个事件
        
        // Unlike the list parsers there is no START_DOCUMENT case, so the result stays null until
        // an InitiatePartUpLoad tag appears.
        while (eventCode != XmlPullParser.END_DOCUMENT) {
            switch (eventCode) {
                case XmlPullParser.START_TAG:                           // 判断当前事件是否是标签元素开始事件
                    String tagName = xmlpull.getName();                 
                    // UploadID must come after this tag, because only this branch creates the
                    // instance that receives it.
                    if(tagName.equals(KEY_INITIATE_PART_UPLOAD)){
                    	partUpLoadItem = new InitiatePartUpLoadItem();
                    } else if (tagName.equals(KEY_UPLOAD_ID)){
                    	partUpLoadItem.setUploadID(xmlpull.nextText());
                    }
					break;
            }
            eventCode = xmlpull.next();                 // 进入下一个元素并触发相应事件
        }
        // If several InitiatePartUpLoad elements occur, each one replaces the previous instance,
        // so the last one is returned.
        return partUpLoadItem;
    }
}
