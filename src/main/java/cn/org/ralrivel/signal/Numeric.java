package cn.org.ralrivel.signal;

import JSci.maths.Complex;

import org.apache.log4j.Logger;

/**
 * static methods for processing data
 *  
 */
public class Numeric {

	static Logger logger = Logger.getLogger(Numeric.class);

	private Numeric() {
	}

	public static void semblanceFloat(int nrec, // I: number of traces
			int ndata, // I: NS trace
			int nw, // I: window size
			float[][] f, // I: data array f
			float[] s // O: semblance array
	) {
		// Semblance here is (sum over traces)^2 / (nrec * sum of squares), smoothed over a window
		// of 2*nw+1 samples; a negative nw is treated as 0, meaning no smoothing.
		double norm = 1.0 / nrec;
		if (nw < 0) {
			nw = 0;
		}

		// The weights q fall off linearly from the centre: for nw=2, q = {1, 2/3, 1/3}.
		double[] q = new double[nw + 1];
		float[] gg = new float[ndata];
		float[] gx = new float[ndata];
		// gg ... 各行各列元素和平方
		// gx ... 各行各列元素平方和

		int k;
		for (k = 0; k < nrec; k++) {
			float[] fk = f[k];
			for (int i = 0; i < ndata; i++) {
				float fki = fk[i];
				gg[i] += fki;
				gx[i] += fki * fki;
			}
		}
		int i;
		for (i = 0; i < ndata; i++) {
			// Squares the column sum in place, so after this gg holds (sum of f[k][i])^2 instead
			// of the plain sum.
			gg[i] *= gg[i];
		}
		int kk;
		for (kk = 0; kk <= nw; kk++) {
			q[kk] = (double) (nw + 1 - kk) / (nw + 1);
		}

		for (i = 0; i < ndata; i++) {
			double sx = 0;
			double ss = 0;
			for (k = -nw; k <= nw; k++) {
				kk = (k > 0) ? k : -k;
				// Samples outside [0, ndata) are skipped, so windows at either end only use the
				// part that falls inside the trace.
				if ((i + k >= 0) && ((i + k) < ndata)) {
					ss += q[kk] * gg[i + k];
					sx += q[kk] * gx[i + k];
				}
			}
			// Zero output when sx is tiny next to ss; when both sums are 0 the output is also
			// zero.
			if (sx == 0.0 || sx / ss < (ss * 1.0E-20)) {
				s[i] = 0.0f;
			} else {
				// norm = 1/nrec scales the result to the range 0..1; identical traces give exactly
				// 1.
				s[i] = (float) (norm * ss / sx);
			}
		}
	}

	public static void semblanceDouble(int nrec, // number of traces
			int ndata, // NS trace
			int nw, // window size
			double[][] f, // data array f
			double[] s // semblance array
	) {
		double norm = 1.0 / nrec;
		if (nw < 0) {
			nw = 0;
		}

		double[] q = new double[nw + 1];
		double[] gg = new double[ndata];
		double[] gx = new double[ndata];
		// gg ... 各行各列元素和平方
		// gx ... 各行各列元素平方和

		int k;
		for (k = 0; k < nrec; k++) {
			double[] fk = f[k];
			for (int i = 0; i < ndata; i++) {
				double fki = fk[i];
				gg[i] += fki;
				gx[i] += fki * fki;
			}
		}
		int i;
		for (i = 0; i < ndata; i++) {
			gg[i] *= gg[i];
		}
		int kk;
		for (kk = 0; kk <= nw; kk++) {
			q[kk] = (double) (nw + 1 - kk) / (nw + 1);
		}

		for (i = 0; i < ndata; i++) {
			double sx = 0;
			double ss = 0;
			for (k = -nw; k <= nw; k++) {
				kk = (k > 0) ? k : -k;
				if ((i + k >= 0) && ((i + k) < ndata)) {
					ss += q[kk] * gg[i + k];
					sx += q[kk] * gx[i + k];
				}
			}
			// Same threshold as the float version; all-zero windows give 0.
			if (sx == 0.0 || sx / ss < (ss * 1.0E-20)) {
				s[i] = 0.0;
			} else {
				s[i] = (norm * ss / sx);
			}
		}

	}

