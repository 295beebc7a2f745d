/*
 * Fallback handler that returns SmsManager's settable default result, which is non-zero unless
 * changed.
 */
package com.alteto.meip2.sms;

import com.alteto.meip2.beans.SmReceived;

public class DefaultSmsHandle implements ISmsHandle
{
	/**
	 * @see ISmsHandle#handle(SmReceived)
	 */
	public int handle(SmReceived sm) throws HandleException
	{
		return SmsManager.getDefaultResult();
	}
}
