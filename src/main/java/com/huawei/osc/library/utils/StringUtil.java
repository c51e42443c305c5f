/*
 * String helpers for hashing, splitting, and handling cloud storage paths and file names. split2
 * and split2List drive the private splitWorker. The path helpers strip a container id, taken from
 * FusionField.container or passed in, and cut paths back to a parent folder, while the name
 * helpers handle extensions and display length. Every method is static and keeps no state.
 */
package com.huawei.osc.library.utils;

import com.huawei.osc.library.fusion.FusionField;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Vector;

public class StringUtil
{

	/**
	 * Replaces oldString only when it is a prefix of line, and only that one occurrence:
	 * replace("ab", "x", "abcab") gives "xcab", while "cab" comes back unchanged. Any null
	 * argument returns line as given.
	 */
	public static String replace(String oldString, String newString, String line)
	{
		if ((null != line) && (null != oldString) && (null != newString))
		{
			int lenc = line.length();
			int lenb = oldString.length();
			if ((lenb <= lenc) && (line.substring(0, lenb).equals(oldString)))
			{
				line = newString + line.substring(lenb);
			}

		}

		return line;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns the 16-byte digest as
	 * 32 lowercase hex characters.
	 */
	public static String MD5(String myinfo)
	{
		MessageDigest alga;

		byte[] digesta = null;
		try
		{
			alga = MessageDigest.getInstance("MD5");
			alga.update(myinfo.getBytes());
			digesta = alga.digest();
		}
		catch (NoSuchAlgorithmException e)
		{
			System.out.println("非法摘要算法");

		}
		return byte2hex(digesta);

	}

	/**
	 * Masks each byte with 0xFF so negative bytes become 0 to 255, then pads single digits with a
	 * leading zero: {0x0A, -1} gives "0aff".
	 */
	public static String byte2hex(byte[] b)
	{
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++)
		{
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;
			if (n < b.length - 1)
				;
		}
		return hs;

	}
	/**
	 * Returns the split2 tokens as a list, or null when cloudpath is null or yields no tokens, as
	 * "///" does with "/". An empty cloudpath gives a one-element list holding an empty string.
	 */
	public static ArrayList<String> split2List(String cloudpath,String container)
	{
		String[] temp = split2(cloudpath, container);
		if (null != temp&&temp.length>0)
		{
			ArrayList<String> arrayList = new ArrayList<String>();
			for (String string : temp)
			{
				arrayList.add(string);
			}
			return arrayList;
		}
		return null;
	}

	/**
	 * Splits with no token limit and drops empty tokens, so split2("a//b/", "/") gives ["a", "b"].
	 */
	public static String[] split2(String str, String separatorChars)
	{
		return splitWorker(str, separatorChars, -1, false);
	}

	/**
	 * Scans str once, collecting each run of non-separator characters. A null separator means \r,
	 * \n or \t; a one-character separator is matched as that character. A longer separator must
	 * match as a whole string, so "::" splits "a::b" but not "a:b". When max is reached, the rest
	 * of str becomes the last token, but max -1 never triggers this because sizePlus1 starts at 1
	 * and only grows.
	 */
	private static String[] splitWorker(String str, String separatorChars, int max, boolean preserveAllTokens)
	{
		if (str == null)
		{
			return null;
		}
		int len = str.length();
		if (len == 0)
		{
			return new String[] { "" };
		}
		Vector<String> list = new Vector<String>();
		int sizePlus1 = 1;
		int i = 0;
		int start = 0;
		boolean match = false;
		boolean lastMatch = false;
		if (separatorChars == null)
		{
			while (i < len)
			{
				if ((str.charAt(i) == '\r') || (str.charAt(i) == '\n') || (str.charAt(i) == '\t'))
				{
					// Without preserveAllTokens, a separator only closes a token if characters
					// were seen since the last one, so adjacent separators add no empty tokens.
					if (match || preserveAllTokens)
					{
						lastMatch = true;
						if (sizePlus1++ == max)
						{
							i = len;
							lastMatch = false;
						}
						list.addElement(str.substring(start, i));
						match = false;
					}
					i++;
					start = i;
				}
				else
				{
					lastMatch = false;
					match = true;
					i++;
				}

			}

		}
		else if (separatorChars.length() == 1)
		{
			char sep = separatorChars.charAt(0);

			while (i < len)
			{
				if (str.charAt(i) == sep)
				{
					if (match || preserveAllTokens)
					{
						lastMatch = true;
						if (sizePlus1++ == max)
						{
							i = len;
							lastMatch = false;
						}
						list.addElement(str.substring(start, i));
						match = false;
					}
					i++;
					start = i;
				}
				else
				{
					lastMatch = false;
					match = true;
					i++;
				}
			}
		}
		else
		{
			while (i < len)
			{
				int id = 0;
				// Clamps the end of the compared window to len so the substring stays in bounds
				// near the end of str.
				if (i + separatorChars.length() < len)
				{
					id = i + separatorChars.length();
				}
				else
				{
					id = len;
				}
				// The indexOf test rejects quickly on the first character before the full
				// comparison.
				if ((separatorChars.indexOf(str.charAt(i)) >= 0) && separatorChars.equals(str.substring(i, id)))
				{
					if (match || preserveAllTokens)
					{
						lastMatch = true;
						if (sizePlus1++ == max)
						{
							i = len;
							lastMatch = false;
						}
						list.addElement(str.substring(start, i));
						match = false;
					}

					i += separatorChars.length();
					start = i;
				}
				else
				{
					lastMatch = false;
					match = true;
					i++;
				}
			}
		}
		// Adds the trailing token when str does not end with a separator.
		if (match || (preserveAllTokens && lastMatch))
		{
			list.addElement(str.substring(start, i));
		}
		String[] str_array = new String[list.size()];
		list.copyInto(str_array);
		return str_array;
	}
	
