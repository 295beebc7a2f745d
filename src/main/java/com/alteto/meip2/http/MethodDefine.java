/*
 * Holds the numeric command codes of the protocol and the message status codes as shared
 * constants. Each SSL command equals its plain counterpart plus 1000, for example METHOD_LOGIN
 * 2000 and METHOD_SSL_LOGIN 3000.
 */
package com.alteto.meip2.http;

/**
 * 协议里的命令定义
 * 
 * 
 */
public final class MethodDefine {
    public final static int METHOD_LOGIN = 2000;

    public final static int METHOD_SEND = 2001;

    public final static int METHOD_RECEIVE = 2002;

    public final static int METHOD_MOBILE_RESPONSE = 2003;

    public final static int METHOD_RESPONSE = 2004;

    public final static int METHOD_MOBILE_QUERY = 2005;

    public final static int METHOD_QUERY = 2006;

    public final static int METHOD_LOGOUT = 2007;

    public final static int METHOD_FORLOGOUT = 2008;

    public final static int METHOD_HSSEND = 2009;

    public final static int MEHTOD_DOWNLAOD = 2010;

    /**
     * Receive-send-failed is 2013 in the plain set and 3013 in the SSL set, so 2011 and 2012 are
     * not assigned here.
     */
    public final static int METHOD_RECEIVE_SENDFAILD = 2013;

    /**
     * SSL协议增强命令
     */
    public final static int METHOD_SSL_LOGIN = 3000;

    public final static int METHOD_SSL_SEND = 3001;

    public final static int METHOD_SSL_RECEIVE = 3002;

    public final static int METHOD_SSL_MOBILE_RESPONSE = 3003;

    public final static int METHOD_SSL_RESPONSE = 3004;

    public final static int METHOD_SSL_MOBILE_QUERY = 3005;

    public final static int METHOD_SSL_QUERY = 3006;

    public final static int METHOD_SSL_LOGOUT = 3007;

    public final static int METHOD_SSL_FORLOGOUT = 3008;

    public final static int METHOD_SSL_HSSEND = 3009;

    public final static int MEHTOD_SSL_DOWNLAOD = 3010;

    public final static int METHOD_SSL_RECEIVE_SENDFAILD = 3013;

    /**
     * Status codes form their own range, 100 to 103, apart from the command codes.
     */
    public final static int STATUS_SENDING = 100;

    public final static int STATUS_FAILED = 101;

    public final static int STATUS_SUCCESS = 102;

    public final static int STATUS_ALL = 103;
    
    public final static String DES_KEY = "CHANGEME"; 

}
