package cn.org.ralrivel.signal;

import JSci.maths.Complex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Filter in spectrum space
 *
 *
 */
public class FFTFilter {
	/** poles of the filter */
	private Complex[] pole;

	/** zeros of the filter */
	private Complex[] zero;

	/** normalization factor of the filter */
	private double norm = 1.0;

	/** empty constructor */
	public FFTFilter() {
	}

	/**
	 * constructor of FFTFilter
	 *
	 * @param zero
	 *            Complex[]
	 * @param pole
	 *            Complex[]
	 * @param norm
	 *            double
	 */
	public FFTFilter(Complex[] zero, Complex[] pole, double norm) {
		this.zero = zero;
		this.pole = pole;
		this.norm = norm;
	}

	/**
	 * Apply the filter(spectral filtering method)
	 *
	 * @param f
	 *            double[]
	 * @param fsamp
	 *            double
	 */
	public void apply(double[] f, double fsamp) {
		// Output overwrites f in place; only the first f.length samples are written back, so the
		// padded tail of the inverse transform is discarded.
		int samp = f.length;
		// FFT length is rounded up to a power of two; 1000 samples give nfft 1024 with 24 zeros
		// appended.
		int nfft = Numeric.nextPowerOf2(samp);
		double re[] = new double[nfft];
		double im[] = new double[nfft];
		int i;

		// padding zeros
		for (i = 0; i < nfft; i++) {
			if (i < samp)
				re[i] = f[i];
			else
				re[i] = 0;
			im[i] = 0;
		}

		// The same FFT instance runs both transforms, and the inverse result is read back through
		// getReal.
		FFT fft = new FFT();
		// compute the FFT
		fft.doFFT(re, im, nfft, -1);

		// shape the spectrum with the filter response, keeping it hermitian
		double freq;
		// Only bins 0..nfft/2 are shaped; bin i sits at i*fsamp/nfft Hz, so with nfft 1024 and
		// fsamp 50, bin 512 is the Nyquist frequency 25 Hz.
		for (i = 0; i <= (nfft / 2); i++) {
			freq = i / (double) nfft * fsamp;
			Complex spectrum = new Complex(re[i], im[i]);
			Complex gain = response(freq);
			Complex shaped = spectrum.multiply(gain);
			re[i] = shaped.real() * norm;
			im[i] = shaped.imag() * norm;
			// Upper bins are set to the conjugate of the lower ones so the inverse transform stays
			// real; DC and Nyquist have no mirror partner.
			if ((i != 0) && (i != (nfft / 2))) {
				re[nfft - i] = re[i];
				im[nfft - i] = -im[i];
			}
		}

		// compute backward FFT
		fft.doFFT(re, im, nfft, 1);
		re = fft.getReal();
		// copy result to samples
		for (i = 0; i < samp; i++)
			f[i] = re[i];
	}

	/**
	 * Synthesis the filter response at specify frequency
	 *
	 * @param freq
	 *            double
	 * @return Complex
	 */
	public Complex response(double freq) {
		// Evaluates norm-free H(jw) = prod(jw - zero) / prod(jw - pole) at w = 2*pi*freq; norm is
		// applied only in apply.
		Complex rsp = new Complex(1.0, 0.0);
		Complex jomg = new Complex(0.0, 2.0 * Math.PI * freq);
		Complex c = new Complex(0.0, 0.0);
		int i;
		for (i = 0; i < zero.length; i++) {
			c = jomg.subtract(zero[i]);
			rsp = rsp.multiply(c);
		}
		for (i = 0; i < pole.length; i++) {
			c = jomg.subtract(pole[i]);
			rsp = rsp.divide(c);
		}
		return rsp;
	}

	/**
	 * Synthesis the filter response at specify frequency
	 *
	 * @param nz
	 *            int
	 * @param np
	 *            int
	 * @param freq
	 *            double
	 * @param z
	 *            Complex[]
	 * @param p
	 *            Complex[]
	 * @return Complex
	 */
	public static Complex response(int nz, int np, double freq, Complex[] z,
			Complex[] p) {
		// Same product as the instance response, but only the first nz zeros and np poles of the
		// arrays are used, so nz and np must not exceed their lengths.
		Complex rsp = new Complex(1.0, 0.0);
		Complex jomg = new Complex(0.0, 2.0 * Math.PI * freq);
		Complex c = new Complex(0.0, 0.0);
		int i;
		for (i = 0; i < nz; i++) {
			c = jomg.subtract(z[i]);
			rsp = rsp.multiply(c);
		}
		for (i = 0; i < np; i++) {
			c = jomg.subtract(p[i]);
			rsp = rsp.divide(c);
		}
		return rsp;
	}

