/*
 * Checks RegionsFE region names and numbers for points, and CityInfo's nearest city with its
 * distance-and-direction text.
 */
package cn.org.ralrivel.seis.regions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Region name (ferdata.dat) and nearest city (city.dat) of a point. */
public class RegionsFETest {
	@Test
	public void regionAndNearestCity() {
		assertEquals("Xizang, China", RegionsFE.getRegionName(30., 90.));
		assertEquals(307, RegionsFE.getFeGeoRegionNum(30.5, 104.5));
		// Latitude 91 lies past the pole, and such a point gets the fallback name.
		assertEquals("unknown Region", RegionsFE.getRegionName(91., 90.));
		CityInfo ci = CityInfo.findNearestCity(30.0f, 104.0f);
		assertEquals("Chengdu", ci.getName());
		assertEquals("64 km SW from Chengdu", ci.toString());
	}
}
