/*
 * Exercises the signal classes on sines whose expected outputs follow from theory: Butterworth
 * band pass and design table, FFT and Hilbert transform, FFT pole filter, FIR moving average, and
 * intensity.
 */
package cn.org.ralrivel.signal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import JSci.maths.Complex;
import cn.org.ralrivel.signal.seismograph.MMIntensity;
import org.junit.Test;

public class SignalLibraryTest {
    private static double[] sine(int n, double amp, double f, double sr) {
        double[] x = new double[n];
        for (int i = 0; i < n; i++) x[i] = amp * Math.sin(2 * Math.PI * f * i / sr);
        return x;
    }

    /**
     * Largest absolute value over indices from (inclusive) to to (exclusive).
     */
    private static double peak(double[] x, int from, int to) {
        double m = 0;
        for (int i = from; i < to; i++) m = Math.max(m, Math.abs(x[i]));
        return m;
    }

    @Test
    public void butterBandPassKeepsInBandSineAndRemovesOutOfBandOne() {
        Filter f = ButterFilter.buildButterFilter(50, 1, "BP", 2, 1, 5)[0];
        double[] in = sine(2000, 1, 2, 50), out = sine(2000, 1, 15, 50), x = new double[2000];
        for (int i = 0; i < x.length; i++) x[i] = in[i] + out[i];
        // filtfilt runs forward and backward, so there is no phase shift and the output can be
        // compared sample by sample with the 2 Hz input. Samples before 200 and from 1800 on are
        // left out for edge transients.
        double[] y = Filter.filtfilt(f.getNumCoef(), f.getDenCoef(), x);
        for (int i = 0; i < y.length; i++) y[i] -= in[i];
        assertEquals(0, peak(y, 200, 1800), 0.02);
    }

    @Test
    public void designerReproducesTheFixedBandPassTable() {
        Filter f = ButterFilter.buildButterFilter(25, 1, "BP", 4, 0.7, 10)[0];
        assertArrayEquals(ButterFilter.B_25_4_07_10, f.getNumCoef(), 1e-9);
        assertArrayEquals(ButterFilter.A_25_4_07_10, f.getDenCoef(), 1e-9);
    }

    @Test
    public void fftAndHilbertOfWholePeriodSines() {
        double[] xr = sine(1024, 2, 64, 1024), xi = new double[1024];
        new FFT().doFFT(xr, xi, 1024, -1);
        // 64 whole cycles in 1024 samples fall in bin 64, whose magnitude is amplitude times N/2:
        // 2*1024/2 = 1024.
        assertEquals(1024, Math.hypot(xr[64], xi[64]), 1e-6);
        double[] cos = new double[256];
        for (int i = 0; i < cos.length; i++) cos[i] = Math.cos(2 * Math.PI * 8 * i / 256);
        assertArrayEquals(sine(256, 1, 8, 256), Hilbert.hilbert(cos), 1e-9);
    }

    @Test
    public void fftFilterLowPassAndFirMovingAverage() {
        // one pole at 1 Hz, normalised to unit gain at DC: |H| = 1/sqrt(1+(f/1)^2)
        FFTFilter lp = new FFTFilter(new Complex[0], new Complex[] { new Complex(-2 * Math.PI, 0) }, 2 * Math.PI);
        // The sines lie on FFT bins 2 and 200, at 2*50/1024 = 0.0977 Hz and 9.77 Hz. Whole cycles
        // avoid leakage, and the expected peaks are 0.995 and 0.102.
        double[] slow = sine(1024, 1, 2 * 50.0 / 1024, 50), fast = sine(1024, 1, 200 * 50.0 / 1024, 50);
        lp.apply(slow, 50);
        lp.apply(fast, 50);
        assertEquals(1 / Math.hypot(1, 0.0977), peak(slow, 0, 1024), 1e-3);
        assertEquals(1 / Math.hypot(1, 9.77), peak(fast, 0, 1024), 1e-3);
        FIRFilter fir = new FIRFilter();
        fir.setH(new double[] { 0.25, 0.25, 0.25, 0.25 });
        // At 4 samples per second a 1 Hz sine repeats every 4 samples, which sum to zero, so each
        // output from index 4 on is zero.
        assertEquals(0, peak(fir.filt(sine(100, 1, 1, 4)), 4, 100), 1e-12);
    }

    @Test
    public void intensityFromAccelerationRecord() {
        MMIntensity mmi = new MMIntensity();
        double[] quiet = new double[5000];
        mmi.setInputAcc(sine(5000, 3, 5, 50), quiet, 50);
        assertEquals(4, mmi.getMMI());
        mmi.setInputAcc(sine(5000, 100, 5, 50), quiet, 50);
        assertEquals(5, mmi.getMMI());
    }
}
