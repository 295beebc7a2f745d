/*
 * Serializable record of one pending message: mobile, content, deadline, two status codes, task
 * id, and the from, funcid, userid and password strings.
 */
package com.alteto.meip2.beans;

import java.io.Serializable;
import java.util.Calendar;

public class SmToBeSent implements Serializable {
    public int id = 0;
    public String eid = null;
    public String mobile = null;
    public String content = null;
    public Calendar deadtime = null;
    public int status = 0;
    public int smstatus = 0;
    public String taskid = null;
    public String from = null;
    public String funcid = null;
    public String userid = null;
    public String password = null;
}
