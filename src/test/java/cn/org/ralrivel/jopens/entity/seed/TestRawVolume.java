/*
 * Reads a SEED file block by block through RawVolume. setUp gives it an input stream over a fixed
 * local file. The test then calls next until it returns null, printing each LogicalBlock.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.io.FileInputStream;

import junit.framework.TestCase;

public class TestRawVolume extends TestCase {
  private RawVolume rawVolume = null;
  
  /**
   * Constructor for TestRawVolume.
   * @param name
   */
  public TestRawVolume(String name) {
    super(name);
  }

  /* (non-Javadoc)
   * @see TestCase#setUp()
   */
  protected void setUp() throws Exception {
    super.setUp();
    rawVolume = new RawVolume();
    FileInputStream in = new FileInputStream("/home/sample/tmp/seed/sample.seed");
    // The stream must be set before next is called, since next draws its blocks from it.
    rawVolume.setIn(in);
  }

  /* (non-Javadoc)
   * @see TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    rawVolume = null;
    super.tearDown();
  }

  /**
   * Test method for 'cn.org.ralrivel.jopens.entity.seed.RawVolume.next()'
   */
  public void testRawVolume() {
    LogicalBlock block = null;
    // Loop ends only when next returns null; an exception thrown by next would fail the test
    // instead.
    while ((block = rawVolume.next()) != null)
      System.out.println(block);
  }
}
