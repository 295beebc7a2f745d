package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Travel time and its inverse from the binary iasp91 table (run/cfg/aspi91.bin, 1 deg by 10 km). */
public class Aspi91TableTest {

	@Test
	public void timeAndDistance() {
		Aspi91Table t = new Aspi91Table();
		t.setAspi91FileName("run/cfg/aspi91.bin");
		assertEquals(31.3, t.calTravelTime(50, 2, "P"), 0.1);
		// calDelta inverts calTravelTime: 31.31 s at the same first argument gives back 2 degrees.
		assertEquals(2.0, t.calDelta(50, 31.31, "P"), 0.01);
		// S-P difference path
		assertEquals(1.84, t.calDelta(5, 24.18, "Pn,Sn"), 0.01);
		// A first argument beyond the table gives NaN, not an error.
		assertTrue(Double.isNaN(t.calTravelTime(800, 2, "P")));
	}
}
