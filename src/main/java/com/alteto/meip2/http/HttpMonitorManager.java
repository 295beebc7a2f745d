/*
 * Keeps a process-wide table from watched page descriptions to the IHTMLChecker that handles each
 * one. Keys compare by URL and markers only, so installing for an equal DataSourceObject replaces
 * the earlier handler, and getHandlers hands out the table itself rather than a copy.
 */
package com.alteto.meip2.http;

import java.util.Hashtable;

/**
 * HTTP监护管理者
 */
public class HttpMonitorManager 
{
	// 用于保存所有的IHTMLChecker对象
	static private Hashtable _handlers = null;
	//-------------------------------------------------------------------------------------
	static 
	{
		_handlers = new Hashtable(1,0.75f);		
	}
	//-------------------------------------------------------------------------------------
	/**
	 * 安装HTML检测器
	 * @param idh HTML检测器实例
	 */
	static public void installHandler(DataSourceObject dso,IHTMLChecker idh)
	{
		synchronized ( _handlers ) 
		{
			// A null page or a null handler installs nothing.
			if ( idh == null || dso == null ) return;			
			
			_handlers.put(dso,idh);
		}
	}
	//-------------------------------------------------------------------------------------
	/**
	 * 卸载HTML检测器
	 * @param dso 数据源对象
	 */
	static public void uninstallHandler(DataSourceObject dso)
	{
		if ( dso == null ) return;
		
		synchronized ( _handlers )
		{
			_handlers.remove(dso);
		}
	}
	//-------------------------------------------------------------------------------------
	/**
	 * 根据DataSourceObject得到注册在相应URL上的HTML处理器
	 * @param dso DataSourceObject对象实例
	 */
	static public IHTMLChecker getHandler(DataSourceObject dso)
	{
		// Lookup uses DataSourceObject equality, so any object with the same URL and markers finds
		// the handler, whatever its content.
		return (IHTMLChecker)getHandlers().get(dso);
	}
	//-------------------------------------------------------------------------------------
	/**
	 * 得到已经注册的所有HTML检测器
	 * @return Hashtable
	 */
	static public Hashtable getHandlers() { return _handlers; }
	//-------------------------------------------------------------------------------------
}
