/*
 * Round-trip test for Blockette071. setUp parses the fixed text into a generic Blockette, then
 * into Blockette071 with the shared Abbreviation from TestBlocketteSuite. The test requires
 * toBlockette to rebuild the string exactly.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

public class TestBlockette071 extends TestCase {

  private Blockette071 blockette071 = null;
  /**
   * Spaces, leading zeros and sign characters inside the numeric fields are part of the expected
   * output. Text fields end with ~, and the closing ~ must also be reproduced.
   */
  private String source = "07101042005,114,09:32:16.3000~01-09.79390" +
  		"0" +
  		" 111.996800 010.0001 5.20MB~01" +
  		"0" +
  		"240282SOUTH OF JAWA, INDONESIA~";
  /**
   * Reading this field makes TestBlocketteSuite run its static block first, so the dictionary is
   * populated before setUp.
   */
  private Abbreviation abbr = TestBlocketteSuite.abbr;

  /**
   * Constructor for TestBlockette071.
   * @param name
   */
  public TestBlockette071(String name) {
    super(name);
  }

  /* (non-Javadoc)
   * @see TestCase#setUp()
   */
  protected void setUp() throws Exception {
    super.setUp();
    blockette071 = new Blockette071();
    Blockette sc = Blockette.parse(source, 0);
    blockette071.parse(sc, abbr);
  }

  /* (non-Javadoc)
   * @see TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    blockette071 = null;
    super.tearDown();
  }

  /**
   * Test method for 'cn.org.ralrivel.jopens.entity.seed.Blockette071.toBlockette()'
   */
  public void testBlockette071() {
    String actual = blockette071.toBlockette();
    System.out.println(actual);
    assertEquals("return value", source, actual);
  }

}
