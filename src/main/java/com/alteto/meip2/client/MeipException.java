/*
 * Checked exception for failed operations whose toString strips the class name prefix.
 */
package com.alteto.meip2.client;

/**
 * 
 * MeipException
 * 
 * MeipException继承Exception
 * 若在操作过程中有异常发生本类会抛出异常
 * 
 */
public class MeipException extends Exception {

	public MeipException() {
		super();
	}
	public MeipException(String e) {
		super(e);
	}

    /**
     * eliminate package names in the error string
     */
    public String toString() {
        String err = super.toString();
        if (err == null) return "";

        // Throwable.toString gives "com.alteto.meip2.client.MeipException: bad login"; cutting
        // after the first colon and trimming leaves "bad login". With no message there is no
        // colon, so the full class name comes back.
        int pos = err.indexOf(":");
        if (pos > 0) {
            err = err.substring(pos + 1);
        }
        return err.trim();
    }
}
