/*
 * Answers location questions about a point by scanning shapefile features with JTS geometry tests
 * and great-circle distance. Every lookup opens its shapefile through loadShpFile, walks the
 * returned iterator and closes it in a finally block, so nothing is cached and each call rereads
 * the file. seisCounty and needReport stop at the first polygon that contains the point. The two
 * distance methods scan every point feature and keep the nearest one, measured by
 * distanceOfTwoPoints with the WGS84 radius.
 */
package cn.org.ralrivel.seis.regions.geotools;

import cn.org.ralrivel.seis.SourceParam;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;
import org.geotools.data.FeatureSource;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.simple.SimpleFeature;

public class GeoUtils
{
  /**
   * Selects the equatorial radius that distanceOfTwoPoints multiplies by: WGS84 uses 6378137 m,
   * Xian80 uses 6378140 m, and Beijing54 falls through to 6378245 m.
   */
  public enum GaussSphere{Beijing54, Xian80, WGS84 };
  static Logger logger=Logger.getLogger(GeoUtils.class);
  
  private static double Rad(double d)
  {
    return d * Math.PI / 180.0;
  }  
  
  /**
   * Opens the shapefile located by DataResource.toURL and returns an open iterator over all its
   * features, which the caller must close. If opening or reading throws, the message is logged and
   * null is returned. The load time in milliseconds is logged either way.
   */
  public static FeatureIterator loadShpFile(String filename)
  {
    long now_ms = System.currentTimeMillis();
    FeatureIterator iterator=null;
    try {
      ShapefileDataStore shpDataStore = new ShapefileDataStore(DataResource.toURL(filename));

      FeatureSource fs = shpDataStore.getFeatureSource();
      FeatureCollection features = fs.getFeatures();
      logger.info("***feature size="+ features.size());
      iterator=features.features();

    } catch (Exception e) {
      logger.info("load shpfile occur exception: "+ e.getMessage());
    }
    logger.info("Load shpfile time: "+ (System.currentTimeMillis() -now_ms));
    
    return iterator;
    
  }
  
  //判断所给的点的具体位置,是在哪个县，返回该县的feature
  public static SimpleFeature seisCounty(SourceParam sourceParam)
  {
    SimpleFeature simpleFeature=null;
    FeatureIterator iterator=loadShpFile(DataResource.COUNTY_SHP);
    
    CreateFeature cf=new CreateFeature();
    // The point to test is the default geometry of the feature built from the source parameters.
    Geometry g_point=(Geometry) cf.genSeisFeature(sourceParam).getDefaultGeometry();
    Geometry g_polygon = null;
    
    System.out.println("### step2: filter county feature");
    
    try {
      while (iterator.hasNext()) {
        SimpleFeature n = (SimpleFeature) iterator.next();
        g_polygon = (Geometry) n.getDefaultGeometry();

        // within is strict containment, so a point lying exactly on a county border matches no
        // polygon. The first county that contains the point ends the scan, and null is returned if
        // none does.
        if (g_point.within(g_polygon)) {
          simpleFeature =n;
          System.out.println("ok find county, id="+ n.getID());
          break;
        }
      }
    } finally
    {
      iterator.close();
    }
    
    return simpleFeature;
  }
  
  /**
   * Finds the first quick-report range polygon that contains the point, and reports only if ms
   * reaches that polygon's threshold in attribute 5. A point outside every polygon gives false.
   * Example: with a threshold of 3.0, ms 3.5 gives true and ms 2.9 gives false.
   */
  public static boolean needReport(double lat, double lon, double ms)
  {
    String geoName = null;
    // JTS coordinates are x then y, so longitude goes first and latitude second.
    Coordinate ptc = new Coordinate(lon, lat);//区分经纬度和纵横
    GeometryFactory geomFac = new GeometryFactory();
    Point ptG = geomFac.createPoint(ptc);
    Geometry g_point= ptG;
    
    FeatureIterator iterator=loadShpFile(DataResource.QUICK_REPORT_RANGE_SHP);
    
    Geometry g_polygon = null;
    boolean bReport=false;
    
    try {
      while (iterator.hasNext()) {
        SimpleFeature n = (SimpleFeature) iterator.next();
        g_polygon = (Geometry) n.getDefaultGeometry();
        
        // Attribute 5 must hold a Double or the cast throws. It is read for every feature,
        // including ones that do not contain the point.
        double msAttr= ((Double)n.getAttribute(5)).doubleValue();

        if (g_point.within(g_polygon)) {
          System.out.println("yes it is within "+n.getAttribute(1)+"kilometers");
          if(ms>=msAttr){
            System.out.println("and ms>= "+ msAttr +" so should report !!!");
            bReport=true;
          }else
          {
            System.out.println("but ms="+ms+" <"+ msAttr +" so no report");
            
          }
          break;
        }
      }
    } finally
    {
      iterator.close();
    }
    
    return bReport;
  }

