/*
 * Loads a binary travel-time table into a float array indexed by phase, distance step and depth
 * step, and answers two kinds of lookup from it. One lookup gives the travel time of a phase at a
 * depth and distance. The other runs the reverse: it finds the distance that matches an observed
 * time, or the time difference between two phases. setAspi91FileName reads the whole table, and
 * calTravelTime and calDelta use only the fields that read fills, so the table must be loaded
 * before either is called. A table entry below zero means the cell has no value and gives NaN.
 * Integer phase codes are turned into table names, and a pair of names is joined with a comma for
 * difference lookups.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.io.LittleEndianInputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 基于aspi91二进制走时表的走时及震中距计算
 */
public class Aspi91Table implements ComputedTravelTime {
	static Logger logger = Logger.getLogger(Aspi91Table.class);

	/**
	 * Header values from the file; node k along distance lies at k*stepDelta and node j along
	 * depth at j*stepDepth.
	 */
	private int nPhase;
	private int nDelta;
	private int nDepth;
	private int stepDelta;
	private int stepDepth;
	/**
	 * Names in file order, so position i here is the first index of at.
	 */
	private String[] phaseName;

	/**
	 * Indexed as at[phase][distance node][depth node], with depth the fastest-changing index.
	 */
	private float[][][] at;

	private String aspi91FileName = "aspi91.bin";

	/**
	 * The file holds five little-endian ints, then nPhase names in 10-byte fields whose padding
	 * trim removes, then the floats; the loop order below must match that layout.
	 */
	private void readASPI91BIN() throws IOException {
		LittleEndianInputStream tableIn =
			new LittleEndianInputStream(
				new BufferedInputStream(
					new FileInputStream(aspi91FileName),
					4096));

		nPhase = tableIn.readInt(); //震相个数
		nDelta = tableIn.readInt(); //震中距个数
		nDepth = tableIn.readInt(); //深度个数
		stepDelta = tableIn.readInt(); //震中距间隔
		stepDepth = tableIn.readInt(); //深度间隔

		phaseName = new String[nPhase];
		byte[] bPhaseName = new byte[10];

		for (int i = 0; i < nPhase; i++) {
			tableIn.read(bPhaseName);
			phaseName[i] = new String(bPhaseName).trim();
		}

		at = new float[nPhase][nDelta][nDepth];

		for (int i = 0; i < nPhase; i++) {
			for (int k = 0; k < nDelta; k++) {
				for (int j = 0; j < nDepth; j++) {
					at[i][k][j] = tableIn.readFloat();
				}
			}
		}

		tableIn.close();
	}

	//不读出整个结构，读部分的结构
	double calTravalTimeAtCalcOneMode(
		double Depth,
		double Delta,
		String phaseType) {
		// Reads the header again into the shared fields, then jumps straight to the entries it
		// needs; on an IOException the trace is printed and 0 is returned, not NaN.
		double t = 0;
		
		try {
			LittleEndianInputStream tableIn =
				new LittleEndianInputStream(
					new BufferedInputStream(
						new FileInputStream(aspi91FileName),
						4096));
			
			nPhase = tableIn.readInt(); //震相个数
			nDelta = tableIn.readInt(); //震中距个数
			nDepth = tableIn.readInt(); //深度个数
			stepDelta = tableIn.readInt(); //震中距间隔
			stepDepth = tableIn.readInt(); //深度间隔
			phaseName = new String[nPhase];
			byte[] bPhaseName = new byte[10];
			int i;
			for (i = 0; i < nPhase; i++) {
				tableIn.read(bPhaseName);
				phaseName[i] = new String(bPhaseName).trim();
			}
			
			for (i = 0; i < nPhase; i++) {
				if (phaseType.equals(phaseName[i]))
					break;
			} //查震相名对应的索引
			
			if (i == nPhase) {
				tableIn.close();
				return Double.NaN;
			}
			
			// A distance exactly on the last node passes this check and is answered by the
			// exact-match branch, so node k+1 is never read past the table.
			if (Delta > ((nDelta - 1) * stepDelta)) {
				tableIn.close();
				return Double.NaN;
			} //如果震中距超出了剖面范围,返回
			
			if (Depth > ((nDepth - 1) * stepDepth)) {
				tableIn.close();
				return Double.NaN;
			} //如果震源超出了剖面范围,返回
			
			int k = (int) (Delta / stepDelta);
			int j = (int) (Depth / stepDepth);
			
			// The header and names are already consumed, so this counts 4-byte floats from the
			// start of the data: for i=1, nDelta=100, nDepth=50, k=3, j=2 it skips (5000+150+2)*4
			// = 20608 bytes.
			tableIn.skipBytes(((i * nDelta * nDepth) + k * nDepth + j) * 4); //3维度的剖面索引
			float t1 = tableIn.readFloat(); //读下界
			if (t1 < 0) {
				tableIn.close();
				return Double.NaN;
			} //如果此值为负,说明无效
			
			if (Delta == k * stepDelta) {
				t = t1;
				tableIn.close();
				return t;
			} //正好有该数据
			
			// The read left the stream just past t1, and the same depth at distance node k+1 lies
			// nDepth floats on from t1.
			tableIn.skipBytes((nDepth * 4)-4); //下个索引
			float t2 = tableIn.readFloat(); //读上界
			if (t2 < 0) {
				tableIn.close();
				return Double.NaN;
			} //如果此值为负,说明无效
			
			// Interpolation runs along distance only, and depth is truncated to the node at or
			// below it: t1=30, t2=40, stepDelta=2, Delta=5 give k=2 and t=35.
			t = t1 + ((t2 - t1) * (Delta - k * stepDelta) / stepDelta); //套用公式		
			tableIn.close();
			return t;
		} catch (IOException IOE) {
			IOE.printStackTrace();
		}
		return t;
	}

