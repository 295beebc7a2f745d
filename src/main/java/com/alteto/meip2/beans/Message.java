/*
 * Serializable holder of one message's ids, mobile, content, time and status; fields are public
 * and start null or zero.
 */
package com.alteto.meip2.beans;

import java.io.Serializable;
import java.util.Calendar;

public class Message implements Serializable {
    public String eid = null;
    public String mobile = null;
    public String content = null;
    public Calendar time = null;
    public String funcid = null;
    public String uid = null;
    public int status = 0;
}
