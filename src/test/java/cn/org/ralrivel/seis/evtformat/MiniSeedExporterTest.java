/*
 * Exports the event read from a SEED test file through MiniSeedExporter into a zip and checks the
 * station parameter text entry. It then decodes the miniSEED entry record by record and compares
 * the samples with those of the event's first channel.
 */
package cn.org.ralrivel.seis.evtformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

/** The event of test.seed exported as zipped Steim2 miniSEED decodes to the same samples. */
public class MiniSeedExporterTest {

	@Test
	public void exportDecodesBack() throws Exception {
		EvtData evt = EvtData.readEvtData("src/test/resources/seed/test.seed");
		MiniSeedExporter exp = new MiniSeedExporter();
		exp.setEvtData(evt);
		File zip = File.createTempFile("event", ".zip");
		assertTrue(exp.writeEvtFile(zip.getPath()));
		ZipFile zf = new ZipFile(zip);
		// Entries share the name XX_TST_BHZ_0, with .par for the text and .mseed for the records.
		ZipEntry par = zf.getEntry("XX_TST_BHZ_0.par");
		assertTrue(new String(read(zf.getInputStream(par))).contains("Station Code: TST"));
		byte[] ms = read(zf.getInputStream(zf.getEntry("XX_TST_BHZ_0.mseed")));
		zf.close();
		int[] got = new int[0];
		// The records are 512 bytes each; they are read in sequence and their samples appended in
		// order.
		for (int off = 0; off < ms.length; off += 512) {
			GenericMiniSeedRecord g = GenericMiniSeedRecord.buildMiniSeedRecord(Arrays.copyOfRange(ms, off, off + 512));
			assertEquals("TST", g.getStation().trim());
			assertTrue(g.decompress());
			int[] d = g.getUData();
			int n = got.length;
			got = Arrays.copyOf(got, n + d.length);
			System.arraycopy(d, 0, got, n, d.length);
		}
		double[] dat = evt.getSampData(0);
		assertEquals(dat.length, got.length);
		// Compared as ints, since the exported records hold integer samples.
		for (int i = 0; i < dat.length; i++)
			assertEquals((int) dat[i], got[i]);
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read returns 0 or -1, copying only the n bytes filled on each pass.
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}
}
