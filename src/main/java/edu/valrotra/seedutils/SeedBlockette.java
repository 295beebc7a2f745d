/*
 * Parses, stores and prints blockettes from a text response listing. Each line there starts with a
 * prefix such as B053F03: the letter B, a three-digit blockette number, F, and a field number or
 * range. Each instance is itself a HashMap. Subclasses fill lookup tables in setupBlockette that
 * map field numbers to key names, input types and output formats, and parseResp uses those tables
 * to turn lines into typed values stored under those keys. Fields that refer to dictionary
 * blockettes 30 to 34 become nested blockettes, and a canonical copy of each is passed to the
 * shared SeedLookupMap. echoResp walks the same tables to print the fields back in prefix form,
 * and parseSeedBlockette peeks at each prefix to pick the subclass that consumes the next block of
 * lines.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Values live in the inherited map under the key names from the lookup tables: a single param
 * holds one value, a multi param an ArrayList of values, and a list param an ArrayList of rows
 * that are themselves ArrayLists.
 */
public abstract class SeedBlockette extends HashMap implements SeedResp {
  /**
   * Set from the constructor argument or from the blktNum passed to parseResp, which gives -1 when
   * parseResp(BufferedReader) is used.
   */
  private int blocketteType;
  /**
   * Maps the field number as it appears after the F of a prefix, for example "03", to the key
   * under which its value is stored.
   */
  HashMap paramLookup;
  /**
   * Maps a key name to an Integer SEED_* code that decides how parseResp converts the text after
   * the colon.
   */
  HashMap paramInputType;
  /**
   * Maps a key name to a Format spec that echoResp uses to print the value.
   */
  HashMap paramOutputType;
  /**
   * Like paramLookup, but for fields that may repeat; each such line appends to an ArrayList
   * already stored under the key name.
   */
  HashMap multiParamLookup;
  HashMap multiParamInputType;
  HashMap multiParamOutputType;
  /**
   * Label printed before each repeated value's index in echoResp.
   */
  HashMap multiParamOutputTag;
  /**
   * Keys are a field number or a range such as "07-09"; each line with that prefix becomes one row
   * of values.
   */
  HashMap listParamLookup;
  /**
   * For each key, an ArrayList of Integer SEED_* codes, one per column of a row.
   */
  HashMap listParamInputTypes;
  /**
   * For each key, an ArrayList of Format specs, one per column.
   */
  HashMap listParamOutputTypes;
  /**
   * Key names that must hold a value after parsing, or the reader constructors throw; echoResp
   * also prints only the single params whose key is listed here.
   */
  ArrayList respFieldNames;
  /**
   * Key into which echoResp(Integer) temporarily writes a lookup index; an empty string means
   * there is none.
   */
  String idxFieldNames;
  /**
   * Shared dictionary that nested dictionary blockettes are looked up in; the (BufferedReader,
   * int) constructor leaves it null.
   */
  SeedLookupMap lookupMap;

  /**
   * Width of the "Bnnn" part of every prefix, which names the blockette.
   */
  static final int BLOCKETTE_PREFIXLENGTH = 4;
  /**
   * Room for the field part, up to "Fnn-nn"; together with the blockette part this gives the 10
   * characters that parseResp reads as a prefix.
   */
  private static final int FIELD_PREFIXMAXLENGTH = 6;

  /**
   * Type codes stored in the input-type tables.
   */
  public static final int SEED_STRING = 0;
  public static final int SEED_INTEGER = 1;
  public static final int SEED_DOUBLE = 2;
  public static final int SEED_DATETIME = 3;
  public static final int SEED_DATAFORMAT_LOOKUP = 4;
  public static final int SEED_CITEDSOURCE_LOOKUP = 5;
  public static final int SEED_COMMENT_LOOKUP = 6;
  public static final int SEED_GENERIC_LOOKUP = 7;
  public static final int SEED_UNITS_LOOKUP = 8;

  /**
   * Blockette numbers passed to the constructors of nested dictionary blockettes.
   */
  public static final int DATAFORMAT_BLKTNO = 30;
  public static final int COMMENTDESC_BLKTNO = 31;
  public static final int CITEDSOURCE_BLKTNO = 32;
  public static final int GENERIC_BLKTNO = 33;
  public static final int UNITS_BLKTNO = 34;

  /**
   * MAXEPOCHSTR is stored for an empty or unparsable End time. MAXSEEDSTR is the value echoResp
   * compares an End time's toSeedString output with.
   */
  public static final String MAXEPOCHSTR = "99999999999.9999";
  public static final String MAXSEEDSTR = "5138,320,09:46:39.9999";

  /**
   * The tables are created before setupBlockette runs so that the subclass can fill them.
   * setupBlockette runs inside this constructor, before any subclass field initializer or
   * constructor body has run.
   */
  public SeedBlockette() {
    paramLookup = new HashMap();
    paramInputType = new HashMap();
    paramOutputType = new HashMap();
    multiParamLookup = new HashMap();
    multiParamInputType = new HashMap();
    multiParamOutputType = new HashMap();
    multiParamOutputTag = new HashMap();
    listParamLookup = new HashMap();
    listParamInputTypes = new HashMap();
    listParamOutputTypes = new HashMap();
    respFieldNames = new ArrayList();
    idxFieldNames = "";
    setupBlockette();
  }

