/*
 * Models one page of a file and folder listing and builds it from response XML. The static parser
 * creates a Files at document start and copies NextMarker and Count into it. It starts a FileItem
 * on each File tag, fills it from the nested child tags, and appends it to the held list when File
 * closes. The Type text also sets the item's numeric fileType and isDirectory flag. The create and
 * last-modify times pass through DateTools.parseStr2Str before they are stored. The instance side
 * only holds the list, marker and count strings.
 */
package com.huawei.osc.library.oscobject;

import android.util.Xml;

import com.huawei.osc.library.utils.DateTools;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 文件对应的实体对象
 * 
 */
public class Files extends XmlObject{
	/**
	 * 列出所有文件与目录
	 */
	private ArrayList<FileItem> list = new ArrayList<FileItem>();
	/**
	 * NextMarker
	 */
	private String nextMarker;
	/**
	 *  Count
	 */
	private String count;
	
	/**
	 * 文件标志
	 */
    private final static String FILE_FLAG = "File";
    
	/**
	 * 目录标志
	 */
    private final static String DIR_FLAG = "Folder";
	
	/**
	 * NextMarker
	 */
	private final static String KEY_NEXT_MARKER = "NextMarker";
	
	/**
	 * Count
	 */
	private final static String KEY_COUNT = "Count";
	
	/**
	 * KEY_FILE  File
	 */
	private final static String KEY_FILE = "File";
	

	/**
	 * Url
	 */
	private final static String KEY_URL = "Url";
	
	/**
	 * Name
	 */
	private final static String KEY_NAME = "Name";
	
	/**
	 * Type
	 */
	private final static String KEY_TYPE = "Type";
	
    /**
     * 文件大小
     */
    private final static String KEY_SIZE ="Size";
    
    /**
     *  Status
     */
    private final static String KEY_STATUS = "Status";
    
    /**
     * ObjecteID
     */
    private final static String KEY_OBJECT_ID = "ObjecteID";
    

    /**
     * 上传时间CreateTime
     */
    private final static String KEY_CREATE_TIME = "CreateTime";
    

    /**
     * CanonicalName
     */
    private final static String KEY_CANONICAL_NAME = "CanonicalName";
    

    /**
     * 生命状态信息 剩余时间 RemainingTimes
     */
    private final static String KEY_REMAINING_TIME = "RemainingTimes";
    

    /**
     * LastModifyTime
     */
    private final static String KEY_LAST_MODIFY_TIME = "LastModifyTime";
    

    /**
     * InvalidationTime
     */
    private final static String KEY_INVALIDATION_TIME = "InvalidationTime";
    
    
    /**
     * Value stored in FileItem.fileType when the Type text is neither "Folder" nor "1".
     */
    public static final int FILE_2 = 2;
    

    /**
     * Value stored in FileItem.fileType when the Type text is "Folder" or "1".
     */
    public static final int DIR_1 = 1;
    
    public ArrayList<FileItem> getList() {
        return list;
    }
	
	public void setList(ArrayList<FileItem> list) {
		this.list = list;
	}
	
	/**
	 * Recreates the list if setList left it null, so adding always has a target.
	 */
	public void addFileItem(FileItem item){
		if(null == list){
			list = new ArrayList<FileItem>();
		}
		list.add(item);
	}

	public String getNextMarker() {
		return nextMarker;
	}

