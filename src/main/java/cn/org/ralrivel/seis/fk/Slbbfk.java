/*
 * Computes a broadband frequency-wavenumber power grid over a square of trial slownesses. It
 * checks theta and the frequency band, then passes the channels to Slsubi and Slfout. It reads the
 * spectra from clxbuf through the 1-based pointers left in cftptr and cftpts, and returns as soon
 * as errmsg is no longer a single space. For each grid point it phase-shifts every channel's
 * spectrum by that channel's relative position and sums coherent power over the selected bins, in
 * vertical or three-component mode as chosen by instr. The finished grid in wrkbuf then goes to
 * Slfkms and Slfkqa, together with the output holders.
 */
package cn.org.ralrivel.seis.fk;

import org.apache.commons.math.complex.Complex;
import org.netlib.util.StringW;
import org.netlib.util.Util;
import org.netlib.util.booleanW;
import org.netlib.util.floatW;
import org.netlib.util.intW;

public class Slbbfk
{
	public static void slbbfk(float[] chndat, int chndatOffset, int[] chnptr, int chnptrOffset, int[] chnpts, int chnptsOffset, float[] delta, int deltaOffset, float[] start, int startOffset, float[] stop, int stopOffset, String[] ident, int identOffset, String instr, float frqlow, float frqhig, float[] xcoord, float[] ycoord, float[] zcoord, float slwmax, int nchan, float alpha, float beta, float theta, int grdpts, float[] wrkbuf, int wrkbufOffset, int wrkdim, Complex[] clxbuf, int clxbufOffset, int clxdim, floatW appvel, floatW azimut, floatW sxmax, floatW symax, floatW outlow, floatW outhig, floatW power, floatW abspow, intW ifkq, StringW errmsg, int typctl)
	{
		// Per-channel scratch arrays have NDIM slots, so nchan must not exceed 45.
		int NDIM = 45;

		Complex cspec = new Complex(0.0D, 0.0D);
		Complex ctemp = new Complex(0.0D, 0.0D);
		Complex[] carr = new Complex[NDIM];

		for (int i = 0; i < carr.length; i++) carr[i] = new Complex(0.0D, 0.0D);

		Complex[] qdir = new Complex[3];

		for (int i = 0; i < qdir.length; i++) qdir[i] = new Complex(0.0D, 0.0D);

		double dotpow = 0.0D;
		double dtemp = 0.0D;
		double dtemp1 = 0.0D;
		double dbltmp = 0.0D;
		float[] xx = new float[NDIM];
		float[] yy = new float[NDIM];
		float[] zz = new float[NDIM];
		floatW xref = new floatW(0.0F);
		floatW yref = new floatW(0.0F);
		floatW zref = new floatW(0.0F);
		float[] farr = new float[NDIM];
		float[] wc = new float[2];
		int[] intptr = new int[NDIM];
		int[] intpts = new int[NDIM];
		int[] cftptr = new int[NDIM];
		int[] cftpts = new int[NDIM];
		intW ierr = new intW(0);
		int limit = 0;
		int center = 0;
		booleanW inhom = new booleanW(false);
		char comp = ' ';
		int jk = 0;
		float deltas = 0.0F;
		float pi = 0.0F;
		float tanthe = 0.0F;
		int ifrq = 0;
		float costhe = 0.0F;
		float theten = 0.0F;
		float temp = 0.0F;
		float thlp = 0.0F;
		float sinthe = 0.0F;
		int ipoint = 0;
		float vinv = 0.0F;
		int ifrq1 = 0;
		float temp4 = 0.0F; float ys2 = 0.0F;
		int ichan = 0;
		float omega = 0.0F;
		double gscal = 0.0D;
		float arg = 0.0F;
		int ind = 0;
		int i = 0;
		int j = 0;
		float xdb = 0.0F;
		int k = 0;
		int l = 0;
		int jcomp = 0;
		float xnfft = 0.0F;
		float twopi = 0.0F;
		float xsx = 0.0F;
		float ysy = 0.0F;
		int i1 = 0;
		int k1 = 0;
		int k2 = 0;
		int nc = 0;

		// Defaults are set before any check so that every early return leaves defined outputs:
		// appvel 999.8, both powers 0.01, ifkq 5 and the band as requested.
		symax.val = 0.0F;
		sxmax.val = 0.0F;
		azimut.val = 0.0F;
		appvel.val = 999.8F;
		power.val = 0.01F;
		abspow.val = 0.01F;
		outlow.val = frqlow;
		outhig.val = frqhig;
		ifkq.val = 5;
		// A single space is the no-error marker tested after each helper call.
		errmsg.val = " ";

		wc[0] = (wc[1] = 0.0F);

		pi = 3.1415927F;
		twopi = 2.0F * pi;
		// The grid runs from -limit to limit on each axis; for example, grdpts 41 gives limit 20,
		// a 1-based center of 21 and, with slwmax 0.4, a step of -0.02, so index -limit maps to
		// +slwmax.
		limit = grdpts / 2;
		center = limit + 1;
		deltas = -(slwmax / limit);
		theten = theta * pi / 180.0F;
		costhe = (float)Math.cos(theten);
		sinthe = (float)Math.sin(theten);
		// tanthe divides by sinthe, so theta 0 returns here with the defaults and errmsg still
		// blank.
		if (sinthe == 0.0F) {
			System.out.printf("  ***> SLBBFK Sin(THETA)  %10.3f%10.3f\n", new Object[] { Float.valueOf(sinthe), Float.valueOf(theta) });

			return;
		}
		tanthe = costhe / sinthe;
		if (typctl > 0) {
			System.out.printf("  ---> SLBBFK Clear WRKBUF  %6d\n", new Object[] { Integer.valueOf(wrkdim) });

			System.out.printf("  Points,center,deltas%5d%5d%14.6E\n", new Object[] { Integer.valueOf(grdpts), Integer.valueOf(center), Float.valueOf(deltas) });
		}

		// An invalid band also returns with errmsg unchanged, so the caller sees only the
		// defaults.
		if ((frqlow < 0.0F) || (frqhig < 0.0F) || (frqhig < frqlow)) {
			System.out.printf("  ***> SLBBFK Wrong freq  %13.3f%13.3f\n", new Object[] { Float.valueOf(frqlow), Float.valueOf(frqhig) });

			return;
		}

		Chzero.chzero(wrkbuf, wrkbufOffset, wrkdim);

		Slsubi.slsubi(nchan, chnptr, chnptrOffset, nchan, chnpts, chnptsOffset, nchan, start, startOffset, nchan, stop, stopOffset, nchan, NDIM, intptr, 0, intpts, 0, delta, deltaOffset, errmsg, ierr, typctl);

		// Any message from Slsubi aborts; Slfout reads the channel data through intptr and intpts
		// as Slsubi left them.
		if (!errmsg.val.equals(" ")) {
			return;
		}
		Slfout.slfout(chndat, chndatOffset, nchan, intptr, 0, NDIM, intpts, 0, NDIM, wrkbuf, wrkbufOffset, wrkdim, clxbuf, clxbufOffset, clxdim, cftptr, 0, NDIM, cftpts, 0, NDIM, errmsg, ierr, typctl);

		if (!errmsg.val.equals(" ")) {
			return;
		}
		if (typctl > 0) {
			System.out.printf("  ---> SLBBFK Clear WRKBUF%6d\n", new Object[] { Integer.valueOf(wrkdim) });
		}

		// wrkbuf was also handed to Slfout, so it is cleared again before the grid is filled.
		Chzero.chzero(wrkbuf, 0 + wrkbufOffset, wrkdim);
		Slcent.slcent(xcoord, ycoord, zcoord, xref, yref, zref, nchan);

		// Coordinates are taken relative to the reference point from Slcent and divided by 1000
		// before they are used in phase delays.
		for (ichan = 1; ichan <= nchan; ichan++) {
			xx[(ichan - 1)] = ((xcoord[(ichan - 1)] - xref.val) / 1000.0F);
			yy[(ichan - 1)] = ((ycoord[(ichan - 1)] - yref.val) / 1000.0F);
			zz[(ichan - 1)] = ((zcoord[(ichan - 1)] - zref.val) / 1000.0F);
		}
		// All channels use the first channel's bin count and sample interval; for example,
		// cftpts[0] 513 gives xnfft 1024, and with delta 0.025 and frqlow 1.0, k1 = int(25.6 +
		// 1.001) = 26 and outlow = 25/(1024*0.025) ≈ 0.977.
		xnfft = 2.0F * (cftpts[0] - 1);
		k1 = (int)(delta[(0 + deltaOffset)] * frqlow * xnfft + 1.001F);
		k2 = (int)(delta[(0 + deltaOffset)] * frqhig * xnfft + 1.001F);
		// thlp is the angular frequency step between bins; 1-based bin k has omega thlp*(k-1).
		thlp = twopi / (xnfft * delta[(0 + deltaOffset)]);
		// Clamping keeps the band within the available bins; outlow and outhig then report the
		// band actually used.
		if (k1 < 1) {
			k1 = 1;
		}
		if (k2 > cftpts[0]) {
			k2 = cftpts[0];
		}
		outlow.val = (k1 - 1) * thlp / twopi;
		outhig.val = (k2 - 1) * thlp / twopi;

		if (typctl > 0) {
			System.out.printf("  ...> SLBBFK K1,K2%5d%5d%7.1f%9.3f\n", new Object[] { Integer.valueOf(k1), Integer.valueOf(k2), Float.valueOf(xnfft), Float.valueOf(thlp) });

			System.out.printf("  ...> SLBBFK Outlow,high%9.3f%9.3f\n", new Object[] { Float.valueOf(outlow.val), Float.valueOf(outhig.val) });
		}

		// dotpow is the total power over all channels and selected bins. Dividing by dtemp1 =
		// nchan*dotpow makes identical, aligned signals give 1, since their coherent sum is nchan
		// squared times one channel's power.
		dotpow = 0.0D;
		for (ifrq = k1; ifrq <= k2; ifrq++) {
			ifrq1 = ifrq - 1;
			for (ichan = 1; ichan <= nchan; ichan++) {
				ind = cftptr[(ichan - 1)] + ifrq1;
				dbltmp = clxbuf[(ind - 1 + clxbufOffset)].abs();
				dotpow += dbltmp * dbltmp;
			}
		}
		dtemp1 = nchan * dotpow;
		if (typctl > 0) {
			System.out.printf("  ...> SLBBFK Scale DTEMP1,DOTPOW,N%14.6E%14.6E%4d\n", new Object[] { Double.valueOf(dtemp1), Double.valueOf(dotpow), Integer.valueOf(nchan) });
		}

		// A silent band would divide by zero below, so it is reported as an error.
		if ((dtemp1 <= 0.0D) || (dotpow <= 0.0D)) {
			errmsg.val = "***> SLBBFK zero dot power ";

			return;
		}
		if (instr.equals("VERTICAL")) {
			for (i = -limit; i <= limit; i++) {
				ysy = i * deltas;
				ys2 = ysy * ysy;
				for (j = -limit; j <= limit; j++) {
					xsx = j * deltas;
					// vinv is the horizontal slowness magnitude; multiplied by tanthe it weights
					// each channel's vertical offset zz in the delay.
					vinv = (float)Math.sqrt(ys2 + xsx * xsx);
					temp = vinv * tanthe;
					// farr holds each channel's delay for this trial slowness and is reused for
					// every bin.
					for (jk = 1; jk <= nchan; jk++) {
						farr[(jk - 1)] = (xsx * xx[(jk - 1)] + ysy * yy[(jk - 1)] + temp * zz[(jk - 1)]);
					}

					dtemp = 0.0D;
					for (k = k1; k <= k2; k++) {
						omega = thlp * (k - 1);
						ctemp = new Complex(0.0D, 0.0D);
						for (l = 1; l <= nchan; l++) {
							arg = omega * farr[(l - 1)];
							// The unit phasor exp(i*omega*delay) steers channel l toward the trial
							// slowness before the channels are summed.
							cspec = new Complex(Math.cos(arg), Math.sin(arg));

							ind = cftptr[(l - 1)] + k - 1;

							ctemp = ctemp.add(clxbuf[(ind - 1 + clxbufOffset)].multiply(cspec));
						}

						dbltmp = ctemp.abs();
						dtemp += dbltmp * dbltmp;
					}

					// Row i (y slowness) and column j (x slowness) map to the 1-based i1; with
					// grdpts 5, i=j=-2 gives 1 and i=j=2 gives 25.
					i1 = j + center + (i + center - 1) * grdpts;

					wrkbuf[(i1 - 1 + wrkbufOffset)] = (float)(dtemp / dtemp1);
				}
			}
		} else if (instr.equals("3COMP")) {
			for (i = -limit; i <= limit; i++) {
				ysy = i * deltas;
				for (j = -limit; j <= limit; j++) {
					xsx = j * deltas;

					// Sldir3 fills qdir and inhom for this slowness; when inhom is set, the point
					// is stored as zero.
					Sldir3.sldir3(xsx, ysy, alpha, beta, qdir, inhom);
					if (!inhom.val) {
						vinv = (float)Math.sqrt((float)Math.pow(ysy, 2.0D) + (float)Math.pow(xsx, 2.0D));

						temp = vinv * tanthe;

						gscal = 0.0D;
						for (jk = 1; jk <= nchan; jk++) {
							// The component is the character at the trimmed-length position. z/Z,
							// n/N and e/E select qdir[0], qdir[1] and qdir[2]; any other character
							// ends the call with an error naming the channel.
							nc = ic0len(ident[(jk - 1 + identOffset)]);
							jcomp = 0;
							comp = ident[(jk - 1 + identOffset)].charAt(nc - 1);

							if (comp == 'z') {
								jcomp = 1;
							} else if (comp == 'Z') {
								jcomp = 1;
							} else if (comp == 'n') {
								jcomp = 2;
							} else if (comp == 'N') {
								jcomp = 2;
							} else if (comp == 'e') {
								jcomp = 3;
							} else if (comp == 'E') {
								jcomp = 3;
							}

							if (jcomp == 1) {
								carr[(jk - 1)] = qdir[0];
								// gscal sums the magnitudes of the squared direction weights and
								// later divides this point's power.
								gscal += qdir[0].multiply(qdir[0]).abs();
							} else if (jcomp == 2) {
								carr[(jk - 1)] = qdir[1];
								gscal += qdir[1].multiply(qdir[1]).abs();
							} else if (jcomp == 3) {
								carr[(jk - 1)] = qdir[2];
								gscal += qdir[2].multiply(qdir[2]).abs();
							} else {
								errmsg.val = new StringBuilder("***> SLBBFK (3-comp): Illegal channel id ").append(ident[(jk - 1 + identOffset)]).toString();

								return;
							}
							farr[(jk - 1)] = (xsx * xx[(jk - 1)] + ysy * yy[(jk - 1)] + temp * zz[(jk - 1)]);
						}

						dtemp = 0.0D;
						for (k = k1; k <= k2; k++) {
							omega = thlp * (k - 1);
							ctemp = new Complex(0.0D, 0.0D);
							for (l = 1; l <= nchan; l++) {
								arg = omega * farr[(l - 1)];
								cspec = new Complex(Math.cos(arg), Math.sin(arg));

								ind = cftptr[(l - 1)] + k - 1;

								// Each term is also multiplied by the conjugate of the direction
								// weight for that channel's component.
								ctemp = ctemp.add(clxbuf[(ind - 1 + clxbufOffset)].multiply(cspec).multiply(carr[(l - 1)].conjugate()));
							}

							dtemp += Math.pow(ctemp.abs(), 2.0D);
						}

						// Three-component points are normalized by dotpow and gscal instead of
						// dtemp1.
						temp4 = (float)(dtemp / dotpow / gscal);
						i1 = j + center + (i + center - 1) * grdpts;
						wrkbuf[(i1 - 1 + wrkbufOffset)] = temp4;
					} else {
						temp4 = 0.0F;
						i1 = j + center + (i + center - 1) * grdpts;
						wrkbuf[(i1 - 1 + wrkbufOffset)] = temp4;
					}
				}
			}
		}

		if (typctl > 0) {
			System.out.println("  ...> SLBBFK That took some time ...   ");
		}

		Slfkms.slfkms(wrkbuf, grdpts, slwmax, wc, 1.0F, symax, sxmax, azimut, appvel, power);

		// The relative power is multiplied back by the normalizer, averaged over the k2-k1+1 bins,
		// divided by nchan squared, and scaled by delta over the first channel's sample count.
		if (instr.equals("VERTICAL")) {
			abspow.val = (float)(power.val * dtemp1 / (k2 - k1 + 1));
			abspow.val /= (float)(nchan * nchan);

			abspow.val = (abspow.val * delta[(0 + deltaOffset)] / intpts[0]);
		} else if (instr.equals("3COMP")) {
			abspow.val = (float)(power.val * dotpow / ((k2 - k1 + 1) * gscal));

			abspow.val /= (float)(nchan * nchan);
			abspow.val = (abspow.val * delta[(0 + deltaOffset)] / intpts[0]);
		}

		// Converted to decibels; a non-positive value becomes 0 instead of taking a log of zero.
		if (abspow.val > 0.0F)
			abspow.val = (float)(10.0D * Util.log10(abspow.val));
		else {
			abspow.val = 0.0F;
		}

		// Slfkqa gets the grid and a second view of wrkbuf that starts just past the grdpts*grdpts
		// grid cells; xdb is passed as the int 7.
		ipoint = grdpts * grdpts + 1;
		xdb = 7.0F;
		Slfkqa.slfkqa(wrkbuf, wrkbufOffset, grdpts, power.val, (int)xdb, wrkbuf, ipoint - 1 + wrkbufOffset, ifkq);
	}

	/**
	 * Length after trimming leading and trailing whitespace; a blank id gives 0, which makes
	 * charAt(nc - 1) throw.
	 */
	public static int ic0len(String text)
	{
		return text.trim().length();
	}
}
