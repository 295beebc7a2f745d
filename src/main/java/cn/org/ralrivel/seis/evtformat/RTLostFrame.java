/*
 * Serializable RTDataType record whose constructor tags it LOST. It holds only a Date and a sample
 * count, set and read through plain accessors with no checks on either value.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.Serializable;
import java.util.Date;

public final class RTLostFrame extends RTDataType implements Serializable {

    static final long serialVersionUID = 6054877391990178230L;

    private Date firstLostArrival;

    private int samples;

    public RTLostFrame() {
        super();
        type = LOST;
    }

    public java.util.Date getFirstLostArrival() {
        return firstLostArrival;
    }

    public void setFirstLostArrival(java.util.Date FirstLostArrival) {
        firstLostArrival = FirstLostArrival;
    }

    public int getSamples() {
        return samples;
    }

    public void setSamples(int Samples) {
        samples = Samples;
    }
}
