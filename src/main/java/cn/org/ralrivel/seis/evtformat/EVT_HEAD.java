/*
 * Serializable event-record header holding two 16-byte flag and type buffers, record type and
 * process values, network parameters, and the first data slice's start both as an int and as a
 * WD_TIME.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.Serializable;

class EVT_HEAD implements Serializable {
	static final long serialVersionUID = 3001559426709712518L;
	public byte[] EvtFlag;
	public byte[] hostype;
	public int rectype;
	public int process;
	public NETPAR netpar;
	/*
	 * 第一片数据开始时间 可以从MCU返来的秒得到．
	 */
	public int data_begin;
	public WD_TIME data_start;
	public int rec_length;

	/*
	 * 每片数据记录的长度,从output的item中传来，这时由evt转换为bnr,其他格式可以没有这个时间. 为了处理MINI-SEED格式时用
	 */

	public EVT_HEAD() {
		EvtFlag = new byte[16];
		hostype = new byte[16];
		netpar = new NETPAR();
		data_start = new WD_TIME();
	}
}
