/*
 * Serializable, Cloneable record of one sent message: mobile, content, send time, two status codes
 * and a task id.
 */
package com.alteto.meip2.beans;

import java.io.Serializable;
import java.util.Calendar;

public class SmSent implements Serializable, Cloneable {
    public int id = 0;
    public String eid = null;
    public String mobile = null;
    public String content = null;
    public Calendar sendtime = null;
    public int status = 0;
    public int smstatus = 0;
    public String taskid = null;
}