	public void setNextMarker(String nextMarker) {
		this.nextMarker = nextMarker;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
	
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
    	// Stays null until START_DOCUMENT, which the parser reports first after setInput, so the
    	// NextMarker and Count branches find an instance.
    	Files files = null;
    	FileItem fileItem = null;
        XmlPullParser xmlpull = Xml.newPullParser();             //由android.util.Xml创建一个XmlPullParser实例
        xmlpull.setInput(new StringReader(xmlData));             //设置输入流 xml文件
        int eventCode = xmlpull.getEventType();                                 // 产生第一个事件
        
        while (eventCode != XmlPullParser.END_DOCUMENT) {
            switch (eventCode) {
                case XmlPullParser.START_DOCUMENT:                     // 判断当前事件是否是文档开始事件
                	files = new Files();
                    break;
                case XmlPullParser.START_TAG:                           // 判断当前事件是否是标签元素开始事件
                    String tagName = xmlpull.getName();                 
                    // NextMarker and Count are matched wherever they appear and are kept as raw
                    // strings.
                    if (tagName.equals(KEY_NEXT_MARKER)){
                    	files.setNextMarker(xmlpull.nextText());
                    } else if (tagName.equals(KEY_COUNT)){
                    	files.setCount(xmlpull.nextText());
                    } else if(tagName.equals(KEY_FILE)){
                    	// Each File start tag replaces any pending item. Every child branch below
                    	// relies on an open File element having set fileItem.
                    	fileItem = new FileItem();
                    } else if (tagName.equals(KEY_URL)){
                    	fileItem.setUrl(xmlpull.nextText());
                    } else if (tagName.equals(KEY_NAME)){
                    	fileItem.setName(xmlpull.nextText());
                    } else if (tagName.equals(KEY_TYPE)){
                    	// The raw Type text is kept as well as the derived kind below.
                    	String fileType = xmlpull.nextText();
                    	fileItem.setType(fileType);
                    	// Both the Folder label and the code "1" mark a directory; anything else,
                    	// including an empty Type (nextText gives ""), counts as a file. Example:
                    	// Type "1" gives fileType 1 and isDirectory true, while Type "0" gives
                    	// fileType 2 and isDirectory false.
                    	if(DIR_FLAG.equals(fileType) || "1".equals(fileType)){
                    		fileItem.fileType = DIR_1;
                    		fileItem.isDirectory = true;
	                    } else{
	                    	fileItem.fileType = FILE_2;
	                    	fileItem.isDirectory = false;
	                    }
                    } else if (tagName.equals(KEY_SIZE)){
                    	fileItem.setSize(xmlpull.nextText());
                    } else if (tagName.equals(KEY_STATUS)){
                    	fileItem.setStatus(xmlpull.nextText());
                    } else if (tagName.equals(KEY_OBJECT_ID)){
                    	fileItem.setObjecteID(xmlpull.nextText());
                    } else if (tagName.equals(KEY_CREATE_TIME)){
                    	// CreateTime and LastModifyTime go through DateTools.parseStr2Str with the
                    	// YYYY_MM_DD_HH_MM_SS pattern. InvalidationTime and RemainingTimes are
                    	// stored exactly as read.
                    	fileItem.setCreateTime(DateTools.parseStr2Str(xmlpull.nextText(), DateTools.YYYY_MM_DD_HH_MM_SS));
                    } else if (tagName.equals(KEY_CANONICAL_NAME)){
                    	fileItem.setCanonicalName(xmlpull.nextText());
                    } else if (tagName.equals(KEY_REMAINING_TIME)){
                    	fileItem.setRemainingTimes(xmlpull.nextText());
                    } else if (tagName.equals(KEY_LAST_MODIFY_TIME)){
                    	fileItem.setLastModifyTime(DateTools.parseStr2Str(xmlpull.nextText(), DateTools.YYYY_MM_DD_HH_MM_SS));
                    } else if (tagName.equals(KEY_INVALIDATION_TIME)){
                    	fileItem.setInvalidationTime(xmlpull.nextText());
                    }
					break;
                case XmlPullParser.END_TAG:            // 判断当前事件是否是标签元素结束事件
                    // nextText consumes the end tags of the child elements it reads, so only a
                    // closing File tag appends here. The reference is then cleared so the next
                    // File starts with a new item.
                    if(KEY_FILE.equals(xmlpull.getName()) && fileItem!=null){  //判断结束的是否是File标签,因为其中可能有内嵌的标签
                    	files.getList().add(fileItem);
                    	fileItem = null;
                    }
                    break;
            }
            eventCode = xmlpull.next();                 // 进入下一个元素并触发相应事件
        }
        // Returns the populated Files; a listing without File elements still carries its marker
        // and count.
        return files;
    }
}
