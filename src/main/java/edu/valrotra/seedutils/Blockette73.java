/*
 * Holds a blockette whose body is a count of data segments followed by that many six-value
 * entries: station, location ID, channel, start time, sequence number and sub-sequence number.
 * These are stored in the inherited parameter map under "Number of data segments" and "Data
 * segment values". setupBlockette registers the field names and type codes and seeds the empty
 * list. fromString parses a fixed-width text form into the map and toString(boolean, boolean)
 * writes the same layout back, so the two must agree on every width. The reader constructors run
 * checkNumParams after parsing to reject a count that disagrees with the list size.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Date;

public class Blockette73 extends SeedBlockette {

	private static final long serialVersionUID = 1L;

	public Blockette73() {
	    super();
	}

	public Blockette73(String blktInfo, SeedLookupMap lm) {
	    super(blktInfo, lm);
	}
	
	 public Blockette73(BufferedReader rd, int blktType)
	        throws ParseStageException {
	        super(rd, blktType);
	        checkNumParams();
	    }
	 
	 public Blockette73(BufferedReader rd, SeedLookupMap lm, int blktType)
		        throws ParseStageException {
		        super(rd, lm, blktType);
		        checkNumParams();
		    }
	 
	  /**
	   * Runs right after the reader constructors parse, and throws ParseStageException when the
	   * declared count differs from the number of list entries, for example a count of 3 with only
	   * 2 parsed entries.
	   */
	  void checkNumParams()
	        throws ParseStageException
	    {
	        ArrayList tmpList = (ArrayList)get("Data segment values");
	        if ( ((Integer)get("Number of data segments")).intValue() !=
	                tmpList.size()) {
	            throw new ParseStageException("'Number of data segments' found ("+
	            		tmpList.size()+" != 'Number of data segments' in blockette ("+
	            		((Integer)get("Number of data segments")).intValue() +")");
	        }
	    }
	  
	  /**
	   * Builds the text form only when paramFlag is set and returns an empty string otherwise;
	   * listParamFlag is not consulted. The formatters are built here rather than read from
	   * listParamOutputTypes, so a width change must be made here and in fromString together.
	   */
	  public String toString(boolean paramFlag, boolean listParamFlag) {
	        String returnVal = "";
	        String blktStr = "";
	        
	        if (paramFlag) {
	            Format fmt2_2d = new Format ("%2.2d") ;
	            Format fmt3_3d = new Format ("%3.3d") ;
	            Format fmt4_4d = new Format ("%4.4d") ;
	            Format fmt6_6d = new Format ("%6.6d") ;
	            Format fmt2s = new Format ("%-2s");
	            Format fmt3s = new Format ("%-3s");
	            Format fmt5s = new Format ("%-5s");
	            Format fmt_vars = new Format ("%s~");
	            
	            // The loop runs on the stored count, not the list size, so a count larger than the
	            // list throws IndexOutOfBoundsException.
	            int numDataSegs = ((Integer)get("Number of data segments")).intValue();
	            blktStr+= fmt4_4d.format(numDataSegs);
	            ArrayList tmpList = (ArrayList)get("Data segment values");
	            for (int i=0; i<numDataSegs; i++) {
	                ArrayList valList = (ArrayList) tmpList.get(i);
	                blktStr += fmt5s.format((String)valList.get(0));
	                blktStr += fmt2s.format((String)valList.get(1));
	                blktStr += fmt3s.format((String)valList.get(2));
	                // The timestamp has no fixed width, so it is written followed by '~', which
	                // fromString uses to find where it ends.
	                blktStr += fmt_vars.format(((TimeStamp)valList.get(3)).toSeedString());
	                blktStr += fmt6_6d.format((((Integer)valList.get(4)).intValue()));
	                blktStr += fmt2_2d.format(((Integer)valList.get(5)).intValue());
	            }
	            returnVal += fmt3_3d.format(getType());
	            // The length field counts the whole blockette: the 3-digit type plus the 4-digit
	            // length field itself add 7, so a 30-character body gives a length of 37.
	            returnVal += (fmt4_4d.format(blktStr.length() + 7) + blktStr);
	            
	            return returnVal;
	        } else {
	        	return returnVal;
	        }
	    }
	  
	  /**
	   * Parses the fixed-width text form in this order: a 3-character type at index 0, a
	   * 4-character length at 3 that is skipped, and a 4-character segment count at 7. Each
	   * segment then holds 5, 2 and 3 characters, a timestamp up to '~', and 6 and 2 characters.
	   * Returns false on NumberFormatException; a string that is too short or lacks a '~' throws
	   * StringIndexOutOfBoundsException, which is not caught.
	   */
	  public boolean fromString(String blktInfo)
	    {
	        try {
	            ArrayList tmpList = null;
	            int     sIdx = 0;
	            int     eIdx = sIdx + 3;
	            int stageSeqNo = -1;
	            int prevStageSeqNo = -1;
	            
	            setType(new Integer(blktInfo.substring(sIdx, eIdx).trim()));
	           
	            sIdx += 3; eIdx = sIdx + 4;
	            sIdx += 4; eIdx = sIdx + 4; 
	            
	            Integer intVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
	            int numDataSegs = intVal.intValue();
	            put("Number of data segments", intVal);
	            // The stored list is cleared and the cursor moved to the first station field only
	            // when at least one segment follows; with a count of 0 the list is left as it was.
	            if (numDataSegs > 0) {
	            	tmpList = (ArrayList)get("Data segment values");
	                tmpList.clear();
	                sIdx += 4; eIdx = sIdx + 5;
	            }
	            // With one segment the fields sit at 11-16, 16-18 and 18-21, the timestamp runs
	            // from 21 to the first '~', and the two numbers follow that '~' at widths 6 and 2.
	            for (int i=0; i<numDataSegs; i++) {
	                ArrayList valList = new ArrayList();
	              valList.add(blktInfo.substring(sIdx, eIdx).trim());
	              sIdx += 5; eIdx = sIdx + 2;
	              valList.add(blktInfo.substring(sIdx, eIdx).trim());
	              sIdx += 2; eIdx = sIdx + 3;
	              valList.add(blktInfo.substring(sIdx, eIdx).trim());
	              sIdx += 3;
	              eIdx = blktInfo.substring(sIdx).indexOf('~')+sIdx;
	              valList.add(TimeStamp.buildTimestamp(blktInfo.substring(sIdx, eIdx).trim()));
	              sIdx = eIdx +1;eIdx = sIdx + 6;
	              valList.add(new Integer(blktInfo.substring(sIdx, eIdx).trim()));
	              sIdx += 6; eIdx = sIdx + 2;
	              valList.add(new Integer(blktInfo.substring(sIdx, eIdx).trim()));
	              sIdx += 2; eIdx = sIdx + 5;
	              tmpList.add(valList);

	            }
	            
	            return true;
	        } catch (NumberFormatException e) {
	            e.printStackTrace() ;
	            return false;
	        }
	    }
	  
	  /**
	   * Registers field 03 as a single integer and fields 04-09 as one list parameter whose
	   * entries each have six sub-values. Each sub-value gets an input type code and an output
	   * format, in the same order that toString writes them.
	   */
	  void setupBlockette()
	    {
	        paramLookup.put("03", "Number of data segments");
	        paramOutputType.put("Number of data segments", "%d");
	        paramInputType.put("Number of data segments", new Integer(1));
	        respFieldNames.add("Number of data segments");
	       listParamLookup.put("04-09", "Data segment values");
	        ArrayList tmpList = new ArrayList();
	        tmpList.add(new Integer(0)); // Station
	        tmpList.add(new Integer(0)); // Location ID
	        tmpList.add(new Integer(0)); // Channel
	        tmpList.add(new Integer(3)); // SEED STRING FOR TIMESTAMP
	        tmpList.add(new Integer(1)); // Sequence Number SEED STRING FOR integer
	        tmpList.add(new Integer(1)); // Sub Sequence Number SEED STRING FOR integer
	        listParamInputTypes.put("Data segment values", tmpList);
	        tmpList = new ArrayList();
	        tmpList.add("%-5s");
	        tmpList.add("%-2s");
	        tmpList.add("%-3s");
	        tmpList.add("%s");
	        tmpList.add("%6d");
	        tmpList.add("%2d");
	        listParamOutputTypes.put("Data segment values", tmpList);
	        // Seeds an empty list so fromString and checkNumParams can fetch and cast it before
	        // any segment has been parsed.
	        put("Data segment values", new ArrayList());
	        respFieldNames.add("Data segment values");
	      
	        
	    }
	  

	   public String objToCompString() {
	        return toString();
	    }

	    /**
	     * Installs the caller's lookup map, then parses; the boolean result of fromString is not
	     * passed back.
	     */
	    public void compStringToObj(String abbrev, SeedLookupMap lm) {
	        setLookupMap(lm);
	        fromString(abbrev);
	    }

	    /**
	     * Round-trip check that parses a sample, prints it, and prints whether toString reproduces
	     * the input exactly; the timed span covers only the first hash printout.
	     */
	    public static void main(String[] args)
	    {
	        String test_b073 = TestData.test_b073a;
	        StandaloneLookupMap lm = new StandaloneLookupMap();
	        Blockette73 test_val = new Blockette73(test_b073, lm);
	        System.out.println("-------- test #1 --------");
	        System.out.println(test_val);
	        System.out.println(test_b073.length());
	        System.out.println(test_val.toString().compareTo(test_b073) == 0);
	        
	        System.out.println("-------- test #2 --------");
	        test_val.echoResp();

	        Date dateStart = new Date();
	        System.out.println("       Blockette Hashes to value of: "+
				   test_val.getElfHash());
	        Date dateEnd = new Date();
	        System.out.println("  Blockette Info Hashes to value of: "+
				   test_val.getParamElfHash());

	        long elapsed_time = dateEnd.getTime() - dateStart.getTime();
	        System.out.println("hashed "+ test_val.toString().length() +
			   " characters in "+ elapsed_time + " milliseconds");
	    }
	}
