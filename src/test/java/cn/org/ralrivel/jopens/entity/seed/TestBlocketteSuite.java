/*
 * Builds one shared Abbreviation from fixed 030 to 034 records and groups the blockette round-trip
 * test classes into a single JUnit 3 suite. The static block runs once, when the class is first
 * initialized. That happens either when the suite is built or when a test class first reads abbr,
 * so the individual tests see the dictionary filled regardless of which runs first. Each record
 * follows the same path: Blockette.parse, then the typed parse, then adding the result to the
 * matching list of abbr.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class TestBlocketteSuite extends TestCase {
  /**
   * Record text for the single 030 entry. The ~ characters end its variable-length text fields, so
   * they have to stay in place.
   */
  private static String b030 = "0300233" +
  		"Steim1 Integer Compression Format~00" +
  		"01" +
  		"0" +
  		"5" +
  		"006" +
  		"F" +
  		"1 P4 W4 D0-31 C2 R1 P8 W4 D0-31 C2~P0 W4 N15 S2,0,1~T0 X N0 W4 D0-31 C2~T1 N0 W1 D0-7 C2 N1 W1 D0-7 C2 N2 W1 D0-7 C2 N3 W1 D0-7 C2~T2 N0 W2 D0-15 C2 N1 W2 D0-15 C2~" +
  		"T3 N0 W4 D0-31 C2~";
  private static String b031 = "03100590001SIntrinsic Quanterra UltraShear timing err" +
  		"or~000";
  /**
   * Identical to b031 except for the digits right after the length, so the two records are parsed
   * into separate, distinguishable entries.
   */
  private static String b031_2 = "03100590002SIntrinsic Quanterra UltraShear timing err" +
  		"or~000";
  private static String b032 = "032005801NEIC Scientifice Alert~Near Real Time~USGS, NE" +
  		"IC~";
  private static String b033 = "0330029001Guralp CMG-3 (vel)~";
  private static String b033_0 = "0330029002Guralp CMG-3 (vel)~";
  private static String b034 = "0340032001COUNTS~Digital Counts~";
  private static String b034_2 = "0340032002COUNTS~Digital Counts~";
  private static String b034_3 = "0340032003COUNTS~Digital Counts~";
  
  /**
   * Declared before the static block: the block reads this field, and a forward reference in a
   * static initializer would not compile. Textual order also makes the b0xx strings ready before
   * the block runs.
   */
  public static Abbreviation abbr = new Abbreviation();
  static {
    // Each typed blockette is parsed without a dictionary, so all of these records can be built
    // before abbr holds anything.
    Blockette030 blockette030 = new Blockette030();
    Blockette sc = Blockette.parse(b030, 0);
    blockette030.parse(sc);
  	abbr.getBlockette030().add(blockette030);
  	
  	Blockette031 blockette031 = new Blockette031();
  	sc = Blockette.parse(b031, 0);
  	blockette031.parse(sc);
  	abbr.getBlockette031().add(blockette031);
  	// A new instance is created for each record because the list keeps the added objects; reusing
  	// the first would make the later parse act on an object already stored.
  	blockette031 = new Blockette031();
  	sc = Blockette.parse(b031_2, 0);
  	blockette031.parse(sc);
  	abbr.getBlockette031().add(blockette031);
  	
  	Blockette032 blockette032 = new Blockette032();
  	sc = Blockette.parse(b032, 0);
  	blockette032.parse(sc);
  	abbr.getBlockette032().add(blockette032);
  	
  	Blockette033 blockette033 = new Blockette033();
  	sc = Blockette.parse(b033, 0);
  	blockette033.parse(sc);
  	abbr.getBlockette033().add(blockette033);
  	blockette033 = new Blockette033();
  	sc = Blockette.parse(b033_0, 0);
  	blockette033.parse(sc);
  	abbr.getBlockette033().add(blockette033);
  		
  	
  	Blockette034 blockette034 = new Blockette034();
  	sc = Blockette.parse(b034, 0);
  	blockette034.parse(sc);
  	abbr.getBlockette034().add(blockette034);
  	blockette034 = new Blockette034();
  	sc = Blockette.parse(b034_2, 0);
  	blockette034.parse(sc);
  	abbr.getBlockette034().add(blockette034);
  	blockette034 = new Blockette034();
  	sc = Blockette.parse(b034_3, 0);
  	blockette034.parse(sc);
  	abbr.getBlockette034().add(blockette034);
  }
  
  /**
   * Constructor for TestBlocketteSuite.
   * @param name
   */
  public TestBlocketteSuite(String name) {
    super(name);
  }

  /**
   * JUnit 3 calls this static method to collect the tests. The classes are added in ascending
   * blockette number and run in that order.
   */
  public static Test suite(){
    TestSuite suite = new TestSuite();

    suite.addTestSuite(TestBlockette010.class);
    suite.addTestSuite(TestBlockette011.class);
    suite.addTestSuite(TestBlockette012.class);
    
    suite.addTestSuite(TestBlockette030.class);
    suite.addTestSuite(TestBlockette031.class);
    suite.addTestSuite(TestBlockette032.class);
    suite.addTestSuite(TestBlockette033.class);
    suite.addTestSuite(TestBlockette034.class);
    
    suite.addTestSuite(TestBlockette050.class);
    suite.addTestSuite(TestBlockette051.class);
    suite.addTestSuite(TestBlockette052.class);
    suite.addTestSuite(TestBlockette053.class);
    suite.addTestSuite(TestBlockette054.class);
    suite.addTestSuite(TestBlockette057.class);
    suite.addTestSuite(TestBlockette058.class);
    suite.addTestSuite(TestBlockette059.class);
    
    suite.addTestSuite(TestBlockette070.class);
    suite.addTestSuite(TestBlockette071.class);
    suite.addTestSuite(TestBlockette072.class);
    suite.addTestSuite(TestBlockette074.class);
    return suite;
  }
}
