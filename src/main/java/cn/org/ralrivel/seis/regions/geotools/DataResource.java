/*
 * Resolves the map data directory ../lib/map against the process's working directory when the
 * class initializes, and builds absolute paths beneath it to shapefiles and a logo image. toURL
 * turns any such path into a file URL.
 */
package cn.org.ralrivel.seis.regions.geotools;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 说明：数据不包含在打包的JAR包中，统一放在相对当前目录的 ../lib/map 目录中。
 */
public class DataResource {
    /**
     * 数据文件的根路径
     */
    public static String PATH=path();
    /**
     * 县级点矢量数据
     */
    public static String POINT_XIAN_SHP = PATH + "/chn/xian.shp";
    /**
     * 包含市名的地级市矢量数据
     */
    public static String POINT_DISHI_SHP = PATH + "/chn/dishi.shp";
    /**
     * 包含省名的省会矢量数据
     */
    public static String POINT_SHENGHUI_SHP = PATH + "/chn/shenghui.shp";
    /**
     * 最小单位的县级行政区划 多边形数据
     */
    public static String COUNTY_SHP = PATH + "/chn/county.shp";
    /**
     * 市级行政区划 及 市对应的编号 数据
     */
    public static String CITY_CODE_SHP = PATH + "/chn/city_code.shp";
    /**
     * 省级地标区划 及 省对应的编号 数据
     */
    public static String PROV_CODE_SHP = PATH + "/chn/prov_code.shp";
    /**
     * 地震速报表格中省、十大震例表格中市 归属范围及经纬度 数据
     */
    public static String QUICK_REPORT_RANGE_SHP = PATH + "/quickReport/range.shp";
    /**
     * GeotoolsBox LOGO 图片
     */
    public static String LOGO_IMAGE = PATH + "/logo/GeotoolsBoxLogo.png";

    /**
     * 获取文件的URL路劲
     *
     * @param target 目标文件
     * @return 文件的URL，转换失败时为null
     */
    public static URL toURL(String target) {
        URL url = null;
        try {
            // File.toURI does not check that the file exists; the result is null only when
            // conversion throws MalformedURLException, which is logged.
            File file = new File(target);
            url = file.toURI().toURL();
        } catch (MalformedURLException ex) {
            Logger.getLogger(DataResource.class.getName()).log(Level.SEVERE, null, ex);
        }
        return url;
    }

    public static String path(){
        // The relative path resolves against the JVM working directory, so every data path depends
        // on where the program was started, not on where the JAR lives.
        String mapPath = new File("../lib/map").getAbsolutePath() ;
        return  mapPath;
    }

    public static void main(String[] args) {
        File file = new File(".") ;
        String currentPath = file.getAbsolutePath().toString();
        String mapPath=new File("../lib/map").getAbsolutePath() ;
        System.out.println(currentPath);
        System.out.println(mapPath);
        System.out.println(QUICK_REPORT_RANGE_SHP);
    }
}
