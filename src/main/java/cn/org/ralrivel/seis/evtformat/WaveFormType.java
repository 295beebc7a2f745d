/*
 * Shared int codes for waveform file formats, string identifiers for three stream formats, a
 * station-count error value and ground-motion quantity codes. Any class that implements the
 * interface can use them as plain constants.
 */
package cn.org.ralrivel.seis.evtformat;

public interface WaveFormType {
	public static final int FORMAT_UNKNOWN = -1;
	public static final int FORMAT_EDAS_NEW = 0;
	public static final int FORMAT_EDAS_OLD = 1;
	public static final int FORMAT_JZIP_EVENT = 2;
	public static final int FORMAT_MULTI_EDAS = 3;
	public static final int FORMAT_TDE = 4;
	public static final int FORMAT_RTEVTDATA = 5;
	public static final int FORMAT_RT_MINI_SEED_DATA = 6;
	public static final int FORMAT_SEED_VOLUME = 7;
	public static final int FORMAT_DATABASE = 8;
	public static final int FORMAT_EDAS_ZIP = 9;
	
	public static final String JZipEvtID   = "JZipEvt";
	public static final String RTEvtData_ID = "FORMAT_RTStreamData";
	public static final String RT_MINI_SEED_DATA_ID = "FORMAT_RTMiniSeedData";
	public static final int ErrorStnNum = -1;
	
	/**
	 * Ground-motion quantity codes run from 0 to 3, a separate numbering from the format codes
	 * above, so the two sets overlap in value.
	 */
	public static final int DISPLACEMENT = 0;
	public static final int VELOCITY = 1;
	public static final int ACCELERATION = 2;
	public static final int SD = 3;
}
