/*
 * Classifies files by extension into integer type codes and maps those codes to icon bitmaps,
 * extension tag lists and MIME type strings. switchIcon is the core lookup.
 * getIconBitmapByFileName cuts the extension from a name and passes it to switchIcon, and the
 * resulting code picks a bitmap through getIconBitmap or getIconThumbBitmap. The bitmaps live in
 * static fields shared by all callers, so initFileBitmap must run before getIconBitmap returns
 * anything but null. Folder paths are classified separately by fixFolderType, and getOpenFileApp
 * turns its own numeric codes into MIME types.
 */
package com.huawei.osc.library.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.R;

public class FileTypeIcon{		
	/**
	 * These are the codes that the bitmap getters and getFileTagsByFileName switch on. switchIcon
	 * only yields the extension-based ones, so DIRECTORY, BACK and the DIRECTORY_DISABLE codes
	 * must be supplied by callers.
	 */
	public static final int DIRECTORY = 1;
	public static final int TXT = 2;
	public static final int HTM = 3;
	public static final int MOVIE = 4;
	public static final int MUSIC = 5;
	public static final int PHOTO = 6;
	public static final int PKG = 7;
	public static final int ZIP = 8;
	public static final int UNKNOW = 9;
	public static final int DIRECTORY_DISABLE_PC = 10;
	public static final int BACK = 11;
	public static final int DOC = 12;
	public static final int PPT = 13;
	public static final int XLS = 14;
	public static final int DIRECTORY_DISABLE_PHONE = 15;
	public static final int DIRECTORY_DISABLE_CANTACTS = 16;
	public static final int DIRECTORY_DISABLE_PHOTO_ALBUM = 17;
	public static final int PDF= 18;
		
	/**
	 * Resolved once when the class is first loaded, so the application instance must already exist
	 * at that point; initFileBitmap decodes every icon from it.
	 */
	public static Resources res = OSClibraryApplication.getInstance().getResources();
	
	/**
	 * Full-size icons stay null until initFileBitmap decodes them. oscDirectory doubles as the
	 * marker that decoding has already happened.
	 */
	public static Bitmap oscDirectory = null;
	public static Bitmap oscTxt = null;
	public static Bitmap oscMovie = null;
	public static Bitmap oscMusic = null;
	public static Bitmap oscPhoto = null;
	public static Bitmap oscPkg = null;
	public static Bitmap oscZip = null;
	public static Bitmap oscUnknow = null;
	public static Bitmap oscDirectory_disable_pc = null;
	
	public static Bitmap oscBack = null;
	public static Bitmap oscDoc = null;
	public static Bitmap oscPpt = null;
	public static Bitmap oscXls = null;
	public static Bitmap oscDirectory_disable_phone = null;
	public static Bitmap oscdirectory_disable_cantacts= null;
	public static Bitmap oscdirectory_disable_photo_album= null;
	public static Bitmap oscPdf = null;
	public static Bitmap oscHtml=null;
	
	/**
	 * Thumbnail counterparts, read only by getIconThumbBitmap.
	 */
	public static Bitmap oscDirectoryThumb = null;
	public static Bitmap oscTxtThumb = null;
	public static Bitmap oscMovieThumb = null;
	public static Bitmap oscMusicThumb = null;
	public static Bitmap oscPhotoThumb = null;
	public static Bitmap oscPkgThumb = null;
	public static Bitmap oscZipThumb = null;
	public static Bitmap oscUnknowThumb = null;
	public static Bitmap oscDirectory_disableThumb = null;
	
	public static Bitmap oscBackThumb = null;
	
