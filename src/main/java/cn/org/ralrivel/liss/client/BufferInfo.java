package cn.org.ralrivel.liss.client;

import java.util.StringTokenizer;

/**
 * The record buffer of one station as GETI reports it: station code, record count and the
 * sequence numbers held, oldest first.
 */
public class BufferInfo {
	private String stationCode;
	private String[] seqNumbers;

	/** Parses the GETI reply text "stn count id id ...". */
	BufferInfo(String reply) {
		StringTokenizer st = new StringTokenizer(reply);
		stationCode = st.nextToken();
		// The second token is the count; a non-number throws NumberFormatException and too few ids
		// after it throw NoSuchElementException.
		seqNumbers = new String[Integer.parseInt(st.nextToken())];
		for (int i = 0; i < seqNumbers.length; i++)
			seqNumbers[i] = st.nextToken();
	}

	public String[] getAllSeqNumber() {
		return seqNumbers;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer(stationCode).append(": ").append(seqNumbers.length)
				.append(" records");
		// With a count of 0 only the station and "0 records" are shown.
		if (seqNumbers.length > 0)
			buf.append(", ").append(seqNumbers[0]).append(" - ").append(seqNumbers[seqNumbers.length - 1]);
		return buf.toString();
	}
}
