package com.alteto.meip2.main;

/**
 * Description: 监控报警接口 <br>
 * 
 */
public interface MonitorWarningInterface
{
	/**
	 * 是否有警告
	 */
	public boolean isWarning();
	
	/**
	 * 是否有错误
	 */
	public boolean isError();
	
	/**
	 * 取得警告信息
	 */
	public String getWarningMessage();
	
	/**
	 * 取得错误信息
	 */
	public String getErrorMessage();
	
	/**
	 * 如果发生错误则 修复错误
	 * @throws Exception
	 */
	public void repairForError() throws Exception;
	
}
