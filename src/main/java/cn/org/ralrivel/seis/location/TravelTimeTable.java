/*
 * Loads a travel-time table, one block per source depth, from a file named in Main.cfg. It answers
 * two lookups: the travel time, or the time between two phases, at a given distance, and the
 * reverse, the distance at which a given time or interval is reached. readTableIN must run first,
 * since it fills the shared arrays Depth, phaseName and TTTable that every lookup reads. Each
 * lookup snaps the depth to the nearest tabulated depth and finds the phase columns by name. It
 * then limits the rows to those with positive entries in those columns and bisects over them, with
 * column 0 holding the distance; failures come back as NaN.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.linalg.Distance;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * 读取理论走时表
 * 
 * 
 */
class TravelTimeTable implements ComputedTravelTime {
	static Logger logger = Logger.getLogger(TravelTimeTable.class);
	/**
	 * Header sizes read by readTableIN: the maximum row and column counts and the number of depth
	 * blocks; the arrays are sized to these, so blocks with fewer rows or columns leave -1 or null
	 * padding.
	 */
	int TTTableColumSum;

	int TTTableRowSum;

	int TTDepthSum;

	/**
	 * Indexed [depth block][row][column]; column 0 is the distance that lookups compare against,
	 * the other columns are phase times, and -1 marks a cell the file did not fill.
	 */
	double[][][] TTTable;

	double[] Depth;

	String[][] phaseName = null;

	public TravelTimeTable() {
	}

	/**
	 * Bisection over Depth, which must ascend, ending with min and max adjacent; e.g. Depth
	 * {0,10,20,30} and depth 12 end with min 1 and max 2, and since 20-12 > 12-10 the index is 1.
	 */
	private int getDepthIndex(double depth) {
		int depthIndex = 0;
		int min = 0;
		int max = TTDepthSum;
		while (true) {
			if (depth < Depth[min + (max - min) / 2])
				max = min + (max - min) / 2;
			else
				min += (max - min) / 2;
			if (min + 1 >= max)
				break;
		}
		// A depth at or beyond the last tabulated depth leaves max at TTDepthSum, so the last
		// block is used; otherwise the nearer of the two bracketing depths wins, and ties go to
		// max.
		if (max >= TTDepthSum)
			depthIndex = TTDepthSum - 1;
		else if (Depth[max] - depth > depth - Depth[min])
			depthIndex = min;
		else
			depthIndex = max;
		return depthIndex;
	}

	/**
	 * Linear scan of the names in the nearest depth block; a null name ends that block's list, so
	 * a name not found before it or before TTTableColumSum yields -1.
	 */
	private int getColumn(double depth, String pName) {
		int depthIndex = getDepthIndex(depth);
		int idx = -1;
		do {
			idx++;
		} while (idx < TTTableColumSum && phaseName[depthIndex][idx] != null
				&& !phaseName[depthIndex][idx].equals(pName));
		if (idx != TTTableColumSum && phaseName[depthIndex][idx] != null) {
			return idx;
		} else {
			return -1;
		}
	}

	/**
	 * The distance from Distance.norm is divided by 111.19, the kilometres in one degree of arc,
	 * so it can be compared with column 0; Src[2] is passed as the depth.
	 */
	public double calTravelTime(double[] Src, double[] Stn, int phaseType) {
		double Delta = Distance.norm(Src, Stn, 2);
		return calTravelTime(Src[2], Delta / 111.19, phaseType);
	}

	/**
	 * Integer codes go through getPhaseType; an unknown code gives an empty name, which matches no
	 * column, so the result is NaN.
	 */
	public double calDelta(double depth, double time, int phaseType) {
		return calDelta(depth, time, getPhaseType(phaseType));
	}

	public double calTravelTime(double depth, double Delta, int phaseType) {
		return calTravelTime(depth, Delta, getPhaseType(phaseType));
	}

