/*
 * Finds Chinese county names for a latitude and longitude from a county polygon shapefile, loaded
 * once into a static FeatureCollection when the class initializes. getPointName returns the county
 * whose polygon contains the point. getName gathers every county within about 10 km along with its
 * distance and joins the names through assembleNames, which sorts them with arrangSeq and checks
 * provinces with isSamePro. Both lookups fall back to RegionsFE.getRegionName when the shapefile
 * did not load or no county matches.
 */
package cn.org.ralrivel.seis.regions.geotools;

import cn.org.ralrivel.seis.regions.RegionsFE;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.geotools.data.FeatureSource;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.simple.SimpleFeature;

public class GeoRegion {
	  static Logger logger = Logger.getLogger(GeoRegion.class);
	  
	  /**
	   * Declared before the static block so this initializer runs first; placed after the block,
	   * its = null would overwrite the loaded collection.
	   */
	  private static FeatureCollection features = null;
	  static{
		  loadShpFile();
	  }
	  
	  private static FeatureCollection loadShpFile(){
		  //提前加载县级 shapefile 数据集，不必每次查询都加载一次文件，以缩短查询时间，节省资源
		  long load_ms = System.currentTimeMillis();
		  try {
				ShapefileDataStore shpDataStore = new ShapefileDataStore(DataResource.toURL(DataResource.COUNTY_SHP));//从地图数据目录读出县级多边形文件
		        FeatureSource fs = shpDataStore.getFeatureSource();
		        // On any exception, features stays null, which sends every later lookup to the
		        // RegionsFE fallback.
		        features = fs.getFeatures();
		    } catch (Exception e) {
		    	logger.info("load shpfile occur exception");
		        e.printStackTrace();
		    }
		  return features;
	  }
	  
	  /**
	   * query the region name from geotools information
	   * @param lat latitude from coordinate
	   * @param lon longitude from coordinate
	   * @return string of region name
	   */
	  public static String getPointName(double lat,double lon){
		  String geoName = null;
		  
		  if(features==null){
			  return RegionsFE.getRegionName(lat, lon);
		  }else{
			  Coordinate ptc = new Coordinate(lon,lat);
			  GeometryFactory geomFac = new GeometryFactory();
			  Point ptG = geomFac.createPoint(ptc);
			  Geometry g_point = ptG;
			  
			  long now_ms = System.currentTimeMillis();
			  FeatureIterator iterator = features.features();
			  try {
				   while (iterator.hasNext()) {
					   SimpleFeature feature = (SimpleFeature) iterator.next();
					   // The bounding-box test is a cheap filter before the exact within test; the
					   // first polygon that contains the point wins.
					   if(feature.getBounds().contains(lon, lat)){
						   Geometry g_polygon = (Geometry) feature.getDefaultGeometry();
						   if (g_point.within(g_polygon)) {
							   String fullname = (String) feature.getAttribute(3);
							   // The fourth attribute is turned back into its raw bytes as
							   // ISO8859-1 and re-decoded as GBK to recover the Chinese name.
							   geoName = new String(fullname.getBytes("ISO8859-1"),"GBK");
							   logger.info("Found county, id="+ feature.getID()+", name="+geoName);
							   break;
						   }
					   }
				   }
			} catch (Exception e) {
				logger.info("search occur exception");
				e.printStackTrace();
			}finally {
			   iterator.close();
			}
			  logger.info("*** Searching time: " + (System.currentTimeMillis() - now_ms));
			  
			  if(geoName==null){
				  return RegionsFE.getRegionName(lat, lon);	
		  }else return geoName;
		  }
	  }
	  
	
	
	  public static String getName(double lat,double lon){
		  String geoName = null;//初始化地震路况更多区域名
		  if(features==null){
			  return RegionsFE.getRegionName(lat, lon);
		  }
		  Coordinate ptc = new Coordinate(lon,lat);
		  GeometryFactory geomFac = new GeometryFactory();
		  Point ptG = geomFac.createPoint(ptc);
		  Geometry g_point = ptG;
		  
		  long now_ms = System.currentTimeMillis();
		  FeatureIterator iterator = features.features();
		  // Holds at most 10 matches. An eleventh raises ArrayIndexOutOfBoundsException, which is
		  // caught below and leaves geoName null, so the fallback is used.
		  String[][] comStrs = new String[10][2];//含有距离信息及名字的初始字符串
		  int count = 0;//初始化从0开始做计数
		  
		  try {
			while (iterator.hasNext()) {
				SimpleFeature feature = (SimpleFeature) iterator.next();
				Geometry g_polygon = (Geometry) feature.getDefaultGeometry();
				// 10/111.2 degrees is about 10 km at 111.2 km per degree; the distance is 0 for a
				// polygon that contains the point.
				if (g_point.distance(g_polygon)<= 10.0/111.2) {
					String fullname = (String) feature.getAttribute(3);
					String tmpName = new String(fullname.getBytes("ISO8859-1"),"GBK");
					comStrs[count][0] = tmpName;
					// Rounds the kilometres to one decimal: 0.0337 degrees gives 0.0337*111.2*10 =
					// 37.47, which rounds to 37, so the stored value is "3.7".
					comStrs[count][1] = Float.toString(Math.round(g_point.distance(g_polygon)*111.2*10)/10.f);//转化成到该位置的千米数
					logger.info("距离 "+tmpName+" "+comStrs[count][1]+"km");
					count = count+1;
				    }   
			}
			logger.info("find matched name count = "+count);
			if (count >0){
					geoName = assembleNames(comStrs,count);
		        }
		} catch (Exception e) {
			logger.info("error " +e.getMessage());
		}finally {
			iterator.close();
		}
		  logger.info("*** Searching time: " + (System.currentTimeMillis() - now_ms));
		  
		  if(geoName==null){
			  return RegionsFE.getRegionName(lat, lon);	
		  }else return geoName;
	}
	  