	/**
	 * Same lookup as the streaming version, but read from the loaded array.
	 */
	private double calTravelTimeAtCalcAllMode(
		double depth,
		double delta,
		String phaseType) {
		int i;
		for (i = 0; i < nPhase; i++) {
			if (phaseType.equals(phaseName[i]))
				break;
		} //查震相名对应的索引
		if (i == nPhase) {
			return java.lang.Double.NaN;
		}
		if (delta > ((nDelta - 1) * stepDelta)) {
			return java.lang.Double.NaN;
		} //如果震中距超出了剖面范围,返回

		if (depth > ((nDepth - 1) * stepDepth)) {
			return java.lang.Double.NaN;
		} //如果震源超出了剖面范围,返回

		int k = (int) (delta / stepDelta);
		int j = (int) (depth / stepDepth);
		float t1 = at[i][k][j]; //读下界
		if (t1 < 0) {
			return java.lang.Double.NaN;
		} //如果此值为负,说明无效

		if (delta == k * stepDelta) {
			double t = t1;
			return t;
		} //正好有该数据

		float t2 = at[i][k + 1][j];
		if (t2 < 0) {
			return Double.NaN;
		} //如果此值为负,说明无效

		double t = t1 + ((t2 - t1) * (delta - k * stepDelta) / stepDelta); //套用公式

		return t;
	}

	public double calTravelTime(double depth, double delta, String phaseType) {
		double time=calTravelTimeAtCalcAllMode(depth, delta, phaseType);
		return time;
	}

	/**
	 * Returns -1 when the name is absent; if a name appears twice, the first one wins.
	 */
	private int getPhaseIndex(String ph) {
		int iph = -1;
		for (int i = 0; i < nPhase; i++) {
			if (ph.equals(phaseName[i])) {
				iph = i;
				break;
			}
		} //查震相名对应的索引
		return iph;
	}

