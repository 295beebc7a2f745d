/*
 * Holds the command codes of the EDAS frame protocol, plus a frame's site ID, command and length
 * behind plain getters and setters. The input command codes all begin with 0x10, and the data
 * frame flags begin with 0x55. The _RETURN codes for sample rate, high filter, site ID,
 * calibration parameters, environment, GPS info and calibration wait time are their request codes
 * plus 0x1000.
 */
package cn.org.ralrivel.liss.port.edas;

public class GeneralEDASFrame
{
	// Input commands.
	private static final int CMD_REQUEST_DATA = 0x1012;
	private static final int CMD_SET_SAMPLE_RATE = 0x1004;
	private static final int CMD_SET_SAMPLE_RATE_RETURN = 0x2004;
	private static final int CMD_SET_HIGH_FILTER = 0x1060;
	private static final int CMD_SET_HIGH_FILTER_RETURN = 0x2060;
	private static final int CMD_SET_SITE_ID = 0x1008;

	private static final int CMD_SET_SITE_ID_RETURN = 0x2008;

	private static final int CMD_SET_COM_PORT = 0x100a;

	private static final int CMD_SET_CALI_PAR = 0x1007;

	private static final int CMD_SET_CALI_PAR_RETURN = 0x2007;

	private static final int CMD_GET_ENVIRONMENT = 0x1061;

	private static final int CMD_GET_ENVIRONMENT_RETURN = 0x2061;

	private static final int CMD_GET_GPS_INFO = 0x1062;

	private static final int CMD_GET_GPS_INFO_RETURN = 0x2062;

	private static final int CMD_GET_PAR_TABLE = 0x1063;

	private static final int CMD_GET_PAR_TABLE_RETURN = 0x1063;

	private static final int CMD_START_CALIBRATION = 0x1006;

	private static final int CMD_CALI_WAIT_TIME = 0x1064;

	private static final int CMD_CALI_WAIT_TIME_RETURN = 0x2064;

	// DataFrame commands with Compress type

	private static final int CMD_DATA_FLAG_24_COMPRESS = 0x55CC;

	// DataFrame commands.
	private static final int CMD_DATA_FLAG_24_3_SR_01 = 0x55BB;
	private static final int CMD_DATA_FLAG_24_3_SR_50 = 0x55AA;

	private static final int CMD_DATA_FLAG_16_3_SR_50 = 0x5555;

	/**
	 * Component order Z, E, N, the same order EdasServPort assigns to decoded frames.
	 */
	private static final String[] compCode = { "Z", "E", "N" };

	/**
	 * Four-byte frame header sequence stored as int values, each within 0 to 255.
	 */
	private static final int[] frameHead = { 0xBF, 0x13, 0x97, 0x74 };

	private int siteID;

	private int cmd;

	private int frameLength;

	private byte[] buffer;

	private int checksum;

	public int getSiteID()
	{
		return (siteID);
	}

	public void setSiteID(int newSiteID)
	{
		siteID = newSiteID;
	}

	public void setCmd(int newCmd)
	{
		cmd = newCmd;
	}

	public int getCmd()
	{
		return (cmd);
	}

	public void setFrameLength(int newFrameLength)
	{
		frameLength = newFrameLength;
	}

	public int getFrameLength()
	{
		return (frameLength);
	}

}
