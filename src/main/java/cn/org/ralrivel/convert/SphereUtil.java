/*
 * An instance fixes an origin and precomputes two ellipsoid radii, so that getX and getY turn
 * longitude and latitude into approximate local plane offsets and getLon and getLat invert them.
 * The static methods work on a sphere. distOnSphere and deltai return angular distance in degrees,
 * deltai and bjdaz2 also give the azimuth in each direction, and filam finds the point reached
 * from a start by going a distance in kilometres along an azimuth.
 */
package cn.org.ralrivel.convert;

import java.awt.geom.Point2D;

/*
* 描述         地理坐标系统中常用的一些措施。
*         1）距离测量：给定两个地点的经纬度，计算两个地点之间的地表直线距离。
*         2）已知东经100度一地震台和该地北50公里处某地的位置，计算该地的经纬度。
*         3）已知某地震台的经纬度，计算离该台N公里处地物的大致经纬度坐标。
**/
public class SphereUtil{
	// 地球半径(KM)
	final double a=6378.160000, // 长轴赤道半径
		/*短轴极半径*/ b=6356.778000,
		e=0.006693516541533384; // 第一偏心率的平方
		double Lon0,Lat0;
		double Rn,Rm;
		public SphereUtil(double lon0,double lat0){
			// 在地球上测量小范围时，为了简化计算，利用正弦曲线在高中纬地区伸展缩短的特点，
			// 使经纬线等长，把地球按平面坐标计算由经纬度计算前后左右的点。
			// 以lon0和lat0为原点，Rn和Rm为半径，计算距此点N公里E公里处地物的大略经纬度坐标
			Lat0=lat0;
			Lon0=lon0;
			// Rn is the prime-vertical radius of curvature and Rm the meridian radius, derived
			// from a and the squared eccentricity e. Math.sin reads Lat0 in radians, so these
			// values hold for an origin latitude given in radians.
			Rn  = a/Math.sqrt(1 - e*Math.sin(Lat0)*Math.sin(Lat0));
			Rm  = Rn*(1-e)/(1 - e*Math.sin(Lat0)*Math.sin(Lat0));
		}

		public double getX(double lon,double lat){
			double x=Rn*(lon-Lon0)*Math.cos(Lat0);	
			return x;
		}
		
		public double getY(double lon,double lat){
			double x=Rn*(lon-Lon0)*Math.cos(Lat0);
			// The x*x*tan(Lat0)/(2*Rn) term adds the curve of the parallel away from a straight
			// east line, and getLat subtracts the same term to invert it.
			double y=Rm*(lat-Lat0)+x*x*Math.tan(Lat0)/(2*Rn);
			return y;
		}

		public double getLon(double x,double y){
			// Inverse of getX; y is not used because getX depends only on longitude.
			return x/(Rn*Math.cos(Lat0))+Lon0;
		}
		
		public double getLat(double x,double y){
			return y/Rm-x*x*Math.tan(Lat0)/(2*Rm*Rn)+Lat0;
		}