	public double calDelta(double depth, double time, String phaseType) {
		// Depth is rounded to the nearest node here, not truncated: with stepDepth=10, a depth of
		// 14 uses node 1 and 15 uses node 2.
		int idepth = (int) Math.round(depth / stepDepth);
		if (idepth >= nDepth)
			return Double.NaN;

		int iphf = -1;
		int iphl = -1;
		boolean isSingle = false;
		// "A,B" means time is B minus A, the difference handled in the last branch.
		if (phaseType.indexOf(',') == -1) {
			isSingle = true;
			iphf = getPhaseIndex(phaseType);
			if (iphf == -1)
				return Double.NaN;
		} else {
			isSingle = false;
			int idx = phaseType.indexOf(',');

			String pName = phaseType.substring(0, idx);
			String sName = phaseType.substring(idx + 1);

			iphf = getPhaseIndex(pName);
			if (iphf == -1)
				return Double.NaN;
			iphl = getPhaseIndex(sName);
			if (iphl == -1)
				return Double.NaN;
		}
		if (isSingle) {
			// Compares the curve's two ends at this depth to pick the scan direction, then
			// interpolates between the first node whose time exceeds the input and the node before
			// it: times 10, 20, 30 with step 1 and time 25 give 1.5.
			if (at[iphf][0][idepth] < at[iphf][nDelta - 1][idepth]) { //走时递增
				if (time < at[iphf][0][idepth]
					|| time > at[iphf][nDelta - 1][idepth])
					return Double.NaN;
				int j;
				for (j = 0; j < nDelta; j++) {
					if (time < at[iphf][j][idepth]) {
						break;
					}
				}
				return stepDelta * (j - 1)
					+ stepDelta
						* (time - at[iphf][j - 1][idepth])
						/ (at[iphf][j][idepth] - at[iphf][j - 1][idepth]);
			} else { //走时递减
				if (time > at[iphf][0][idepth]
					|| time < at[iphf][nDelta - 1][idepth])
					return Double.NaN;
				int j;
				// Scans from the far end for a falling curve and interpolates back from node j+1.
				for (j = nDelta - 1; j >= 0; j--) {
					if (time < at[iphf][j][idepth])
						break;
				}
				return stepDelta * (j + 1)
					- stepDelta
						* (time - at[iphf][j + 1][idepth])
						/ (at[iphf][j][idepth] - at[iphf][j + 1][idepth]);
			}
		} else { //使用时间差计算
			// The difference curve is scanned from the near end; a time below the first difference
			// or above the last gives NaN.
			if (time < at[iphl][0][idepth] - at[iphf][0][idepth])
				return Double.NaN;
			int j;
			for (j = 0; j < nDelta; j++) {
				if (time < at[iphl][j][idepth] - at[iphf][j][idepth])
					break;
			}
			if (j == nDelta)
				return Double.NaN;
			return stepDelta * (j - 1)
				+ stepDelta
					* (time
						- (at[iphl][j - 1][idepth] - at[iphf][j - 1][idepth]))
					/ (at[iphl][j][idepth]
						- at[iphf][j][idepth]
						- (at[iphl][j - 1][idepth]
							- at[iphf][j - 1][idepth]));
		}
	}

	/**
	 * An unknown code maps to an empty name, which is then looked up like any other name.
	 */
	public double calTravelTime(
		double depth,
		double Delta,
		int phaseType) {
		return calTravelTime(depth, Delta, getPhaseType(phaseType));
	}

	public double calDelta(
		double depth,
		double time,
		int phaseType) {
		return calDelta(depth, time, getPhaseType(phaseType));
	}

	public double calTravelTime(double[] Src, double[] Stn, String phaseType) {
		return Double.NaN;
	}

	public double calTravelTime(double[] Src, double[] Stn, int phaseType) {
		return Double.NaN;
	}

	/**
	 * Codes for two phases give "first,second", which calDelta's comma branch reads as a
	 * difference.
	 */
	public String getPhaseType(int phaseType) {
		String pType = "";
		if (phaseType == PN) {
			pType = "Pn";
		} else if (phaseType == SN) {
			pType = "Sn";
		} else if (phaseType == PG) {
			pType = "Pg";
		} else if (phaseType == SG) {
			pType = "Sg";
		} else if (phaseType == P) {
			pType = "P";
		} else if (phaseType == S) {
			pType = "S";
		} else if (phaseType == Pg1) {
			pType = "Pg1";
		} else if (phaseType == Sg1) {
			pType = "Sg1";
		} else if (phaseType == LG1) {
			pType = "LG1";
		} else if (phaseType == LG2) {
			pType = "LG2";
		} else if (phaseType == SG_PG) {
			pType = "Pg,Sg";
		} else if (phaseType == SN_PN) {
			pType = "Pn,Sn";
		} else if (phaseType == SG_PN) {
			pType = "Pn,Sg";
		} else if (phaseType == S_P) {
			pType = "P,S";
		}
		return pType;
	}

	public String getAspi91FileName() {
		return aspi91FileName;
	}

	/**
	 * Loads the table at once; a read error is only printed, leaving whatever fields were set
	 * before it.
	 */
	public void setAspi91FileName(String aspi91FileName) {
		this.aspi91FileName = aspi91FileName;
		try {
			readASPI91BIN();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {
		Aspi91Table aspi = new Aspi91Table();

		aspi.setAspi91FileName("/home/jopens-0.2/msdp/cfg/aspi91.bin");

		double t = aspi.calTravelTime(10, 30, "PP");
		System.out.println(t);
		t = aspi.calTravelTime(50, 2, "P");
		System.out.println(t);

		System.out.println(aspi.calDelta(50, 31.310999, "P"));
		System.out.println(aspi.calDelta(49, 31.310999, "P"));
		System.out.println(aspi.calDelta(51, 31.310999, "P"));

		System.out.println(aspi.calDelta(10, 436.5, "PP"));
		System.out.println(aspi.calDelta(5, 24.180, "Pn,Sn") * 111.19);
	}
}