	/**
	 * 利用 Hilbert 变换计算复数相似度 (semblance)
	 * 
	 * @param nrec
	 * @param ndata
	 * @param nw
	 * @param f
	 * @param s
	 */
	public static void semblanceComplexDouble(
			int nrec, // I: number of traces
			int ndata, // I: NS traces
			int nw, // I: window size
			double[][] f, // I: original data
			double[] s // O: semblance data
	) {
		double norm = 1.0 / nrec;
		if (nw < 0) {
			nw = 0;
		}
		double[] q = new double[nw + 1];
		double[] gg = new double[ndata];
		double[] gh = new double[ndata];
		double[] gx = new double[ndata];
		// fh is replaced by the array that Hilbert.hilbert returns, so every trace is copied into
		// it again before the transform is applied.
		double[] fh = new double[ndata];
		// gg ... 行和平方
		// gh ... 水平位移后行和平方
		// gx ... 各行各列元素平方和

		int k;
		for (k = 0; k < nrec; k++) {
			double[] fk = f[k];
			int i;
			for (i = 0; i < ndata; i++)
				fh[i] = fk[i];
			fh = Hilbert.hilbert(fh);
			for (i = 0; i < ndata; i++) {
				double fki = fk[i];
				double fhi = fh[i];
				gg[i] += fki;
				gh[i] += fhi;
				// Uses the energy of the analytic signal (real part squared plus Hilbert part
				// squared), so traces differing only in phase, such as sin and cos, still reach a
				// high semblance.
				gx[i] += fki * fki + fhi * fhi;
			}
		}
		int i;
		for (i = 0; i < ndata; i++) {
			gg[i] *= gg[i];
			gh[i] *= gh[i];
		}

		int kk;
		for (kk = 0; kk <= nw; kk++)
			q[kk] = (double) (nw + 1 - kk) / (nw + 1);

		for (i = 0; i < ndata; i++) {
			double sx = 0;
			double ss = 0;
			for (k = -nw; k <= nw; k++) {
				kk = (k > 0) ? k : -k;
				if ((i + k >= 0) && ((i + k) < ndata)) {
					// The coherent energy adds the squared real column sum and the squared Hilbert
					// column sum.
					ss += q[kk] * (gg[i + k] + gh[i + k]);
					sx += q[kk] * gx[i + k];
				}
			}
			if (sx == 0.0 || sx / ss < (ss * 1.0E-20))
				s[i] = 0.0;
			else
				s[i] = norm * ss / sx;
		}
	}

	/**
	 * 样条插值
	 * 
	 * @param n
	 * @param y
	 * @param y2
	 * @param yp1
	 * @param ypn
	 */
	public static void spline2_double(
		int n, // I: number of input points
		double[] y, // I: involved sample values
		double[] y2, // O: double differential results
		double yp1, // I: at the beginning point, first graph exceed 1.0e30
					// use double differential
		double ypn										
	) {
		// y ... group of data
		// y2 ... second derivatives
		// yp1 ... >0.99e30 at the beginning point
		// ypn ... >0.99e30 at the ending point
		double[] u = new double[n];
		/*
		 * The lower boundary condition is set either to be "natrual" * if yp1 >
		 * 0.99e30 then u[0], y2[0]
		 */
		if (yp1 > 0.99e30) {
			// 自然边界
			u[0] = 0.0;
			// Setting y2[0]=0 with u[0]=0 gives the natural boundary, where the second derivative
			// is zero at the first point.
			y2[0] = 0.0;
		} else {
			// 指定边界
			y2[0] = -0.5;
			// Unit sample spacing is assumed, so the slope difference needs no division by a step
			// size; this branch reads y[1], so n must be at least 2.
			u[0] = 3.0 * (y[1] - y[0] - yp1);
		}
		// Forward sweep of the tridiagonal solve; y2 temporarily holds the decomposition factors
		// and u holds the modified right-hand side.
		for (int i = 1; i < n - 1; i++) {
			double p = 0.5 * y2[i - 1] + 2.0;
			y2[i] = -0.5 / p;
			u[i] = y[i + 1] - y[i] - y[i] + y[i - 1];
			u[i] = (3.0 * u[i] - 0.5 * u[i - 1]) / p;
		}
		/*
		 * The upper boundary condition is set either to be "natrual" * if ypn >
		 * 0.99e30 then qn = un = 0.0
		 */
		double qn, un;
		if (ypn > 0.99e30) {
			qn = un = 0.0;
		} else {
			qn = 0.5;
			// The end slope ypn uses the same unit spacing as yp1 does.
			un = 3.0 * (ypn - y[n - 1] + y[n - 2]);
		}
		y2[n - 1] = (un - qn * u[n - 2]) / (qn * y2[n - 2] + 1.0);

		// Back-substitution turns y2 into the second derivatives; it must follow the forward sweep
		// and the setting of y2[n-1].
		for (int k = n - 1; k > 0; k--) {
			y2[k - 1] = y2[k - 1] * y2[k] + u[k - 1];
		}

	}

