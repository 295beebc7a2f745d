package cn.org.ralrivel.seis.regions.geotools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;

import cn.org.ralrivel.seis.SourceParam;

import org.junit.BeforeClass;
import org.junit.Test;

/** Region names from the county shapefile of lib/map (GeoRegion falls back to RegionsFE). */
public class GeoRegionTest {
	@BeforeClass
	public static void map() {
		String map = new File("lib/map").getAbsolutePath(); // the programs find it as ../lib/map from run/
		DataResource.COUNTY_SHP = map + "/chn/county.shp";
		DataResource.QUICK_REPORT_RANGE_SHP = map + "/quickReport/range.shp";
	}

	@Test
	public void regionFromShapefile() {
		assertEquals("四川省成都市锦江区", GeoRegion.getPointName(30.0, 104.0));
		// This point lies near the border of two counties, so both names are joined by a comma
		// with a suffix.
		assertEquals("四川省成都市锦江区,四川省成都市武侯区 交界", GeoRegion.getName(30.00238, 103.96417));
		assertEquals("四川省成都市锦江区", GeoRegion.getName(30.0, 104.02)); // 武侯区 is 7.8 km away
		// A point off the county map falls back to the RegionsFE name.
		assertEquals("Xizang, China", GeoRegion.getName(30.0, 90.0));
		assertEquals("county.3", GeoUtils.seisCounty(new SourceParam(91.0, 29.0, new Date(), 3.1, "")).getID());
	}

	@Test
	public void quickReportThreshold() {
		// The threshold depends on place. Here it lies between 2.5 and 3.5, while at 30.0 104.0
		// not even 6.0 is reported.
		assertTrue(GeoUtils.needReport(23.2, 112.3, 3.5));
		assertFalse(GeoUtils.needReport(23.2, 112.3, 2.5));
		assertFalse(GeoUtils.needReport(30.0, 104.0, 6.0));
	}
}
