/*
 * Serializable holder of one message to many receivers, with per-receiver status codes and a
 * deadline; toString prints eid, content, clientid and receivers.
 */
package com.alteto.meip2.beans;

import java.io.Serializable;
import java.util.Calendar;

public class MessageBean implements Serializable {
    public String eid;
    public String uid;
    public String clientid;
    public String content;
    public String[] receiver;
    public int[] smstatus ;
    public int id;
    public Calendar deadtime;
    public int status = 0;
    
    public String toString() {
        // receiver must be non-null here; each entry gets a trailing comma, so {"a","b"} prints
        // to=a,b,.
        int size = receiver.length;
        String string = "";
        for (int i = 0 ; i < size ; i ++) {
            string = string + receiver[i] + ",";
        }
        return
            "eid=" + eid + 
            ",content=" + content +
            ",clientid=" + clientid +
            ",to=" + string
        ;
    }
}
