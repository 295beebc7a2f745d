/*
 * Session settings that keep eid, uid and password only as BaseCode-scrambled bytes. Each setter
 * turns the string into bytes and scrambles them through ecode, and each getter unscrambles
 * through decode, so callers see plain strings while the fields hold the scrambled form. The
 * remember flag and the three file strings are stored as given.
 */
package com.alteto.meip2.beans;

import java.io.Serializable;

public class SessionBean implements Serializable {
    /**
     * Scrambled form written by the matching setter; null when that setter received null, and the
     * getter then returns null.
     */
    private byte[] eid;
    private byte[] uid;
    private byte[] password;
    private boolean remenberPass;
    private String fileFrom;
    private String fileTo;
    private String fileLever;
    
    public String getFileFrom() {
        return fileFrom;
    }
    public void setFileFrom(String fileFrom) {
        this.fileFrom = fileFrom;
    }
    public String getFileTo() {
        return fileTo;
    }
    public void setFileTo(String fileTo) {
        this.fileTo = fileTo;
    }
    public String getEid() {
        return decode(eid);
    }
    public String getPassword() {
        return decode(password);
    }
    public boolean isRemenberPass() {
        return remenberPass;
    }
    public String getUid() {
        return decode(uid);
    }
    public void setEid(String eid) {
        this.eid = ecode(eid);
    }
    public void setPassword(String password) {
        this.password = ecode(password);
    }
    public void setRemenberPass(boolean remenberPass) {
        this.remenberPass = remenberPass;
    }
    public void setUid(String uid) {
        this.uid = ecode(uid);
    }
    
    private byte[] ecode(String s) {
        if (s == null) return null;
        // getBytes and new String below both use the platform default charset, so a value reads
        // back the same only when that charset matches at set and get time.
        byte[] b = s.getBytes();
        return BaseCode.ecode(b);
    }

    private String decode(byte[] s) {
        if (s == null) return null;
        return new String(BaseCode.decode(s));
    }
    
    /**
     * Demo that sets the three scrambled values and prints them back through the getters to show
     * the round trip.
     */
    public static void main(String[] arg) {
        SessionBean sb = new SessionBean();
        sb.setEid("cw");
        sb.setUid("cw:admin");
        sb.setPassword("1234_test:eeee;");
        System.out.println(sb.getEid());
        System.out.println(sb.getUid());
        System.out.println(sb.getPassword());
    }
	public String getFileLever() {
		return fileLever;
	}
	public void setFileLever(String fileLever) {
		this.fileLever = fileLever;
	}
}
