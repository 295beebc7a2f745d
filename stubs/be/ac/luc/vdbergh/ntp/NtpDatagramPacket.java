// Stand-in for be.ac.luc.vdbergh.ntp.NtpDatagramPacket (a small LGPL NTP library, not served):
// the 48-byte NTP packet, handed on to commons-net's NtpV3Impl, plus the time the reply arrived
// and the clock offset and round-trip delay computed from it (commons-net TimeInfo).
package be.ac.luc.vdbergh.ntp;

import java.net.DatagramPacket;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.TimeInfo;

public class NtpDatagramPacket {
	private final NtpV3Impl p = new NtpV3Impl();
	private TimeStamp reception;

	/** An empty packet; its datagram buffer can be read into. */
	public NtpDatagramPacket() {
	}

	public NtpDatagramPacket(DatagramPacket dp) {
		p.setDatagramPacket(dp);
	}

	public NtpDatagramPacket(NtpHeader header, TimeStamp reference, TimeStamp originate,
			TimeStamp receive, TimeStamp transmit) {
		System.arraycopy(header.data, 0, p.getDatagramPacket().getData(), 0, 16);
		p.setReferenceTime(reference.ts);
		p.setOriginateTimeStamp(originate.ts);
		p.setReceiveTimeStamp(receive.ts);
		p.setTransmitTime(transmit.ts);
	}

	/** The datagram over this packet's own 48-byte buffer. */
	public DatagramPacket getDatagramPacket() {
		return p.getDatagramPacket();
	}

	public NtpHeader getHeader() {
		byte[] h = new byte[16];
		System.arraycopy(p.getDatagramPacket().getData(), 0, h, 0, 16);
		return new NtpHeader(h);
	}

	public TimeStamp getTransmitTimeStamp() {
		return new TimeStamp(p.getTransmitTimeStamp().ntpValue());
	}

	public void setReceptionTimeStamp(TimeStamp reception) {
		this.reception = reception;
	}

	/** Round-trip delay and local clock offset (ms), from the four timestamps. */
	public String getInfo() {
		TimeInfo info = new TimeInfo(p, reception.ts.getTime(), true);
		return "roundtrip delay " + info.getDelay() + " ms, clock offset " + info.getOffset() + " ms";
	}

	public String toString() {
		return getHeader() + "\nreference " + new TimeStamp(p.getReferenceTimeStamp().ntpValue())
				+ "\noriginate " + new TimeStamp(p.getOriginateTimeStamp().ntpValue())
				+ "\nreceive   " + new TimeStamp(p.getReceiveTimeStamp().ntpValue())
				+ "\ntransmit  " + new TimeStamp(p.getTransmitTimeStamp().ntpValue())
				+ "\nreception " + reception;
	}
}