	/**
	 * 读取走时表文件
	 * 
	 */
	protected void readTableIN(String propertyKey) {
		String fname = "";
		try {
			java.util.Properties attrib = new java.util.Properties();
			// Main.cfg is opened relative to the working directory; a missing entry logs a fatal
			// message and returns with the arrays still unset.
			attrib.load(new FileInputStream("Main.cfg"));
			fname = attrib.getProperty(propertyKey);
			if (fname == null) {
				logger.fatal("\"Main.cfg\" did not include \"" + propertyKey
						+ "\" section !");
				return;
			}

			FileReader fs = new FileReader(fname);
			BufferedReader ds = new BufferedReader(fs);

			// Three header lines give the depth-block count, the maximum rows and the maximum
			// columns; only the first token of each line is read.
			String LineStr = ds.readLine();
			StringTokenizer st = new StringTokenizer(LineStr);
			TTDepthSum = Integer.parseInt(st.nextToken());
			LineStr = ds.readLine();
			st = new StringTokenizer(LineStr);
			TTTableRowSum = Integer.parseInt(st.nextToken());
			LineStr = ds.readLine();
			st = new StringTokenizer(LineStr);
			TTTableColumSum = Integer.parseInt(st.nextToken());

			TTTable = new double[TTDepthSum][TTTableRowSum][TTTableColumSum];
			Depth = new double[TTDepthSum];
			phaseName = new String[TTDepthSum][TTTableColumSum];
			// Prefill with -1 so cells absent from a shorter block read as missing: the valid-row
			// scans skip values not above zero, and interpolation rejects negatives.
			for (int i = 0; i < TTDepthSum; i++)
				for (int j = 0; j < TTTableRowSum; j++)
					for (int k = 0; k < TTTableColumSum; k++)
						TTTable[i][j][k] = -1;
			int row, colume;
			// Each block holds its own row count, column count, depth value, a line of column
			// names, then the rows of numbers; blocks must come in ascending depth for
			// getDepthIndex.
			for (int i = 0; i < TTDepthSum; i++) {

				LineStr = ds.readLine();
				if (logger.isDebugEnabled())
					logger.debug("reading line: " + LineStr);
				st = new StringTokenizer(LineStr);
				row = Integer.parseInt(st.nextToken());
				LineStr = ds.readLine();
				st = new StringTokenizer(LineStr);
				colume = Integer.parseInt(st.nextToken());
				LineStr = ds.readLine();
				st = new StringTokenizer(LineStr);
				Depth[i] = Double.valueOf(st.nextToken()).doubleValue();
				LineStr = ds.readLine();
				st = new StringTokenizer(LineStr);
				if (logger.isDebugEnabled())
					logger.debug("reading phase name: " + LineStr);
				for (int k = 0; k < colume; k++) {
					phaseName[i][k] = st.nextToken();
				}
				for (int j = 0; j < row; j++) {
					LineStr = ds.readLine();
					st = new StringTokenizer(LineStr);
					for (int k = 0; k < colume; k++) {
						TTTable[i][j][k] = Double.valueOf(st.nextToken())
								.doubleValue();
					}
				}
			}
			ds.close();
			fs.close();
		} catch (IOException e) {
			// An I/O error only logs and leaves whatever was read so far in place.
			logger.fatal("In TravelTimeTable.readTableIN(),  Read " + fname
					+ " Error!");
		}
	}

	/**
	 * Combined codes map to "first,second" names, for which the travel-time lookup returns second
	 * minus first; e.g. "Pg,Sg" gives the Sg-minus-Pg interval.
	 */
	public String getPhaseType(int phaseType) {
		String pType = "";
		if (phaseType == PN)
			pType = "Pn";
		else if (phaseType == SN)
			pType = "Sn";
		else if (phaseType == PG)
			pType = "Pg";
		else if (phaseType == SG)
			pType = "Sg";
		else if (phaseType == P)
			pType = "P";
		else if (phaseType == S)
			pType = "S";
		else if (phaseType == Pg1)
			pType = "Pg1";
		else if (phaseType == Sg1)
			pType = "Sg1";
		else if (phaseType == LG1)
			pType = "LG1";
		else if (phaseType == LG2)
			pType = "LG2";
		else if (phaseType == SG_PG)
			pType = "Pg,Sg";
		else if (phaseType == SN_PN)
			pType = "Pn,Sn";
		else if (phaseType == SG_PN)
			pType = "Pn,Sg";
		else if (phaseType == S_P)
			pType = "P,S";
		return pType;
	}

