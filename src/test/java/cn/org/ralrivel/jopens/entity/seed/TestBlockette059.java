/*
 * Round-trip test for Blockette059, whose parse needs the shared Abbreviation that
 * TestBlocketteSuite fills in its static initializer. toBlockette must reproduce the fixture
 * exactly.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

public class TestBlockette059 extends TestCase {
  private Blockette059 blockette059 = null;
  /**
   * Length digits 0036 match the 36 characters of the string. The fixture has two ~ in a row, so
   * toBlockette must write nothing between them for the strings to match.
   */
  private String source = "05900362004,253,00:00:00~~0002000000";
  /**
   * Reading this field triggers TestBlocketteSuite's static block, which fills the dictionary
   * before setUp uses it.
   */
  private Abbreviation abbr = TestBlocketteSuite.abbr;

  /**
   * Constructor for TestBlockette059.
   * @param name
   */
  public TestBlockette059(String name) {
    super(name);
  }

  /* (non-Javadoc)
   * @see TestCase#setUp()
   */
  protected void setUp() throws Exception {
    super.setUp();

    blockette059 = new Blockette059();
    Blockette sc = Blockette.parse(source, 0);
    blockette059.parse(sc, abbr);
  }

  /* (non-Javadoc)
   * @see TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    blockette059 = null;
    super.tearDown();
  }

  /**
   * Test method for 'cn.org.ralrivel.jopens.entity.seed.Blockette059.toBlockette()'
   */
  public void testBlockette059() {
    String actual = blockette059.toBlockette();
    System.out.println(actual);
    assertEquals("return value", source, actual);
  }
}