	/**
	 * 样条插值
	 * 
	 * @param n
	 * @param ya
	 * @param y2a
	 * @param x
	 * @return interpolated y
	 */
	static double splint2_double(
			int n, // I number of input points
			double[] ya, // I original sample values
			double[] y2a, // I original second differentials,strength factors
			double x // I samples of which need to be computed 
	) {
		// Points outside [0, n-1] return 0; at x == n-1 klo is held at n-2 so khi stays inside
		// the arrays.
		if (x < 0 || x > n - 1) {
			// 预测点 x 为数列边界外的点
			return 0.0;
		}

		// 获取插值相邻点
		int klo = Math.min((int) Math.floor(x), n - 2);
		int khi = klo + 1;

		// The weights a and b sum to 1 over the unit interval: for x=2.25, klo=2, a=0.75 and
		// b=0.25.
		double a = khi - x;
		double b = x - klo;
		// a,b ... 权重

		double y = a * (ya[klo]) + b * (ya[khi]) + 
		((a * a * a - a) * y2a[klo] + (b * b * b - b) * y2a[khi]) * (1.0 / 6.0);

		return y;

	}

	/**
	 * 数据插值
	 * 
	 * @param n1
	 * @param f1
	 * @param n2
	 * @param f2
	 * @param q
	 * @return 1 for succeeding
	 */
	public static int resamp_double(
			int n1, // I number of input points
			double[] f1, // I input points for interpolension
			int n2, // I number of output points
			double[] f2, // O output after interpolension
			double q // I every so many input points i.e. interval
	) {
		// A ratio within 0.001 of 1 needs no resampling: f2 gets the input points as they are.
		if (Math.abs(q - 1.0) < 0.001) {
			System.arraycopy(f1, 0, f2, 0, Math.min(n1, n2));
			return 1;
		}
		// it don't need to resample

		double[] fa = new double[n1];
		// Both end slopes are passed as 1.0e30, which selects natural boundaries at each end.
		spline2_double(n1, f1, fa, 1.0e30,
				1.0e30);

		// getting sequence
		for (int i = 0; i < n2; i++) {
			// Output sample i is taken at input position i*q, so q=2 keeps every second sample's
			// position; f1 must cover (n2-1)*q.
			f2[i] = splint2_double(n1, f1, fa, i * q);
		}
		return 1;

	}

	int rotate(int n, /* number of data */
	double[] f1, /* original Z-axis data */
	double[] f2, /* original E-W-axis data */
	double phi /* rotation angle */
	) {
		double m11, m12, m21, m22;
		double x, y;
		// phi is in degrees; this applies a 2-D rotation to each sample pair, in place.
		m11 = Math.cos(phi * Math.PI / 180.0);
		m12 = Math.sin(phi * Math.PI / 180.0);
		m21 = -m12;
		m22 = m11;
		for (int i = 0; i < n; i++) {
			x = f1[i] * m11 + f2[i] * m12;
			y = f1[i] * m21 + f2[i] * m22;
			f1[i] = x;
			f2[i] = y;
		}
		return 0;
	}