		/*-------------------------------------------------------- 
		* 名称   : distOnSphere
		**  -------------------------------------------------------- 
		* 描述   :在给定两个地点的经纬度的时候，计算两个地点之间的地表直线距离。
		*         (f1,l1)是东北为正(0<=f1<=90,0<=l1<=360) 或(0<=f1<=90,-180<=l1<=+180), 西南为负 
		* f1    单位：度
		* l1  
		* f2    单位：度
		* l2  
		* 返回值 :double 距离 单位：度
		**--------------------------------------------------------*/
		public final static double distOnSphere(double f1,double l1,double f2,double l2)
		{
			double grad=Math.PI/180;
			f1*=grad;
			l1*=grad;
			f2*=grad;
			l2*=grad;
			double d,dist,z1,z2,x1,y1,x2,y2;
			// Each point becomes a unit vector, d is the squared chord between them, and
			// 2*asin(chord/2) is the central angle. For example, (0,100) and (0,170) give a chord
			// of 2*sin(35°) and a result of 70 degrees.
			x1=Math.cos(l1)*Math.cos(f1);
			y1=Math.cos(f1)*Math.sin(l1);
			z1=Math.sin(f1);
			x2=Math.cos(l2)*Math.cos(f2);
			y2=Math.cos(f2)*Math.sin(l2);
			z2=Math.sin(f2);
			d=(x1-x2)*(x1-x2)+(y1-y2)*(y1-y2)+(z1-z2)*(z1-z2);
			dist=Math.sqrt(d);
			dist=Math.asin(dist/2)*180/Math.PI*2;
			return(dist);
		}
		
		
		/*-------------------------------------------------------- 
		* 名称   : filam
		**  -------------------------------------------------------- 
		* 描述   :已知台网的位置和距离与方位角，计算该点的地理坐标。
		*         f,l为已知点的经纬度
		*         aza为方位角,dist为相距公里数
		* f     单位：度
		* l     单位：度
		* point 结果：x为纬度，y为经度，单位：度
		**--------------------------------------------------------*/
		public static void filam(double f,double l,double dist,
								  double aza,Point2D point)
		{

			double grad=Math.PI/180;
			double RZ=6371;
			aza=aza*grad;
			f=f*grad;
			l=l*grad;
			// The distance in kilometres becomes an angle in radians on a sphere of radius 6371
			// km.
			dist=dist/RZ;
			double x,y,z,x1,y1,z1,x2,y2,z2,fi,lam;
			x=Math.cos(f)*Math.cos(l);
			y=Math.cos(f)*Math.sin(l);
			z=Math.sin(f);
			x1=x*Math.cos(l)+y*Math.sin(l);
			y1=-x*Math.sin(l)+y*Math.cos(l);
			z1=z;
			x2=-z1*Math.cos(f)+x1*Math.sin(f);
			y2=y1;
			z2=z1*Math.sin(f)+x1*Math.cos(f);
			// The steps below place the target at angular distance dist and the turned azimuth
			// around the pole of a rotated frame, then undo the latitude and longitude rotations.
			// point receives latitude as x and longitude as y, in degrees.
			aza=-Math.PI-aza;
			x2=Math.sin(dist)*Math.cos(aza);
			y2=Math.sin(dist)*Math.sin(aza);
			z2=Math.cos(dist);
			x1=-(-z2*Math.cos(-f)+x2*Math.sin(-f));
			y1=y2;
			z1=-(z2*Math.sin(-f)+x2*Math.cos(-f));
			x=x1*Math.cos(-l)+y1*Math.sin(-l);
			y=-x1*Math.sin(-l)+y1*Math.cos(-l);
			z=z1;
			fi=Math.asin(z)/grad;
			lam=Math.atan2(y,x)/grad;
			point.setLocation(fi,lam);
		}


		/**
		 * Result holder for deltai: delta is the angular distance and az1 and az2 are the
		 * azimuths, all in degrees.
		 */
		public static class DELTAI{
			public double delta,az1,az2;

			public String toString(){
				return new StringBuffer("delta=").append(delta).append(",az1=").append(az1)
					.append(",az2=").append(az2).toString();
			}
			public DELTAI(){
				;
			}
			public DELTAI(double delta, double az1, double az2)
			{
				this.delta = delta;
				this.az1 = az1;
				this.az2 = az2;
			} 

		}

/** Convert latitude and longitude to delta degrees,
 *
 *	    az1 = azimuth from first station to second
 *	    az2 = azimuth from second station to first
 *	 
 *	    delta:  distance away from source
 *
 */
		 public static DELTAI deltai(double lat1,double lon1,double lat2,double lon2){ // delta,degrees; az1,degrees

			// Identical points return zeros at once. The pole nudges below keep sina and sinb away
			// from zero, because both divide in the azimuth formulas.
			if ((lat1 == lat2) && (lon1 == lon2))
			{
				return new DELTAI(0,0,0);
			}
			
			if (Math.abs(Math.abs(lat1)-90.) < 1e-9)
			{
				if (lat1 > 0.)
					lat1 = 89.999999999;
				else
					lat1= -89.999999999;
			} 
			
			if (Math.abs(Math.abs(lat2)-90.) < 1e-9)
			{
				if (lat2 > 0.)
					lat2 = 89.999999999;
				else
					lat2 = -89.999999999;
			}
			final double pi180 = Math.PI / 180.0;
			final double  ip180 = 180.0 / Math.PI;
			double a = (90.0 - lat2) * pi180;
			if (a < 1.0e-9)
				a = 1.0e-9;
			
			double b = (90.0 - lat1) * pi180;
			if (b < 1.0e-9)
				b = 1.0e-9;
			
			double gam = (lon1 - lon2) * pi180;
			double cosa = Math.cos(a);
			double cosb = Math.cos(b);
			double sina = Math.sin(a);
			double sinb = Math.sin(b);
			// y is the cosine of the central angle, from the spherical law of cosines on the
			// colatitudes a and b. This value and both azimuth cosines are clamped to [-1,1],
			// because rounding can push them just outside that range, where Math.acos returns NaN.
			double y = cosa * cosb + sinb * sina * Math.cos(gam);

			if (y > 1.0)
				y = 1.0;
			
			if (y < -1.0)
				y = -1.0;
			
			double c = Math.acos(y);
			double cosc = Math.cos(c);
			double sinc = Math.sin(c);
			double xx = (cosa - cosb * cosc) / (sinb * sinc);
			
			if (xx > 1.0)
				xx = 1.0;
			
			if (xx < -1.0)
				xx = -1.0;
			
			double az1 = Math.acos(xx) * ip180;
			xx = (cosb - cosa * cosc) / (sina * sinc);
			
			if (xx > 1.0)
				xx = 1.0;
			
			if (xx < -1.0)
				xx = -1.0;
			
			double az2 = Math.acos(xx) * ip180;
			double delta = c * ip180;
			
			// acos only yields 0..180, so the sign of the longitude difference decides which
			// azimuth is mirrored. For example, (10,110) to (0,110) gives gam 0, delta 10, az1 180
			// (then 360-180=180) and az2 0.
			if (Math.sin(gam) < 0.0)
				az2 = 360.0 - az2;
			else
				az1 = 360.0 - az1;
			
			return new DELTAI(delta, az1, az2);
			
		}/* END SUBROUTINE */			

