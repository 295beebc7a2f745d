/*
 * Static numeric helpers used in seismic location. The helpers cover order statistics (median,
 * trimmed mean), a windowed mean, a least-squares line fit with detrend, and a period estimate
 * from the zero crossings and peaks around a main-phase sample. median and trimmedMean sort a
 * fresh copy of the first n samples with hpsort, so the caller's array keeps its order. detrend
 * instead changes its input in place. The test methods print their results to standard output.
 */
package cn.org.ralrivel.seis.location;

import org.apache.log4j.Logger;

public class LocationMath
{
	static Logger logger = Logger.getLogger(LocationMath.class);
	
	// median of a signal
	//
	public static double median(int n, double[] f)
	{
		// Needs n of at least 1. For even n the two middle sorted values are averaged, e.g.
		// {3,1,4,2} sorts to {1,2,3,4} and gives 0.5*(2+3)=2.5.
		double m, x[]=new double[n];
		System.arraycopy(f, 0, x, 0, n);
		LocationMath.hpsort(n, x);
		if(n%2==1) m = x[n/2];
		else m = 0.5*(x[n/2] + x[n/2-1]);
		return(m);
	}
	
	// mean of a signal
	//
	public static double mean(double[] f, int s, int n)
	{
		double m=0.;
		// Sums f[s]..f[s+n-1], dividing each term by n as it goes, e.g. s=1, n=2 over {9,2,4}
		// gives 1+2=3.
		for(int i=s; i<s+n; i++) m += f[i]/n;
		return(m);
	}
	
	/**
	 * Trimmed mean: 去除数组两端各percent%的值取剩余值的平均
	 * @param n
	 * @param f
	 * @param percent
	 * @return
	 */
	public static double trimmedMean(int n, double[] f, double percent)
	{
		// A single sample is its own trimmed mean, so the weighting below is not needed for it.
		if(n==1) return(f[0]);
		double trmean, xl = percent*0.01;
		double[] x = new double[n];
		System.arraycopy(f, 0, x, 0, n);
		LocationMath.hpsort(n, x);	// sort x;
		// k counts the samples dropped whole at each end, and the small epsilon keeps a product
		// like 2.9999999 from truncating to 2. The boundary samples x[k] and x[n-k-1] keep only
		// the fractional weight k+1-n*xl. For example, n=10 and percent=25 give k=2, weight 0.5 on
		// x[2] and x[7], full weight on x[3]..x[6], and a divisor of 10*0.5=5.
		int k =(int) (n*xl + 1.e-5);
		trmean = (k + 1 - n*xl)*(x[k] + x[n-k-1]);
		for(int i=k+1; i<n-k-1; i++) trmean += x[i];
		trmean /= n*(1.-2.*xl);
		return(trmean);
	}
	
	/**
	 * Returns the index in [start,end) with the largest |f-offset|, keeping the first on ties.
	 * When end<=start it returns start, which is first clamped to 0.
	 */
	private static int find_absmax(double[] f, int start, int end, double offset)
	{
		if(start<0) start=0;
		double fmax = Math.abs(f[start] - offset);
		int imax = start;
		for(int i=start; i<end; i++)
		{
			double ff = Math.abs(f[i] - offset);
			if(ff>fmax){imax = i; fmax = ff;}
		}
		return(imax);
	}
	/**
	 *  根据波形找出周期
	 * @param idx0	主震相位置
	 * @param start	P波到开始记录期间的点数
	 * @param end	主震到结束期间的点数
	 * @param fs	采样率
	 * @param offset 原始数据的offset
	 * @return 周期及其标准差
	 */
	public static double[] measurePeriod(double[] f, int idx0, int start, int end, double fs, double offset)
	{
		double per=0., std=0.;
		// The sign of the main-phase sample relative to offset defines the main lobe, so a zero
		// sample gives no period, NaN, with std -1.
		double f0 = f[idx0] - offset;
		if(f0==0.) return(new double[]{Double.NaN, -1.});
		int ip1, ip2;
		// ip1 walks back to the last sample before the main lobe, and ip2 then crosses the
		// preceding opposite-sign lobe. in1 and in2 do the same forwards. A value that runs past
		// start or end means that lobe never closed.
		for(ip1 = idx0; ip1>=start && (f[ip1]-offset)*f0>=0.; ip1--);
		for(ip2 = ip1; ip2>=start && (f[ip2]-offset)*f0<0.; ip2--);
		int in1, in2;
		for(in1 = idx0; in1<end && (f[in1]-offset)*f0>=0.; in1++);
		for(in2 = in1; in2<end && (f[in2]-offset)*f0<0.; in2++);
		double wt=0., pp=0., m[]=new double[5];
		int nm=0;
		// Every estimate is a half period in samples. Each neighbouring lobe width adds weight
		// 0.5, and each peak-to-main distance and the main lobe width add weight 1. A 5 Hz sine at
		// 100 Hz gives 10 for all five, so wt=4, pp=40 and per=2*40/(4*100)=0.2 s.
		if(ip2>=start)
		{
			wt += 0.5; pp += 0.5*(ip1 - ip2); m[nm++] = ip1 - ip2;
			int imax = find_absmax(f, ip2, ip1, offset);
			wt += 1.;  pp += idx0 - imax;	   m[nm++] = idx0 - imax;
		}
		if(ip1>=start && in1<end) {wt += 1.; pp += in1 - ip1; m[nm++] = in1 - ip1;}
		if(in2<end)
		{
			wt += 0.5; pp += 0.5*(in2 - in1); m[nm++] = in2 - in1;
			int imax = find_absmax(f, in1, in2, offset);
			wt += 1.;  pp += imax - idx0;	   m[nm++] = imax - idx0;
		}
		// The spread is the sample standard deviation of the half-period values, doubled into
		// seconds, and at least three values are required.
		if(nm>=3)
		{
			double avg=0., sum=0.;
			for(int i=0; i<nm; i++) avg += m[i];
			avg /= nm;
			for(int i=0; i<nm; i++) sum += (m[i] - avg)*(m[i] - avg);
			std = 2.*Math.sqrt(sum/(nm-1))/fs;
		}
		else std = 0.;
		// wt can only be below 0.9 when no estimate was added at all.
		if(wt<0.9) per = Double.NaN;
		else per = 2.*pp/(wt*fs);
		return(new double[]{per, std});
	}
	
