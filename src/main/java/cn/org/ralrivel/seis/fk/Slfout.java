package cn.org.ralrivel.seis.fk;

import org.apache.commons.math.complex.Complex;
import org.apache.commons.math.transform.FastFourierTransformer;
import org.netlib.util.StringW;
import org.netlib.util.intW;

public class Slfout
{
	/**
	 * Spectrum of each channel's window: the samples, less their mean and padded with zeros to
	 * one power-of-two length for all channels, are Fourier transformed (exp(-i w t)). The
	 * nfft/2+1 bins of channel i go to clxbuf from the 1-based pointer cftptr[i]; cftpts[i] is
	 * their number. wrkbuf holds the padded trace.
	 */
	public static void slfout(float[] chndat, int chndatOffset, int nchan, int[] intptr, int intptrOffset, int intptrDim, int[] intpts, int intptsOffset, int intptsDim, float[] wrkbuf, int wrkbufOffset, int wrkdim, Complex[] clxbuf, int clxbufOffset, int clxdim, int[] cftptr, int cftptrOffset, int cftptrDim, int[] cftpts, int cftptsOffset, int cftptsDim, StringW errmsg, intW ierr, int typctl)
	{
		errmsg.val = " ";
		ierr.val = 0;
		int maxpts = 0;
		for (int i = 0; i < nchan; i++) maxpts = Math.max(maxpts, intpts[i + intptsOffset]);
		// nfft is the smallest power of two of at least 2 that is not below the longest window.
		// Example: maxpts 1000 gives nfft 1024 and nbin 513.
		int nfft = 2;
		while (nfft < maxpts) nfft *= 2;
		int nbin = nfft / 2 + 1;
		// The channels' spectra lie back to back in clxbuf, nbin slots each.
		if (nfft > wrkdim || nchan * nbin > clxdim) {
			errmsg.val = "***> SLFOUT Work space too small for FFT length " + nfft;
			ierr.val = 1;
			return;
		}
		FastFourierTransformer fft = new FastFourierTransformer();
		double[] trace = new double[nfft];
		for (int i = 0; i < nchan; i++) {
			int npts = intpts[i + intptsOffset];
			// Zeroing clears the samples a longer previous channel left beyond npts.
			Chzero.chzero(wrkbuf, wrkbufOffset, nfft);
			Chmove.chmove(wrkbuf, wrkbufOffset, chndat, intptr[i + intptrOffset] - 1 + chndatOffset, npts);
			double mean = 0.0D;
			for (int j = 0; j < npts; j++) mean += wrkbuf[j + wrkbufOffset];
			mean /= npts;
			for (int j = 0; j < nfft; j++) trace[j] = j < npts ? wrkbuf[j + wrkbufOffset] - mean : 0.0D;
			Complex[] spec = fft.transform(trace);
			// The pointer is 1-based and does not include clxbufOffset. Example: i 2 with nbin 513
			// gives 1027.
			cftptr[i + cftptrOffset] = i * nbin + 1;
			cftpts[i + cftptsOffset] = nbin;
			// For real input the bins above nfft/2 are complex conjugates of the lower ones, so
			// only bins 0..nfft/2 are kept.
			System.arraycopy(spec, 0, clxbuf, i * nbin + clxbufOffset, nbin);
		}
		if (typctl > 1) {
			System.out.printf("  ---> SLFOUT NFFT %6d\n", nfft);
		}
	}
}
