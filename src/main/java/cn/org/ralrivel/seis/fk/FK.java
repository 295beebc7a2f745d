/*
 * Runs a command-line FK analysis. It reads station positions and analysis settings from a header
 * file and per-channel samples from a data file, passes them all to Slbbfk.slbbfk, and writes the
 * scalar results plus the slowness grid to an output file. Input goes into fixed-size arrays whose
 * limits are checked before use. Samples of every channel share one flat array and are located
 * through 1-based per-channel pointers. The two nested holder classes carry, as fields, the inputs
 * and outputs that main passes to that call as separate arguments.
 */
package cn.org.ralrivel.seis.fk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;

import org.apache.commons.math.complex.Complex;
import org.netlib.util.StringW;
import org.netlib.util.floatW;
import org.netlib.util.intW;

public class FK
{
	/**
	 * Fields matching the output arguments of Slbbfk.slbbfk, plus a work buffer and its size.
	 */
	public static class FK_RES
	{
		public float apparentVel;
		public float azimuth;
		public float sx_max;
		public float sy_max;
		public float freqLo;
		public float freqHi;
		public float power;
		public float absPower;
		public int quality;
		public String errMsg;
		public int grdPts;
		public float[] workBuf;
		public int wrkdim;

		public FK_RES()
		{
			this.errMsg = "";

			this.wrkdim = 0;
		}
	}

	/**
	 * Fields matching the input arguments of Slbbfk.slbbfk; the constructor defaults instr and
	 * theta to the values main passes.
	 */
	public static class FK_IN
	{
		public int nchan;
		public String[] channel;
		public float[] stat_x;
		public float[] stat_y;
		public float[] elevation;
		public float freqLo;
		public float freqHi;
		public float max_slowness;
		public String instr;
		public float alpha;
		public float beta;
		public float theta;
		public float[] fdat;
		public int[] chanPtr;
		public int[] chanLen;
		public float[] chanDelta;
		public float[] wdwStart;
		public float[] wdwEnd;
		public Complex[] clxbuf;
		public int clxdim;

		public FK_IN()
		{
			this.nchan = 0;

			this.max_slowness = 0.0F;

			this.instr = new String("VERTICAL");

			this.alpha = 0.0F;

			this.beta = 0.0F;

			this.theta = 90.0F;

			this.clxdim = 0;
		}
	}

