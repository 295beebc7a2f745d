/*
 * Round-trip test for Blockette058: setUp parses the fixed text into a generic Blockette and then
 * into Blockette058, and the test requires toBlockette to give back the same characters.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

public class TestBlockette058 extends TestCase {
  private Blockette058 blockette058 = null;
  /**
   * Length digits 0035 agree with the text: the 9-character head, two 12-character values and the
   * trailing 00 add up to 35.
   */
  private String source="058003503" +
  		" 1.00000E+00 0.00000E+0000";

  /**
   * Constructor for TestBlockette058.
   * @param name
   */
  public TestBlockette058(String name) {
    super(name);
  }

  /* (non-Javadoc)
   * @see TestCase#setUp()
   */
  protected void setUp() throws Exception {
    super.setUp();
    blockette058 = new Blockette058();
    Blockette sc = Blockette.parse(source, 0);
    blockette058.parse(sc);
  }

  /* (non-Javadoc)
   * @see TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    blockette058 = null;
    super.tearDown();
  }

  /**
   * Test method for 'cn.org.ralrivel.jopens.entity.seed.Blockette058.toBlockette()'
   */
  public void testBlockette058() {
    String actual = blockette058.toBlockette();
    System.out.println(actual);
    // Fails on any difference in spacing or exponent form, such as E+0 versus E+00, since the
    // whole string is compared.
    assertEquals("return value", source, actual);
  }

}
