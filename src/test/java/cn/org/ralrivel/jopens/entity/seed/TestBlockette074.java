/*
 * Round-trip test for Blockette074: the fixed text is parsed into a generic Blockette, then into
 * Blockette074 without a dictionary, and toBlockette must return the same string.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

public class TestBlockette074 extends TestCase {

  private Blockette074 blockette074 = null;
  /**
   * The split between 200 and 5,114 falls inside a time value but is harmless, since the pieces
   * form one string. The run of spaces after ACSO is padding that toBlockette must also write
   * back.
   */
  private String source = "0740084ACSO   BHE200" +
  		"5,114,09:47:08.4370~00068" +
  		"7" +
  		"01" +
  		"2005,114,09:59:18.6120~00070102000US";
  
  /**
   * Constructor for TestBlockette074.
   * @param name
   */
  public TestBlockette074(String name) {
    super(name);
  }

  /* (non-Javadoc)
   * @see TestCase#setUp()
   */
  protected void setUp() throws Exception {
    super.setUp();
    blockette074 = new Blockette074();
    Blockette sc = Blockette.parse(source, 0);
    // Typed parse that takes only the generic Blockette, with no Abbreviation.
    blockette074.parse(sc);
  }

  /* (non-Javadoc)
   * @see TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    blockette074 = null;
    super.tearDown();
  }

  /**
   * Test method for 'cn.org.ralrivel.jopens.entity.seed.Blockette074.toBlockette()'
   */
  public void testBlockette074() {
    String actual = blockette074.toBlockette();
    System.out.println(actual);
    assertEquals("return value", source, actual);
  }

}
