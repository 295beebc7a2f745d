/*
 * Groups one station's parameters (name, recorder, timing, position, orientation and sensor data)
 * as public fields with no behaviour.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.Serializable;

class STN_PAR implements Serializable {
    
    static final long serialVersionUID = 547888644877983269L;
    
    public int no;

    /**
     * Byte-array fields are created at fixed sizes with the object, so a new instance never has
     * them null.
     */
    public byte[] name = new byte[20];

    public byte[] DASType = new byte[10];

    public short wlen;

    public float VLtd;

    public int samp;

    public int comp;

    public short TranMode;

    public byte[] TranIns = new byte[12];

    public short TimerMode;

    public byte[] ClkType = new byte[12];

    public float ClkErr;

    public float latitude;

    public float longitude;

    public float altitude;

    public float azimuth;

    public float incident;

    public short weight;

    public short veloc;

    public int oritype;

    public byte[] seismometer = new byte[8];

    public int SMMode;
}