	public double calTravelTime(double[] Src, double[] Stn, String phaseType) {
		double Delta = Distance.norm(Src, Stn, 2);
		return calTravelTime(Src[2], Delta / 111.19, phaseType);
	}

	public double calTravelTime(double depth, double Delta, String phaseType) {
		double retVal = 0;
		try {
			int depthIndex;
			depthIndex = getDepthIndex(depth);

			int fcolIdx = 0;
			int lcolIdx = 0;
			boolean isSingle = false;
			// A comma splits a pair name; both halves must exist as columns at this depth, or the
			// result is NaN.
			if (phaseType.indexOf(',') == -1) {
				isSingle = true;
				fcolIdx = getColumn(depth, phaseType);
				if (fcolIdx == -1)
					return Double.NaN;
			} else {
				isSingle = false;
				int idx = phaseType.indexOf(',');
				String pName = phaseType.substring(0, idx);
				String sName = phaseType.substring(idx + 1);
				fcolIdx = getColumn(depth, pName);
				if (fcolIdx == -1)
					return Double.NaN;
				lcolIdx = getColumn(depth, sName);
				if (lcolIdx == -1)
					return Double.NaN;
			}

			int min = 0;
			int max = TTTableRowSum;
			// Only rows whose column holds positive times are searched; for a pair, only the
			// overlap of both ranges.
			if (isSingle) {
				min = getFirstValidIndex(depthIndex, fcolIdx);
				max = getLastValidIndex(depthIndex, fcolIdx);
			} else {
				min = Math.max(getFirstValidIndex(depthIndex, fcolIdx),
						getFirstValidIndex(depthIndex, lcolIdx));
				max = Math.min(getLastValidIndex(depthIndex, fcolIdx),
						getLastValidIndex(depthIndex, lcolIdx));
			}
			// Distances outside the valid row range return NaN instead of extrapolating.
			if (Delta < TTTable[depthIndex][min][0])
				return Double.NaN;
			if (Delta > TTTable[depthIndex][max][0])
				return Double.NaN;

			double rate = 0;
			// Bisection on column 0, which must ascend, until min and max are adjacent rows
			// bracketing Delta.
			while (true) {
				if (Delta < TTTable[depthIndex][min + (max - min) / 2][0])
					max = min + (max - min) / 2;
				else
					min += (max - min) / 2;
				if (min + 1 >= max)
					break;
			}

			// The last table row is never used as the upper bracket; reaching it returns NaN.
			if (max >= TTTableRowSum - 1) {
				return Double.NaN;
			}
			// Example: rows at distances 1.0 and 1.5 with times 20 and 27 bracket Delta 1.2, so
			// rate is 0.4 and a single phase gives 20 + 0.4 × 7 = 22.8.
			rate = Math.abs(TTTable[depthIndex][min][0] - Delta)
					/ Math.abs(TTTable[depthIndex][max][0]
							- TTTable[depthIndex][min][0]);

			double min_f = TTTable[depthIndex][min][fcolIdx], max_f = TTTable[depthIndex][max][fcolIdx];
			if (min_f < 0 || max_f < 0)
				return Double.NaN;
			if (isSingle) {
				retVal = min_f + rate * (max_f - min_f);
				return retVal;
			}

			// For a pair, both phases are interpolated with the same rate, and the first is
			// subtracted from the second.
			double min_l = TTTable[depthIndex][min][lcolIdx], max_l = TTTable[depthIndex][max][lcolIdx];
			if (min_l < 0 || max_l < 0)
				return Double.NaN;

			retVal = min_l + rate * (max_l - min_l);

			retVal -= (min_f + rate * (max_f - min_f));
		} catch (ArrayIndexOutOfBoundsException ex) {
			retVal = Double.NaN;
		}
		return retVal;
	}

