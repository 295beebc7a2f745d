/*
 * Checked exception the connection factory throws when asked for an unknown connection method.
 */
package com.alteto.meip2.client;

/**
 * 
 * Client
 * Exception 
 */
public class MeipClientException extends Exception {

	public MeipClientException() {
		super();
	}
	public MeipClientException(String e) {
		super(e);
	}

}
