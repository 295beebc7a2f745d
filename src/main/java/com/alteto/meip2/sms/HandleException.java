/*
 * Checked exception a handler may throw; its integer code stays 0 unless given.
 */
package com.alteto.meip2.sms;

public class HandleException extends Exception
{
	private int _code = 0;

	public HandleException()
	{
		super();
	}

	public HandleException(int code)
	{
		super();
		_code = code;
	}

	public HandleException(String s)
	{
		super(s);
	}
	
	public int getCode()
	{
		return _code;
	}
	
}
