package cn.org.ralrivel.seis.location.locsat.libloc;

import cn.org.ralrivel.seis.location.locsat.libgeo.GeoUtil;

import java.io.PrintWriter;

import org.apache.commons.math.distribution.NormalDistributionImpl;
import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.commons.math.linear.SingularValueDecompositionImpl;
import org.netlib.util.doubleW;
import org.netlib.util.floatW;
import org.netlib.util.intW;

public class Locsat0
{
	private static final double KM_PER_DEG = 111.19D;

	/**
	 * Iterative damped least-squares location (Geiger's method) from arrival times ("t", s after
	 * time_offset) and station-to-event azimuths ("a", degrees) of the defining ("d") data; a
	 * slowness datum ("s", s/deg) gets its residual only. Unknowns are origin time, latitude,
	 * longitude and, unless fix_depth, depth. Travel times and their derivatives come from
	 * Ttcal0 on the tables of phase_type_ptr.
	 * data_err_code per datum: 0 used, 1 station unknown, 2 phase without table, 3 no travel
	 * time there (hole or outside the table), 4 not defining.
	 * ierr: 0 ok, 1 exceeded max_iterations, 2 did not converge (left the tables), 3 too few
	 * usable data, 4 no time data for the origin time, 5 fewer data than unknowns, 6 SVD failed.
	 * Output angles in degrees, distances in km, covariances in km, s and their products.
	 */
	public static void locsat0(String[] data_sta_id, String[] data_phase_type, String[] data_type, String[] data_defining, float[] obs_data, float[] data_std_err, int[] data_arrival_id, int num_data, String[] sta_id, float[] sta_lat, float[] sta_lon, float[] sta_elev, float[] sta_cor, int num_sta,
			String[] phase_type_ptr, int num_phase_types, int maxtbd, int maxtbz, int[] ntbd, int[] ntbz, float[] tbd, float[] tbz, float[] tbtt,
			double time_offset, floatW lat_init, floatW lon_init, floatW depth_init, floatW est_std_error, int num_dof, float conf_level, floatW azimuth_wt, floatW damp, int max_iterations, boolean verbose, boolean fix_depth, String outfile_name, PrintWriter pwOut,
			floatW lat, floatW lon, floatW depth, floatW torg, floatW sighat, floatW snssd, intW ndf, floatW semi_major_axis, floatW semi_minor_axis, floatW strike,
			floatW depth_error, floatW origin_time_error, floatW sxx, floatW syy, floatW szz, floatW stt, floatW sxy, floatW sxz, floatW syz, floatW stx, floatW sty, floatW stz,
			float[] sta_delta, float[] sta_azimuth, float[] sta_back_azimuth, float[] data_importances, float[] zfimp, float[] data_residual,
			int[] sta_index, int[] data_err_code, intW igap, intW niter, intW ierr)
	{
		int[] phs = new int[num_data];
		int ntime = 0;
		for (int i = 0; i < num_data; i++) {
			sta_index[i] = 1;
			data_err_code[i] = 1;
			for (int k = 0; k < num_sta; k++)
				if (sta_id[k].equals(data_sta_id[i])) { sta_index[i] = k + 1; data_err_code[i] = 0; break; }
			phs[i] = -1;
			for (int k = 0; k < num_phase_types; k++)
				if (phase_type_ptr[k].equals(data_phase_type[i])) phs[i] = k;
			if (data_err_code[i] == 0 && phs[i] < 0) data_err_code[i] = 2;
			if (data_err_code[i] == 0 && !"d".equals(data_defining[i])) data_err_code[i] = 4;
			if (data_err_code[i] == 0 && "t".equals(data_type[i])) ntime++;
		}
		ierr.val = 0;
		niter.val = 0;
		if (ntime == 0) { ierr.val = 4; return; }
		// start at the given trial point, else at the station of the earliest arrival
		double la = lat_init.val, lo = lon_init.val, z = fix_depth || depth_init.val >= 0 ? depth_init.val : 0.0D, t0 = 0.0D;
		if (la < -90.0D || lo < -180.0D) {
			int first = -1;
			for (int i = 0; i < num_data; i++)
				if (data_err_code[i] == 0 && "t".equals(data_type[i]) && (first < 0 || obs_data[i] < obs_data[first])) first = i;
			la = sta_lat[sta_index[first] - 1] + 0.01D;
			lo = sta_lon[sta_index[first] - 1] + 0.01D;
		}
		int np = fix_depth ? 3 : 4;
		double[] pred = new double[num_data];
		double[][] g = new double[num_data][np];
		boolean[] used = new boolean[num_data];
		double[][] cov = null;
		boolean converged = false;
		while (!converged) {
			int nused = predict(la, lo, z, t0, data_type, obs_data, sta_index, sta_lat, sta_lon, sta_cor, phs, phase_type_ptr, maxtbd, maxtbz, ntbd, ntbz, tbd, tbz, tbtt, data_err_code, num_data, np, pred, g, used);
			if (nused < 1) { ierr.val = niter.val == 0 ? 3 : 2; return; }
			if (nused < np) { ierr.val = 5; return; }
			double[][] a = new double[nused + np][np];
			double[] r = new double[nused + np];
			int n = 0;
			for (int i = 0; i < num_data; i++) {
				if (!used[i]) continue;
				double w = 1.0D / Math.max(data_std_err[i], 1.0e-3F);
				if ("a".equals(data_type[i]) && azimuth_wt.val > 0) w *= azimuth_wt.val;
				for (int k = 0; k < np; k++) a[n][k] = g[i][k] * w;
				r[n++] = resid(data_type[i], obs_data[i], pred[i]) * w;
			}
			int rows = n;
			if (damp.val > 0) {
				for (int k = 0; k < np; k++) a[rows++][k] = damp.val;
			}
			double[][] am = new double[rows][];
			System.arraycopy(a, 0, am, 0, rows);
			double[] dx;
			try {
				SingularValueDecompositionImpl svd = new SingularValueDecompositionImpl(new Array2DRowRealMatrix(am, false));
				double[] rr = new double[rows];
				System.arraycopy(r, 0, rr, 0, rows);
				dx = svd.getSolver().solve(rr);
				RealMatrix v = svd.getV();
				double[] s = svd.getSingularValues();
				cov = new double[np][np];
				for (int p = 0; p < np; p++)
					for (int q = 0; q < np; q++)
						for (int k = 0; k < np; k++)
							if (s[k] > 1.0e-10 * s[0]) cov[p][q] += v.getEntry(p, k) * v.getEntry(q, k) / (s[k] * s[k]);
			} catch (Exception ex) {
				ierr.val = 6;
				return;
			}
			// dx: origin time (s), east and north (km), depth (km)
			double step = Math.sqrt(dx[1] * dx[1] + dx[2] * dx[2]);
			if (step > 200.0D) {
				for (int k = 0; k < np; k++) dx[k] *= 200.0D / step;
			}
			t0 += dx[0];
			la += dx[2] / KM_PER_DEG;
			lo += dx[1] / (KM_PER_DEG * Math.cos(Math.toRadians(la)));
			if (!fix_depth) z = Math.max(0.0D, z + dx[3]);
			niter.val++;
			if (verbose && pwOut != null)
				pwOut.printf("Iteration %3d: lat %9.4f lon %10.4f depth %7.2f time %10.3f step %9.4f km%n", niter.val, la, lo, z, t0 + time_offset, step);
			converged = step < 0.01D && Math.abs(dx[0]) < 0.001D && (fix_depth || Math.abs(dx[3]) < 0.01D);
			if (!converged && niter.val >= max_iterations) { ierr.val = 1; break; }
		}
		int nused = predict(la, lo, z, t0, data_type, obs_data, sta_index, sta_lat, sta_lon, sta_cor, phs, phase_type_ptr, maxtbd, maxtbz, ntbd, ntbz, tbd, tbz, tbtt, data_err_code, num_data, np, pred, g, used);
		double ssq = 0.0D;
		for (int i = 0; i < num_data; i++) {
			data_residual[i] = pred[i] == Double.MAX_VALUE ? -999.0F : (float) resid(data_type[i], obs_data[i], pred[i]);
			data_importances[i] = 0.0F;
			if (used[i]) ssq += Math.pow(data_residual[i] / Math.max(data_std_err[i], 1.0e-3F), 2);
		}
		ndf.val = nused - np;
		sighat.val = ndf.val > 0 ? (float) Math.sqrt(ssq / ndf.val) : 0.0F;
		snssd.val = (float) Math.sqrt((ssq + num_dof * est_std_error.val * est_std_error.val) / Math.max(1, ndf.val + num_dof));
		double s2 = snssd.val * snssd.val;
		// importance of each datum: the diagonal of the resolution (hat) matrix
		for (int i = 0; i < num_data; i++) {
			if (!used[i]) continue;
			double w = 1.0D / Math.max(data_std_err[i], 1.0e-3F), h = 0.0D;
			for (int p = 0; p < np; p++)
				for (int q = 0; q < np; q++) h += g[i][p] * w * cov[p][q] * g[i][q] * w;
			data_importances[i] = zfimp[i] = (float) h;
		}
		lat.val = (float) la;
		lon.val = (float) lo;
		depth.val = (float) z;
		torg.val = (float) t0;
		stt.val = (float) (cov[0][0] * s2);
		sxx.val = (float) (cov[1][1] * s2);
		syy.val = (float) (cov[2][2] * s2);
		sxy.val = (float) (cov[1][2] * s2);
		stx.val = (float) (cov[0][1] * s2);
		sty.val = (float) (cov[0][2] * s2);
		szz.val = fix_depth ? 0.0F : (float) (cov[3][3] * s2);
		sxz.val = fix_depth ? 0.0F : (float) (cov[1][3] * s2);
		syz.val = fix_depth ? 0.0F : (float) (cov[2][3] * s2);
		stz.val = fix_depth ? 0.0F : (float) (cov[0][3] * s2);
		double k1;
		try {
			k1 = new NormalDistributionImpl().inverseCumulativeProbability(0.5D + conf_level / 2.0D);
		} catch (Exception ex) {
			k1 = 1.0D;
		}
		double k2 = Math.sqrt(-2.0D * Math.log(1.0D - conf_level));
		double tr = sxx.val + syy.val, det = sxx.val * syy.val - sxy.val * sxy.val;
		double disc = Math.sqrt(Math.max(0.0D, tr * tr / 4.0D - det));
		semi_major_axis.val = (float) (k2 * Math.sqrt(Math.max(0.0D, tr / 2.0D + disc)));
		semi_minor_axis.val = (float) (k2 * Math.sqrt(Math.max(0.0D, tr / 2.0D - disc)));
		// major axis direction, clockwise from north (x east, y north)
		strike.val = (float) Math.toDegrees(0.5D * Math.atan2(2.0D * sxy.val, syy.val - sxx.val));
		depth_error.val = (float) (k1 * Math.sqrt(szz.val));
		origin_time_error.val = (float) (k1 * Math.sqrt(stt.val));
		double[] esaz = new double[num_sta];
		boolean[] seen = new boolean[num_sta];
		for (int k = 0; k < num_sta; k++) {
			doubleW d = new doubleW(0), az = new doubleW(0), baz = new doubleW(0);
			GeoUtil.distaz2(la, lo, sta_lat[k], sta_lon[k], d, az, baz);
			sta_delta[k] = (float) d.val;
			sta_azimuth[k] = (float) az.val;
			sta_back_azimuth[k] = (float) baz.val;
			esaz[k] = az.val;
		}
		// azimuthal gap of the stations with used data
		java.util.List<Double> azs = new java.util.ArrayList<Double>();
		for (int i = 0; i < num_data; i++)
			if (used[i] && !seen[sta_index[i] - 1]) { seen[sta_index[i] - 1] = true; azs.add((esaz[sta_index[i] - 1] + 360.0D) % 360.0D); }
		java.util.Collections.sort(azs);
		double gap = 360.0D;
		for (int i = 0; i < azs.size() && azs.size() > 1; i++)
			gap = i == 0 ? azs.get(0) + 360.0D - azs.get(azs.size() - 1) : Math.max(gap, azs.get(i) - azs.get(i - 1));
		igap.val = (int) Math.round(gap);
		if (verbose && pwOut != null) {
			pwOut.printf("Location: lat %9.4f lon %10.4f depth %7.2f km  origin time %.3f (offset %.3f + %.3f s)%n", la, lo, z, t0 + time_offset, time_offset, t0);
			pwOut.printf("Iterations %d  ierr %d  sighat %.3f  ndf %d  gap %d%n", niter.val, ierr.val, sighat.val, ndf.val, igap.val);
			pwOut.printf("Error ellipse: major %.2f km  minor %.2f km  strike %.1f  depth error %.2f km  time error %.3f s%n", semi_major_axis.val, semi_minor_axis.val, strike.val, depth_error.val, origin_time_error.val);
			for (int i = 0; i < num_data; i++)
				pwOut.printf("%8d %-6s %-8s %s %10.3f residual %9.3f err %d%n", data_arrival_id[i], data_sta_id[i], data_phase_type[i], data_type[i], obs_data[i], data_residual[i], data_err_code[i]);
		}
	}

