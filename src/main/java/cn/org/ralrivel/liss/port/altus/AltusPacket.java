/*
 * Holds integer codes for a packet's command byte, which AltusInputStream reads as byte 0. Every
 * reply code has bit 0x80 set and every command code is below 0x80. Several replies equal their
 * command plus 0x80, such as PKC_PING 0x08 and PKR_PING 0x88, but not all: PKC_EXTSTATUS is 0x1E
 * while PKR_EXTSTATUS is 0x86.
 */
package cn.org.ralrivel.liss.port.altus;

// Altus packet type codes: PKC_* are commands, PKR_* are replies.
public class AltusPacket {
	public static final int PKC_ACQSTART = 0x0A;
	public static final int PKC_ACQSTOP = 0x0B;
	public static final int PKC_GETPARAMS = 0x01;
	public static final int PKC_SETPARAMS = 0x02;
	public static final int PKC_GETSTATUS = 0x03;
	public static final int PKC_OPENDIR = 0x0C;
	public static final int PKC_GETDIR = 0x04;
	public static final int PKC_CLOSEDIR = 0x0D;
	public static final int PKC_OPENFILE = 0x0E;
	public static final int PKC_GETFILE = 0x05;
	public static final int PKC_CLOSEFILE = 0x0F;
	public static final int PKC_PING = 0x08;
	public static final int PKC_RMDIR = 0x12;
	public static final int PKC_CHDIR = 0x14;
	public static final int PKC_GETDIRNAME = 0x16;
	public static final int PKC_RESETALARM = 0x17;
	public static final int PKC_FT = 0x15;
	public static final int PKC_TRIGGER = 0x18;
	public static final int PKC_DETTRIGGER = 0x19;
	public static final int PKC_TIME = 0x1A;
	public static final int PKC_GETEVTSUMMARY = 0x1B;
	public static final int PKC_PASSWORD = 0x1C;
	public static final int PKC_EXTSTATUS = 0x1E;
	public static final int PKC_DELETEFILE = 0x06;

	public static final int PKR_ACK = 0x80;
	public static final int PKR_PARAMS = 0x81;
	public static final int PKR_STATUS = 0x83;
	public static final int PKR_DIR = 0x84;
	public static final int PKR_FILE = 0x85;
	public static final int PKR_PING = 0x88;
	public static final int PKR_DIRNAME = 0x96;
	public static final int PKR_EVT_SUMMARY = 0x9B;
	public static final int PKR_EXTSTATUS = 0x86;

	public static final int PKC_SETALARM = 0x09;
	public static final int PKC_MSG = 0x00;
	public static final int PKC_SI = 0x1D;
	public static final int PKC_STRCTRL = 0x20;
	public static final int PKC_STRSEND = 0x21;

	public static final int PKR_NAK = 0x89;
	/**
	 * AltusInputStream builds data frames only from packets with this command byte. It drops all
	 * others after their checksums pass.
	 */
	public static final int PKR_STRDATA = 0x8A;
}