    /**
     * Maps an extension without its dot to a type code. Matching ignores case because the input is
     * lower-cased first, and null or any unlisted extension gives UNKNOW. For example "JPG"
     * becomes "jpg" and yields PHOTO, while "flac" yields UNKNOW.
     */
    public static final  int switchIcon(String fileType){
		int icon = UNKNOW;
		if (null == fileType) {
			return icon;
		}
		fileType=fileType.toLowerCase();
		if(fileType.equals("txt")||fileType.equals("java")||fileType.equals("vcf")||
				fileType.equals("c")||fileType.equals("conf")||fileType.equals("cpp")||
				fileType.equals("h")||fileType.equals("log")||fileType.equals("prop")||
				fileType.equals("rc")||fileType.equals("sh")||fileType.equals("properties")){
			icon =TXT;
		}else if(fileType.equals("doc")||fileType.equals("docx")){
			icon =DOC;
		}else if(fileType.equals("xls")||fileType.equals("xlsx")){
			icon =XLS;
		}else if(fileType.equals("ppt")||fileType.equals("pptx")){
			icon =PPT;
		}else if(fileType.equals("pdf")){
			icon =PDF;
		}else if(fileType.equals("html") || fileType.equals("htm") || fileType.equals("xml") ){
			icon =HTM;
		}else if(fileType.equals("jpeg")||fileType.equals("jpg")||fileType.equals("bmp")||
				fileType.equals("gif")||fileType.equals("png")||fileType.equals("wbmp")){
			icon =PHOTO;
		}else if( fileType.equals("rmvb")||fileType.equals("rmb")||fileType.equals("avi")||
				 fileType.equals("wmv")||fileType.equals("mp4")||fileType.equals("3gp")||
				 fileType.equals("flv")||fileType.equals("asf")||fileType.equals("mov")||
				 fileType.equals("rm")||fileType.equals("mpeg")||fileType.equals("mpg")||
				 fileType.equals("qt")||fileType.equals("mkv")){
			icon =MOVIE;
		}else if(fileType.equals("mp3")||fileType.equals("wav")||fileType.equals("wma")||
				 fileType.equals("m4a")||fileType.equals("imy")||fileType.equals("ogg")||
			     fileType.equals("aac")||fileType.equals("oga")||fileType.equals("mid")||
				 fileType.equals("midi")||fileType.equals("ota")||fileType.equals("m3u")||
				 fileType.equals("awb")||fileType.equals("amr")||fileType.equals("rtx")||
				 fileType.equals("rtttl")||fileType.equals("mxmf")||fileType.equals("xmf")||
				 fileType.equals("ape")||fileType.equals("cda")||fileType.equals("vqf")){
			icon =MUSIC;
		}else if(fileType.equals("apk")){
			icon =PKG;
		}else if(fileType.equals("zip")||fileType.equals("tar")||fileType.equals("bar")||
				 fileType.equals("bz2")||fileType.equals("bz")||fileType.equals("gz")||
				 fileType.equals("rar")){
			icon =ZIP;
		}else{
			icon =UNKNOW;
		}
		return icon;
	}
	/**
	 * Decodes every full-size icon from the drawable resources on the first call. Later calls skip
	 * the work because oscDirectory is non-null by then.
	 */
	public static void initFileBitmap() {
		
		if (null == oscDirectory) {
			oscBack = BitmapFactory.decodeResource(res,
					R.drawable.osc003_list_back);
			oscDirectory = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_folder);
			oscDirectory_disable_pc = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_upload_pc_folder);
			oscDirectory_disable_phone = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_phone_folder);
			oscdirectory_disable_photo_album = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_photo_album_backup);
			oscdirectory_disable_cantacts = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_cantacts_backup);
			oscTxt = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_txt);
			oscMovie = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_video);
			oscMusic = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_music);
			oscPhoto = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_pic);

			oscDoc = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_doc);
			oscPpt = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_ppt);
			oscXls = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_xls);

			oscPkg = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_apk);
			oscZip = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_compressed);
			oscUnknow = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_unknow);
			oscPdf = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_pdf);
			oscHtml = BitmapFactory.decodeResource(res,
					R.drawable.osc003_icon_list_file_type_html);
		}

	}
	/**
	 * Returns the shared decoded bitmap for a type code. Any code without its own case, UNKNOW or
	 * an out-of-range value alike, gets oscUnknow. Every result is null until initFileBitmap has
	 * run.
	 */
	public static Bitmap getIconBitmap(int fileType){
		Bitmap bmpIcon = null;
		switch(fileType) {
		
	    case DIRECTORY_DISABLE_PHONE:
			bmpIcon = oscDirectory_disable_phone;
			break;
		    case DIRECTORY_DISABLE_CANTACTS:
			bmpIcon = oscdirectory_disable_cantacts;
			break;
		    case DIRECTORY_DISABLE_PHOTO_ALBUM:
			bmpIcon = oscdirectory_disable_photo_album;
			break;
		    case DIRECTORY_DISABLE_PC:
			bmpIcon = oscDirectory_disable_pc;
			break;
		    case DIRECTORY:
			bmpIcon = oscDirectory;
			break;
		    case BACK:
			bmpIcon = oscBack;
			break;
		    case DOC:
			bmpIcon = oscDoc;
			break;
		    case XLS:
			bmpIcon = oscXls;
			break;
		    case PPT:
			bmpIcon = oscPpt;
			break;
		    case PHOTO:
			bmpIcon = oscPhoto;
			break;
		    case ZIP:
			bmpIcon = oscZip;
			break;
		    case TXT:
			bmpIcon = oscTxt;
			break;
		    // HTM codes, which include xml, show the html icon here.
		    case HTM:
			bmpIcon = oscHtml;
			break;
		    case PDF:
			bmpIcon = oscPdf;
			break;
		    case PKG:
			bmpIcon = oscPkg;
			break;
		    case MUSIC:
			bmpIcon = oscMusic;
			break;
		    case MOVIE:
			bmpIcon = oscMovie;
			break;
		    default:
			bmpIcon = oscUnknow;
			break;
		    }
		return bmpIcon;
	}
	
	public static void initFileThumbBitmap() {
	    }
	
	/**
	 * Thumbnail variant of getIconBitmap with fewer cases. DOC, XLS, PPT, PDF and every
	 * DIRECTORY_DISABLE code except DIRECTORY_DISABLE_PC fall through to oscUnknowThumb.
	 */
	public static Bitmap getIconThumbBitmap(int fileType){
		Bitmap bmpIcon = null;
		switch(fileType) {
		    case BACK:
			bmpIcon = oscBackThumb;
			break;
		    case TXT:
		    case HTM: //htm uses the txt icon.	
			bmpIcon = oscTxtThumb;
			break;
		    case  PHOTO:
			bmpIcon = oscPhotoThumb;
			break;
		    case DIRECTORY_DISABLE_PC:
			bmpIcon = oscDirectory_disableThumb;
			break;
		    case DIRECTORY:
			bmpIcon = oscDirectoryThumb;
			break;
		    case ZIP:
			bmpIcon = oscZipThumb;
			break;
		    case PKG:
			bmpIcon = oscPkgThumb;
			break;
		    case MUSIC:
			bmpIcon = oscMusicThumb;
			break;
		    case MOVIE:
			bmpIcon = oscMovieThumb;
			break;
		    default:
			bmpIcon = oscUnknowThumb;
			break;
	    }
		return bmpIcon;
    }
		
	/**
	 * True only when the extension classifies as MUSIC or PHOTO, as with "song.MP3" or "a.png";
	 * video files and all other types give false.
	 */
	public static boolean isFileMusicPic(String fileName) {
		int icon = getIconBitmapByFileName(fileName);
	  	if (icon == MUSIC || icon == PHOTO) {
	    	    return true;
	  		}
	     return false;
	}
	
	
	/**
	 * Picks the full-size icon when local is true and the thumbnail otherwise, both keyed on the
	 * text after the last dot.
	 */
	public static Bitmap getIconBitmapByFileName(String fileName,boolean local) {
		if (local) {
			return getIconBitmap(switchIcon(fileName.substring(fileName
					.lastIndexOf(".") + 1)));
		} else {
			return getIconThumbBitmap(switchIcon(fileName.substring(fileName
					.lastIndexOf(".") + 1)));
		}
	}
	/**
	 * Returns the type code for the text after the last dot, and fileName must not be null. With
	 * no dot, lastIndexOf gives -1, so the substring starts at 0 and the whole name is treated as
	 * the extension: "README" yields UNKNOW. A name ending in a dot passes an empty extension and
	 * also yields UNKNOW.
	 */
	public static int getIconBitmapByFileName(String fileName) {		
			return switchIcon(fileName.substring(fileName
					.lastIndexOf(".") + 1));		
	}
		
	/**
	 * Returns a pipe-separated list of extensions for the category the name falls in. Categories
	 * without a case here, such as PPT, PDF, PKG and ZIP, get an empty string. The lists are fixed
	 * text and can name extensions that switchIcon does not recognise, such as flac in the MUSIC
	 * list.
	 */
	public static String getFileTagsByFileName(String fileName) {
		int icon = getIconBitmapByFileName(fileName);
		String tagues = null;
		switch (icon) {
			case FileTypeIcon.MUSIC:
				tagues = "wav|mp3|wma|asf|aac|vqf|flac|ape|mid|ogg|m4a";
				break;
			case FileTypeIcon.MOVIE:
				tagues = "qt|3gp|3g2|mp4|m4v|flv|xvid|mpg|dat|asx|rm|rmvb";
				break;
			case FileTypeIcon.PHOTO:
				tagues = "bmp|jpeg|jpg|gif|png|pcx|tiff|dxf|cgm";
				break;
			// DOC and XLS share one list.
			case FileTypeIcon.DOC:
			case FileTypeIcon.XLS:
				tagues = "doc|xls|ppt|docx|xlsx|pptx|docm|dotx|xlsm|xltx";
				break;
			case FileTypeIcon.TXT:
				tagues = "doc|xls|ppt|docx|xlsx|pptx|docm|dotx|xlsm|xltx";
				break;
			default:
				tagues = "";
				break;
		}
		return tagues;
	}
	
	/**
	 * Searches the path for each of four resource strings in turn. It returns -3, -2, -4 or -5 for
	 * the first one found, or 0 when none occurs. Because the checks run in order, a path
	 * containing two of the strings gets the code of the earlier check.
	 */
	public static int fixFolderType(String completeContainerFullName) {
		int fileType = 0;
		if (completeContainerFullName.indexOf(Util.res.getString(R.string.osc008_pcupload_filepath_cloud)) != -1) {
			fileType = -3;
		} else if (completeContainerFullName.indexOf(Util.res.getString(R.string.osc005_media_upload_filepath_cloud)) != -1) {
			fileType = -2;
		} else if (completeContainerFullName.indexOf(Util.res.getString(R.string.osc009_contacts_filepath_cloud)) != -1) {
			fileType = -4;
		} else if (completeContainerFullName.indexOf(Util.res.getString(R.string.osc009_album_filepath_cloud)) != -1) {
			fileType = -5;
		}
		return fileType;
	}

		public static String getOpenFileApp(int fileType) {
		    String mtype = "*/*";
		    switch (fileType) {
		        case 0:
		    	mtype = "text/*"; 
		    	break;
		        case 1: 
			    mtype = "audio/*"; 
			    break;
		            case 2:
			    mtype = "video/*";  
			    break;
		            case 3: 
			    mtype = "image/*"; 
			    break;
		           case 4: 
				    mtype = "*/*"; 
				    break;
		            case 6: 
			    mtype = "application/vnd.android.package-archive"; 
			    break;
		            case 7: 
			    mtype = "application/pdf";
			    break;
		            case 8: 
			    mtype = "application/msword";
			    break;
		            case 9: 
			     mtype = "application/zip";
			    break;
		            case 10: 
				    mtype = "application/vnd.ms-excel";
				    break;
		            case 11: 
			    mtype = "application/vnd.ms-powerpoint";
			    break;
		            case 12: 
			    mtype = "text/*";
			    break;
		            case 13: 
			    mtype = "text/plain";
			    break;
		            default: 
			    mtype = "*/*";
			    break;
		    }

		    return mtype;
		}
	
}