	  /**
	   * 从查找到的县区名称列表中按顺序得到完整的距离后缀名称
	   * @param comStrs 初始化取得的名称距离数组，乱序
	   * @param count 数组中有效的初始化记录个数
	   * @return 经处理的最终用于显示的完整名称
	   */
	  public static String assembleNames(String[][] comStrs,int count){
		  // A single name is returned bare. Names from different provinces are all listed nearest
		  // first, ending with " 交界". Within one province only names within 5 km are kept:
		  // distances 0.0, 3.2, 7.5 give "A,B 交界", while 0.0, 6.1 or 6.1, 8.0 give just "A".
		  StringBuilder geoName =new StringBuilder();
		  String finalName = null;          
		  if (count ==1){
			  geoName.append(comStrs[0][0]);
			  finalName = geoName.substring(0);
			  return finalName;
		  }else {
			  if(!isSamePro(comStrs,count)) {
			  comStrs = arrangSeq(comStrs,count);
			  for (int i=0;i<count-1;i++){
				  geoName.append(comStrs[i][0]+",");
			  }
			  geoName.append(comStrs[count-1][0]+" 交界");
			  finalName = geoName.substring(0);
			  return finalName;

			  }else {
			  comStrs = arrangSeq(comStrs,count);
			  boolean onlyOne = false;
			  for(int i=0;i<count;i++){
				  if(Float.parseFloat(comStrs[i][1])<=5){
					  geoName.append(comStrs[i][0]+",");
				  }else {
					  // At most the nearest lies within 5 km, so the suffix is dropped and only the
					  // nearest name is returned.
					  if(i==0){
						  geoName.append(comStrs[0][0]+",");
					  }
					  if(i<=1){
						  onlyOne = true;
					  }
					  break;
				  }
			 }
			  geoName.append("交界");
			  finalName = geoName.substring(0);
			  if(onlyOne){
				  finalName = finalName.replace(",交界","");
				  return finalName;
			  }else {	
				  finalName = finalName.replace(",交界"," 交界");
				  return finalName;
			  }
		     }
		  }
	  }
	  /**
	   * 将comStrs表格中的行按照第2列（距离）的大小顺序排列好，并返回相应的字符串数组
	   * @param comStrs 初始化取得的名称距离数组，乱序
	   * @param count 数组中有效的初始设定记录个数
	   * @return 数组第2列按值从小到大依次排列
	   */
	  public static String[][] arrangSeq(String[][] comStrs,int count){
		  // Selection sort: each pass takes the smallest remaining distance not above 10 (the
		  // later index on a tie) and marks it 11 so it is not chosen again. This relies on every
		  // distance being at most 10, as getName supplies.
		  String[][] newComStrs = new String[count][2];
		  float dis[] = new float[count]; 
		  for(int i=0;i<count;i++){
			  dis[i]=Float.parseFloat(comStrs[i][1]);
		  }
		  int locId=0;
		  for(int j=0;j<count;j++){
			  float tmp = 10;
			  for(int k=0;k<count;k++){
				  if(dis[k]<=tmp){
					  tmp = dis[k];
					  locId = k;
				  }
			  }
			  dis[locId] = 11;//将选取出的最小值换成比其他所有值都大的
			  newComStrs[j][0]=comStrs[locId][0];
			  newComStrs[j][1]=comStrs[locId][1];
		  }
		  return newComStrs;
	  }
	  /**
	   * 判断几个实例县名是否属于同一个省
	   * @param comStrs 初始化取得的名称距离数组，乱序，中文转化
	   * @param count 数组中有效的计数个数
	   * @return 是否count个数的县名都属于同一省份
	   */
	  public static boolean isSamePro(String[][] comStrs,int count){
		  boolean samePro = true;
		  // Treats the first three characters of each name as the province; every name needs at
		  // least three characters, or substring throws.
		  String proName0 = comStrs[0][0].substring(0, 3);
		  for (int m= 0;m<count;m++){
			  String proNameM = comStrs[m][0].substring(0, 3);
			  if (!proNameM.equals(proName0)){
				  samePro = false;
			  }
		  }
		  return samePro;
	  }
	  
	/**
	 * Sweeps a 1-degree grid from 22.0 to 53.0 N and from 73.96 to 135.96 E, logging getName for
	 * each point.
	 */
	public static void main(String[] args){
		    DOMConfigurator.configure("log4j.xml");
		    double lat = 22.00238;
		    double lon = 73.96417;
			long testCount=0;
			while (true) {
				 logger.info("***************** test_"+ testCount+ " name("+ lat+","+lon+")***************************");
				 logger.info(getName(lat, lon));
				 testCount++;
				 if (!((lon+=1)<136)) {
					lon = 73.96417;
			     if (!((lat+=1)<54)) {
				    break;
				 }
			 }
		}
	}
}
