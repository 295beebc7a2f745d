/*
 * Holds one response: its CAL2 line, an optional PAZ2 stage and numeric value arrays.
 */
package cn.org.ralrivel.seis.evtformat.gse;

class ResponseBlk {
	public CAL2 cal2;
	public PAZ2 paz2;

	public double[] real;
	public double[] im;

	public double[] freq;
	public double[] amp;
	public double[] phase;

	public double[] cfreq;
	public double[][] slope;
	public double[] factor;
}