	/**
	 * Inverse of calTravelTime: bisects rows on the time column, or on the second-minus-first
	 * interval for a pair, which must rise with row; the answer is the midpoint of the two
	 * bracketing distances, not interpolated, e.g. rows at 1.0 and 1.5 give 1.25.
	 */
	public double calDelta(double depth, double time, String phaseType) {
		double retVal = 0;
		try {
			int depthIndex;
			depthIndex = getDepthIndex(depth);

			int fcolIdx = 0;
			int lcolIdx = 0;
			boolean isSingle = false;
			if (phaseType.indexOf(',') == -1) {
				isSingle = true;
				fcolIdx = getColumn(depth, phaseType);
				if (fcolIdx == -1)
					return Double.NaN;
			} else {
				isSingle = false;
				int idx = phaseType.indexOf(',');
				String pName = phaseType.substring(0, idx);
				String sName = phaseType.substring(idx + 1);
				fcolIdx = getColumn(depth, pName);
				if (fcolIdx == -1)
					return Double.NaN;
				lcolIdx = getColumn(depth, sName);
				if (lcolIdx == -1)
					return Double.NaN;
			}

			int min = 0;
			int max = TTTableRowSum;

			if (isSingle) {
				min = getFirstValidIndex(depthIndex, fcolIdx);
				// Times below the value at the first valid row, or above the value at the last
				// valid row, return NaN.
				if (time < TTTable[depthIndex][min][fcolIdx])
					return Double.NaN;

				max = getLastValidIndex(depthIndex, fcolIdx);
				if (time > TTTable[depthIndex][max][fcolIdx])
					return Double.NaN;
			} else {
				min = Math.max(getFirstValidIndex(depthIndex, fcolIdx),
						getFirstValidIndex(depthIndex, lcolIdx));
				max = Math.min(getLastValidIndex(depthIndex, fcolIdx),
						getLastValidIndex(depthIndex, lcolIdx));

				if (time < (TTTable[depthIndex][min][lcolIdx] - TTTable[depthIndex][min][fcolIdx]))
					return Double.NaN;
				if (time > (TTTable[depthIndex][max][lcolIdx] - TTTable[depthIndex][max][fcolIdx]))
					return Double.NaN;
			}

			double tempTime = 0;
			int mid = 0;
			while (true) {
				mid = min + (max - min) / 2;
				if (isSingle) {
					tempTime = TTTable[depthIndex][mid][fcolIdx];
					// A negative cell inside the range marks a missing value and stops the search
					// with NaN.
					if (tempTime < 0)
						return Double.NaN;
				} else {
					tempTime = TTTable[depthIndex][mid][lcolIdx];
					if (tempTime < 0)
						return Double.NaN;

					if (TTTable[depthIndex][mid][fcolIdx] < 0)
						return Double.NaN;
					tempTime -= TTTable[depthIndex][mid][fcolIdx];
				}
				if (time < tempTime) {
					max = min + (max - min) / 2;
				} else {
					min += (max - min) / 2;
				}
				if (min + 1 >= max)
					break;
			}

			if (max >= TTTableRowSum - 1) {
				return Double.NaN;
			}

			retVal = (TTTable[depthIndex][min][0] + TTTable[depthIndex][max][0]) / 2;
		} catch (ArrayIndexOutOfBoundsException ex) {
			retVal = Double.NaN;
		}
		return retVal;
	}

	/**
	 * Returns the first row with a positive entry, or 0 when there is none; getLastValidIndex
	 * mirrors this from the end, so an empty column gives 0 for both.
	 */
	private int getFirstValidIndex(int depthIndex, int colIdx) {
		int min = 0;
		for (int i = 0; i < TTTableRowSum; i++) {
			if (TTTable[depthIndex][i][colIdx] > 0) {
				min = i;
				break;
			}
		}
		return min;
	}

	private int getLastValidIndex(int depthIndex, int colIdx) {
		int max = 0;
		for (int i = TTTableRowSum - 1; i >= 0; i--) {
			if (TTTable[depthIndex][i][colIdx] > 0) {
				max = i;
				break;
			}
		}
		return max;
	}
}