  /**
   * Builds the blockette from a one-line description through the subclass fromString, with lm
   * already set for it.
   */
  public SeedBlockette(String blktInfo, SeedLookupMap lm) {
    this();
    lookupMap = lm;
    fromString(blktInfo);
  }

  /**
   * Reads this blockette's lines from rd, then checks that every key in respFieldNames received a
   * value; lookupMap stays null here.
   */
  public SeedBlockette(BufferedReader rd, int blktType) throws ParseStageException {
    this();
    setType(blktType);
    this.parseResp(getType(), rd);

    for(int i = 0; i < respFieldNames.size(); i++) {
      String keyName = (String)respFieldNames.get(i);
      if (!this.containsKey(keyName)) {
        throw new ParseStageException("'"+keyName+"' not found");
      }
    }
  }

  /**
   * Same as above but with a shared lookup map, which parseResp needs for fields that refer to
   * dictionary blockettes.
   */
  public SeedBlockette(BufferedReader rd, SeedLookupMap lm, int blktType) throws ParseStageException {
    this();
    lookupMap = lm;
    this.parseResp(blktType, rd);

    for(int i = 0; i < respFieldNames.size(); i++) {
      String keyName = (String)respFieldNames.get(i);
      if (!this.containsKey(keyName)) {
        throw new ParseStageException("'"+keyName+"' not found");
      }
    }
  }

  public boolean isType(int btype) {
    if (blocketteType == btype) return true;
    return false;
  }

  public int getType() {
    return blocketteType;
  }

  /**
   * Reads the blockette number from the first three characters, so text starting "052" gives 52
   * and matches a btype of 52; non-numeric text gives false.
   */
  public static boolean isType(String blktInfo, int btype) {
    int test;
    try {
      test = new Integer(blktInfo.substring(0,3)).intValue();
    }
    catch(NumberFormatException e) {
      return false;
    }
    if (test == btype) return true;
    return false;
  }

  /**
   * Same parse as isType; non-numeric text returns -1.
   */
  public static int getType(String blktInfo) {
    int test;
    try {
      test = new Integer(blktInfo.substring(0,3)).intValue();
    }
    catch(NumberFormatException e) {
      return -1;
    }
    return test;
  }

  /**
   * includeParams and includeLists choose which parts the subclass writes; the three no-argument
   * variants below select both, params only, and lists only.
   */
  public abstract String toString(boolean includeParams, boolean includeLists);
  abstract boolean fromString(String blktInfo);
  abstract void setupBlockette();

  /**
   * Compact string form: equals compares these strings, and compStringToObj rebuilds an object
   * from one, which is how the canonical copies for the lookup map are made.
   */
  public abstract String objToCompString();

  public abstract void compStringToObj(String compString, SeedLookupMap lm);

  public String toString() {
    return toString(true, true);
  }

  public String getParamString() {
    return toString(true, false);
  }

  public String getListParamString() {
    return toString(false, true);
  }

  /**
   * Returns the trimmed text after the first prefSep, or null when there is none; for "B053F05
   * Response in units lookup:   M/S" with ":" it returns "M/S".
   */
  private String getStringVal(String line, String prefSep) {
    String val = null;
    String startVal = null;
    StringTokenizer st = null;
    int idx;
    if((idx = line.indexOf(prefSep)) >= 0) {
      String subString = line.substring(idx+1);
      val = subString.trim();
    }
    return val;
  }

  /**
   * Splits line on whitespace and converts, in the order given by dataTypes, the tokens whose
   * position lies in startFld..endFld. Positions start at -1, so the prefix token is -1 and the
   * token after it is 0.
   */
  private ArrayList getListOfVals(String line, int startFld, int endFld, ArrayList dataTypes) {
    ArrayList vals = new ArrayList();
    StringTokenizer st = null;
    int fldNo = -1;
    int dataType;
    int fldIdx = 0;

    // A negative start field means there is no range, so null is returned.
    if (startFld < 0) return null;

    st = new StringTokenizer(line);
    for( ; (st.hasMoreTokens()) ; fldNo++) {
      if (fldNo >= startFld && fldNo <= endFld) {
        // fldIdx counts only the converted tokens, so dataTypes is indexed by column within the
        // range, not by token position.
        dataType = ((Integer)dataTypes.get(fldIdx)).intValue();
        switch (dataType) {
          case SEED_CITEDSOURCE_LOOKUP:
          case SEED_COMMENT_LOOKUP:
          case SEED_DATAFORMAT_LOOKUP:
          case SEED_GENERIC_LOOKUP:
          case SEED_STRING:
          case SEED_UNITS_LOOKUP:
            vals.add(st.nextToken());
            break;
          case SEED_INTEGER:
            vals.add(new Integer(Format.atoi(st.nextToken())));
            break;
          case SEED_DOUBLE:
            vals.add(new Double( Format.atof(st.nextToken())));
            break;
          case SEED_DATETIME:
            vals.add(TimeStamp.buildTimestamp(st.nextToken()));
            break;
        }
        fldIdx++;
      }
      else {
        st.nextToken();
      }
    }
    // After the loop fldNo equals the token count minus one, so the check needs exactly endFld + 2
    // tokens. For "B054F07-09 0 1.0 2.0 3.0" with startFld 1 and endFld 3 there are 5 tokens:
    // fldNo ends at 4, the decrement gives 3, and the three values are returned. Any other token
    // count gives null.
    if (--fldNo != endFld) return null;
    return vals;
  }

