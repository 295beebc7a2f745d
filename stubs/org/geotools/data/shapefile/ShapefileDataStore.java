// Stand-in for GeoTools org.geotools.data.shapefile.ShapefileDataStore (GeoTools is not served):
// reads an ESRI shapefile (.shp point, polygon and polyline records into JTS 1.13 geometries) and
// its .dbf table; attribute 0 is the geometry, then the .dbf fields in order (C as ISO-8859-1
// text, N/F as Integer, Long or Double).
package org.geotools.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.FeatureSource;
import org.geotools.feature.FeatureCollection;
import org.opengis.feature.simple.SimpleFeature;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Shape types other than 1, 3 and 5 (multipoints and the Z and M variants) get a null geometry in
 * this stub, whereas GeoTools reads them into JTS geometries.
 */
public class ShapefileDataStore {
	private final File shp;
	private final GeometryFactory gf = new GeometryFactory();

	public ShapefileDataStore(URL url) throws IOException {
		try {
			shp = new File(url.toURI());
		} catch (URISyntaxException e) {
			throw new IOException(e.getMessage(), e);
		}
		if (!shp.isFile())
			throw new IOException("no such shapefile: " + shp);
	}

	public FeatureSource getFeatureSource() {
		return new FeatureSource() {
			public FeatureCollection getFeatures() throws IOException {
				return read();
			}
		};
	}

	private static ByteBuffer load(File f) throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			byte[] b = new byte[(int) raf.length()];
			raf.readFully(b);
			return ByteBuffer.wrap(b);
		}
	}

	private FeatureCollection read() throws IOException {
		String base = shp.getPath().substring(0, shp.getPath().length() - 4);
		ByteBuffer s = load(shp);
		ByteBuffer d = load(new File(base + ".dbf")).order(ByteOrder.LITTLE_ENDIAN);
		String name = shp.getName().substring(0, shp.getName().length() - 4);
		// .dbf header and field descriptors
		int nrec = d.getInt(4), hlen = d.getShort(8), rlen = d.getShort(10);
		List<char[]> ftype = new ArrayList<char[]>();
		List<int[]> flen = new ArrayList<int[]>();
		for (int p = 32; d.get(p) != 0x0D; p += 32) {
			ftype.add(new char[] { (char) d.get(p + 11) });
			flen.add(new int[] { d.get(p + 16) & 0xff, d.get(p + 17) & 0xff });
		}
		List<SimpleFeature> features = new ArrayList<SimpleFeature>();
		s.position(100);
		for (int r = 0; r < nrec && s.remaining() >= 8; r++) {
			s.order(ByteOrder.BIG_ENDIAN);
			s.getInt();
			int len = s.getInt() * 2;
			int next = s.position() + len;
			s.order(ByteOrder.LITTLE_ENDIAN);
			Object[] values = new Object[1 + ftype.size()];
			values[0] = geometry(s);
			s.position(next);
			int p = hlen + r * rlen + 1;
			for (int f = 0; f < ftype.size(); f++) {
				int n = flen.get(f)[0];
				byte[] b = new byte[n];
				d.position(p);
				d.get(b);
				p += n;
				values[f + 1] = value(new String(b, "ISO-8859-1").trim(), ftype.get(f)[0], flen.get(f)[1]);
			}
			features.add(new SimpleFeature(name + "." + (r + 1), values));
		}
		return new FeatureCollection(features);
	}

	private static Object value(String v, char type, int decimals) {
		// Only N and F fields are converted here, so date (D) and logical (L) fields come back as
		// trimmed strings, where GeoTools gives Date and Boolean values.
		if (type != 'N' && type != 'F')
			return v;
		if (v.length() == 0 || v.startsWith("*"))
			return null;
		if (decimals > 0 || type == 'F')
			return Double.valueOf(v);
		long l = Long.parseLong(v);
		return l == (int) l ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
	}

	private Geometry geometry(ByteBuffer s) {
		int type = s.getInt();
		if (type == 1)
			return gf.createPoint(new Coordinate(s.getDouble(), s.getDouble()));
		if (type != 3 && type != 5)
			return null;
		s.position(s.position() + 32); // bounding box
		int nparts = s.getInt(), npoints = s.getInt();
		int[] start = new int[nparts + 1];
		for (int i = 0; i < nparts; i++)
			start[i] = s.getInt();
		start[nparts] = npoints;
		Coordinate[][] parts = new Coordinate[nparts][];
		for (int i = 0; i < nparts; i++) {
			parts[i] = new Coordinate[start[i + 1] - start[i]];
			for (int j = 0; j < parts[i].length; j++)
				parts[i][j] = new Coordinate(s.getDouble(), s.getDouble());
		}
		if (type == 3) {
			LineString[] lines = new LineString[nparts];
			for (int i = 0; i < nparts; i++)
				lines[i] = gf.createLineString(parts[i]);
			return gf.createMultiLineString(lines);
		}
		// clockwise rings are shells, counter-clockwise ones holes of the shell that holds them
		List<LinearRing> shells = new ArrayList<LinearRing>();
		List<List<LinearRing>> holes = new ArrayList<List<LinearRing>>();
		List<LinearRing> orphans = new ArrayList<LinearRing>();
		for (Coordinate[] part : parts) {
			LinearRing ring = gf.createLinearRing(part);
			if (CGAlgorithms.isCCW(part)) {
				orphans.add(ring);
			} else {
				shells.add(ring);
				holes.add(new ArrayList<LinearRing>());
			}
		}
		for (LinearRing h : orphans)
			for (int i = 0; i < shells.size(); i++)
				if (gf.createPolygon(shells.get(i), null).contains(h)) {
					holes.get(i).add(h);
					break;
				}
		Polygon[] polygons = new Polygon[shells.size()];
		for (int i = 0; i < polygons.length; i++)
			polygons[i] = gf.createPolygon(shells.get(i), holes.get(i).toArray(new LinearRing[0]));
		return gf.createMultiPolygon(polygons);
	}
}