		/*=========================================================
		*     BJDAZ2
		**  ------------------------------------------------------
		*  PARAMETERS:
		*  INPUT:
		*    pla0 -- 测震台站纬度,弧度
		*    plo0 -- 测震台站经度,弧度
		*    pla1 -- 测震台站纬度,弧度
		*    plo1 -- 测震台站经度,弧度
		*    int typ -- 所用纬度的格式，0为余纬度,1为纬度
		*  RETURN:
		*    double[3]: 两点之间的距离、两个方向的方位角,弧度
		**--------------------------------------------------------*/
		public static double[] bjdaz2(double pla0, double plo0, double pla1, double plo1, int typ)
		{
			final double pi = Math.PI;
			final double twopi = Math.PI * 2;
			final double[] ret = new double[3];
			double a0, a1;// phi-lambda
				// Any typ other than LT_LATITUDE is taken as colatitude already; all angles here
				// are in radians.
				if (typ==LT_LATITUDE)
				{
					a0 = pi * .5 - pla0;   /* colatitude */
					a1 = pi * .5 - pla1;
				}
				else
				{
					a0 = pla0; 
					a1 = pla1;
				}

				final double s0 = Math.sin(a0);
				final double c0 = Math.cos(a0);
				final double c1 = Math.cos(a1);
				final double s0c1 = s0 * c1;
				final double  s1 = Math.sin(a1);
				final double s1c0 = s1 * c0;
				final double dlo = plo1 - plo0;
				final double sdlo = Math.sin(dlo);
				final double cdlo = Math.cos(dlo);
				final double cdel = s0 * s1 * cdlo + c0 * c1;
				double b = (s0c1 - s1c0 * cdlo);
				double a = s1 * sdlo;
				double sdel = Math.sqrt(b * b + a * a);
				final double ddel = Math.atan2(sdel, cdel);
				double aze=0.,azs=pi;

			// A zero sdel means the points coincide or are antipodal, and the azimuths keep their
			// defaults of 0 and pi.
			if (sdel != 0.)
				aze = Math.atan2(a, b);

				a = -sdlo * s0;
				b = s1c0 - s0c1 * cdlo;

			if (sdel != 0.)
				azs = Math.atan2(a, b);
			
			// atan2 returns values in -pi..pi, so negative azimuths are shifted into 0..2pi.
			if (aze < 0.)
				aze += twopi;	// convert aze to > 0 < 2#
			
			if (azs < 0.)
				azs += twopi;// convert azs to > 0 < 2#
			ret[0] = ddel;
			ret[1] = aze;
			ret[2] = azs;

			return ret;
		} // end bjdaz2

		
		public static void main(String[] args)
		{
			// Both calls span 70 degrees of longitude along the equator, so each reports a
			// distance of 70.
			double dist=SphereUtil.distOnSphere(0, 100,0,170);
			DELTAI dlt=SphereUtil.deltai(0, 100,0,170);
			System.out.println(dist);
			System.out.println(dlt);
			dlt=SphereUtil.deltai(10, 110,0,110);
			System.out.println(dlt);
		}
	/**
	 * Values for the typ argument of bjdaz2.
	 */
	public final static int LT_LATITUDE = 1;
	
	public final static int LT_COLATITUDE = 0;
}