  /**
   * Used by the reader constructor and at the end of parseResp.
   */
  protected void setType(int val) {
    blocketteType = val;
  }

  /**
   * ELF-style hash over the platform-default bytes of strVal: h is shifted left 4 bits and each
   * byte is added. For "AB" this gives 65, then 65*16+66 = 1106.
   */
  public long getElfHash(String strVal) {
    long h = 0;
    byte[] strBytes = strVal.getBytes();
    for(int i=0, byteLen = strBytes.length; i<byteLen; i++) {
      h = (h << 4) + strBytes[i];
      long g;
      // Any bits from bit 28 up are folded back in shifted down by 24, then cleared.
      if ((( g = h & ~0xfffffffL) != 0)) {
        h ^= g >> 24;
      }
      h &= ~g;
    }
    return h;
  }

  /**
   * These hash toString, getParamString and getListParamString, so two blockettes with the same
   * text give the same hash.
   */
  public long getElfHash() {
    return getElfHash(toString());
  }

  public long getParamElfHash() {
    return getElfHash(getParamString());
  }

  public long getListParamElfHash() {
    return getElfHash(getListParamString());
  }

  /**
   * Prints the blockette in prefix form: single params first, then multi params, then list params,
   * each group sorted by field key with AlphaComparator. Every line starts with a left-justified,
   * 10-wide prefix such as "B053F03".
   */
  public void echoResp() {
    Format fmt2_2d = new Format("%2.2d");
    Format fmt3_3d = new Format("%3.3d");
    Format fmt4d = new Format("%4d");
    Format fmt10s = new Format("%-10s");
    int dataType;
    AlphaComparator comparator = new AlphaComparator();
    Format fldFormat;
    String fieldOutStr = "";
    String prefStr;

    SeedBlockette blkt;

    Set keys = paramLookup.keySet();
    Object keyVals[] = keys.toArray();
    Arrays.sort(keyVals, comparator);

    for (int i=0; i < keyVals.length; i++) {
      String keyVal = (String)keyVals[i];
      String lookupVal = (String)paramLookup.get(keyVals[i]);
      if (respFieldNames.contains(lookupVal)) {
        prefStr = "B"+fmt3_3d.format(getType())+"F"+keyVal;
        fldFormat = new Format((String)paramOutputType.get(lookupVal));
        dataType = ((Integer)paramInputType.get(lookupVal)).intValue();
        if (dataType == SEED_DOUBLE) {
          fieldOutStr = fldFormat.format(((Double)get(lookupVal)).doubleValue());
        }
        else if (dataType == SEED_INTEGER) {
          fieldOutStr = fldFormat.format(((Integer)get(lookupVal)).intValue());
        }
        else if (dataType == SEED_DATETIME) {
          String tmpStr = ((TimeStamp)get(lookupVal)).toSeedString();
          // An End time whose SEED string equals MAXSEEDSTR prints as "No Ending Time".
          if (lookupVal.startsWith("End") && tmpStr.compareTo(MAXSEEDSTR) == 0) {
            tmpStr = "No Ending Time";
          }
          fieldOutStr = fldFormat.format(tmpStr);
        }
        else if (dataType == SEED_DATAFORMAT_LOOKUP) {
          // For nested dictionary blockettes the shared map is queried with a canonical copy
          // rebuilt from the compact string, the same form parseResp used. The index is printed,
          // and then the nested blockette echoes itself with that index.
          blkt = (Blockette30)get(lookupVal);
          Blockette30 compareBlkt = new Blockette30();
          compareBlkt.compStringToObj(blkt.objToCompString(), lookupMap);
          int lookupIdx = lookupMap.getLookup(SEED_DATAFORMAT_LOOKUP, compareBlkt);
          System.out.println(fmt10s.format(prefStr)+" "+lookupVal+": "+lookupIdx);
          blkt.echoResp(new Integer(lookupIdx));
          continue;
        }
        else if (dataType == SEED_COMMENT_LOOKUP) {
          blkt = (Blockette31)get(lookupVal);
          Blockette31 compareBlkt = new Blockette31();
          compareBlkt.compStringToObj(blkt.objToCompString(), lookupMap);
          int lookupIdx = lookupMap.getLookup(SEED_COMMENT_LOOKUP, compareBlkt);
          System.out.println(fmt10s.format(prefStr)+" "+lookupVal+": "+lookupIdx);
          blkt.echoResp(new Integer(lookupIdx));
          continue;
        }
        else if (dataType == SEED_CITEDSOURCE_LOOKUP) {
          blkt = (Blockette32)get(lookupVal);
          Blockette32 compareBlkt = new Blockette32();
          compareBlkt.compStringToObj(blkt.objToCompString(), lookupMap);
          int lookupIdx = lookupMap.getLookup(SEED_CITEDSOURCE_LOOKUP, compareBlkt);
          System.out.println(fmt10s.format(prefStr)+" "+lookupVal+": "+lookupIdx);
          blkt.echoResp(new Integer(lookupIdx));
          continue;
        }
        else if (dataType == SEED_GENERIC_LOOKUP) {
          Blockette33 genAbbrev = (Blockette33)get(lookupVal);
          fieldOutStr = genAbbrev.objToCompString();
        }
        else if (dataType == SEED_UNITS_LOOKUP) {
          Blockette34 unitsAbbrev = (Blockette34)get(lookupVal);
          // A units field may hold null, which parseResp stores for an empty value; it prints as
          // an empty string.
          if (unitsAbbrev == null) fieldOutStr = "";
          else fieldOutStr = unitsAbbrev.objToCompString();
        }
        else {
          // All remaining types are strings; a missing value prints as an empty string through the
          // format.
          String testStr = (String)get(lookupVal);
          if (testStr == null) {
            fieldOutStr = fldFormat.format("");
          }
          else {
            fieldOutStr = fldFormat.format(testStr);
          }
        }
        System.out.println(fmt10s.format(prefStr)+" "+lookupVal+": "+fieldOutStr);
      }
    }

    keys = multiParamLookup.keySet();
    keyVals = keys.toArray();
    Arrays.sort(keyVals, comparator);

    for (int i=0; i < keyVals.length; i++) {
      String keyVal = (String)keyVals[i];
      String lookupVal = (String)multiParamLookup.get(keyVals[i]);
      prefStr = "B"+fmt3_3d.format(getType())+"F"+keyVal;

      ArrayList valList = (ArrayList)get(lookupVal);
      fldFormat = new Format((String)multiParamOutputType.get(lookupVal));
      dataType = ((Integer)multiParamInputType.get(lookupVal)).intValue();
      String tag = (String)multiParamOutputTag.get(lookupVal);
      // Prints one line per stored value, tagged with multiParamOutputTag and a 4-wide index.
      for(int j = 0; j < valList.size(); j++) {
        String outStr = fmt10s.format(prefStr)+"\t"+tag+" "+fmt4d.format(j)+": ";
        if (dataType == SEED_DOUBLE) {
          outStr += fldFormat.format(((Double)valList.get(j)).doubleValue());
        }
        else if (dataType == SEED_INTEGER) {
          outStr += fldFormat.format(((Integer)valList.get(j)).intValue());
        }
        else if (dataType == SEED_DATETIME) {
          TimeStamp tmpTime = (TimeStamp)valList.get(j);
          // Here the open end is detected through the epoch string rather than the SEED string,
          // and the whole line becomes "No_Ending_Time".
          if (lookupVal.startsWith("End") && tmpTime.toEpochString().compareTo(MAXEPOCHSTR) == 0) {
            outStr = "No_Ending_Time";
          }
          else {
            outStr = fldFormat.format(tmpTime.toSeedString());
          }
        }
        else if (dataType == SEED_DATAFORMAT_LOOKUP) {
          // Each data format value prints its lookup index on its own line, followed by the nested
          // blockette's own echo; continue skips the tagged line for it.
          blkt = (Blockette30)valList.get(j);
          int lookupIdx = lookupMap.getLookup(SEED_DATAFORMAT_LOOKUP, blkt);
          System.out.println(fmt10s.format(prefStr)+" "+lookupVal+": "+lookupIdx);
          blkt.echoResp();
          continue;
        }
        else if (dataType == SEED_CITEDSOURCE_LOOKUP) {
          ;
        }
        else if (dataType == SEED_COMMENT_LOOKUP) {
          ;
        }
        else if (dataType == SEED_GENERIC_LOOKUP) {
          Blockette33 genAbbrev = (Blockette33)valList.get(j);
          outStr += genAbbrev.objToCompString();
        }
        else if (dataType == SEED_UNITS_LOOKUP) {
          Blockette34 unitsAbbrev = (Blockette34)valList.get(j);
          outStr += unitsAbbrev.objToCompString();
        }
        else {
          outStr += fldFormat.format((String)valList.get(j));
        }
        System.out.println(outStr);
      }
    }

    keys = listParamLookup.keySet();
    keyVals = keys.toArray();
    Arrays.sort(keyVals, comparator);

    for(int i=0; i < keyVals.length; i++) {
      String keyVal = (String)keyVals[i];
      String lookupVal = (String)listParamLookup.get(keyVals[i]);

      prefStr = "B"+fmt3_3d.format(getType())+"F"+keyVal;
      ArrayList valList = (ArrayList)get(lookupVal);
      ArrayList formatList;
      ArrayList inputFormatList = (ArrayList)listParamInputTypes.get(lookupVal);
      formatList = (ArrayList)listParamOutputTypes.get(lookupVal);
      // Each row prints on one line: the prefix, a 4-wide row index, then each column in its own
      // format.
      for(int j = 0; j < valList.size(); j++) {
        ArrayList vals = (ArrayList)valList.get(j);
        String outStr = fmt10s.format(prefStr)+" "+fmt4d.format(j);
        for(int k = 0; k < vals.size(); k++) {
          fldFormat = new Format((String)formatList.get(k));
          dataType = ((Integer)inputFormatList.get(k)).intValue();
          outStr += " ";
          if (dataType == SEED_DOUBLE) {
            outStr += fldFormat.format(((Double)vals.get(k)).doubleValue());
          }
          else if (dataType == SEED_INTEGER) {
            outStr += fldFormat.format(((Integer)vals.get(k)).intValue());
          }
          else if (dataType == SEED_DATETIME) {
            TimeStamp tmpTime = (TimeStamp)vals.get(k);
            outStr += fldFormat.format(tmpTime.toSeedString());
          }
          else if (dataType == SEED_DATAFORMAT_LOOKUP) {
            blkt = (Blockette30)vals.get(k);
            int lookupIdx = lookupMap.getLookup(SEED_DATAFORMAT_LOOKUP, blkt);
            outStr += fldFormat.format(lookupIdx);
          }
          else if (dataType == SEED_CITEDSOURCE_LOOKUP) {
            ;
          }
          else if (dataType == SEED_COMMENT_LOOKUP) {
            ;
          }
          else if (dataType == SEED_GENERIC_LOOKUP) {
            blkt = (Blockette33)vals.get(k);
            int lookupIdx = lookupMap.getLookup(SEED_GENERIC_LOOKUP, blkt);
            outStr += fldFormat.format(lookupIdx);
          }
          else if (dataType == SEED_UNITS_LOOKUP) {
            blkt = (Blockette34)vals.get(k);
            int lookupIdx = lookupMap.getLookup(SEED_UNITS_LOOKUP, blkt);
            outStr += fldFormat.format(lookupIdx);
          }
          else {
            outStr += fldFormat.format((String)vals.get(k));
          }
        }
        System.out.println(outStr);
      }
    }
  }

