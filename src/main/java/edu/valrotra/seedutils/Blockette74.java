/*
 * Holds a blockette describing a time series: station, location ID, channel, and start and end
 * times each with a sequence and sub-sequence number. It also holds a network code and a list of
 * accelerator indexes, each entry being a timestamp, a sequence number and a sub-sequence number.
 * Values live in the inherited parameter map under the names registered in setupBlockette.
 * fromString reads a fixed-width text form with '~'-terminated timestamps and toString(boolean,
 * boolean) writes the same layout, so widths must be kept in step in both. The reader constructors
 * call checkNumParams after parsing to reject a count that disagrees with the list.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Date;

public class Blockette74 extends SeedBlockette {

	private static final long serialVersionUID = 1L;

	public Blockette74() {
	    super();
	}

	public Blockette74(String blktInfo, SeedLookupMap lm) {
	    super(blktInfo, lm);
	}
	
	 public Blockette74(BufferedReader rd, int blktType)
	        throws ParseStageException {
	        super(rd, blktType);
	        checkNumParams();
	    }
	 
	 public Blockette74(BufferedReader rd, SeedLookupMap lm, int blktType)
		        throws ParseStageException {
		        super(rd, lm, blktType);
		        checkNumParams();
		    }
	 
	  /**
	   * Compares the parsed "Number of accelerator indexes" with the size of the "Accelerator
	   * indexes" list, and throws ParseStageException on a mismatch such as a count of 2 with 1
	   * entry.
	   */
	  void checkNumParams()
	        throws ParseStageException
	    {
	        ArrayList tmpList = (ArrayList)get("Accelerator indexes");
	        if ( ((Integer)get("Number of accelerator indexes")).intValue() !=
	                tmpList.size()) {
	            throw new ParseStageException("'Number of accelerator indexes' found ("+
	            		tmpList.size()+" != 'Number of accelerator indexes' in blockette ("+
	            		((Integer)get("Number of accelerator indexes")).intValue() +")");
	        }
	    }
	  
	  /**
	   * Returns the text form only when paramFlag is set and an empty string otherwise;
	   * listParamFlag is unused. Fields are written in the order fromString reads them, ending
	   * with the 2-character network after the accelerator entries.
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
	            
	            
	            blktStr += fmt5s.format((String)get("Station"));
	            blktStr += fmt2s.format((String)get("Location ID"));
	            blktStr += fmt3s.format((String)get("Channel"));
	            // Timestamps are variable-length and end with '~' so that fromString can find
	            // their end with indexOf.
	            blktStr += fmt_vars.format(((TimeStamp)get("Series start time")).toSeedString());
	            blktStr += fmt6_6d.format(((Integer)get("Seq. number of first data")).intValue());
	            blktStr += fmt2_2d.format(((Integer)get("Sub-Seq. number of first data")).intValue());
	            blktStr += fmt_vars.format(((TimeStamp)get("Series end time")).toSeedString());
	            blktStr += fmt6_6d.format(((Integer)get("Seq. number of last record")).intValue());
	            blktStr += fmt2_2d.format(((Integer)get("Sub-Seq. number of last record")).intValue());
	           // The accelerator count is written in 3 characters, matching the 3 that fromString
	           // reads at this position.
	           int numAccel = ((Integer)get("Number of accelerator indexes")).intValue();
	            blktStr += fmt3_3d.format(numAccel);
	            ArrayList tmpList = (ArrayList)get("Accelerator indexes");
	            // The loop runs on the stored count, not the list size, so a count above the list
	            // size throws IndexOutOfBoundsException.
	            for (int i=0; i<numAccel; i++) {
	                ArrayList valList = (ArrayList) tmpList.get(i);
	                blktStr += fmt_vars.format(((TimeStamp)valList.get(0)).toSeedString());
	                blktStr += fmt6_6d.format(((Integer)valList.get(1)).intValue());
	                blktStr += fmt2_2d.format(((Integer)valList.get(2)).intValue());
	               
	            }
	            blktStr+= fmt2s.format((String)get("Network"));
	            returnVal += fmt3_3d.format(getType());
	            // The 7 added covers the 3-digit type and the 4-digit length field itself, so a
	            // 60-character body gives a length of 67.
	            returnVal += (fmt4_4d.format(blktStr.length() + 7) + blktStr);
	            
	            return returnVal;
	        } else {
	        	return returnVal;
	        }
	    }
	  
	  /**
	   * Parses with a moving cursor: type at 0-3, the length at 3-7 skipped, then station at 7-12,
	   * location at 12-14, channel at 14-17, and the start time from 17 up to its '~'. Each
	   * fixed-width field advances sIdx by its width, while each timestamp sets eIdx to the next
	   * '~' and resumes one past it. Returns false on NumberFormatException; input that is too
	   * short or lacks a '~' throws StringIndexOutOfBoundsException, which propagates.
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
	            sIdx += 4; eIdx = sIdx + 5; 
	            put("Station",blktInfo.substring(sIdx, eIdx).trim());
	            sIdx += 5; eIdx = sIdx + 2;
	            put("Location ID",blktInfo.substring(sIdx, eIdx).trim());
	            sIdx += 2; eIdx = sIdx + 3;
	            put("Channel",blktInfo.substring(sIdx, eIdx).trim());
	            sIdx += 3;
	            // indexOf runs on the tail of the string, so sIdx is added back to turn the result
	            // into an index within the whole string.
	            eIdx = blktInfo.substring(sIdx).indexOf('~')+sIdx;
	            put("Series start time",(TimeStamp.buildTimestamp(blktInfo.substring(sIdx, eIdx).trim())));
	            sIdx = eIdx +1;eIdx = sIdx + 6;
	            put("Seq. number of first data",(new Integer(blktInfo.substring(sIdx, eIdx).trim())));
	            sIdx += 6; eIdx = sIdx + 2;
	            put("Sub-Seq. number of first data",(new Integer(blktInfo.substring(sIdx, eIdx).trim())));
	            sIdx += 2;
	            eIdx = blktInfo.substring(sIdx).indexOf('~')+sIdx;
	            put("Series end time",(TimeStamp.buildTimestamp(blktInfo.substring(sIdx, eIdx).trim())));
	            sIdx = eIdx +1;eIdx = sIdx + 6;
	            put("Seq. number of last record",(new Integer(blktInfo.substring(sIdx, eIdx).trim())));
	            sIdx += 6; eIdx = sIdx + 2;
	            put("Sub-Seq. number of last record",(new Integer(blktInfo.substring(sIdx, eIdx).trim())));
	            sIdx += 2; eIdx = sIdx + 3;
	            Integer intVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
	            int numAccel = intVal.intValue();
	            // The cursor now sits on the first accelerator timestamp, or on the network code
	            // when the count is 0.
	            sIdx += 3;
	            put("Number of accelerator indexes", intVal);
	            // The old list is cleared only when entries follow. eIdx is pointed at the first
	            // entry's '~' here because the loop expects its end index to be ready on entry.
	            if (numAccel >0) {
	                tmpList = (ArrayList)get("Accelerator indexes");
	                tmpList.clear();
	                eIdx = blktInfo.substring(sIdx).indexOf('~')+sIdx;
	            }
	            for (int i=0; i<numAccel; i++) {
	                ArrayList valList = new ArrayList();
	              valList.add(TimeStamp.buildTimestamp(blktInfo.substring(sIdx, eIdx).trim()));
	              sIdx = eIdx +1;eIdx = sIdx + 6;
	              valList.add(new Integer(blktInfo.substring(sIdx, eIdx).trim()));
	              sIdx += 6; eIdx = sIdx + 2;
	              valList.add(new Integer(blktInfo.substring(sIdx, eIdx).trim()));
	              // Between entries the next '~' is located for the following timestamp; after the
	              // last entry only the 2-character sub-sequence is skipped, leaving sIdx on the
	              // network code. With 2 entries, the '~' search runs once before the loop and
	              // once after entry 0.
	              if (i+1<numAccel) {
	                  sIdx += 2;
	                  eIdx = blktInfo.substring(sIdx).indexOf('~')+sIdx;
	              } else {
	                  sIdx += 2;
	              }
	              tmpList.add(valList);
	            }
	            // eIdx is reset here because, with no accelerator entries, it still holds the end
	            // of the count field.
	            eIdx = sIdx + 2;
	            put("Network",blktInfo.substring(sIdx, eIdx).trim());
	           
	            
	            return true;
	        } catch (NumberFormatException e) {
	            e.printStackTrace() ;
	            return false;
	        }
	    }
	  
	  /**
	   * Registers fields 03 to 12 and field 16 as single values, and fields 13-15 as one list
	   * parameter with three sub-values per entry. Each single field gets a lookup code, an output
	   * format, an input type code and a place in respFieldNames, in the order they are added.
	   */
	  void setupBlockette()
	    {
	        
	        paramLookup.put("03", "Station");
	        paramOutputType.put("Station", "%-5s");
	        paramInputType.put("Station", new Integer(0));
	        respFieldNames.add("Station");
	        paramLookup.put("04", "Location ID");
	        paramOutputType.put("Location ID", "%-2s");
	        paramInputType.put("Location ID", new Integer(0));
	        respFieldNames.add("Location ID");
	        paramLookup.put("05", "Channel");
	        paramOutputType.put("Channel", "%-3s");
	        paramInputType.put("Channel", new Integer(0));
	        respFieldNames.add("Channel");
	        paramLookup.put("06", "Series start time");
	        paramOutputType.put("Series start time", "%s");
	        paramInputType.put("Series start time", new Integer(3)); // TimeStamp
	        respFieldNames.add("Series start time");
	        paramLookup.put("07", "Seq. number of first data");
	        paramOutputType.put("Seq. number of first data", "%d");
	        paramInputType.put("Seq. number of first data", new Integer(1)); // integer
	        respFieldNames.add("Seq. number of first data");
	        paramLookup.put("08", "Sub-Seq. number of first data");
	        paramOutputType.put("Sub-Seq. number of first data", "%d");
	        paramInputType.put("Sub-Seq. number of first data", new Integer(1)); // integer
	        respFieldNames.add("Sub-Seq. number of first data");
	        paramLookup.put("09", "Series end time");
	        paramOutputType.put("Series end time", "%s");
	        paramInputType.put("Series end time", new Integer(3)); // TimeStamp
	        respFieldNames.add("Series end time");
	        paramLookup.put("10", "Seq. number of last record");
	        paramOutputType.put("Seq. number of last record", "%d");
	        paramInputType.put("Seq. number of last record", new Integer(1)); // integer
	        respFieldNames.add("Seq. number of last record");
	        paramLookup.put("11", "Sub-Seq. number of last record");
	        paramOutputType.put("Sub-Seq. number of last record", "%d");
	        paramInputType.put("Sub-Seq. number of last record", new Integer(1)); // integer
	        respFieldNames.add("Sub-Seq. number of last record");
	        paramLookup.put("12", "Number of accelerator indexes");
	        paramOutputType.put("Number of accelerator indexes", "%d");
	        paramInputType.put("Number of accelerator indexes", new Integer(1)); // integer
	        respFieldNames.add("Number of accelerator indexes");
	        paramLookup.put("16", "Network");
	        paramOutputType.put("Network", "%-2s");
	        paramInputType.put("Network", new Integer(0));
	        respFieldNames.add("Network");
	        listParamLookup.put("13-15", "Accelerator indexes");
	        ArrayList tmpList = new ArrayList();
	        tmpList.add(new Integer(3)); // TimeStamp
	        tmpList.add(new Integer(1)); // Sequence number
	        tmpList.add(new Integer(1)); // Sub Sequence Number 
	        listParamInputTypes.put("Accelerator indexes", tmpList);
	        tmpList = new ArrayList();
	        tmpList.add("%s");
	        tmpList.add("%d");
	        tmpList.add("%d");
	        
	        listParamOutputTypes.put("Accelerator indexes", tmpList);
	        // Seeds an empty list so fromString and checkNumParams can fetch and cast it before
	        // any entry is parsed.
	        put("Accelerator indexes", new ArrayList());
	        respFieldNames.add("Accelerator indexes");
	    }
	  

	   public String objToCompString() {
	        return toString();
	    }

	    /**
	     * Installs the caller's lookup map, then parses; the boolean result of fromString is not
	     * returned.
	     */
	    public void compStringToObj(String abbrev, SeedLookupMap lm) {
	        setLookupMap(lm);
	        fromString(abbrev);
	    }

	    /**
	     * Parses a sample, prints it and whether toString reproduces it exactly, then prints
	     * hashes; the measured time covers only the first hash printout.
	     */
	    public static void main(String[] args)
	    {
	        String test_b074 = TestData.test_b074a;
	        StandaloneLookupMap lm = new StandaloneLookupMap();
	        Blockette74 test_val = new Blockette74(test_b074, lm);
	        System.out.println("-------- test #1 --------");
	        System.out.println(test_val);
	        System.out.println(test_b074.length());
	        System.out.println(test_val.toString().compareTo(test_b074) == 0);
	        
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
