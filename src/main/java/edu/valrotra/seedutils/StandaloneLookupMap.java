package edu.valrotra.seedutils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

/**
 * Class StandaloneLookupMap provides lookup maps for data parsed from a seed
 * volume
 * 
 * 
 * Refer to the following seed blockettes for a description of the parameters
 * stored as lookup values:
 * 
 *  	Data Format ID Code
 *  	Cited Source
 * 		Comment Code Key
 * 		Generic Abbreviation in Blockette 33
 * 		Units Abbreviations (blockette 34)
 * 
 */

public class StandaloneLookupMap extends SeedLookupMap
{

	private static final long serialVersionUID = 1L;

	/*
	 * Get the lookup index for the specified value object. This will create a
	 * new entry at the first unused index if the value does not already exist.
	 * 
	 * Values must have an initialized equals method for comparisons.
	 * 
	 * @param mapType
	 *            The type of lookup map to use.
	 * 
	 * @param val
	 *            The value object to look up.
	 * 
	 * @return an int representing the Index position of the requested object.
	 */
	public int getLookup(int mapType, Object val)
	{
		// Lookup indexes are 1-based, so the first value stored in an empty map gets index 1.
		int firstVal = 1;
		int saveVal = -1;

		String mapName = getMapName(mapType);

		HashMap map = null;
		// Each map type gets its own inner map, created on first use and kept in this object under
		// the name from getMapName.
		if (!this.containsKey(mapName))
		{
			map = new HashMap();
			this.put(mapName, map);
		}
		else
		{
			map = (HashMap) this.get(mapName);
		}

		// If value is not in the map add the value and return the index
		if (!map.containsValue(val))
		{
			// Find first unused index, starting at 1
			int i = 0;
			// Stopping at map.size() is enough: if indexes 1..size are all used, i ends at size
			// and the new index is size+1.
			for (i = 0; i < map.size(); i++)
			{
				if (!map.containsKey(new Integer(i + 1)))
					break;
			}

			if (debugOutput)
				System.out.println("+++ add value of " + val + " at index " + (i + 1));

			saveVal = i + 1;
			map.put(new Integer(saveVal), val);
			return saveVal;
		}
		else
		{
			AlphaComparator comparator = new AlphaComparator();

			Set keys = map.keySet();
			Object[] keyVals = keys.toArray();
			// Keys are sorted so that when several indexes hold equal values the lowest one under
			// AlphaComparator is returned, independent of hash order.
			Arrays.sort(keyVals, comparator);
			int i = 0;
			for (i = 0; i < keyVals.length; i++)
			{
				if (!map.get(keyVals[i]).equals(val))
				{
					if (debugOutput)
						System.out.println("+++" + map.get(keyVals[i]) + " != " + val);
				}
				else
				{
					if (debugOutput)
						System.out.println("+++" + map.get(keyVals[i]) + " == " + val + ", return "
								+ ((Integer) keyVals[i]).intValue());

					break;
				}
			}

			saveVal = (Integer) keyVals[i];
			return saveVal;
		}
	}

	/**
	 * Same search as getLookup but never adds a value; returns -1 when the value is absent, though
	 * it still creates an empty map for a new map type.
	 */
	public int findLookup(int mapType, Object val)
	{
		int saveVal = -1;

		String mapName = getMapName(mapType);

		HashMap map = null;
		if (!this.containsKey(mapName))
		{
			map = new HashMap();
			this.put(mapName, map);
		}
		else
		{
			map = (HashMap) this.get(mapName);
		}

		// If value is not in the map return -1
		if (!map.containsValue(val))
		{
			return -1;
		}
		else
		{
			AlphaComparator comparator = new AlphaComparator();

			Set keys = map.keySet();
			Object[] keyVals = keys.toArray();
			Arrays.sort(keyVals, comparator);
			int i = 0;
			for (i = 0; i < keyVals.length; i++)
			{
				if (!map.get(keyVals[i]).equals(val))
				{
					if (debugOutput)
						System.out.println("+++" + map.get(keyVals[i]) + " != " + val);
				}
				else
				{
					if (debugOutput)
						System.out.println("+++" + map.get(keyVals[i]) + " == " + val + ", return "
								+ ((Integer) keyVals[i]).intValue());

					break;
				}
			}

			saveVal = (Integer) keyVals[i];
			return saveVal;
		}
	}

	public HashMap getHashMap(int mapType)
	{

		String mapName = getMapName(mapType);

		HashMap map = null;
		if (!this.containsKey(mapName))
		{
			map = new HashMap();
			this.put(mapName, map);
		}
		else
		{
			map = (HashMap) this.get(mapName);
		}

		return map;
	}

	/*
	 * Set lookup map entry for the specified key object to the specified value
	 * object.
	 * 
	 * @param lookup Object to be used as key in the specified map
	 * 
	 * @param val Object to used as value of key.
	 */
	public Object setLookup(int mapType, Object lookup, Object val)
	{
		String mapName = getMapName(mapType);

		HashMap map = null;
		if (!this.containsKey(mapName))
		{
			map = new HashMap();
			this.put(mapName, map);
		}
		else
		{
			map = (HashMap) this.get(mapName);
		}

		// Returns the value previously stored under that key, or null if there was none.
		return map.put(lookup, val);
	}

	/*
	 * Get the lookup map entry for the specified key object.
	 * 
	 * @param lookup Object used as key to lookup value object.
	 * 
	 * @return Object whose value corresponds to the key object or null if no
	 * entry is found.
	 */
	public Object getMatch(int mapType, Object lookup)
	{
		String mapName = getMapName(mapType);

		if (!this.containsKey(mapName))
		{
			return null;
		}
		else
		{
			HashMap map = (HashMap) this.get(mapName);

			if (!map.containsKey(lookup))
				return null;
			else
				return map.get(lookup);
		}
	}

	/**
	 * Unknown map types all share the map named by the empty string.
	 */
	private String getMapName(int mapType)
	{

		switch (mapType)
		{
		case SeedBlockette.SEED_DATAFORMAT_LOOKUP:
			return "DataFormatMap";
		case SeedBlockette.SEED_CITEDSOURCE_LOOKUP:
			return "CitedSourceMap";
		case SeedBlockette.SEED_COMMENT_LOOKUP:
			return "CommentMap";
		case SeedBlockette.SEED_GENERIC_LOOKUP:
			return "GenericLookupMap";
		case SeedBlockette.SEED_UNITS_LOOKUP:
			return "UnitsMap";
		default:
			return "";
		}
	}

	private boolean debugOutput = false;
}