	public static void main(String[] args) throws IOException
	{
		// Capacity limits for channels, total samples, grid work space and complex spectrum slots;
		// exceeding any of the first three stops the program.
		int max_trace = 45;
		int max_arrlth = 45000;
		int max_wrkspc = 51000;
		int max_clxdim = 51000;

		// Fixed paths; the output file is created or truncated before the header is read.
		String data_file = "/tmp/d/fk_src/fk_signal.dat";
		String hdr_file = "/tmp/d/fk_src/fk_signal.hdr";
		String out_file = "/tmp/d/fk_src/fk_signal.out1";

		String line = new String("");
		int chan_num = 0;
		int i = 0;
		int j = 0;
		int index = 0;
		float frq_lo = 0.0F;
		float frq_hi = 0.0F;
		float max_slowness = 0.0F;
		float max_slowness_km = 0.0F;
		int unit_in_deg = 0;
		int grid_pts = 0;
		int verbosity = 0;

		floatW app_veloc = new floatW(0.0F);
		float res_slowness = 0.0F;
		floatW azimuth = new floatW(0.0F);
		floatW sx_max = new floatW(0.0F);
		floatW sy_max = new floatW(0.0F);
		floatW frq_lo_out = new floatW(0.0F);
		floatW frq_hi_out = new floatW(0.0F);
		floatW power = new floatW(0.0F);
		floatW abs_power = new floatW(0.0F);
		intW quality = new intW(0);
		StringW errMsg = new StringW("");

		String instr = new String("");
		int clxdim = 0;
		int wrkdim = 0;
		float alpha = 0.0F;
		float beta = 0.0F;
		float theta = 0.0F;

		float[] fdat = new float[max_arrlth];
		String[] station = new String[max_trace];
		float[] stat_x = new float[max_trace];
		float[] stat_y = new float[max_trace];
		float[] elevation = new float[max_trace];
		int[] chan_ptr = new int[max_trace];
		int[] chan_lth = new int[max_trace];
		float[] chan_dt = new float[max_trace];
		float[] wdw_start = new float[max_trace];
		float[] wdw_end = new float[max_trace];

		float[] work_spc = new float[max_wrkspc];
		Complex[] clxbuf = new Complex[max_clxdim];

		// Every slot gets a zero Complex so that no element of the spectrum buffer is null.
		for (i = 0; i < clxbuf.length; i++) clxbuf[i] = new Complex(0.0D, 0.0D);

		PrintWriter out = new PrintWriter(new FileWriter(out_file));

		BufferedReader hdr = new BufferedReader(new FileReader(hdr_file));

		// Copy the leading comment lines of the header to the output
		while ((line = hdr.readLine()).startsWith("!"))
		{
			out.println(line);
		}

		// The first line that does not start with '!' holds the channel count.
		Scanner s = new Scanner(line);

		chan_num = s.nextInt();

		s.close();

		if (chan_num > max_trace)
		{
			System.err.println("STOP: too many traces");

			// This and the other limit checks end the run with exit status 0.
			System.exit(0);
		}
		// Each station line holds x, y and elevation, then the station name, separated by
		// whitespace.
		for (i = 0; i < chan_num; i++)
		{
			line = hdr.readLine();
			s = new Scanner(line);
			stat_x[i] = s.nextFloat();
			stat_y[i] = s.nextFloat();

			elevation[i] = s.nextFloat();

			station[i] = s.next();
			s.close();
		}

		// After the stations come five lines in fixed order: frequency band (low high), maximum
		// slowness, grid points per side, verbosity and the unit flag.
		line = hdr.readLine();
		s = new Scanner(line);

		frq_lo = s.nextFloat();
		frq_hi = s.nextFloat();

		s.close();

		line = hdr.readLine();
		s = new Scanner(line);

		max_slowness = s.nextFloat();

		s.close();

		line = hdr.readLine();
		s = new Scanner(line);

		grid_pts = s.nextInt();

		s.close();

		line = hdr.readLine();
		s = new Scanner(line);

		verbosity = s.nextInt();

		s.close();

		line = hdr.readLine();
		s = new Scanner(line);

		unit_in_deg = s.nextInt();

		s.close();

		max_slowness_km = max_slowness;

		// With unit_in_deg 1, the slowness passed to slbbfk is divided by 111.19; after the call
		// the same factor is undone on the velocity and slowness results.
		if (unit_in_deg == 1)
		{
			max_slowness_km /= 111.19F;
		}
		// The grid needs grid_pts*grid_pts cells plus grid_pts/2 more; for example, 41 points need
		// 1681 + 20 = 1701, within 51000.
		if (grid_pts * grid_pts + grid_pts / 2 > max_wrkspc)
		{
			System.err.println("STOP: work space small");

			System.exit(0);
		}

		hdr.close();

		// index is 1-based: the first channel's pointer is 1 and its samples land at fdat[0..n-1],
		// so with 100 samples the next pointer is 101.
		index = 1;
		s = new Scanner(new File(data_file));

		for (i = 0; i < chan_num; i++)
		{
			// Each channel block holds a skipped token, the sample interval, another skipped
			// token, the sample count, then the samples.
			s.next();

			chan_dt[i] = s.nextFloat();

			s.next();

			chan_lth[i] = s.nextInt();

			// Because index starts at 1, the total sample count must stay below max_arrlth, not
			// equal it.
			if (index + chan_lth[i] > max_arrlth)
			{
				System.err.println("STOP: too many samples");

				System.exit(0);
			}

			for (j = 0; j < chan_lth[i]; j++)
			{
				fdat[(index + j - 1)] = s.nextFloat();
			}

			chan_ptr[i] = index;

			index += chan_lth[i];

			// The analysis window covers the whole trace, from 0 to the sample count times the
			// interval.
			wdw_start[i] = 0.0F;
			wdw_end[i] = (chan_lth[i] * chan_dt[i]);
		}

		s.close();

		if (verbosity >= 2)
		{
			for (i = 0; i < chan_num; i++)
			{
				System.out.printf("%s  %d  %f  %d  %f  %f  %.1f\n", station[i], Integer.valueOf(chan_lth[i]), Float.valueOf(chan_dt[i]), Integer.valueOf(chan_ptr[i]), Float.valueOf(stat_x[i]), Float.valueOf(stat_y[i]), Float.valueOf(elevation[i]));
			}
		}

		// Vertical-component mode with theta 90; alpha and beta stay 0.
		theta = 90.0F;
		instr = "VERTICAL";
		clxdim = max_clxdim;
		wrkdim = max_wrkspc;

		// Scalar results come back through the floatW, intW and StringW holders, and the relative
		// power grid through work_spc.
		Slbbfk.slbbfk(fdat, 0, chan_ptr, 0, chan_lth, 0, chan_dt , 0, wdw_start, 0, wdw_end, 0, station, 0, instr, frq_lo, frq_hi, stat_x, stat_y, elevation, max_slowness_km, chan_num, alpha, beta, theta, grid_pts, work_spc, 0, wrkdim, clxbuf, 0, clxdim, app_veloc, azimuth, sx_max, sy_max, frq_lo_out, frq_hi_out, power, abs_power, quality, errMsg, verbosity);

		if (unit_in_deg == 1)
		{
			app_veloc.val /= 111.19F;
			sx_max.val *= 111.19F;
			sy_max.val *= 111.19F;
		}

		// Reciprocal of the possibly rescaled velocity; an app_veloc of 0 would give Infinity.
		res_slowness = 1.0F / app_veloc.val;

		if (verbosity > 0)
		{
			System.out.printf("apparent velocity %7.2f\n", new Object[] { Float.valueOf(app_veloc.val) });
			System.out.printf("slowness          %7.2f\n", new Object[] { Float.valueOf(res_slowness) });
			System.out.printf("azimuth           %7.2f\n", new Object[] { Float.valueOf(azimuth.val) });
			System.out.printf("Sx max            %7.2f\n", new Object[] { Float.valueOf(sx_max.val) });
			System.out.printf("Sy max            %7.2f\n", new Object[] { Float.valueOf(sy_max.val) });
			System.out.printf("low frq           %7.2f\n", new Object[] { Float.valueOf(frq_lo_out.val) });
			System.out.printf("high frq          %7.2f\n", new Object[] { Float.valueOf(frq_hi_out.val) });
			System.out.printf("power             %7.2f\n", new Object[] { Float.valueOf(power.val) });
			System.out.printf("abs power         %7.2f\n", new Object[] { Float.valueOf(abs_power.val) });
			System.out.printf("quality           %7d\n", new Object[] { Integer.valueOf(quality.val) });
			System.out.printf("msg               %s\n", new Object[] { errMsg.val });
		}

		// Results are written as '!*' lines, in the same style as the header lines copied above.
		out.printf("!* apparent veloc. : %7.2f\n", new Object[] { Float.valueOf(app_veloc.val) });

		out.printf("!* slowness        : %7.2f\n", new Object[] { Float.valueOf(res_slowness) });

		out.printf("!* azimuth         : %7.1f\n", new Object[] { Float.valueOf(azimuth.val) });

		out.printf("!* max. slow.      : %7.2f,%7.2f\n", new Object[] { Float.valueOf(sx_max.val), Float.valueOf(sy_max.val) });

		// This reports max_slowness in the header's own unit, not the converted value.
		out.printf("!* slowness range  : %7.2f\n", new Object[] { Float.valueOf(max_slowness) });

		out.printf("!* frq. wdw.       : %7.2f,%7.2f\n", new Object[] { Float.valueOf(frq_lo_out.val), Float.valueOf(frq_hi_out.val) });

		out.printf("!* rel. power      : %7.2f\n", new Object[] { Float.valueOf(power.val) });

		out.printf("!* abs. power      : %7.2f\n", new Object[] { Float.valueOf(abs_power.val) });

		out.printf("!* quality         : %7d\n", new Object[] { Integer.valueOf(quality.val) });

		// Grid dimensions, then the grid_pts*grid_pts values in work_spc order, one per line.
		out.printf("%4d%4d\n", new Object[] { Integer.valueOf(grid_pts), Integer.valueOf(grid_pts) });
		for (i = 0; i < grid_pts * grid_pts; i++)
		{
			out.printf("%.6f\n", new Object[] { Float.valueOf(work_spc[i]) });
		}

		out.close();
	}
}
