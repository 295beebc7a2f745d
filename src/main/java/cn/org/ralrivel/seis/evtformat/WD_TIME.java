/*
 * Holds a date and time as six short fields, from year down to second.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.Serializable;

/**
 * 时间结构
 */
class WD_TIME implements Serializable {
    
    static final long serialVersionUID = -484629758083779243L; 
    
    public short year;

    public short mon;

    public short day;

    public short hour;

    public short min;

    public short sec;
}