	/**
	 * amplitude of the response given by zeros and poles at freq (in hz),
	 * scaled by A0
	 *
	 * @return double
	 */
	public static double normalf(Complex[] zero, Complex[] pole, double A0,
			double freq) {
		Complex rsp = new Complex(1.0, 0.0);
		Complex jomg = new Complex(0.0, 2.0 * Math.PI * freq);
		int i;
		Complex c;
		for (i = 0; i < zero.length; i++) {
			c = jomg.subtract(zero[i]);
			rsp = rsp.multiply(c);
		}
		for (i = 0; i < pole.length; i++) {
			c = jomg.subtract(pole[i]);
			rsp = rsp.divide(c);
		}
		// Magnitude of H(jw) times A0; a caller can use it to pick A0 so the gain at a reference
		// frequency equals one.
		return rsp.mod() * A0;
	}

	/**
	 * calculate group delay Tg = -d(pha)/d(omg)
	 *
	 * @param f
	 *            double
	 * @return double
	 */
	public double groupDelay(double f) {
		// Forward difference with a 0.001 Hz step, divided by 2*pi*0.001 to convert to angular
		// frequency.
		Complex rsp1 = response(f);
		Complex rsp2 = response(f + 1e-3);
		// atan2 wraps to (-pi, pi]; if the phase crosses the wrap between the two samples, the
		// difference jumps by about 2*pi.
		double pha1 = Math.atan2(rsp1.imag(), rsp1.real());
		double pha2 = Math.atan2(rsp2.imag(), rsp2.real());
		return -(pha2 - pha1) / (2.0 * Math.PI * 1e-3);
	}

	/**
	 * calculate phase delay Tp = -pha/freq
	 *
	 * @param f
	 *            double
	 * @return double
	 */
	public double phsdelay(double f) {
		// At f = 0 this divides by zero and yields infinity or NaN.
		Complex rsp = response(f);
		double pha = Math.atan2(rsp.imag(), rsp.real());
		return -pha / (f * 2.0 * Math.PI);
	}

	// some famous seismometers and instruments
	/** Velocity Simulation of Wood & Anderson seismometer */
	public static final FFTFilter WoodAnderson_VEL = new FFTFilter(
			new Complex[] { new Complex(0.0, 0.0) }, new Complex[] {
					new Complex(-5.4192, 5.684),
					new Complex(-5.4192, -5.684) }, 0.999375);

	/** Velocity Simulation of Wood & Anderson seismometer @location gfz */
	public static final FFTFilter WoodAnderson_VEL_GFZ = new FFTFilter(
			new Complex[] { new Complex(0.0, 0.0) }, new Complex[] {
					new Complex(-6.283185, -4.712389),
					new Complex(-6.283185, 4.712389) }, 1.0044);

	/** Displacement Simulation of Wood & Anderson seismometer */
	public static final FFTFilter WoodAnderson_DIS = new FFTFilter(
			new Complex[] { new Complex(0.0, 0.0), new Complex(0.0, 0.0) },
			new Complex[] { new Complex(-6.283185, -4.712389),
					new Complex(-6.283185, 4.712389) }, 1.00448);

	/** Velocity Simulation of WWSSN-SP @location gfz */
	public static final FFTFilter WWSSN_SP_VEL_GFZ = new FFTFilter(
			new Complex[] { new Complex(0.0, 0.0), new Complex(0.0, 0.0) },
			new Complex[] { new Complex(-4.009271, -4.442279),
					new Complex(-4.009271, 4.442279),
					new Complex(-4.607669, -6.996659),
					new Complex(-4.607669, 6.996659) }, 16.131132869797597);

	/** Velocity Simulation of WWSSN-SP */
	public static final FFTFilter WWSSN_SP_VEL = new FFTFilter(
			new Complex[] { new Complex(0.0, 0.0), new Complex(0.0, 0.0) },
			new Complex[] { new Complex(-3.73, 6.22),
					new Complex(-3.73, -6.22), new Complex(-5.61, 0.0),
					new Complex(-13.2, 0.0), new Complex(-21.1, 0.0) },
			531.9);

	/** Displacement Simulation of WWSSN-SP */
	public static final FFTFilter WWSSN_SP_DIS = new FFTFilter(
			new Complex[] { new Complex(0.0, 0.0), new Complex(0.0, 0.0),
					new Complex(0.0, 0.0) }, new Complex[] {
					new Complex(-4.009271, -4.442279),
					new Complex(-4.009271, 4.442279),
					new Complex(-4.607669, -6.996659),
					new Complex(-4.607669, 6.996659) }, 16.131132869797597);

	/** some unit test for FFTFilter */
	public static void main(String[] args) throws Exception {
		// Reads exactly 55000 lines; a shorter file makes readLine return null and parseDouble
		// throw.
		double[] v = new double[55000];
		BufferedReader br = new BufferedReader(new FileReader("/tmp/HSH.txt"));
		for (int i = 0; i < v.length; i++)
			v[i] = Double.parseDouble(br.readLine());
		// Filter definitions are in rad/s while the sample rate is in Hz; response converts freq
		// through 2*pi.
		WoodAnderson_VEL.apply(v, 50.0);
		try {
			FileWriter fos = new FileWriter("/tmp/result.txt");
			for (int i = 0; i < v.length; i++)
				fos.write(v[i] + "\n");
			fos.close();
		} catch (Exception e) {
		}
	}

}