	/**
	 * With a folder, drops FusionField.container plus the one character after it and appends a
	 * slash: container "c" and folder "c/docs" give "docs/". Without a folder, curPath must end in
	 * a slash, and its last segment is cut off, so "a/b/" gives "a/".
	 */
	public static String getCurrentPath(String curPath,String folder){
		String path = null;
		if(folder != null){
			path = folder.substring(FusionField.container.length()+1)+"/";
		}else{
			String cPath = curPath.substring(0, curPath.length()-1);
			path = cPath.substring(0,cPath.lastIndexOf("/")+1);;
		}
		return path;
		
	}
	//获取当前对象在云端的路径
	public static String getCurrentPath(String curPath,String folder,String containerid){
		String path = null;
		if(folder != null){
			path = folder.substring(containerid.length()+1)+"/";
		}else{
			String cPath = curPath.substring(0, curPath.length()-1);
			path = cPath.substring(0,cPath.lastIndexOf("/")+1);;
		}
		return path;
		
	}
	//获得父路径
	public static String getSourcePath(String cPathi) {
		String path;
		if (cPathi.startsWith("/" + FusionField.container + "/")) {
			String newPath = cPathi.substring(("/" + FusionField.container)
					.length());
			path = newPath.substring(0, newPath.lastIndexOf("/") + 1);
		} else {
			path = cPathi.substring(0, cPathi.lastIndexOf("/") + 1);
		}

		return path;
	}
	//获得父路径
	public static String getSourcePath(String cPathi,String containerid) {
		String path;
		if (cPathi.startsWith("/" + containerid + "/")) {
			String newPath = cPathi.substring(("/" + containerid)
					.length());
			path = newPath.substring(0, newPath.lastIndexOf("/") + 1);
		} else {
			path = cPathi.substring(0, cPathi.lastIndexOf("/") + 1);
		}

		return path;
	}
	//移除路径中的/containerid 例 /upload/khljkhluniheglr/image/a.jpg
	public static String removeContainerFromPath(String str){
		if (str.startsWith("/" + FusionField.container + "/")) {
			str = str.substring(("/" + FusionField.container)
					.length());
		}
		return str;
	}
	//移除路径中的/containerid 例 /upload/khljkhluniheglr/image/a.jpg
		public static String removeContainerFromPath(String str,String containerid){
			if (str.startsWith("/" + containerid + "/")) {
				str = str.substring(containerid.length()+1);
			}
			return str;
		}
   
	//获取路径中最后一级目录名
	public static String getCurrentDirName(String path)
	  {
	    String tmpPath = path.substring(0, path.length() - 1);
	    if (tmpPath.indexOf("/") != -1) {
	      tmpPath = tmpPath.substring(tmpPath.lastIndexOf("/") + 1);
	    } else {
	      tmpPath = path;
	    }
	    return tmpPath;
	  }
	//重命名文件获取新名字
	  public static String getOldName2NewName(boolean isDirectory, String oldName, String newName)
	  {
	    if (!isDirectory)
	    {
	      int index = oldName.lastIndexOf(".");
	      if (index != -1) {
	        newName = newName + oldName.substring(index);
	      }
	    }

	    return newName;
	  }
	  //获取去掉后缀的名字
	  public static String getCurrentNameNoSuff(String name, boolean isDirectory)
	  {
	    int index = name.lastIndexOf(".");
	    if ((!isDirectory) && (index != -1)) {
	      name = name.substring(0, index);
	    }
	    return name;
	  }
	  
	  /**
	   * Suffixes longer than 9 characters shrink to their first 3, then "...", then their last 3,
	   * which is 9 characters in all: "abcdefghij" gives "abc...hij".
	   */
	  public static String getFileEllipsisSuffix(String suffix)
	  {
	    if (suffix.length() > 9)
	    {
	      StringBuffer sb = new StringBuffer(suffix.substring(0, 3));
	      sb.append("...").append(suffix.substring(suffix.length() - 3));
	      suffix = sb.toString();
	    }

	    return suffix;
	  }
	//后缀名超过3个字符时在末尾补空格
	  public static String setFileSuffixInCenter(String suffix)
	  {
	    if (suffix == null)
	    {
	      suffix = "";
	    }
	    else if (suffix.length() > 3)
	    {
	      suffix = suffix + "  ";
	    }

	    return suffix;
	  }
	  //宽字符计2，其余计1
	  public static int count(String paramString)
	  {
	    int i = 913;
	    int j = 65509;
	    int k = 0;
	    for (int m = 0; m < paramString.length(); m++)
	    {
	      char c = paramString.charAt(m);
	      if ((c >= i) && (c <= j))
	        k += 2;
	      else
	        k++;
	    }
	    return k;
	  }
}
