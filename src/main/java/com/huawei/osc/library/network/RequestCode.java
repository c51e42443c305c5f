/*
 * Defines integer codes that label each kind of server request, grouped into blocks by feature;
 * the class holds only static constants and has no state or methods. Most values are written as a
 * base plus an offset, so each block shares one numeric range.
 */
package com.huawei.osc.library.network;

/**
 * Values are compared as plain ints, so a new code must differ from every one below; the shown
 * blocks do not overlap: 20, 21, 31, 421 to 456, 4410 to 4419, 5001 to 5014 and 44130.
 */
public class RequestCode
{	
	
	//接口请求码
	//登陆,注册
	public static final int REQUEST_REST_ID = 30+1;
	/**
	 * REQUEST_REST_ID above evaluates to 31, so this first block holds 20, 21 and 31.
	 */
	public static final int REQUEST_REGISTER_ID = 20 ;
	public static final int REQUEST_LOGIN_ID = 21 ;
	
	//上传下载相关
	public static final int REQUEST_GET_CONTAINER_ID = 400 + 21 ;
	/**
	 * Offsets in this block run from 21 to 28 and 31 to 38, giving 421 to 428 and 431 to 438,
	 * declared in no fixed order.
	 */
	public static final int REQUEST_GET_ACL_ID = 400 + 23 ;
	public static final int REQUEST_SET_ACL_ID = 400 + 22 ;
	public static final int REQUEST_DOWNLOAD_ID = 400 + 25 ;
	public static final int REQUEST_UNPULOAD_ID = 400 + 24 ;
	public static final int REQUEST_SHARE_CATALOG_ID = 400 + 26 ;
	public static final int REQUEST_GET_CONTAINER_POLICY_ID = 400 + 28 ;
	public static final int REQUEST_SET_CONTAINER_POLICY_ID = 400 + 27 ;
	public static final int REQUEST_GET_CATALOG_SHARE_ID = 400 + 38 ;
	public static final int REQUEST_SET_CATALOGID_SHARE_ID = 400 + 37 ;
	public static final int REQUEST_COPY_CATALOG_ID = 400 + 36 ;
	public static final int REQUEST_REMOVE_CATALOG_ID = 400 + 35 ;
	public static final int REQUEST_RENAME_CATALOG_ID = 400 + 34 ;
	public static final int REQUEST_DELETE_CATALOG_ID = 400 + 33 ;
	public static final int REQUEST_CREATE_CATALOG_ID = 400 + 32 ;
	public static final int REQUEST_LIST_CATALOG_ID = 400 + 31 ;
	
	//大文件转存相关
	public static final int REQUEST_BEFORE_UPLOAD_FILE_ID = 400 + 41 ;
	/**
	 * These continue the 400 base with offsets 41 to 49, that is 441 to 449.
	 */
	public static final int REQUEST_GET_UPLOAD_LIST_ID = 400 + 45 ;
	public static final int REQUEST_CANCEL_UPLOAD_FILE_ID = 400 + 46 ;
	public static final int REQUEST_DELETE_FILE_ID = 400 + 49 ;
	public static final int REQUEST_GET_CONTENT_ID = 400 + 48 ;
	public static final int REQUEST_UPDATA_FILE_ID = 400 + 47 ;
	public static final int REQUEST_BURST_UPLOAD_FILE_ID = 400 + 43 ;
	public static final int REQUEST_STORE_UPLOAD_FILE_ID = 400 + 44 ;
	public static final int REQUEST_CREATE_UPLOAD_FILE_ID = 400 + 42;
	
	//文件版本控制
	public static final int REQUEST_CREATE_VERSION_ID = 4000 + 412 ;
	public static final int REQUEST_LIST_VERSION_ID = 4000 + 413 ;
	public static final int REQUEST_COPY_FILE_ID = 4000 + 415 ;
	public static final int REQUEST_REMOVE_FILE_ID = 4000 + 411 ;
	public static final int REQUEST_RENAME_FILE_ID = 4000 + 410 ;
	/**
	 * Written as a literal, this value is 44130, not 4000 plus an offset like its neighbours,
	 * which span 4410 to 4415.
	 */
	public static final int REQUEST_WEB_UPLOAD_ID = 44130 ;
	public static final int REQUEST_WEB_DOWNLOAD_ID = 4000 + 414 ;
	
	//外链分享
	public static final int REQUEST_DELETE_FILE_LINK_ID = 4000 + 417 ;
	public static final int REQUEST_GET_FILE_LINK_CODE_ID = 4000 + 419 ;
	public static final int REQUEST_GET_LINK_CONTENT_ID = 4000 + 418 ;
	public static final int REQUEST_SET_FILE_LINK_ID = 4000 + 416 ;
	
    //用户共享
	public static final int REQUEST_GET_DIR_ACCESS_USER_LIST_ID =5000 + 1		;
	/**
	 * The 5000 base gives 5001 upward; declaration order here does not follow value order, as 5014
	 * is declared before 5013.
	 */
	public static final int REQUEST_GET_SHARE_USER_LIST_ID =5000 + 2		;
	public static final int REQUEST_GET_SHARE_FOLDER_LIST_ID =5000 + 3		;
	public static final int REQUEST_SET_SHARE_ID =5000 + 4		;
	public static final int REQUEST_CANCEL_SHARE_ID =5000 + 5		;
	public static final int REQUEST_GET_USER_INFO_ID =5000 + 6		;
	public static final int REQUEST_GET_GROUP_INFO_ID =5000+7;
	public static final int REQUEST_CHECK_SHARE_PATH_EXIST_ID =5000 + 8		;
	public static final int REQUEST_GET_PUBLIC_RESOURCE_LIBRARY_ID	 =5000 + 9		;
	public static final int REQUEST_GET_ALL_USER_ID =5000 + 10		;
	public static final int REQUEST_GET_ALL_GROUP_ID =5000 + 11		;
	public static final int REQUEST_GET_OWN_INFO =5000 + 12		;
	public static final int REQUEST_DOWNLOAD_PIC_THUMB =5000+14;
	public static final int REQUEST_REPEAT_UPLOAD_ID=5000+13;
	
	//查询属性信息，根据文件名返回查询属性信息
	public static final int REQUEST_GET_ATTRIBUTE_ID = 400+53;
	/**
	 * Offsets 51 to 54 give 451 to 454, declared out of value order.
	 */
	public static final int REQUEST_RESEARCH_FILE_ID = 400+54;
	public static final int REQUEST_SET_CATALOG_METADATA_ID = 400+51;
	public static final int REQUEST_GET_CATALOG_METADATA_ID = 400+52;
//获取其他用户的文件夹内容
	public static final int GET_OTHER_USER_DIR_DETAIL_ID=455;
    /**
     * These literals, 455 and 456, follow directly after 451 to 454 from the block above.
     */
    public static final int REQUEST_RESEARCH_OTHER_SHARE_FILE_ID=456;	


}
