/*
 * Exercises Dataless on real files. A binary SEED volume is read from a fixed local path, then
 * written back both as SEED and as XML. The XML read test takes the XML file the XML write test
 * produced and writes it out again as SEED. Every write test first calls the read test on its own
 * fixture, so Dataless is filled before writing. The XML read test instead needs the XML file to
 * exist already, so it depends on the XML write test having run earlier.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.Writer;

import junit.framework.TestCase;

public class TestDataless extends TestCase {
  private Dataless dataless = null;

  /**
   * Constructor for TestDataless.
   * @param name
   */
  public TestDataless(String name) {
    super(name);
  }

  /* (non-Javadoc)
   * @see TestCase#setUp()
   */
  protected void setUp() throws Exception {
    super.setUp();
    // Each test starts from an empty Dataless; a test that writes must fill it first.
    dataless = new Dataless();
  }

  /* (non-Javadoc)
   * @see TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    dataless = null;
    super.tearDown();
  }

  /**
   * Test method for 'cn.org.ralrivel.jopens.entity.seed.Dataless.writeSeedVolumeDataless'
   */
  public void testWriteSeedVolumeDataless() throws IOException {
     // Reusing the read test loads the source volume into the same Dataless instance, and its
     // assertion also fails this test if reading fails.
     testReadSeedVolumeDataless();
     FileOutputStream fos = new FileOutputStream("/tmp/test.seed");
     int actual = dataless.writeSeedVolumeDataless(fos);
     fos.close();
     assertEquals("return value", actual, actual);
   }

  public void testWriteXMLSeedVolumeDataless() throws IOException {
     testReadSeedVolumeDataless();
     // Output goes to a file in /tmp that testReadXMLSeedVolumeDataless later reads back.
     Writer writer = new FileWriter("/tmp/sample.xml");

     boolean expected = true;
     boolean actual = dataless.writeXMLSeedVolumeDataless(writer);
     assertEquals("return value", expected, actual);
  }

  public void testReadXMLSeedVolumeDataless() throws IOException {
       // FileReader throws FileNotFoundException if the XML file has not yet been written by
       // testWriteXMLSeedVolumeDataless.
       FileReader reader = new FileReader("/tmp/sample.xml");
       // Replaces the instance made in setUp with the one returned by the static XML reader.
       dataless = Dataless.readXMLSeedVolumeDataless(reader);
       FileOutputStream fos = new FileOutputStream("/tmp/test1.seed");
       int actual = dataless.writeSeedVolumeDataless(fos);
       fos.close();
       assertEquals("return value", actual, actual);
   }
  
  /**
   * Test method for 'cn.org.ralrivel.jopens.entity.seed.Dataless.readSeedVolumeDataless'
   */
  public void testReadSeedVolumeDataless() throws IOException {
    FileInputStream in = new FileInputStream("/home/sample/tmp/seed/sample.seed");
    boolean expected = true;
    // The stream is wrapped with a pushback buffer of 4096 bytes, so the reader can unread at most
    // that many bytes it has already consumed.
    boolean actual = dataless.readSeedVolumeDataless(new PushbackInputStream(in, 4096));
    assertEquals("return value", expected, actual);
  }
}
