/*
 * Serializable header stored as the "head" entry of a JZipEvent archive; JZipEvent reads its TSN,
 * TCN and TRL to size the arrays it restores.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.Serializable;

public class JZipEvtHead implements Serializable {
	static final long serialVersionUID = 5710232592658727791L;

	public String EvtFlag=WaveFormType.JZipEvtID;
	
	public int version = 2;//Default='2'
	
	public String NetName=null;//网络标志
	
	public int TCN; //触发道数
	public int TSN;	//触发台站数
	public int TRL;	//记录长度
	
}
