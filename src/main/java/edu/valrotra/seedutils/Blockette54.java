/*
 * Holds a response stage whose transfer function is a list of numerator and a list of denominator
 * coefficients, each entry a two-element list of Doubles kept in the parent's key/value map. It is
 * filled either through the reader constructors, which then check the declared counts against the
 * parsed lists, or by fromString, which reads the fixed-width text form across continuation lines
 * that share one stage number. toString writes that fixed-width form back, splitting the
 * coefficients into blockettes of at most MAXNUMCOEFFS entries. Units are stored as Blockette34
 * objects and turned into and back from three-digit codes through the lookup map, so a map must be
 * set before fromString or a header-printing toString runs.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Date;

public class Blockette54 extends SeedResponseBlockette {

	private static final long serialVersionUID = 1L;
	/**
	 * Rebuilt by each fromString call and stored in the map under "numerators"; toString reads the
	 * map entry, not this field.
	 */
	private ArrayList numerators;
	private ArrayList numeratorErrors;
	/**
	 * Rebuilt by each fromString call and stored in the map under "denominators".
	 */
	private ArrayList denominators;
	private ArrayList denominatorErrors;
	/**
	 * Most coefficient entries toString puts in one blockette before starting a continuation
	 * blockette; numerators and denominators count together toward this limit.
	 */
	public static final int MAXNUMCOEFFS = 400;
 
 	public Blockette54()
 		{ super(); }
 
 	public Blockette54(String blktInfo, SeedLookupMap lm)
 		{ super(blktInfo, lm); }
 
	public Blockette54(BufferedReader rd, int blktType) 
		throws ParseStageException
		{ 
			super(rd, blktType); 
			String tfType;
			// The field is required; without it the constructor fails before the count check runs.
			if((tfType = (String)get("Transfer function type")) == null)
				throw new ParseStageException("response type not found");
			// Keeps only the first character, matching the one-character column that toString
			// writes and fromString reads.
			put("Transfer function type", tfType.substring(0,1));
			// Runs last, once both counts and both lists are in the map.
			checkNumParams();
		}
 
	public Blockette54(BufferedReader rd, SeedLookupMap lm, int blktType) 
		throws ParseStageException
		{ 
			// Same steps as the constructor above, with a lookup map also passed to the parent.
			super(rd, lm, blktType); 
			String tfType;
			if((tfType = (String)get("Transfer function type")) == null)
				throw new ParseStageException("response type not found");
			put("Transfer function type", tfType.substring(0,1));
			checkNumParams();
 		}
	 
	/**
	 * Throws when a declared count differs from the size of its list, e.g. "Number of numerators"
	 * 3 with two entries in "numerators"; both counts and both lists must already be in the map.
	 */
	void checkNumParams() throws ParseStageException {
		ArrayList numeratorsRet, denominatorsRet;
		numeratorsRet = (ArrayList)get("numerators");
		denominatorsRet = (ArrayList)get("denominators");
		if(((Integer)get("Number of numerators")).intValue() != numeratorsRet.size()) {
			throw new ParseStageException("'Number of numerators' found (" +
				numeratorsRet.size() + 
				" != 'Number of numerators' in blockette (" + 
				((Integer)get("Number of numerators")).intValue() + ")");
		}
		if(((Integer)get("Number of denominators")).intValue() != denominatorsRet.size()) {
			throw new ParseStageException("'Number of denominators' found (" +
				denominatorsRet.size() + 
				" != 'Number of denominators' in blockette (" + 
				((Integer)get("Number of denominators")).intValue() + ")");
		}
	}


	/**
	 * paramFlag adds the 3-digit type, 4-digit length and header fields, listParamFlag adds the
	 * coefficient entries; with neither flag the result is an empty string.
	 */
	public String toString(boolean paramFlag, boolean listParamFlag) {
		String returnVal = "";
		String blktStr = "";
		String respHdr = "";
		Format fmt2_2d = new Format("%2.2d");
		Format fmt3_3d = new Format("%3.3d");
		Format fmt4_4d = new Format("%4.4d");
		Format fmt5_5d = new Format("%5.5d");
 		Format fmt12_5e = new Format("%12.5E");
		
		if (paramFlag) {
			// Add the Constant blockette fields
			respHdr += (String) get("Transfer function type");
			// Header is the one-character transfer type, 2-digit stage number, then 3-digit codes
			// for input and output units, 9 characters in all.
			respHdr += fmt2_2d.format(((Integer)get("Stage sequence number")).intValue());
				int mapType = SEED_UNITS_LOOKUP;	// units lookup type
				Blockette34 unitsAbbrev = (Blockette34) get("Response input units");
			// Turns the stored Blockette34 back into the numeric code that fromString resolved
			// with getMatch.
			int lookupVal = lookupMap.getLookup(mapType, unitsAbbrev);
			respHdr += fmt3_3d.format(lookupVal);
				unitsAbbrev = (Blockette34) get("Response output units");
			lookupVal = lookupMap.getLookup(mapType, unitsAbbrev);
			respHdr += fmt3_3d.format(lookupVal);
		}
		
		
		int nnum = ((Integer)get("Number of numerators")).intValue();
		int ndenom = ((Integer)get("Number of denominators")).intValue();

		if (listParamFlag) {

			int numIdx = 0;
			int denomIdx = 0;
			int totNum = 0;
			ArrayList listVal;
			ArrayList numerators = (ArrayList)get("numerators");
			ArrayList denominators = (ArrayList)get("denominators");
			String numStr, denomStr;
			int nBlktCoeffs;	// number of coefficients in this blockette
			int numInBlkt;
			int denomInBlkt;

			// Each pass builds one blockette: numerators are taken before any denominators, and
			// the inner loop stops at MAXNUMCOEFFS entries or when all nnum + ndenom entries are
			// used.
			while(true) {
			
				numStr = "";
				denomStr = "";
				nBlktCoeffs = 0;
				numInBlkt = 0;
				denomInBlkt = 0;
			
				while(nBlktCoeffs < MAXNUMCOEFFS && totNum < (nnum + ndenom)) {
			
					// add numerators to string
					if(totNum < nnum) {
						listVal = (ArrayList)numerators.get(numIdx);
						// Each entry takes 24 characters, two %12.5E values.
						numStr += fmt12_5e.format(((Double)listVal.get(0)).doubleValue()); 
						numStr += fmt12_5e.format(((Double)listVal.get(1)).doubleValue()); 
						numIdx++;
						totNum++;
						nBlktCoeffs++;
						numInBlkt++;
					}
					else
			
					// add denominators to string
					{
						listVal = (ArrayList)denominators.get(denomIdx);
						denomStr += fmt12_5e.format(((Double)listVal.get(0)).doubleValue()); 
						denomStr += fmt12_5e.format(((Double)listVal.get(1)).doubleValue()); 
						denomIdx++;
						totNum++;
						nBlktCoeffs++;
						denomInBlkt++;
			 		}
		 		}
			
				// wrap up blkt
				if(nBlktCoeffs == MAXNUMCOEFFS && totNum != (nnum + ndenom)) {
					// put the blockette header at the head of the blockette string
		
					if(numInBlkt > 0 && denomInBlkt == 0) {
						// A full chunk with entries still left becomes a complete blockette of its
						// own; e.g. nnum 450, ndenom 10 gives one blockette of 400 numerators
						// followed by a 0000 denominator count, then a final one with 50
						// numerators and 10 denominators.
						if (paramFlag) {
							blktStr += respHdr + fmt4_4d.format(numInBlkt) + numStr + fmt4_4d.format(0);
						} else {
							blktStr += numStr;
						}
					}
					else
					if(denomInBlkt > 0 && numInBlkt == 0) {
						// A denominator-only chunk writes 0000 for the numerator count before its
						// own count.
						if (paramFlag) {
							blktStr += respHdr + fmt4_4d.format(0) + 
									fmt4_4d.format(denomInBlkt) + denomStr;
						} else {
							blktStr += denomStr;
						}
					}
					else
					{
						if (paramFlag) {
							blktStr += respHdr + fmt4_4d.format(numInBlkt) + numStr +
									fmt4_4d.format(denomInBlkt) + denomStr;
						} else {
							blktStr += numStr + denomStr;
						}
					}
					if (paramFlag) {
						// Length adds 7 for the type and length fields themselves; e.g. 9 header +
						// 4 + 400*24 + 4 = 9617 characters of content gives 9624.
						returnVal += fmt3_3d.format(getType());	// Type
						returnVal += fmt4_4d.format(blktStr.length() + 7) +		// Length
							blktStr + "\n";
					} else {
						returnVal += blktStr + "\n";
					}
				  // Continuing starts the next chunk where numIdx and denomIdx stopped; the
				  // per-chunk strings and counts reset at the top of the loop.
				  nBlktCoeffs = 0;
				  blktStr = "";
				  continue;
				}
				
				// wrap up blkt
				if (paramFlag) {
					// Last or only chunk, also reached when the total is exactly MAXNUMCOEFFS
					// since nothing remains; it stays in blktStr so the code after the loop adds
					// type and length once.
					blktStr = respHdr + fmt4_4d.format(numInBlkt) + numStr + fmt4_4d.format(denomInBlkt) + denomStr;
				} else {
					blktStr = numStr + denomStr;
				}
			
				break;
			}
		}
			// add the number of numerators and denominators
		if (paramFlag) {
			if (!listParamFlag)  {
				// Without the list, the header ends with 3-digit counts instead of the 4-digit
				// counts used when coefficients are listed.
				blktStr = respHdr + fmt3_3d.format(nnum) + fmt3_3d.format(ndenom);
			}
			returnVal += fmt3_3d.format(getType());	// Type
			returnVal += fmt4_4d.format(blktStr.length() + 7) +		// Length
				blktStr;
		} else {
			// With paramFlag false the coefficient text comes back without type or length.
			returnVal += blktStr;
		}
		
		return(returnVal);
	}
	
	/* this method is stand alone, not parsing from a string prepared by parent */
	public boolean fromString(String blktInfo) {
		// Only NumberFormatException is caught and turned into false; a string too short for a
		// substring throws out of the method. Header fields are put as soon as they are read,
		// while counts and lists are put only after every line parses.
		try {
			numerators = new ArrayList();
			denominators = new ArrayList();
			// sIdx walks the string; eIdx marks the end of the field being read.
			int sIdx = 0, eIdx = sIdx + 3;
			int stageSeqNo = -1;
			int prevStageSeqNo = -1;
			int nnum = 0;
			int ndenom = 0;
			int tmpIdx = -1;
			boolean isFirst = true;
			// The loop condition holds after every full pass, since a stage mismatch breaks out
			// first; the loop ends only through one of the breaks.
			do {
				Integer tmpVal;
				if (isFirst) {
					// First line layout: type 3, length 4 (skipped), transfer type 1, stage 2,
					// input units 3, output units 3, numerator count 4.
					setType(new Integer(blktInfo.substring(sIdx,eIdx).trim()));
					sIdx += 3; eIdx = sIdx + 4;		// Length
					sIdx += 4; eIdx = sIdx + 1;		// transfer function type
					put("Transfer function type", blktInfo.substring(sIdx, eIdx).trim());
					sIdx += 1; eIdx = sIdx + 2;		// stage number
					tmpVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
					stageSeqNo = tmpVal.intValue();
					put("Stage sequence number", tmpVal);
					sIdx += 2; eIdx = sIdx + 3;		// units
					Integer lookupVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
						int mapType = SEED_UNITS_LOOKUP;	// units lookup type
					// The lookup map must already be set, as compStringToObj does.
					Blockette34 unitsAbbrev = (Blockette34)lookupMap.getMatch(mapType, lookupVal);
					put("Response input units", unitsAbbrev);
					sIdx += 3; eIdx = sIdx + 3;		// units
					lookupVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
						mapType = SEED_UNITS_LOOKUP;
					unitsAbbrev = (Blockette34)lookupMap.getMatch(mapType, lookupVal);
					put("Response output units", unitsAbbrev);
					sIdx += 3; eIdx = sIdx + 4;		// nnum
					tmpVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
					nnum += tmpVal.intValue();
					sIdx += 4;
					isFirst = false;
				} else {
					prevStageSeqNo = stageSeqNo;
					// Continuation line: skips type, length and transfer type, 8 characters, to
					// reach the stage number.
					sIdx += 8; eIdx = sIdx+2;	// blockete type, length: not part of
					// this blockette; ignore
					// stage number
					tmpVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
					stageSeqNo = tmpVal.intValue();
					// A different stage belongs to another blockette, so parsing stops without
					// reading that line's counts or values.
					if (stageSeqNo != prevStageSeqNo) break;
					// Skips the stage number and both unit codes, which are taken only from the
					// first line.
					sIdx += 8; eIdx = sIdx + 4;		// number in the blockette
					tmpVal =  new Integer(blktInfo.substring(sIdx,eIdx).trim());
					nnum += tmpVal.intValue();
					sIdx += 4;
				}

				// tmpVal holds this line's numerator count; each entry is two 12-character
				// numbers.
				for(int i = 0; i < tmpVal.intValue(); i++) {
					ArrayList numerator = new ArrayList();
					eIdx = sIdx+12;
					numerator.add(new Double(blktInfo.substring(sIdx,eIdx).trim()));
					sIdx += 12; eIdx = sIdx+12;
					numerator.add(new Double(blktInfo.substring(sIdx,eIdx).trim()));
					sIdx += 12;
					numerators.add(numerator);
				}
				eIdx = sIdx + 4;		// number in the blockette
				tmpVal = new Integer(blktInfo.substring(sIdx,eIdx).trim());
				ndenom += tmpVal.intValue(); 
				sIdx += 4;
				for(int i = 0; i < tmpVal.intValue(); i++) {
					ArrayList denominator = new ArrayList();
					eIdx = sIdx+12;
					denominator.add(new Double(blktInfo.substring(sIdx,eIdx).trim()));
					sIdx += 12; eIdx = sIdx+12;
					denominator.add(new Double(blktInfo.substring(sIdx,eIdx).trim()));
					sIdx += 12;
					denominators.add(denominator);
				} 
				
				// Continuation blockettes follow on new lines; without another line, parsing
				// ends after the current blockette.
				if((tmpIdx = blktInfo.substring(sIdx).indexOf("\n")) < 0 || sIdx + tmpIdx + 1 >= blktInfo.length()) break;
				// Moves to the first character after the newline; the check above stops when no
				// newline follows or it is the last character.
				sIdx += tmpIdx + 1;
			} while (prevStageSeqNo < 0 || stageSeqNo == prevStageSeqNo);
			
			
			// Counts are sums over all lines read, e.g. 400 + 50 numerators from two lines gives
			// 450.
			put("Number of numerators", new Integer(nnum));
			put("numerators",numerators);
			put("Number of denominators",new Integer(ndenom));
			put("denominators",denominators);
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return(false);
		}
		return(true);		
	}



	/**
	 * Registers each field's number, output format and input type code, adding the names to
	 * respFieldNames in field order; the two list fields each take two columns printed as %12.5E
	 * and start as empty lists.
	 */
	void setupBlockette()
		{
		paramLookup.put("03", "Transfer function type");
			paramOutputType.put("Transfer function type", "%s");
			paramInputType.put(	"Transfer function type", 
							new Integer(0));
			respFieldNames.add("Transfer function type");

		paramLookup.put("04", "Stage sequence number");
			paramOutputType.put("Stage sequence number", "%d");
			paramInputType.put(	"Stage sequence number", 
							new Integer(1));
			respFieldNames.add("Stage sequence number");

		paramLookup.put("05", "Response input units");
			paramOutputType.put("Response input units", "%s");
			paramInputType.put(	"Response input units", 
							new Integer(8));
			respFieldNames.add("Response input units");

		paramLookup.put("06", "Response output units");
			paramOutputType.put("Response output units", "%s");
			paramInputType.put(	"Response output units", 
							new Integer(8));
			respFieldNames.add("Response output units");

		paramLookup.put("07", "Number of numerators");
			paramOutputType.put("Number of numerators", "%d");
			paramInputType.put(	"Number of numerators", 
							new Integer(1));
			respFieldNames.add("Number of numerators");

		paramLookup.put("10", "Number of denominators");
			paramOutputType.put("Number of denominators", "%d");
			paramInputType.put(	"Number of denominators", 
							new Integer(1));
			respFieldNames.add("Number of denominators");

		listParamLookup.put("08-09", "numerators");
			ArrayList tmpList = new ArrayList();
			tmpList.add(new Integer(2)); 
			tmpList.add(new Integer(2)); 
			listParamInputTypes.put("numerators", tmpList);
			tmpList = new ArrayList();
			tmpList.add("%12.5E"); 
			tmpList.add("%12.5E");
			listParamOutputTypes.put("numerators", tmpList);
			put("numerators", new ArrayList());
			respFieldNames.add("numerators");

		listParamLookup.put("11-12", "denominators");
			tmpList = new ArrayList();
			tmpList.add(new Integer(2)); 
			tmpList.add(new Integer(2)); 
			listParamInputTypes.put("denominators", tmpList);
			tmpList = new ArrayList();
			tmpList.add("%12.5E"); 
			tmpList.add("%12.5E");
			listParamOutputTypes.put("denominators", tmpList);
			put("denominators", new ArrayList());
			respFieldNames.add("denominators");
 	}


	/**
	 * Uses the inherited no-argument toString.
	 */
	public String objToCompString() {
	    return toString();
	} 

	/**
	 * The lookup map is set first because fromString resolves unit codes through it; fromString's
	 * success result is dropped.
	 */
	public void compStringToObj(String abbrev, SeedLookupMap lm) {
			setLookupMap(lm);
			fromString(abbrev);
	}
    
    /**
     * Builds a standalone lookup map with three unit entries under lookup type 8, parses a test
     * string, prints whether toString reproduces it exactly, then prints hashes; the timing covers
     * only the getElfHash call between dateStart and dateEnd.
     */
    public static void main(String[] args) {

		String	test_b054 =	TestData.test_b054c;

		StandaloneLookupMap	lm =	new StandaloneLookupMap();

		String unitsStr = "M/S - Velocity in Meters Per Second";
		Blockette34 unitsVal = new Blockette34(); 
			unitsVal.compStringToObj(unitsStr, lm);
		lm.setLookup(8, new Integer(1), unitsVal);
		unitsStr = "V - Volts";
		unitsVal = new Blockette34();
			unitsVal.compStringToObj(unitsStr, lm);
		lm.setLookup(8, new Integer(2), unitsVal);
		unitsStr = "COUNTS - Digital Counts";
		unitsVal = new Blockette34();
			unitsVal.compStringToObj(unitsStr, lm);
		lm.setLookup(8, new Integer(3), unitsVal);

		Blockette54 test_val =	new Blockette54(test_b054, lm);

		// make sure the reconstructed string is the same
		System.out.println("-------- test #1 --------");
		System.out.println(test_val );
		System.out.println(test_b054.length() );
		System.out.println(test_val.toString().compareTo(test_b054) == 0 );


		// test echoResp and the hash values

		System.out.println("-------- test #2 --------");

		test_val.echoResp();
		Date	dateStart   =	new Date();
		System.out.println("       Blockette Hashes to value of: " + 
			test_val.getElfHash() );
		Date	dateEnd =	new Date();
		System.out.println("  Blockette Info Hashes to value of: " + 
			test_val.getParamElfHash() );
		System.out.println("Coefficient Values Hash to value of: " + 
			test_val.getListParamElfHash() );
		long	elapsed_time =	dateEnd.getTime() - dateStart.getTime();
		System.out.println("hashed " + test_val.toString().length() + 
			" characters in " + elapsed_time + " milliseconds");
		}
}
