/*
 * Maps a longitude/latitude pair to a bitmap pixel using a grid of control points read from a text
 * file. The constructor fills the grid size, origin, steps and control table through readDat, and
 * toPixel relies on all of them. toPixel finds the grid cell holding the point and looks up its
 * four corner pixels with findControlPixel. It then interpolates a point on each cell edge with
 * findPercentPoint and returns where the line from the left edge point to the right one crosses
 * the line from the bottom edge point to the top one.
 */
package cn.org.ralrivel.convert;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/*
* 描述         从经纬度到位图象素的转换
**/
public class SphereToBmp{
	static Logger logger = Logger.getLogger(SphereToBmp.class);
	int width;
	int hight;
	double Long_min,Lat_min;
	double Long_step,Lat_step;
	/**
	 * One row per control point: longitude, latitude, pixel x, pixel y, with width*hight rows
	 * allocated by readDat.
	 */
	double [][]dat;
	public SphereToBmp(String fname){
		readDat(fname);
	}
	
	public Point toPixel(double Long,double Lat){
		Point ret=new Point();
		int inX=0,inY=0;
		// try to found the 对应的单元格
		boolean found=false;
		// Only cells 0..width-2 are tried, because a cell needs a grid line on its right. A
		// longitude below Long_min, or at or beyond the last grid line, is not found, and (0,0) is
		// returned.
		for (int i=0;i<width-1;i++){
			if (Long>=Long_min+i*Long_step && Long<Long_min+(i+1)*Long_step){
				found=true;
				inX=i;
				break;
			}
		}
		if (!found)
			return new Point(0,0);
		found=false;
		for (int i=0;i<hight-1;i++){
			if (Lat>=Lat_min+i*Lat_step && Lat<Lat_min+(i+1)*Lat_step){
				found=true;
				inY=i;
				break;
			}
		}
		if (!found)
			return new Point(0,0);
		// 找出对应的四各角象素
		Point L_d=findControlPixel(Long_min+inX*Long_step,Lat_min+inY*Lat_step);
		Point R_d=findControlPixel(Long_min+(inX+1)*Long_step,Lat_min+inY*Lat_step);
		Point R_u=findControlPixel(Long_min+(inX+1)*Long_step,Lat_min+(inY+1)*Lat_step);
		Point L_u=findControlPixel(Long_min+inX*Long_step,Lat_min+(inY+1)*Lat_step);
		// 找出对应的内插点
		Point D=findPercentPoint(L_d,R_d,(Long-Long_min-inX*Long_step)/Long_step);
		Point R=findPercentPoint(R_d,R_u,(Lat-Lat_min-inY*Lat_step)/Lat_step);
		Point U=findPercentPoint(L_u,R_u,(Long-Long_min-inX*Long_step)/Long_step);
		Point L=findPercentPoint(L_d,L_u,(Lat-Lat_min-inY*Lat_step)/Lat_step);
		// 求交点
		if (U.x==D.x){
			ret.x=U.x;
			ret.y=Math.round(L.y+((float)((ret.x-L.x)*(R.y-L.y)))/(R.x-L.x));
			return ret;
		}
		// a1 and a2 are the slopes of the left-right and bottom-top lines, and the two statements
		// below solve both line equations for their crossing point.
		float a1=(float)(R.y-L.y)/(R.x-L.x);
		float a2=(float)(U.y-D.y)/(U.x-D.x);
		ret.x=Math.round((-a2*U.x+U.y+a1*R.x-R.y)/(-a2+a1));
		ret.y=Math.round(-(a1*a2*U.x-a1*U.y-a1*R.x*a2+R.y*a2)/(-a2+a1));
		return ret;
	}
	
	/*-------------------------------------------------------- 
	* 名称   : findControlPixel
	**  -------------------------------------------------------- 
	* 描述   :在矩阵里找位图中对应经纬度坐标的象素点
	* 参数   :double Long,double Lat 经纬度坐标
	* 返回值 :Point Point 象素点
	**--------------------------------------------------------*/
	private Point findControlPixel(double Long,double Lat){
		Point ret=new Point();
		boolean found=false;
		for (int i=0;i<width*hight;i++)
			if (Math.abs(dat[i][0]-Long)<0.0001 && Math.abs(dat[i][1]-Lat)<0.0001){
				found=true;
				ret.x=(int)dat[i][2];
				ret.y=(int)dat[i][3];
				break;
			}
		if (!found){
			logger.fatal("Intenal error in SphereToBmp.findControlPixel!");
			System.exit(-2);
		}
		return ret;
	}
	
	/*-------------------------------------------------------- 
	* 名称   : findPercentPoint
	**  -------------------------------------------------------- 
	* 描述   :求出内插的象素点
	* 参数   :Point From,Point To 起始点和终止点
	* 		  double Percent 内插比例
	* 返回值 :Point 内插象素点
	**--------------------------------------------------------*/
	private Point findPercentPoint(Point From,Point To,double Percent){
		Point ret=new Point();
		// Linear interpolation rounded to whole pixels; for example, From (10,20), To (30,40) and
		// Percent 0.5 give (20,30).
		ret.x=From.x+Math.round((float)Percent*(To.x-From.x));
		ret.y=From.y+Math.round((float)Percent*(To.y-From.y));
		return ret;
	}
	
	/*-------------------------------------------------------- 
	* 名称   : readDat
	**  -------------------------------------------------------- 
	* 描述   :读入矩阵文件
	* 参数   :String fname 文件名
	* 返回值 :
	**--------------------------------------------------------*/
	private void readDat(String fname)
	{
		try {
			FileReader fs=new FileReader(fname);
			BufferedReader ds=new BufferedReader(fs);
			// Expected layout: width and hight on the first line, Long_min and Lat_min on the
			// second, Long_step and Lat_step on the third, then one whitespace-separated line of
			// four numbers per control point.
			String LineStr=ds.readLine();
			StringTokenizer st=new StringTokenizer(LineStr);
			width=Integer.valueOf(st.nextToken()).intValue();
			hight=Integer.valueOf(st.nextToken()).intValue();
			LineStr=ds.readLine();
			st=new StringTokenizer(LineStr);
			Long_min=Double.valueOf(st.nextToken()).doubleValue();
			Lat_min=Double.valueOf(st.nextToken()).doubleValue();
			LineStr=ds.readLine();
			st=new StringTokenizer(LineStr);
			Long_step=Double.valueOf(st.nextToken()).doubleValue();
			Lat_step=Double.valueOf(st.nextToken()).doubleValue();
			dat =new double[width * hight][4 ];
			int line = 0;
			while((LineStr=ds.readLine())!=null){
				st=new StringTokenizer(LineStr);
				for (int i=0;i<4;i++)
				    dat[line][i]=Double.valueOf(st.nextToken()).doubleValue();
				line++;
			}
		}catch(IOException e){
			logger.warn("File error: "+e);
			throw new RuntimeException("Cannot read grid file "+fname, e);
		}
	}
	public static void main(String[] args){
		SphereToBmp test=new SphereToBmp("map/gd.par");
		Point d=test.toPixel(113,23.27);
		System.out.println(d);
	}
}