	/** Observed minus predicted; azimuth differences are wrapped into -180..180. */
	private static double resid(String type, float obs, double pred) {
		double d = obs - pred;
		if ("a".equals(type)) d = ((d + 540.0D) % 360.0D) - 180.0D;
		return d;
	}

	/**
	 * Predicted value and partial derivatives (origin time, east km, north km, depth km) of every
	 * datum for the source at (la, lo, z, t0); returns the number of data usable in the inversion.
	 */
	private static int predict(double la, double lo, double z, double t0, String[] data_type, float[] obs_data, int[] sta_index, float[] sta_lat, float[] sta_lon, float[] sta_cor, int[] phs, String[] phase_type_ptr, int maxtbd, int maxtbz, int[] ntbd, int[] ntbz, float[] tbd, float[] tbz, float[] tbtt, int[] data_err_code, int num_data, int np, double[] pred, double[][] g, boolean[] used)
	{
		int nused = 0;
		for (int i = 0; i < num_data; i++) {
			used[i] = false;
			pred[i] = Double.MAX_VALUE;
			if (data_err_code[i] == 1 || data_err_code[i] == 2 || data_err_code[i] == 4) continue;
			int k = sta_index[i] - 1, ph = phs[i];
			doubleW d = new doubleW(0), az = new doubleW(0), baz = new doubleW(0);
			GeoUtil.distaz2(la, lo, sta_lat[k], sta_lon[k], d, az, baz);
			floatW tt = new floatW(0);
			double[] atx = new double[4];
			intW iterr = new intW(0);
			Ttcal0.ttcal0(ph, (float) z, 6371.0F, (float) d.val, (float) az.val, maxtbd, maxtbz, ntbd[ph], ntbz[ph], tbd, ph * maxtbd, tbz, ph * maxtbz, tbtt, ph * maxtbz * maxtbd, tt, atx, 0, iterr);
			if (iterr.val != 0) { data_err_code[i] = 3; continue; }
			data_err_code[i] = 0;
			double sa = Math.sin(Math.toRadians(az.val)), ca = Math.cos(Math.toRadians(az.val));
			for (int p = 0; p < np; p++) g[i][p] = 0.0D;
			if ("t".equals(data_type[i])) {
				pred[i] = t0 + tt.val + sta_cor[k];
				g[i][0] = 1.0D;
				g[i][1] = -atx[0] * sa / KM_PER_DEG;
				g[i][2] = -atx[0] * ca / KM_PER_DEG;
				if (np == 4) g[i][3] = atx[1];
			} else if ("a".equals(data_type[i])) {
				pred[i] = baz.val;
				double dist = Math.max(KM_PER_DEG * Math.toDegrees(Math.sin(Math.toRadians(d.val))), 0.1D);
				double sb = Math.sin(Math.toRadians(baz.val)), cb = Math.cos(Math.toRadians(baz.val));
				g[i][1] = Math.toDegrees(cb / dist);
				g[i][2] = Math.toDegrees(-sb / dist);
			} else {
				pred[i] = atx[0];
				continue;
			}
			used[i] = true;
			nused++;
		}
		return nused;
	}
}
