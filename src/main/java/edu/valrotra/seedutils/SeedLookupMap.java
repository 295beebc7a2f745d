package edu.valrotra.seedutils;

import java.util.HashMap;

/**
 * This abstract class builds lookup tables that can then be used
 * to look up the table index value of a response parameter.
 */
public abstract class SeedLookupMap extends HashMap {

    /**
     * Request the coded value from the specified type lookup table
     * given the key. 
     *
     * @param type The specified type lookup table.
     * @param key The desired key for identifying a specific coded value.
     * @return int The desired coded value.
     */
    public abstract int getLookup(int type, Object key);
    
    /**
     * Returns an approximate match to the specified key for the desired coded
     * value from the specified type lookup table.
     *
     * @param type The specified type lookup table.
     * @param key The desired key for identifying a specific coded value.
     * @return int An approximate match to the desired coded value (if found).
     */
    public abstract int findLookup(int type, Object key);

    /**
     * Returns the map backing the specified type lookup table.
     *
     * @param type The specified type lookup table.
     * @return HashMap The map for the specified type lookup table.
     */
    public abstract HashMap getHashMap(int type);

    /**
     * Places the coded value associated with the specified key into the first
     * index of the specified input array.
     *
     * @param type The specified type lookup table.
     * @param key The desired key for identifying a specific coded value.
     * @param obj The array into which is placed the response value.
     * @return Object The specified array.
     */
    public abstract Object setLookup(int type, Object key, Object obj);

    /**
     * Returns the list of dictionary entries (short and full names) for a specified 
     * type lookup table if there is a match.
     *
     * @param type The specified type lookup table.
     * @param key The desired key for identifying a specific list of fields.
     * @return Object An array of found members.
     */
    public abstract Object getMatch(int type, Object key);
}
