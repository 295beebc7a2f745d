package com.alteto.meip2.rmi.exception;

/**
 * Error raised by the MEIP platform; the message is the error code, e.g. "601".
 */
public class MeipMsgException extends Exception {
	/**
	 * Callers read the platform code back through getMessage().
	 */
	public MeipMsgException(String code) {
		super(code);
	}
}
