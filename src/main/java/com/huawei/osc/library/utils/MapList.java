/*
 * An ArrayList that also keeps a key-to-element HashMap, so elements can be reached by position or
 * by string key. Each put adds to both. A repeated key replaces the map entry but leaves the
 * earlier element in the list, and the removes and clear update both.
 */
package com.huawei.osc.library.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MapList<E> extends ArrayList<E>
{
	private static final long serialVersionUID = 1L;
	private HashMap<String, E> hashMap = new HashMap<String, E>();
	
	public void put(String key, E obj)
	{
		this.add(obj);
		this.hashMap.put(key, obj);
	}
	
	public void put(int location, String key, E obj)
	{
		this.add(location, obj);
		this.hashMap.put(key, obj);
	}
	
	public void put(String key, int location, E obj)
	{
		this.add(location, obj);
		this.hashMap.put(key, obj);
	}
	
	public E get(String key)
	{
		return this.hashMap.get(key);
	}
	
	public void remove(String key, E obj)
	{
		if(key != null && obj != null)
		{
			this.remove(obj);
			this.hashMap.remove(key);
		}
	}
	
	public void remove(String key,boolean isRemovebyKey)
	{
		if(key != null)
		{
			if(isRemovebyKey)
			{
				this.remove(hashMap.get(key));
			}
			this.hashMap.remove(key);
		}
	}

	public void clear() 
	{
		this.hashMap.clear();
		super.clear();
	}


}
