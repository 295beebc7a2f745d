package edu.valrotra.seedutils;

import java.util.ArrayList;

/** 
 * A list container class to hold the seed stage response information.
 *
 * @see SeedVolume
 */
public class SeedResponse extends ArrayList {
  
    private static final long serialVersionUID = 1L;

    /**
     * Creates a response list container.
     */
    public SeedResponse() {
	super();
	// With no volume given, a fresh SeedVolume is created so seedVol is never null here.
	seedVol = new SeedVolume();
    }

    /**
     * Creates a response list container.
     *
     * @param volRef a reference to a SeedVolume object
     */
    public SeedResponse(SeedVolume volRef) {
	super();
	seedVol = volRef;
    }

    /**
     * Echoes all the response blockette information in the seed stage response list
     * container.
     */
    public void echoResp() {
	// Each element must be a SeedStageResp whose elements are SeedBlockette, or the casts fail.
	for (int i=0; i<size(); i++) {
	    SeedStageResp stageResp = (SeedStageResp) get(i);
	    for (int j=0; j<stageResp.size(); j++) {
		SeedBlockette sblkt = (SeedBlockette) stageResp.get(j);
		sblkt.echoResp();
	    }
	}
    }
  
    // SeedVolume reference
    SeedVolume seedVol;
}
