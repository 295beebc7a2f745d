package cn.org.ralrivel.jopens.entity.seed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import org.junit.Test;

/**
 * A dataless SEED volume read into entities, written back and read again.
 */
public class DatalessRoundTripTest {

	static Dataless read(InputStream in) throws IOException {
		Dataless d = new Dataless();
		// The reader reports failure by returning false. Asserting it here stops later getters
		// from failing in a way that is harder to trace.
		assertTrue(d.readSeedVolumeDataless(new PushbackInputStream(in, 4096)));
		return d;
	}

	static byte[] write(Dataless d) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		d.writeSeedVolumeDataless(out);
		return out.toByteArray();
	}

	@Test
	public void writtenVolumeReadsBackTheSame() throws IOException {
		Dataless d = read(getClass().getResourceAsStream("/seed/test.dataless"));
		Station s = d.getSeedConfig().getStation().get(0);
		assertEquals("TST", s.getBlockette050().getStation());
		Channel c = s.getChannel().get(0);
		assertEquals("BHZ", c.getBlockette052().getChannel());
		// stage 1 (poles and zeros, gain) and stage 0 (sensitivity)
		assertEquals(2, c.getResponse().size());
		assertEquals(2, c.getResponse().get(1).getBlockette053().getPoles().size());
		assertEquals(6.0e8, c.getResponse().get(0).getBlockette058().getSensitivity(), 1);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// V, A and the station over two 512-byte records: the data would start at record 5
		assertEquals(5, d.writeSeedVolumeDataless(out));
		byte[] first = out.toByteArray();
		// Four records of 512 bytes make 2048 bytes, so the next sequence number is 5.
		assertEquals(4 * 512, first.length);
		// A volume read back from the written bytes must write out the same bytes again.
		assertArrayEquals(first, write(read(new ByteArrayInputStream(first))));
	}

	/**
	 * The reader stops after the time span block whose blockette 74 points at the first data
	 * record and leaves the stream at that record.
	 */
	@Test
	public void readingStopsAtTheFirstDataRecord() throws IOException {
		Dataless d = read(getClass().getResourceAsStream("/seed/test.dataless"));
		TimeSpan ts = new TimeSpan();
		ts.setBlockette070(new Blockette070());
		ts.getBlockette070().parse(Blockette.parse(
				"0700054P2000,001,00:00:00.0000~2000,001,01:00:00.0000~", 0));
		Blockette074 b074 = new Blockette074();
		b074.parse(Blockette.parse("0740084TST    BHZ2000,001,00:00:00.0000~00000601"
				+ "2000,001,01:00:00.0000~00000601000XX", 0));
		ts.getBlockette074().add(b074);
		d.getTimeSpan().add(ts);

		byte[] data = new byte[512];
		InputStream mseed = getClass().getResourceAsStream("/seed/test.mseed");
		assertEquals(512, mseed.read(data));
		// Renumbers the data record as 000006 so that it follows the volume records directly.
		System.arraycopy("000006".getBytes(), 0, data, 0, 6);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With the added time span the volume ends one record later than in the previous test: 6
		// instead of 5.
		assertEquals(6, d.writeSeedVolumeDataless(out));
		out.write(data);

		// The pushback buffer must hold whatever the reader looks ahead at and then unreads.
		PushbackInputStream in = new PushbackInputStream(new ByteArrayInputStream(out.toByteArray()), 4096);
		Dataless back = new Dataless();
		assertTrue(back.readSeedVolumeDataless(in));
		assertEquals(6, back.getTimeSpan().get(0).getBlockette074().get(0).getFirstSequence());
		byte[] rest = new byte[512];
		// readFully gets the whole record only if the reader pushed back the bytes it looked at.
		new DataInputStream(in).readFully(rest);
		assertArrayEquals(data, rest);
	}

	/**
	 * The station sequence numbers that fixupDataless puts in blockette 11 point at the records
	 * where the writer starts each station.
	 */
	@Test
	public void blockette011PointsAtTheStationRecords() throws IOException {
		Dataless d = read(getClass().getResourceAsStream("/seed/test.dataless"));
		// A second read gives a separate Station, so renaming it leaves the first station
		// unchanged.
		Station other = read(getClass().getResourceAsStream("/seed/test.dataless")).getSeedConfig().getStation().get(0);
		other.getBlockette050().setStation("TST2");
		d.getSeedConfig().getStation().add(other);
		// channel comments (blockette 59) that push the first station into a third record
		Channel c = d.getSeedConfig().getStation().get(0).getChannel().get(0);
		// Fourteen responses, stages 2 to 15.
		for (int i = 2; i < 16; i++) {
			Response r = new Response();
			r.setStage(i);
			r.setBlockette059(new Blockette059());
			r.getBlockette059().parse(Blockette.parse("05900362004,253,00:00:00~~0002000000", 0), d.getSeedConfig().getAbbreviation());
			c.getResponse().add(r);
		}
		// Runs before writing, so the blockette 11 sequence numbers match the records as they are
		// laid out.
		d.fixupDataless();
		byte[] v = write(d);
		for (Pair p : d.getVolumeIndex().getBlockette011().getPairs()) {
			// Sequence numbers count from 1, so record n starts at (n - 1) * 512. For example, 6
			// starts at 2560.
			String record = new String(v, (p.getSequence() - 1) * 512, 20);
			assertEquals(String.format("%06dS 050", p.getSequence()), record.substring(0, 11));
			assertEquals(p.getStation(), record.substring(15).trim());
		}
		// The second station starts at record 6.
		assertEquals(6, d.getVolumeIndex().getBlockette011().getPairs().get(1).getSequence());
	}
}
