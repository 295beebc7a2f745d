package com.alteto.meip2.http;

/**
 * HTML页面事件处理器
 */
public interface IHTMLChecker 
{
	/**
	 * 网页内容修改后的处理，由容器回调
	 */
	public void changed(DataSourceObject dso, String content);
	//-----------------------------------------------------------------------------------------
	/**
	 * 异常处理回调方法
	 * @param dso
	 */
	public void onException(DataSourceObject dso, Exception excp);	
}