  /**
   * If idxFieldNames names a key, lookupIdx is put there for the echo and the previous value,
   * possibly null, is put back afterwards, so the stored content ends as it began.
   */
  public void echoResp(Integer lookupIdx) {
    Integer oldIdx = null;
    boolean resetIdx = false;
    if(idxFieldNames != "") {
      oldIdx = (Integer)put(idxFieldNames, lookupIdx);
      resetIdx = true;
    }
    echoResp();
    if (resetIdx) put(idxFieldNames, oldIdx);
  }

  /**
   * Reads consecutive blockettes from bpr until fewer than four characters remain, printing each
   * one and returning them in reading order.
   */
  public static Vector parseSeedBlockette(BufferedReader bpr, SeedLookupMap lm)
        throws ParseStageException, IOException {
    Vector vec = new Vector();
    SeedBlockette blkt = null;
    char[] blk = new char[BLOCKETTE_PREFIXLENGTH];
    int blktNum = 0;
    int nread = -1;
    // The mark before each 4-character peek lets reset go back to the start of the line, so the
    // subclass constructor reads the whole prefix again.
    bpr.mark(BLOCKETTE_PREFIXLENGTH);
    int count = 0;
    while( (nread = bpr.read(blk)) == BLOCKETTE_PREFIXLENGTH) {
      bpr.reset();
      if (blk[0] == 'B') {
        // A prefix of "B053" gives 53; the chosen constructor consumes all lines of that blockette
        // and leaves the reader at the next prefix.
        blktNum = Integer.parseInt(new String(blk, 1, 3));
      }
      switch(blktNum) {
        case 10:
          blkt = new Blockette10(bpr, lm, blktNum);
          break;
        case 11:
          blkt = new Blockette11(bpr, lm, blktNum);
          break;
        case 12:
          blkt = new Blockette12(bpr, lm, blktNum);
          break;
        case 30:
          blkt = new Blockette30(bpr, lm, blktNum);
          break;
        case 31:
          blkt = new Blockette31(bpr, lm, blktNum);
          break;
        case 32:
          blkt = new Blockette32(bpr, lm, blktNum);
          break;
        case 33:
          blkt = new Blockette33(bpr, lm, blktNum);
          break;
        case 34:
          blkt = new Blockette34(bpr, lm, blktNum);
          break;
        case 50:
          blkt = new Blockette50(bpr, lm, blktNum);
          break;
        case 51:
          blkt = new Blockette51(bpr, lm, blktNum);
          break;
        case 52:
          blkt = new Blockette52(bpr, lm, blktNum);
          break;
        case 53:
          blkt = new Blockette53(bpr, lm, blktNum);
          break;
        case 54:
          blkt = new Blockette54(bpr, lm, blktNum);
          if(++count == 45) System.out.println("dfdsfsdf"+count);
          break;
        case 55:
          blkt = new Blockette55(bpr, lm, blktNum);
          break;
        case 57:
          blkt = new Blockette57(bpr, lm, blktNum);
          break;
        case 58:
          blkt = new Blockette58(bpr, lm, blktNum);
          break;
        case 59:
          blkt = new Blockette59(bpr, lm, blktNum);
          break;
        case 61:
          blkt = new Blockette61(bpr, lm, blktNum);
          break;
        case 70:
          blkt = new Blockette70(bpr, lm, blktNum);
          break;
        case 71:
          blkt = new Blockette71(bpr, lm, blktNum);
          break;
        case 72:
          blkt = new Blockette72(bpr, lm, blktNum);
          break;
        case 73:
          blkt = new Blockette73(bpr, lm, blktNum);
          break;
        case 74:
          blkt = new Blockette74(bpr, lm, blktNum);
          break;
      }
      // The new mark sits where the previous blockette stopped reading.
      bpr.mark(BLOCKETTE_PREFIXLENGTH);
      System.out.println(blkt.toString());
      vec.add(blkt);
    }
    return vec;
  }

