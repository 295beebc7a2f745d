package com.alteto.meip2.sms;

import com.alteto.meip2.beans.SmReceived;

/**
 * MultiSmsHandler calls implementations in order and stops at the first non-zero result.
 */
public interface ISmsHandle
{
	
	/**
	 * handling the sms received from network.
	 * <p/>
	 * return 0 to pass the sms on to the next handler;
	 * any other value stops the continuous handling
	 * and is returned as the result.
	 * 
	 * @param sm SmReceived
	 * @return int handling result
	 * @throws HandleException
	 */
	public int handle(SmReceived sm) throws HandleException;
	
}
