/*
 * Moment magnitude from the RMS of a band-passed, integrated vertical record. computeAmp removes
 * the mean of the non-negligible samples and cosine-tapers both ends. It then band-pass filters
 * between 0.005 and 0.1 at the sample rate, integrates, takes the RMS over mw_minute minutes from
 * idx and divides by gainZ. mw turns that amplitude and sin(delta/2) into a magnitude using one
 * coefficient row per window length. computeAmp modifies the wave array in place.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.signal.Filter;
import cn.org.ralrivel.signal.NumericProcess;
import cn.org.ralrivel.signal.filter.design.IIRFilter;

public class MwNishimae
{
	/**
	 * Each row holds a factor on log10 amplitude, a factor on log10 sin(delta/2), and a constant.
	 */
	private static final double[][] MW_COEF = {
	{0.9019104471844,  1.06326642596736, 6.64481386595526},
	{0.91253249729915, 1.04502721008826, 6.69392303663479},
	{0.91133584288839, 1.06851589019166, 6.73314100082785},
	{0.91180639920049, 1.04881661641676, 6.74980156646102},
	{0.89969670469653, 1.07758681783293, 6.75911314611376},
	{0.91111202743185, 1.02328650510313, 6.78202587290609},};
	
	/**
	 * These are the feedback and feedforward taps of the recursive integrator in
	 * velocityToDistance_orig.
	 */
	private static final double[] INT_AC = {1., -1.99888508937553, 0.99888570174608};
	private static final double[] INT_BC = {0.02498575531479, -6.2801198e-07, -0.02498637989862};
	
	/**
	 * These are the feedback and feedforward taps of the fourth-order recursion in
	 * doBandPass_orig.
	 */
	private static final double[] BAND_AC = {1., -3.978872532739, 5.93686275403242,
		-3.93710765191372, 0.97911743077092};
	private static final double[] BAND_BC = {5.50884295e-05, 0., -0.00011017685899,
		0., 5.50884295e-05};
	private static final double ALMOST_ZERO = 1.0e-20;// samples at or below this are skipped
	
	private MwNishimae(){}
	/**
	 * 计算峰值
	 * @param wave
	 * @param srate
	 * @param gainZ
	 * @param idx
	 * @param delta
	 * @param mw_minute
	 * @param pct weight taper
	 * @return
	 */
	public static double computeAmp(double[] wave, int srate, double gainZ, int idx
			, double delta
			, int mw_minute,double pct)
	{
		// Only samples above ALMOST_ZERO are averaged and shifted, so zero padding stays zero:
		// {0,2,4} has average 3 and becomes {0,-1,1}.
		double average = computeAverage(wave.length, wave);
		for(int i=0; i<wave.length; i++) {
			if(Math.abs(wave[i])>ALMOST_ZERO){
				wave[i] -= average;
			}
		}
		// pct is the fraction of the whole length tapered at each end; iw of 0 means no taper.
		int iw=(int)(pct*wave.length);
		if(iw>0) doWeight(wave, iw);
		double [] vel=doBandPass(wave, srate);
		double[] dis = velocityToDistance(vel,srate);
		// The window is mw_minute*60*srate samples from 1-based idx, e.g. 12000 samples for 2
		// minutes at 100 Hz, and it must fit inside dis.
		double amp =rms(dis, mw_minute*60*srate, idx)/gainZ;
		return(amp);
	}
	/**
	 *  计算Mwp
	 * @param wave
	 * @param srate
	 * @param gainZ
	 * @param idx
	 * @param delta
	 * @param mw_minute
	 * @param pct weight taper
	 * @return
	 */
	public static double computeMwp(double[] wave,int srate,double gainZ,int idx,double delta
			, int mw_minute
			, double pct)
	{
		double amp =computeAmp(wave,srate,gainZ,idx,delta,mw_minute,pct);
		return computeMwp(amp,delta,mw_minute);
	}
	
	public static double computeMwp(double amp,double delta, int mw_minute)
	{
		double mwp = mw(amp, delta,mw_minute);
		return mwp;
	}
	
	private static double computeAverage(int n, double[] data)
	{
		double sum = 0.0;
		int nn = 0;

		for(int i=0; i<n; i++)
		{
			if(Math.abs(data[i])>ALMOST_ZERO){
				sum += data[i];
				nn++;
			}
		}
		return (nn>0)?(sum/nn):(0.0);
	}

	/**
	 * The weights are cos(pi*(i-iw)/(2*iw)), rising from 0 at i=0 to 1 at i=iw. The first iw+1
	 * samples take the rising half and the last iw+1 take its mirror. For iw=2 the weights are 0,
	 * 0.707, 1, 0.707, 0, and iw must be below the array length.
	 */
	private static void doWeight(double[] d, int iw) {
		int nwgt = 2 * iw;
		double[] wgt = new double[nwgt + 1];
		for(int i=0; i<=nwgt;i++) {
			wgt[i] = Math.cos(Math.PI*(i-iw)/ nwgt);
		}
		for(int i=0;i<=iw;i++){
			d[i]*=wgt[i];
			d[d.length-1-i]*=wgt[nwgt-i];
		}
	}
	/**
	 * 带通滤波
	 * @param wave
	 * @return
	 */
	private static double[] doBandPass(double[] wave, double srate)
	{
		// buildButterFilter doubles the order passed here before designing.
		Filter filter = buildButterFilter(srate, "BP", 4, 0.005, 0.1);
		return filter.filter(wave);
	}
	/**
	 * Direct-form difference equation with fixed taps, in which the first four outputs stay zero.
	 */
	private static double[] doBandPass_orig(double[] wave)
	{
		double[] vel = new double[wave.length];

		for(int i=4; i<wave.length; i++) {
			vel[i] = BAND_BC[0]*wave[i]+BAND_BC[1]*wave[i-1]+
				BAND_BC[2]*wave[i-2]+BAND_BC[3]*wave[i-3]+
				BAND_BC[4]*wave[i-4]-(BAND_AC[1]*vel[i-1]+
						BAND_AC[2]*vel[i-2]+BAND_AC[3]*vel[i-3]+
							BAND_AC[4]*vel[i-4]);
		}
		return vel;
	}
	private static double[] velocityToDistance(double[] vel,double srate)
	{
		// Integrates with step 1/srate, turning the filtered velocity into displacement.
		return NumericProcess.trapezium(vel, 1./(srate));
	}
	private static double[] velocityToDistance_orig(double[] vel)
	{
		// recursive integration filter
		double[] dis = new double[vel.length];
		for(int i=2; i<vel.length; i++) {
			dis[i] = INT_BC[0]*vel[i]+INT_BC[1]*vel[i-1]+INT_BC[2]*vel[i-2]-
				(INT_AC[1]*dis[i-1]+  INT_AC[2]*dis[i-2]);
		}
		return dis;

	}
	/**
	 * @param dis
	 * @param len number of samples
	 * @param start first sample (1-based)
	 * @return root mean square
	 */
	private static double rms(double[]dis,int len, int start)
	{
		// Trapezoidal sum with half weight on the end samples, divided by len. For values 1, 2 and
		// 3 it gives ss=(1+9)/2+4=9 and sqrt(9/3)≈1.73.
		double z0=dis[start-1];
		double zn=dis[start+len-2];
		double ss=(z0*z0+zn*zn)/2;
		
		for(int i=1;i<len-1;i++){
			double z=dis[start+i-1];
			ss+=z*z;
		}
		
		return Math.sqrt(ss/len);
	}
	
	private static double mw(double amp,double delta, int i)
	{
		// HALF_RADIAN is pi/360, so dt is the sine of half the distance angle.
		double HALF_RADIAN = 0.008726646259971648;
		double dt = Math.sin((delta)*HALF_RADIAN);

		if(amp<=0.) return(Double.NaN);
		// mw_minute, 1 to 6, selects row mw_minute-1 of MW_COEF.
		return(MW_COEF[i-1][0]*Math.log10(amp) + MW_COEF[i-1][1]*Math.log10(dt) + MW_COEF[i-1][2]);
		}

	/**
	 * The designed coefficients are copied into fresh arrays for the Filter.
	 */
	private static Filter buildButterFilter(double srate, String filterType,
			int order, double fp1, double fp2) {
		IIRFilter flt = new IIRFilter();
		flt.setFilterType(filterType);
		flt.setOrder(order*2);
		flt.setFreq1(fp1);
		flt.setFreq2(fp2);
		flt.setFreqPoints(250);
		flt.setRate(srate);
		flt.design();
		flt.filterGain();

		double[] num = flt.getNumCoeff();
		double[] den = flt.getDenCoeff();

		double[] b = new double[num.length];
		System.arraycopy(num, 0, b, 0, num.length);

		double[] a = new double[den.length];
		System.arraycopy(den, 0, a, 0, den.length);

		return new Filter(b,a);
	}

}
