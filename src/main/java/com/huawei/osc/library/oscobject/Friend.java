/*
 * Represents a contact in a selection list. It holds an id, a name, an email, a photo, pinyin
 * forms of the name, a selected flag and a head flag. Sorting goes through compareTo, which orders
 * contacts by the full pinyin string only. The photo field is transient, so serialization drops it
 * and a deserialized instance has a null photo.
 */
package com.huawei.osc.library.oscobject;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * <联系人实体对象>
 */
public class Friend implements Serializable, Comparable<Friend>{

	/**
	 * long type
	 */
	private static final long serialVersionUID = 1L;

    /**
     * 成员对应的资源ID
     */
    private String id;
    
    /**
     * 成员名称
     */
    private String name;
    
    /**
     * 成员邮箱
     */
    private String email;
    
    /**
     * 成员头像
     */
    private transient Bitmap photo;
    
    /**
     * 名称的首字母
     */
    private String namePinYinHead;
    
    /**
     * 名称的全拼
     */
    private String nameQuanPin;
    
    /**
     * 是否选中
     */
    private boolean selected;
    
    /**
     * 相对名字
     */
    private String relName;
    
    /**
     * 是否为头部
     */
    private boolean isHead = false;
    
    public String getNameQuanPin() {
        return nameQuanPin;
    }

    public void setNameQuanPin(String nameQuanPin) {
        this.nameQuanPin = nameQuanPin;
    }

    public Friend(){
    	
    }

    /**
     * Leaves the pinyin fields null, so these contacts need setNameQuanPin before they can be
     * sorted.
     */
    public Friend(Bitmap photo, String name, String email) {
        this.photo = photo;
        this.name = name;
        this.email = email;
    }
    
    public Friend(String name){
    	this.name = name;
    }
    
    /**
     * Sets the initials and the head flag through their setters; id, email and photo stay null.
     */
    public Friend(String name, String namePinYinHead, String nameQuanPin, boolean isHead){
    	this.name = name;
    	this.setNamePinYinHead(namePinYinHead);
    	this.nameQuanPin = nameQuanPin;
    	this.setHead(isHead);
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return selected;
	}

    /**
     * <p/>
     * [方法功能描述]-comparable of to
     * 
     * @param another
     * @return int
     */
    @Override
    public int compareTo(Friend another) {
        // Uses case-sensitive String order on nameQuanPin, and both contacts must have it set.
        // Example: "li" sorts before "wang", and "Wang" sorts before "li" because uppercase
        // letters order first.
        return nameQuanPin.compareTo(another.nameQuanPin);
    }

	public void setHead(boolean isHead) {
		this.isHead = isHead;
	}

	public boolean isHead() {
		return isHead;
	}

	public void setNamePinYinHead(String namePinYinHead) {
		this.namePinYinHead = namePinYinHead;
	}

	public String getNamePinYinHead() {
		return namePinYinHead;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}
}
