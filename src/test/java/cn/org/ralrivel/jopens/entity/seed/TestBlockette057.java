/*
 * Round-trip test for Blockette057: the fixed text is parsed into a generic Blockette, then into
 * Blockette057 without any dictionary, and toBlockette must return the identical string.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

public class TestBlockette057 extends TestCase {
  private Blockette057 blockette057 = null;
  /**
   * The four digits after 057 match the string's total length: 25 characters in the first piece
   * plus 26 in the second give 51, written as 0051.
   */
  private String source = "0570051032.0000E+03000050" +
  		"0000 3.8000E-03 3.8000E-03";

  /**
   * Constructor for TestBlockette057.
   * @param name
   */
  public TestBlockette057(String name) {
    super(name);
  }

  /* (non-Javadoc)
   * @see TestCase#setUp()
   */
  protected void setUp() throws Exception {
    super.setUp();
    blockette057 = new Blockette057();
    Blockette sc = Blockette.parse(source, 0);
    // Unlike the 054 and 059 tests, this typed parse takes only the generic Blockette and no
    // Abbreviation.
    blockette057.parse(sc);
  }

  /* (non-Javadoc)
   * @see TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    blockette057 = null;
    super.tearDown();
  }

  /**
   * Test method for 'cn.org.ralrivel.jopens.entity.seed.Blockette057.toBlockette()'
   */
  public void testBlockette057() {
    String actual = blockette057.toBlockette();
    System.out.println(actual);
    assertEquals("return value", source, actual);
  }

}