	int decomp(int n, /* number of data */
	double[] f1, /* model as P and SV decomposite */
	double[] f2, /* model as SH decomposite */
	double p, /* horizontal slowness */
	double vs, /* S-wave velocity */
	double sigma /* Poisson ratio */
	) {

		// vp/vs is derived from Poisson's ratio: sigma=0.25 gives sqrt(1.5/0.5) = sqrt(3).
		double VPVS = Math.sqrt((2.0 - 2.0 * sigma) / (1.0 - 2.0 * sigma));
		double vp = vs * VPVS;
		// Returns -1 when p >= 1/vp, because the vertical P slowness qa would be imaginary; qb is
		// real whenever qa is, since vs < vp.
		if (p >= 1.0 / vp)
			return -1;

		double qa = Math.sqrt(1 / (vp * vp) - p * p); // verticle slowness
		double qb = Math.sqrt(1 / (vs * vs) - p * p);
		double m11 = -(2.0 * vs * vs * p * p - 1.0) / (vp * qa);
		double m12 = 2.0 * p * vs * vs / vp;
		double m21 = -2.0 * p * vs;
		double m22 = (1.0 - 2.0 * vs * vs * p * p) / (vs * qb);

		for (int i = 0; i < n; i++) {
			double x = f1[i] * m11 + f2[i] * m12;
			double y = f1[i] * m21 + f2[i] * m22;
			f1[i] = x;
			f2[i] = y;
		}
		return 0;
	}

	public static int mktaper(
		int nsamp, // number of data
		double[] f, // to be tapered on both ends
		double frac1, // % to be tapered on the beginning
		double frac2 // % to be tapered on the end
	) {
		double inx;
		if (frac1 == frac2) {
			// Overwrites f with the window itself instead of multiplying the data by it; an n of 0
			// makes inx infinite, but the loop then never runs.
			int n = (int) (nsamp * frac1);
			inx = Math.PI / (n);
			for (int i = 0; i < n; i++) {
				double ff = (0.5 - 0.5 * Math.cos(i * inx));
				f[i] = ff;
				f[nsamp - i - 1] = ff;
			}
		} else {
			int n1 = (int) (nsamp * frac1);
			int n2 = (int) (nsamp * frac2);
			int i = 0;
			inx = Math.PI / (n1);
			for (; i < n1; i++) {
				f[i] = (0.5 - 0.5 * Math.cos(i * inx));
			}
			i = 0;
			inx = Math.PI / (n2);
			for (; i < n2; i++) {
				f[nsamp - i - 1] = (0.5 - 0.5 * Math.cos(i * inx));
			}
		}
		return 0;
	}

	public static double[] taper(
		double[] fr, // to be tapered on both ends
		int n, // number of data
		double perc // % to be tapered
	) {
		int nz = (int) (n * perc);
		return taper(fr, n, nz);
	}

	public static double[] taper(
		double[] fr, // to be tapered on both ends
		int n, // number of data
		int nz
	// number of data at ends
	) {

		// Sine ramp over nz samples at each end: m=0 gives weight 0 and m=nz would give 1. The end
		// ramp uses n-m, so the last sample gets weight sin(x) rather than 0.
		double x = (Math.PI / 2.0 / nz);
		int m;
		for (m = 0; m < nz; m++) {
			fr[m] = fr[m] * (Math.sin((m) * x));
		}
		for (m = n - nz; m < n; m++) {
			fr[m] = fr[m] * (Math.sin((n - m) * x));
		}
		return fr;
	}

	public static double[] costap(
		double[] fr, // to be tapered on both ends
		int n, // number of data
		double perc // % to be tapered
	) {
		int nz = (int) (n * perc);
		// Hann-shaped ramp: (1-cos)/2 goes from 0 at m=0 up toward 1 at m=nz.
		double x = (Math.PI / nz);
		int m;
		for (m = 0; m < nz; m++) {
			fr[m] = fr[m] * (1.0 - Math.cos(m * x)) / 2.0;
		}
		for (m = n - nz; m < n; m++) {
			fr[m] = fr[m] * (1.0 - Math.cos((n - m) * x)) / 2.0;
		}
		return fr;
	}

