package edu.valrotra.seedutils;

import java.io.BufferedReader;

/**
 * Provides the structure for response blockette information.
 *
 * @see SeedVolume
 */
public abstract class SeedResponseBlockette extends SeedBlockette {
    
    /**
     * Constructs an empty response blockette object.
     */
    public SeedResponseBlockette() {
	// This constructor and the others pass straight to SeedBlockette, so all parsing rules are its
	// own.
	super();
    }
    
    /**
     * Constructs a response blockette object from a specified string buffer.
     *
     * @param blktInfo a string buffer containing the SEED response
     * blockette information.
     * @param volMap a <code>SeedLookupMap</code> object reference for dealing
     * with blocketette lookup table associations
     */
    public SeedResponseBlockette(String blktInfo, SeedLookupMap volMap) {
	super(blktInfo, volMap);
    }
    
    /**
     * Parses a data stream and constructs a <code>SeedResponseBlockette</code> object
     *
     * @param rd reference to a <code>BufferedReader</code> object.
     * @param blkt input blockette type.
     */
    public SeedResponseBlockette(BufferedReader rd, int blkt) throws ParseStageException {
	super(rd, blkt);
    }
    
    /**
     * Parses a data stream and constructs a <code>SeedResponseBlockette</code> object
     *
     * @param rd reference to a <code>BufferedReader</code> object.
     * @param volMap a <code>SeedLookupMap</code> object reference for dealing
     * with blocketette lookup table associations
     * @param blkt input blockette type.
     */
    public SeedResponseBlockette(BufferedReader rd, SeedLookupMap volMap, int blkt) throws ParseStageException {
	// The lookup map goes along so the blockette can record its lookup table associations.
	super(rd, volMap, blkt);
    }
}
