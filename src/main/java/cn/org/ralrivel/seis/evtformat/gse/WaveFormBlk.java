/*
 * Groups the WID2 header of one waveform with its related line records.
 */
package cn.org.ralrivel.seis.evtformat.gse;

class WaveFormBlk {
	public WID2 wid2;
	
	public OUT2 out2;
	public DLY2 dly2;
	
	public STA2 sta2;
	public EID2 eid2;
	
	public BEA2 bea2;
	public DAT2 dat2;
	
	public CHK2 chk2;
}