	/**
	 * 根据给定长度得到不小于它的 2 次幂数
	 * 
	 * @param len
	 * @return
	 */
	public static int nextPowerOf2(
			int len // given length
	) {
		// 如果输入不大于0，返回 0
		if (len <= 0) {
			return 0;
		}

		int n = 1;
		// For len=5 the result is 8, and a power of two is returned unchanged; a len above 2^30
		// makes n overflow and the loop never ends.
		while (n < len)
			n <<= 1;
		return n;

	}

	/**
	 * envelope of a signal simulated with an RC low pass filter
	 * 
	 * @param x
	 * @param srate
	 * @param cutoffFreq
	 * @return
	 */
	public static double[] envelopeRC(
			double[] x, // original signal
			double srate, // sampling rate
			double cutoffFreq // the cut off frequency of the low pass filter 
	) {
		// y[k] - y[k-1] = ( |x[k]| - y[k-1] ) / (w * τ) 
		double M = srate * (2.0 * Math.PI * cutoffFreq);
		double[] y = new double[x.length];
		y[0] = x[0];
		for (int k = 1; k < y.length; k++)
			y[k] = y[k - 1] + (Math.abs(x[k]) - y[k - 1]) / M;
		return y;
	}

	public static void main(String[] args) {
		testResamp_double();
	}

	public static void testResamp_double() {
		int ndata = 2048;
		double[] f = new double[ndata];
		double F = 3.0;
		double sr = 100.0;
		for (int j = 0; j < ndata; j++) {
			double t = j / sr;
			f[j] = Math.sin(2 * Math.PI * F * t);
		}
		double q = 2;
		double[] f2 = new double[(int) (ndata / q)];
		resamp_double(ndata, f, (int) (ndata / q), f2, q);

		for (int i = 0; i < (int) (ndata / q); i++) {
			System.out.println(f[i * (int) q] + "\t" + f2[i]);
		}

	}

	public static void testSemblance(String[] args) {
		int nrec = 2;
		int ndata = 2048;
		double[][] f = new double[nrec][ndata];
		double F = 3.0;
		double sr = 100.0;
		for (int i = 0; i < f.length; i++) {
			for (int j = 0; j < ndata; j++) {
				double t = j / sr;
				f[i][j] = Math.sin(2 * Math.PI * F * t);
			}
		}
		// 测试频率近似的效果

		for (int j = 0; j < ndata; j++) {
			double t = j / sr;
			f[1][j] = 1.0 * Math.cos(2 * Math.PI * (F + 0.0) * t);
		}
		double[] s = new double[ndata];
		Numeric.semblanceComplexDouble(nrec, ndata, 5, f, s);
		for (int i = 0; i < 2048; i++) {
			System.out.println(f[0][i] + "\t" + f[1][i] + "\t" + s[i]);
		}

	}

	public static void linearFillGaps(double[] samp) {
		int sz = -1;
		int ez = -1;
		for (int i = 0; i < samp.length; i++) {
			// Samples with magnitude below 1.0 count as gap samples; a gap is only filled when it
			// is 5 or more samples long and has a real sample on each side.
			if (Math.abs(samp[i]) < 1.0) {
				if (sz == -1) {
					sz = i;
				} else {
					ez = i;
				}
			} else {
				// A gap still open at the end of the array is never filled, because filling only
				// happens when a nonzero sample follows.
				if (ez - sz > 3 && sz - 1 > 0 && ez + 1 < samp.length) {
					double a = samp[sz - 1];
					double b = samp[ez + 1];
					for (int j = sz; j <= ez; j++) {
						// Linear ramp that excludes both neighbours: for sz=10 and ez=14, sample
						// 10 gets a plus (b-a)/6.
						samp[j] = a + (b - a) * (j - sz + 1) / (ez - sz + 2);
					}
				}
				sz = -1;
				ez = -1;
			}
		}
	}

