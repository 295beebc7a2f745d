/*
 * Round-trip test for Blockette070: the fixed text is parsed into a generic Blockette, then into
 * Blockette070 without a dictionary, and toBlockette must return the identical string.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

public class TestBlockette070 extends TestCase {

  private Blockette070 blockette070 = null;
  /**
   * Length digits 0054 match the text: 7 head characters, one letter, a 23-character time ending
   * in ~, and a second time of 21 characters plus the trailing 0~ give 54.
   */
  private String source = "0700054P2005,114,09:39:50.8780~2005,114,10:04:19.999" +
  		"0~";

  /**
   * Constructor for TestBlockette070.
   * @param name
   */
  public TestBlockette070(String name) {
    super(name);
  }

  /* (non-Javadoc)
   * @see TestCase#setUp()
   */
  protected void setUp() throws Exception {
    super.setUp();
    blockette070 = new Blockette070();
    Blockette sc = Blockette.parse(source, 0);
    blockette070.parse(sc);
  }

  /* (non-Javadoc)
   * @see TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    blockette070 = null;
    super.tearDown();
  }

  /**
   * Test method for 'cn.org.ralrivel.jopens.entity.seed.Blockette070.toBlockette()'
   */
  public void testBlockette070() {
    String actual = blockette070.toBlockette();
    System.out.println(actual);
    // Printing the fixture under the output lines the two strings up, so a differing character is
    // easier to find.
    System.out.println(source);
    assertEquals("return value", source, actual);
  }

}
