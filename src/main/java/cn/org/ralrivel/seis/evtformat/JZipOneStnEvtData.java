package cn.org.ralrivel.seis.evtformat;

import java.io.Serializable;
import java.util.Date;

public class JZipOneStnEvtData implements Serializable {

	static final long serialVersionUID = 6267430221850890184L;
	public Date EventDate;
	/**
	 * Record length of this station in seconds.
	 */
	public int TRL;	//记录长度(以秒为单位)//Record Total Length
	public StationInfo SI;
	public Response[] Rspns;//地震仪器响应数据信息//Instrument resonse
	/**
	 * Status flags for the station's data, such as out_test, GAP or CALI.
	 */
	public int[] Flag;		//Kind of out_test, GAP, CALI,etc.
	/**
	 * One sample array per component, indexed like Rspns.
	 */
	public double[][] WDat;

}