  // 两点间的球面距离（米），gs 决定所用的地球半径
  public static double distanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2, GaussSphere gs)
  {
    double radLat1 = Rad(lat1);
    double radLat2 = Rad(lat2);
    double a = Rad(lat1) - Rad(lat2);
    double b = Rad(lng1) - Rad(lng2);
    // Haversine formula: a and b are the latitude and longitude differences in radians, and s
    // becomes the central angle between the points. Example: (0,0) to (0,1) gives a=0, b=0.0174533
    // and s=0.0174533 rad, which times 6378137 is 111319.4908 m.
    double s = 2 * Math
            .asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                    + Math.cos(radLat1) * Math.cos(radLat2)
                    * Math.pow(Math.sin(b / 2), 2)));
    s *= (gs==GaussSphere.WGS84?6378137:(gs==GaussSphere.Xian80?6378140:6378245));
    // Rounds to four decimal places of a metre.
    s = Math.round(s * 10000) / 10000.0;
    return s;
  }

  // 求该点到最近地市的距离，km
  @SuppressWarnings("static-access")
  public static double distanceFromCity(double lat, double lon) {
    // Starting minimum that the first feature at this distance or closer replaces. Because the
    // test is >=, a later feature at an equal distance wins over an earlier one.
    double distance = 40840704.49666731;
    double tmp = 0;
    SimpleFeature f = null;
    long now_ms = System.currentTimeMillis();

    FeatureIterator iterator = loadShpFile(DataResource.POINT_DISHI_SHP);
    try {
      while (iterator.hasNext()) {
        SimpleFeature feature = (SimpleFeature) iterator.next();
        // For a point feature the bounding box collapses to the point, so MinY and MinX are its
        // latitude and longitude.
        tmp = distanceOfTwoPoints(lat, lon, feature.getBounds().getMinY(), feature.getBounds().getMinX(),
                GaussSphere.WGS84);
        if (distance >= tmp) {
          distance = tmp;
          f = feature;
        }
      }
    } finally {
      iterator.close();
    }
    logger.info("*** total cal time: " + (System.currentTimeMillis() - now_ms));

    // Attribute 1 is the place name. Its characters are turned back into ISO8859-1 bytes and
    // re-decoded as GBK. The name is only logged, and the result is the distance converted from
    // metres to kilometres.
    String name1 =(String) f.getAttribute(1);
    String name=null;
    try {
      name = new String(name1.getBytes("ISO8859-1"), "GBK");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    
    logger.info("nearest distance=" + distance / 1000 + "km,  name = " + name);
    return distance / 1000;

  }
  // 求该点到县城的距离，km
  @SuppressWarnings("static-access")
  public static double distanceFromCounty(double lat, double lon) {
    double distance = 40840704.49666731;
    double tmp = 0;
    SimpleFeature f = null;
    long now_ms = System.currentTimeMillis();

    // Same nearest-feature scan as distanceFromCity, run over the POINT_XIAN_SHP layer.
    FeatureIterator iterator = loadShpFile(DataResource.POINT_XIAN_SHP);
    try {
      while (iterator.hasNext()) {
        SimpleFeature feature = (SimpleFeature) iterator.next();
        tmp = distanceOfTwoPoints(lat, lon, feature.getBounds().getMinY(), feature.getBounds().getMinX(),
                GaussSphere.WGS84);
        if (distance >= tmp) {
          distance = tmp;
          f = feature;
        }
      }
    } finally {
      iterator.close();
    }
    logger.info("*** total cal time: " + (System.currentTimeMillis() - now_ms));

    String name1 =(String) f.getAttribute(1);
    String name=null;
    try {
      name = new String(name1.getBytes("ISO8859-1"), "GBK");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
   
    logger.info("nearest distance=" + distance / 1000 + "km,  name = " +  name);
    return distance / 1000;

  }

  public static void main(String[] args)
  {
    // Sample check of one point and magnitude against the quick-report ranges.
    needReport(23.2, 112.3, 3.5);
    
  }
}
