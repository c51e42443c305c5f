package com.huawei.osc.library.oscobject;

/**
 * <p/>
 *         分块上传id及相应信息
 */
public class PartUnitItem {
    /**
     * PartID
     */
    private String PartID;
    
    
    /**
     * 上传时间
     */
    private String CreateTime;
    
    
    /**
     * 分块大小
     */
    private String PartSize;
    
    
    /**
     * <p/>
     * [方法功能描述]构造方法
     * @param PartID PartID
     * @param CreateTime CreateTime
     * @param PartSize PartSize
     */
    public PartUnitItem(String PartID, String CreateTime, String PartSize){
    	// Arguments are stored as given. All three stay strings, so PartSize is not checked as a
    	// number.
    	this.PartID = PartID;
    	this.CreateTime = CreateTime;
    	this.PartSize = PartSize;
    }
    
    /**
     * Used by the parser in PartUpLoadList, which fills the fields through the setters.
     */
    public PartUnitItem(){
    	
    }


	/**
	 * @return the partID
	 */
	public String getPartID() {
		return PartID;
	}


	/**
	 * @param partID the partID to set
	 */
	public void setPartID(String partID) {
		PartID = partID;
	}


	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return CreateTime;
	}


	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}


	/**
	 * @return the partSize
	 */
	public String getPartSize() {
		return PartSize;
	}


	/**
	 * @param partSize the partSize to set
	 */
	public void setPartSize(String partSize) {
		PartSize = partSize;
	}


}