  /**
   * Parses with blktNum -1, which then becomes the type.
   */
  public boolean parseResp(BufferedReader rd) throws ParseStageException {
    return parseResp(-1, rd);
  }

  /**
   * Consumes the lines that start with the same "Bnnn" as the first prefix line and skips lines
   * that start with '#'. It stops at the prefix of another blockette, or at a second F03 line,
   * which begins another blockette of the same type, and resets the reader to the start of that
   * line. Returns false on IOException; otherwise it sets the type to blktNum and returns true.
   */
  public boolean parseResp(int blktNum, BufferedReader rd) throws ParseStageException {
    Format fmt3_3d = new Format("%3.3d");
    String blktPref = null;
    ArrayList paramPrefixVals = null;
    ArrayList listParamPrefixVals = null;
    char[] buf = new char[1];
    boolean bFirst = true;
    int totPrefLength = FIELD_PREFIXMAXLENGTH + BLOCKETTE_PREFIXLENGTH;
    char[] prefixRead = new char[totPrefLength];
    try {
      // Only one character is read before each reset, so a mark limit of 2 is enough.
      rd.mark(2);
      int testVal;
      // Each pass peeks at one character; the loop ends at end of input or at any first character
      // other than 'B' or '#'.
      while((testVal=rd.read(buf, 0,1)) != -1 && (buf[0] == 'B' || (buf[0] == '#'))) {
        if(buf[0] == '#') {
          rd.readLine();
          rd.mark(2);
          continue;
        }
        // Goes back to the start of the line so the full 10-character prefix can be read.
        rd.reset();
        rd.mark(totPrefLength);
        // If fewer than 10 characters can be read, parsing fails with ParseStageException.
        if (rd.read(prefixRead, 0,totPrefLength) != totPrefLength) {
          rd.reset();
          throw new ParseStageException("Unexpected end of prefix while parsing '"+new String(buf)+"'");
        }
        // Trimming drops padding, so "B053F03   " becomes "B053F03".
        String prefVal = (new String(prefixRead)).trim();
        // The first prefix fixes the blockette part, for example "B053", that every following line
        // must share.
        if (bFirst) {
          blktPref = prefVal.substring(0, BLOCKETTE_PREFIXLENGTH);
          paramPrefixVals = new ArrayList();
          Set keys = paramLookup.keySet();
          Iterator keyIterator = keys.iterator();
          while (keyIterator.hasNext()) {
            Object keyVal = keyIterator.next();
            String tmpStr = blktPref+"F"+((String)keyVal);
            paramPrefixVals.add(tmpStr);
          }
          listParamPrefixVals = new ArrayList();
          keys = listParamLookup.keySet();
          keyIterator = keys.iterator();
          while (keyIterator.hasNext()) {
            Object keyVal = keyIterator.next();
            String tmpStr = blktPref+"F"+((String)keyVal);
            listParamPrefixVals.add(tmpStr);
          }
        }

        if (! prefVal.startsWith(blktPref)) {
          rd.reset();
          break;
        }
        // F03 is accepted only on the first line; a later one is left for the next blockette.
        if (prefVal.startsWith(blktPref+"F03") && !bFirst) {
          rd.reset();
          break;
        }
        if (bFirst) bFirst = false;

        // Rebuilds the full line, prefix included, because the prefix characters were already
        // consumed from rd.
        String line = prefVal + rd.readLine();
        String fldLookupVal;
        // Drops "Bnnn" and "F", leaving the field key, for example "03" or "07-09".
        fldLookupVal = prefVal.substring(5);

        if (paramLookup.containsKey(fldLookupVal)) {
          String mapName = (String)paramLookup.get(fldLookupVal);
          int mapType;
          mapType = ((Integer)paramInputType.get(mapName)).intValue();
          String lineVal;
          // A missing colon gives an empty value for string and generic fields and an error for
          // every other type.
          if((lineVal = getStringVal(line, ":")) == null &&
                    (mapType == SEED_STRING || mapType == SEED_GENERIC_LOOKUP)) {
            lineVal = "";
          }
          else if (lineVal == null) {
            throw new ParseStageException("Error while parsing '"+line+"'");
          }

          switch(mapType) {
            case SEED_STRING:
              this.put(mapName, new String(lineVal));
              break;
            case SEED_INTEGER:
              this.put(mapName, new Integer(Format.atoi(lineVal)));
              break;
            case SEED_DOUBLE:
              this.put(mapName, new Double(Format.atof(lineVal)));
              break;
            case SEED_DATETIME:
              if(lineVal.length() == 0) { // empty time: default start/end values
                // Names that start with neither "Start" nor "End" get no value here.
                if(mapName.startsWith("Start")) this.put(mapName, TimeStamp.buildTimestamp("0.0"));
                else if (mapName.startsWith("End")) this.put(mapName, TimeStamp.buildTimestamp(MAXEPOCHSTR));
                break;
              }
              // A time that buildTimestamp cannot build is stored as the open end MAXEPOCHSTR.
              TimeStamp ts = TimeStamp.buildTimestamp(lineVal);
              if (ts == null) {
                this.put(mapName, TimeStamp.buildTimestamp(MAXEPOCHSTR));
              }
              else {
                this.put(mapName, ts);
              }
              break;
            case SEED_DATAFORMAT_LOOKUP:
              SeedBlockette blkt;
              // The nested blockette reads its own lines from rd, which follow this line. A
              // canonical copy rebuilt from its compact string is passed to lookupMap.getLookup,
              // but the blockette as read is what gets stored.
              blkt = new Blockette30(rd, DATAFORMAT_BLKTNO);
              if(debugOutput) System.out.println(blkt);
              if(debugOutput) System.out.println(blkt.objToCompString());
              SeedBlockette cblkt = new Blockette30();
              cblkt.compStringToObj(blkt.objToCompString(), lookupMap);
              if(debugOutput) System.out.println(cblkt);
              lookupMap.getLookup(SEED_DATAFORMAT_LOOKUP, cblkt);
              this.put(mapName, blkt);
              break;
            case SEED_CITEDSOURCE_LOOKUP:
              blkt = new Blockette32(rd, lookupMap, CITEDSOURCE_BLKTNO);
              if(debugOutput) System.out.println(blkt);
              if(debugOutput) System.out.println(blkt.objToCompString());
              cblkt = new Blockette32();
              cblkt.compStringToObj(blkt.objToCompString(), lookupMap);
              if(debugOutput) System.out.println(cblkt);
              int testIdx = lookupMap.getLookup(SEED_CITEDSOURCE_LOOKUP, cblkt);
              if(debugOutput) System.out.println(""+ cblkt + " added at index #" +testIdx);
              this.put(mapName, blkt);
              break;
            case SEED_COMMENT_LOOKUP:
              blkt = new Blockette31(rd, lookupMap, COMMENTDESC_BLKTNO);
              if(debugOutput) System.out.println(blkt);
              if(debugOutput) System.out.println(blkt.objToCompString());
              cblkt = new Blockette31();
              cblkt.compStringToObj(blkt.objToCompString(), lookupMap);
              if(debugOutput) System.out.println(cblkt);
              testIdx = lookupMap.getLookup(SEED_COMMENT_LOOKUP, cblkt);
              if(debugOutput) System.out.println(""+ cblkt + " added at index #" +testIdx);
              this.put(mapName, blkt);
              break;
            case SEED_GENERIC_LOOKUP:
              // Generic and units values come from the text after the colon, not from further
              // lines.
              blkt = new Blockette33();
              blkt.compStringToObj(lineVal,lookupMap);
              if(debugOutput) System.out.println(blkt.objToCompString());
              cblkt = new Blockette33();
              cblkt.compStringToObj(blkt.objToCompString(), lookupMap);
              if(debugOutput) System.out.println(cblkt);
              lookupMap.getLookup(SEED_GENERIC_LOOKUP, cblkt);
              this.put(mapName, blkt);
              break;
            case SEED_UNITS_LOOKUP:
              // An empty units value is stored as null, which echoResp prints as empty.
              if(lineVal == null || lineVal.length() == 0) {
                this.put(mapName, null);
                break;
              }
              blkt = new Blockette34();
              blkt.compStringToObj(lineVal,lookupMap);
              if(debugOutput) System.out.println(blkt.objToCompString());
              cblkt = new Blockette34();
              cblkt.compStringToObj(blkt.objToCompString(), lookupMap);
              if(debugOutput) System.out.println(cblkt);
              testIdx = lookupMap.getLookup(SEED_UNITS_LOOKUP, cblkt);
              if(debugOutput) System.out.println(""+ cblkt + " added at index #" +testIdx);
              this.put(mapName, blkt);
              break;
          }
        }
        else if (multiParamLookup.containsKey(fldLookupVal)) {
          String mapName = (String)multiParamLookup.get(fldLookupVal);
          int mapType;
          mapType = ((Integer)multiParamInputType.get(mapName)).intValue();
          String lineVal;
          // Repeated fields always need a colon. The value is appended to the ArrayList already
          // stored under mapName, so that list must exist before parsing.
          if((lineVal = getStringVal(line, ":")) == null) {
            throw new ParseStageException("Error while parsing '"+line+"'");
          }
          switch(mapType) {
            case SEED_STRING:
              ((ArrayList)this.get(mapName)).add(new String(lineVal));
              break;
            case SEED_INTEGER:
              ((ArrayList)this.get(mapName)).add(new Integer(Format.atoi(lineVal)));
              break;
            case SEED_DOUBLE:
              ((ArrayList)this.get(mapName)).add(new Double(Format.atof(lineVal)));
              break;
            case SEED_DATETIME:
              ((ArrayList)this.get(mapName)).add(TimeStamp.buildTimestamp(lineVal));
              break;
            case SEED_DATAFORMAT_LOOKUP:
              SeedBlockette blkt;
              blkt = new Blockette30(rd, DATAFORMAT_BLKTNO);
              lookupMap.getLookup(SEED_DATAFORMAT_LOOKUP, blkt);
              ((ArrayList)this.get(mapName)).add(blkt);
              break;
            case SEED_CITEDSOURCE_LOOKUP:
            case SEED_COMMENT_LOOKUP:
            case SEED_GENERIC_LOOKUP:
              blkt = new Blockette33();
              blkt.compStringToObj(lineVal,lookupMap);
              lookupMap.getLookup(SEED_GENERIC_LOOKUP, blkt);
              ((ArrayList)this.get(mapName)).add(blkt);
              break;
            case SEED_UNITS_LOOKUP:
              blkt = new Blockette34();
              blkt.compStringToObj(lineVal,lookupMap);
              lookupMap.getLookup(SEED_UNITS_LOOKUP, blkt);
              ((ArrayList)this.get(mapName)).add(blkt);
              break;
          }
        }
        else if (listParamLookup.containsKey(fldLookupVal)) {
          String mapName = (String)listParamLookup.get(fldLookupVal);
          ArrayList mapListType = (ArrayList)listParamInputTypes.get(mapName);
          int lastFldNo = 0;
          int firstFldNo = 0;
          // "07-09" gives first field 7, last field 9 and three columns; a key without a dash is a
          // single column.
          int dashPos = fldLookupVal.indexOf("-");
          if(dashPos >= 0) {
            int lastIdx = dashPos + 1;
            firstFldNo = new Integer(fldLookupVal.substring(0, lastIdx-1)).intValue();
            lastFldNo = new Integer(fldLookupVal.substring(lastIdx)).intValue();
          }
          else {
            firstFldNo = new Integer(fldLookupVal).intValue();
            lastFldNo = firstFldNo;
          }
          int nflds = lastFldNo - firstFldNo + 1;
          // A range whose end comes before its start, such as "09-07", raises ParseStageException.
          if (nflds < 1) {
            throw new ParseStageException("Error while parsing user supplied lookup value '"+
                                           prefVal + "'");
          }
          // Columns are read from token 1 onward, skipping the prefix and the token after it; the
          // row is null when the token count does not fit the range.
          ArrayList lineVals = getListOfVals(line, 1, nflds, mapListType);
          ((ArrayList)this.get(mapName)).add(lineVals);
        }

        // Marks the start of the next line before peeking at its first character.
        rd.mark(2);
      }
      // A stop on any character other than 'B' or '#', a blank line included, reports the
      // offending line.
      if (testVal != -1 && buf[0] != 'B' && buf[0] != '#') {
        rd.reset();
        String lastLine = rd.readLine();
        throw new ParseStageException("line '"+lastLine+"' has an illegal prefix (only 'B' "+
                            "and '#' are legal)");
      }
    }
    catch (java.io.IOException e) {
      e.printStackTrace();
      return false;
    }

    // Reached only after a normal stop; the IOException path returns before the type is set.
    setType(blktNum);
    return true;
  }

  /**
   * Compares compact strings: both null counts as equal, and exactly one null as unequal.
   */
  public boolean equals(Object objVal) {
    SeedBlockette val = (SeedBlockette)objVal;
    String description = this.objToCompString();
    String valDescription = val.objToCompString();
    if (description == null && valDescription == null) {
      return true;
    }
    else if (description == null || valDescription == null) {
      return false;
    }
    if ((description.compareTo(valDescription)) == 0) {
      return true;
    }
    return false;
  }

  /**
   * Must be set before parsing fields that refer to dictionary blockettes, because parseResp
   * queries the map for them.
   */
  public void setLookupMap(SeedLookupMap lm) {
    lookupMap = lm;
  }

  public SeedLookupMap getLookupMap() {
    return lookupMap;
  }

  /**
   * When true, parseResp prints nested blockettes and their canonical copies as they are read.
   */
  private boolean debugOutput = false;
}
