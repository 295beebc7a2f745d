/*
 * Serializable bean for one short message whose sending failed: mobile number, content, send time
 * and an int state, each with a plain getter and setter.
 */
package com.alteto.meip2.beans;

import java.io.Serializable;

public class SendFailedMsgBean implements Serializable {
    private String mobile;
    private String content;
    /**
     * The send time is kept as text, and this class neither parses nor checks its format.
     */
    private String sendtime;
    private int state;

    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getSendtime() {
        return sendtime;
    }
    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }
    public int getState() {
        return state;
    }
    public void setState(int state) {
        this.state = state;
    }
}
