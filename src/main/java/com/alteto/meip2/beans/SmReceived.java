/*
 * Serializable holder of one received short message in public fields; recetime starts at the
 * object's creation time from Calendar.getInstance().
 */
package com.alteto.meip2.beans;

import java.io.Serializable;
import java.util.Calendar;

public class SmReceived implements Serializable {
    public int id = 0;
    public String eid = null;
    public String ecode = null;
    public String mobile = null;
    public String content = null;
    public int status = 0;
    public Calendar recetime = Calendar.getInstance();
}
