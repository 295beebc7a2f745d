/*
 * Reads the server host, application name, download host and download name, and three version
 * strings from the shared configuration when the class is first initialised, then hands them out
 * through static getters. The static block runs after the field initialisers, so the empty and
 * null starting values are replaced by whatever readString returns. Nothing writes the fields
 * afterwards, so they keep their class-load values for the life of the class.
 */
package com.alteto.meip2.client;

import com.alteto.meip2.main.Main;

public class MeipInfoProxyHost 
{
	private static String HOSTNAME = "";
	private static String APPNAME = "";
	private static String DOWNLOADHOSTNAME = null;
	private static String DOWNLOADAPPNAME = null;
	private static String APP_VERSION = null;
	private static String UTIL_VERSION = null;
    private static String TOOLBOX_VERSION = null;
    
    public static final String APP_FILENAME = "appclientServlet";
    public static final String HAIBO_FILENAME = "haiboutil";   
    public static final String TOOLBOX_FILENAME = "toolbox"; 
    
    /**
     * If Main.getCfg() or readString throws here, class initialisation fails, and every later use
     * of this class fails with it.
     */
    static
    {
        HOSTNAME = Main.getCfg().readString("ServerIP");
        APPNAME = Main.getCfg().readString("appname");
        DOWNLOADHOSTNAME = Main.getCfg().readString("download_host");
        DOWNLOADAPPNAME  = Main.getCfg().readString("download_appname");

 		      
        // Version keys are built from the file name constants, e.g. APP_FILENAME gives the key
        // "appclientServlet.version".
        APP_VERSION = Main.getCfg().readString(APP_FILENAME + ".version");      
        UTIL_VERSION = Main.getCfg().readString(HAIBO_FILENAME + ".version");
        TOOLBOX_VERSION = Main.getCfg().readString(TOOLBOX_FILENAME + ".version");
    }    
    
    public static String getHostName()
    {
        return HOSTNAME;
    }
    
    public static String getAppName()
    {
        return APPNAME;	
    }
    
    public static String  getDOWNLOADHOSTNAME()
    {
        return DOWNLOADHOSTNAME;	
    }
	
    public static String  getDOWNLOADAPPNAME()
    {
        return DOWNLOADAPPNAME;	
    }
    
    public static String  getAPP_VERSION()
    {
        return APP_VERSION;	
    }
    
    public static String  getTOOLBOX_VERSION()
    {
        return TOOLBOX_VERSION;	
    }	    
    
    public static String  getUTIL_VERSION()
    {
        return UTIL_VERSION;	
    }
}
