/*
 * Describes a web page to watch: its URL, optional start and end markers bounding the part of
 * interest, and the last content seen. Identity covers only the URL and the two markers, so the
 * same object can key the handler table and name the cache and history files while its content
 * changes.
 */
package com.alteto.meip2.http;

import java.io.Serializable;

/**
 * HTML检测器使用的数据源对象
 */
public class DataSourceObject implements Cloneable, Serializable
{
	//--------------------------------------------------------------------------------
	public DataSourceObject()
	{
		super();
	}
	//--------------------------------------------------------------------------------
	public DataSourceObject(String _url,String stag,String etag)
	{
		url = _url;
		start_tag = stag;
		end_tag = etag;
	}
	//--------------------------------------------------------------------------------
	public boolean equals(Object obj)
	{
		if ( obj == null ) return false;
		
		if ( obj instanceof DataSourceObject )
		{
			DataSourceObject dso = (DataSourceObject)obj;
			// Two objects are equal when url, start_tag and end_tag match, with two nulls counting
			// as equal; content is ignored.
			if ( isEquals(url,dso.url) && isEquals(start_tag,dso.start_tag) &&
				 isEquals(end_tag,dso.end_tag) )
			return true;				
		}
		return false;
	}
	//--------------------------------------------------------------------------------
	public int hashCode(){
		// Concatenation turns a null into the text "null", so url "a", no start tag and end tag
		// "b" hash as "anullb"; equal objects always give equal hashes.
		String str = url + start_tag + end_tag;
		return str.hashCode();
	}
	//--------------------------------------------------------------------------------
	private boolean isEquals(String str1,String str2)
	{
		if ( str1 == null && str2 == null ) return true;
		
		if ( str2 == null || str1 == null ) return false;
		
		return str1.equals(str2);
	}
	//--------------------------------------------------------------------------------
	public String url = null;
	//--------------------------------------------------------------------------------
	public String content = null; 
	//--------------------------------------------------------------------------------
	/**
	 * 检测开始标记
	 */
	public String start_tag = null;
	//--------------------------------------------------------------------------------
	/**
	 * 检测结束标记
	 */
	public String end_tag = null;
	//--------------------------------------------------------------------------------
}
