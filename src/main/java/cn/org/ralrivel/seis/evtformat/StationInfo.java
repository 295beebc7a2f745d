/*
 * Pairs one station parameter block with an array of channel parameter blocks.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.Serializable;

public class StationInfo implements Cloneable, Serializable {
    
    static final long serialVersionUID = -5339435572888160256L; 

    public STN_PAR stn_par;

    public CHA_PAR[] cha_par;

    public StationInfo() {
        stn_par=new STN_PAR();
    }

    /**
     * The copy is shallow: it shares stn_par and cha_par with the original. Returns null if
     * cloning fails.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