	Complex calcSNR(double[] data, // input seismic data
			int N, // length of noise window at the start
			int len // length of signal window searched for the peak
	) {
		int N0, N1, N2;
		N0 = N;
		if (N0 > data.length) {
			N0 = data.length;
		}
		N1 = data.length - N0;
		if (N1 > N) {
			N1 = N0;
		}
		N2 = N0 > N1 ? N0 - N1 : 0;
		logger.info(String.format(
				"calcSNR(): size= %d  N= %d  N0= %d  N1= %d  N2= %d", 
				data.length, N, N0, N1, N2));
		double offset = 0.0;
		for (int n = N2; n < N; n++)
			offset += data[n];
		// N2 is nonzero only when fewer than N samples follow the noise window, so the noise
		// estimate then uses the last N1 samples of it.
		offset /= (N - N2);
		double rmsNoise2 = 0.0;
		for (int n = N2; n < N; n++)
			rmsNoise2 += Math.pow((data[n] - offset), 2.0);
		rmsNoise2 /= (N - N2);
		// for calcuating rmsSignal2
		offset = 0.0;
		for (int n = N; n < N + N1; n++)
			offset += data[n];
		offset /= N1;
		double rmsSignal2 = 0.0;
		for (int n = N; n < N + N1; n++)
			rmsSignal2 += Math.pow((data[n] - offset), 2.0);
		rmsSignal2 /= N1;
		logger.info(String.format("calcSNR(): signal2= %f", rmsSignal2));
		logger.info(String.format("calcSNR(): noise2=  %f", rmsNoise2));
		logger.info(String.format("calcSNR(): SNR_1=   %f",
				(rmsSignal2 / rmsNoise2)));
		offset = 0.0;
		// 2nd option for SNR begin, compute instantaneous S/N
		// calculate average
		for (int n = 0; n < N; n++)
			offset += data[n];
		offset /= (double) N;
		double rmsNoise = 0.0;
		for (int n = 0; n < N; n++)
			rmsNoise += Math.pow((data[n] - offset), 2.0);
		rmsNoise = Math.sqrt(rmsNoise / N);

		offset = 0.0;
		for (int n = N; n < N + len; n++)
			offset += data[n];
		// calculate average
		offset /= len;
		// find peak
		double g_ActDataMax_DB = 0.0;
		double a = 0;
		for (int n = N; n < N + len; n++) {
			if ((a = Math.abs(data[n] - offset)) > g_ActDataMax_DB)
				g_ActDataMax_DB = a;
		}
		logger.info(String.format("calcSNR(): absMax=  %f", g_ActDataMax_DB));
		logger.info(String.format("calcSNR(): noise=   %f", rmsNoise));
		logger.info(String.format("calcSNR(): noisex=  %f",
				Math.sqrt(rmsNoise2)));

		logger.info(String.format("calcSNR(): SNR_2=   %f",
				(g_ActDataMax_DB / rmsNoise)));

		// compute mean SNR
		offset = 0.0;
		for (int n = 0; n < N; n++)
			offset += data[n];
		offset /= (double) N;
		double meanNoise = 0.0;
		for (int n = 0; n < N; n++)
			meanNoise += Math.abs(data[n] - offset);
		meanNoise /= N;
		offset = 0.0;
		for (int n = N; n < data.length; n++)
			offset += data[n];
		offset /= (data.length - N);
		double meanSignal = 0.0;
		for (int n = N; n < data.length; n++)
			meanSignal += Math.abs(data[n] - offset);
		meanSignal /= (data.length - N);
		logger.debug(String.format("calcSNR(): absMax=  %f", g_ActDataMax_DB));
		logger.debug(String.format("calcSNR(): meanNoi= %f", meanNoise));
		logger.debug(String.format("calcSNR(): SNR_3=   %f",
				(g_ActDataMax_DB / meanNoise)));
		logger.debug(String.format("calcSNR(): meanSig= %f", meanSignal));
		logger.debug(String.format("calcSNR(): SNR_4=   %f",
				(meanSignal / meanNoise)));
		// The real part is peak/rms SNR; the imaginary part holds the mean of data[N..end), since
		// offset was last set from that range.
		return new Complex(g_ActDataMax_DB / rmsNoise,
				offset);
	}

}
