package edu.valrotra.seedutils;

import java.io.BufferedReader;

/**
 * Describes two methods used to echo and parse a particular seed
 * response blockette and its respective fields.
 *
 * @see SeedVolume
 */
public interface SeedResp {

    /**
     * Echos the seed stage response information.
     */
    public void echoResp();
    
    /**
     * Parses the line and writes info to SeedLookupMap if necessary.
     *
     * @param blkt the type of seed blockette.
     * @param rd reference to input response file buffer.
     * @return boolean returns true if response has means to populate SeedLookupMap
     */
    public boolean parseResp(int blkt, BufferedReader rd) throws ParseStageException;

}