	/**
	 * 线性拟合
	 * @param f 输入数据
	 * @param s 起始点
	 * @param len 长度
	 * @return 相对于s的斜率和截距
	 */
	public static double[] fitLine(double[] f, int s, int len)
	{
		// Sample positions are centred at mx, so the slope is covariance over variance, and the
		// shared (len-1) divisors cancel. len must be at least 2. For f=500+i the result is slope
		// 1 and intercept 500 at i=0.
		double mx = (len - 1)/2.;
		double mf = LocationMath.mean(f, s, len);
		double mxf = 0.;
		for(int i=0; i<len; i++)
		{
			mxf += (i-mx)*(f[s+i]-mf)/(len-1);
		}
		
		double sx2 = 0.;
		for(int i=0; i<len; i++)
		{
			sx2 += (i-mx)*(i-mx)/(len-1);
		}
		double bfx = mxf/sx2;
		return(new double[]{bfx, mf-bfx*mx});
	}
	/**
	 * 去趋势项
	 * @param f 输入数据
	 * @param s 起始点
	 * @param len 长度
	 */
	public static double[] detrend(double[] f, int s, int len)
	{
		// Subtracts the fitted line from f[s..s+len-1] in place and returns the same array.
		double[] p = LocationMath.fitLine(f, s, len);
		for(int i=s; i<s+len; i++)
		{
			f[i]-=(p[0]*(i-s) + p[1]);
		}
		return(f);
	}
	
	/**
	 * Ascending heapsort on a 1-based buffer ra. While l>1 it builds a max-heap; after that it
	 * swaps the root to position ir and shrinks the heap. x is written only when ir reaches 1. An
	 * n below 2 leaves x untouched.
	 */
	public static void hpsort(int n, double[] x)
	{
		int l, j, ir, i;  double rra;
		ir = n;
		l=(n>>1)+1;
		
		double[] ra=new double[n+1];
		System.arraycopy(x, 0, ra, 1, n);
		if(n<2) return;
		for (;;) 
		{
			if (l > 1)
				rra = ra[--l];
			else 
			{
				rra=ra[ir];
				ra[ir] = ra[1];
				if (--ir == 1) 
				{
					ra[1] = rra;
					System.arraycopy(ra, 1, x, 0, n);
					return;
				}
			}
			i=l;
			j = l<<1;
			while (j <= ir) 
			{
				// Sift-down step: it takes the larger child, promotes it while rra is smaller, and
				// uses j=ir+1 to end the loop once rra fits.
				if (j < ir && ra[j] < ra[j+1]) ++j;
				if (rra < ra[j]) 
				{
					ra[i] = ra[j];
					i=j;
					j <<= 1;
				}
				else  
				{
					j=ir+1;
				}
			}
			ra[i] = rra;
		}		
	}

	public static void main(String[] args)
	{
		LocationMath.test_trimmedMean();
	}
	
	public static void test_trimmedMean()
	{ 
		double[] f={ 4.7 };
		System.out.println(LocationMath.trimmedMean(f.length, f, 25));
	}
	
	public static void testMeasurePeriod()
	{
		double fs = 100.;
		// 40000 samples of a 5 Hz sine measured at the middle sample should print a period near
		// 0.2 s.
		double[]f = new double[10*(int)fs*60*10/15];
		double freq=5;
		for(int i=0; i<f.length; i++)
		{
			double t = i/fs;
			f[i] = Math.sin(2.*Math.PI*freq*t);
		}
		double[]p = LocationMath.measurePeriod(f, 5*(int)fs*60*10/15, 0, f.length, 100., 0.);
		System.out.println(p[0]+","+p[1]);
	}
	
	public static void testFitLine()
	{		
		double[]f =new double[100];
		for(int i=0; i<f.length; i++) f[i] = 500+i;
		double[]p = LocationMath.fitLine(f, 0, f.length);
		System.out.println(p[0]+","+p[1]);
	}
	
	public static void main0(String[] args)
	{		
		double[]a = new double[]{5, 2, 4, 2, 3, 6, 45, 1, 3, -1};
		LocationMath.hpsort(a.length, a);
		System.out.println();
	}
}
