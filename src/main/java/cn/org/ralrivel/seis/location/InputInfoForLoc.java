/*
 * Bundles counts of stations and phases with per-station phase lists and station locations so they
 * can be serialized together.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;

import java.io.Serializable;
import java.util.Vector;

/**
 * 定位程序的输入数据
 */
public class InputInfoForLoc implements Serializable {
	static final long serialVersionUID = -8646616048797207044L;

	private int locStnSum;

	private int locPhaSum;

	private Vector<Phase>[] stnPhases;

	private StnLocation[] stnLocations;

	public InputInfoForLoc() {
	}

	/**
	 * Stores all four as given, sharing the arrays rather than copying them. Nothing checks the
	 * counts against the array lengths.
	 */
	public void setInputData(int locStnSum, int locPhaSum,
			Vector<Phase>[] stnPhases, StnLocation[] stnLocations) {
		this.locStnSum = locStnSum;
		this.locPhaSum = locPhaSum;
		this.stnPhases = stnPhases;
		this.stnLocations = stnLocations;
	}

	public int getLocStnSum() {
		return locStnSum;
	}

	public int getLocPhaSum() {
		return locPhaSum;
	}

	public Vector<Phase>[] getStnPhases() {
		return stnPhases;
	}

	public StnLocation[] getStnLocations() {
		return stnLocations;
	}
}
