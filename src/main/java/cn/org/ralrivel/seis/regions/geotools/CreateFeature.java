/*
 * Turns a SourceParam into a GeoTools SimpleFeature of type "seis". Its geometry is a WGS84 point
 * at the event's longitude and latitude, and its attributes are the magnitude, origin time and
 * region name. One AttributeTypeBuilder is reused, renamed and rebound before each buildDescriptor
 * call, and the four descriptors form a feature type that SimpleFeatureBuilder fills by position.
 * createCircle separately approximates a circle as a 32-sided polygon.
 */
package cn.org.ralrivel.seis.regions.geotools;

import cn.org.ralrivel.seis.SourceParam;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.util.Date;

import org.geotools.feature.AttributeTypeBuilder;
import org.geotools.feature.FeatureTypes;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;

public class CreateFeature {
	
	/**
	 * generate geotools simple feature from seisfeelt SourceParam object
	 * @param sourceParam the parameter for a seismic event
	 * @return simple feature from seisfeelt SourceParam object
	 */
	public SimpleFeature genSeisFeature(SourceParam sourceParam){
		System.out.println("### step1: create seis feature for sourceParam");
		
		// JTS coordinates are (x, y), so longitude goes first here.
		Coordinate ptc = new Coordinate(sourceParam.getLon(),sourceParam.getLat());
		GeometryFactory geomFac = new GeometryFactory();
		Point ptG = geomFac.createPoint(ptc);
		
			/**
			 * AttributeType describe the_geom, generally it is Geometry, we use Point here
			 */
			AttributeTypeBuilder  atb = new AttributeTypeBuilder(); 
			atb.setName("the_geom");
		    atb.setBinding(ptG.getClass());  //binding type should be Point.class for point
		    atb.setNillable(true);//设为空，nillable
		    atb.setLength(1);
		    atb.setDefaultValue(null);
		    atb.setCRS(DefaultGeographicCRS.WGS84);
		    
		/**
		* 构造AttributeType形式：
		* ms <Double:震级>, O_time <Date:发震时刻>, 省名 <String:所在区域名>
		*/
		
		GeometryDescriptor ptGA = (GeometryDescriptor) atb.buildDescriptor("the_geom");

		//创建ms
		atb.setName("ms");
		atb.setBinding(Double.class);
		AttributeDescriptor msAT = atb.buildDescriptor("ms");
		
		//创建O_time
		atb.setName("O_time");
	    atb.setBinding(Date.class);
	    AttributeDescriptor oTimeAT = atb.buildDescriptor("O_time");
	    
		//创建省名proname
		atb.setName("省名");
		atb.setBinding(String.class);
		AttributeDescriptor proAT = atb.buildDescriptor("省名");//name需要设置成中文并且这里要设置和后面一致
	    //构造ptFT需要的AttributeDescriptor[]
	    AttributeDescriptor[] ptATs = new AttributeDescriptor[4];
	    ptATs[0]=ptGA;
	    ptATs[1]=msAT;
	    ptATs[2]=oTimeAT;
	    ptATs[3]=proAT;
	    
	    /**
	    * 使用FeatureTypes.newFeatureType生成FeatureType类型ptFT；使用SimpleFeatureBuilder.build生成SimpleFeature类型ptF
	    */
	    SimpleFeatureType ptFT = null;
		try {
			ptFT = FeatureTypes.newFeatureType(ptATs, "seis");
		} catch (SchemaException schex) {
		      String msg = "SchemaException on FeatureType creation: " + schex;
		      new IOException(msg).initCause(schex);
		}
	      
	    Object ptElems[] = {ptG, sourceParam.getMs(),sourceParam.getOriginTime(),sourceParam.getFeRegion()};
	    SimpleFeature ptF = null;
	    try{
	      //通过SimpleFeatureBuilder.build生成Point对应的特征对象
	      ptF = SimpleFeatureBuilder.build(ptFT, ptElems, "seis.1");
	   }catch(IllegalAttributeException iaex){
	      System.err.println("IllegalAttributeException on Feature creation: " + iaex);
	   }
	   
	   return ptF;
	}
	
	public void genGeometry(double lat, double lon){
		Coordinate ptc = new Coordinate(lon,lat);
		GeometryFactory geomFac = new GeometryFactory();
		Point ptG = geomFac.createPoint(ptc);
		Geometry g = ptG;
		System.out.println(ptG);
	}
	
	/**
	 * Vertices are placed every 11.25 degrees (360/32) at distance radius from the centre, in the
	 * same units as the coordinates; for example, i = 8 gives angle 90, dx = 0 and dy = radius.
	 * The x value is offset from the first argument and y from the second.
	 */
	private static Geometry createCircle(double epic_lat, double epi_lon,double radius){
	     final int SIDES = 32;
	     // one extra slot so the ring can be closed without dropping a vertex
	     Coordinate coords[] = new Coordinate[SIDES+1];
	     for( int i = 0; i < SIDES; i++){
	         double angle = ((double) i / (double) SIDES) * 360.0;
	         double dx = Math.cos( angle * Math.PI / 180.0 ) * radius;
	         double dy = Math.sin( angle * Math.PI / 180.0 ) * radius;
	         coords[i] = new Coordinate( epic_lat + dx, epi_lon + dy );
	     }
	     // A JTS LinearRing must be closed, so the last slot repeats the first vertex, giving 33
	     // coordinates for 32 sides.
	     coords[coords.length-1] = coords[0];
	     GeometryFactory geomFac = new GeometryFactory();
	     LinearRing ring = geomFac.createLinearRing( coords );
	     Polygon polygon = geomFac.createPolygon( ring, null );
	     return polygon;
	 }

	
	
	public static void main(String[] args){
		SourceParam sp = new SourceParam(114.4,23.6,new Date(),3.1,"test place");
		
		// 10.0/111.2 expresses a 10 km radius in degrees, at 111.2 km per degree.
		System.out.println(createCircle(23.26,114.5,10.0/111.2));
	}

}
