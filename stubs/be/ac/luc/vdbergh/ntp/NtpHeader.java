// Stand-in for be.ac.luc.vdbergh.ntp.NtpHeader (a small LGPL NTP library, not served): the first
// 16 bytes of an NTP packet (leap indicator, version, mode, stratum, poll, precision, root delay
// and dispersion, reference id).
package be.ac.luc.vdbergh.ntp;

import org.apache.commons.net.ntp.NtpV3Impl;

public class NtpHeader {
	/** A client request: NTP version 3, mode 3. */
	public static final NtpHeader defaultHeader = new NtpHeader(new byte[] { 0x1b, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });

	final byte[] data;

	public NtpHeader(byte[] data) {
		this.data = data.clone();
	}

	public String toString() {
		NtpV3Impl p = new NtpV3Impl();
		System.arraycopy(data, 0, p.getDatagramPacket().getData(), 0, 16);
		return "LI=" + p.getLeapIndicator() + " VN=" + p.getVersion() + " mode=" + p.getModeName()
				+ " stratum=" + p.getStratum() + " poll=" + p.getPoll() + " precision=" + p.getPrecision()
				+ " refId=" + p.getReferenceIdString();
	}
}
