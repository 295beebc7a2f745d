/*
 * Reads and writes a RESPONSE data message as response blocks keyed by station code plus channel
 * code. Decoding walks lines until the next data message head, building each block from a CAL2
 * line, an optional PAZ2 line after it and that stage's pole and zero pairs. Encoding writes the
 * message header, then every stored block.
 */
package cn.org.ralrivel.seis.evtformat.gse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

final class ResponseMsg extends GSEDataMessage {

	HashMap map = new HashMap();

	@Override
	public void deCod(String aheadLine, BufferedReader reader) throws IOException {
		super.deCod(aheadLine, reader);
		// Scanning restarts from aheadLine, whatever super.deCod did.
		headLine = aheadLine;
		while (!isDataMessageHead(headLine)) {
			if (headLine.startsWith(" (")) {
				headLine = reader.readLine();
				continue;
			}
			ResponseBlk rspBlk = new ResponseBlk();
			if (headLine.startsWith("CAL2")) {
				rspBlk.cal2 = new CAL2();
				rspBlk.cal2.deCod(headLine, reader);
				headLine = rspBlk.cal2.getNextTypeHeadLine();
			}
			if (headLine.startsWith("PAZ2")) {
				rspBlk.paz2 = new PAZ2();
				rspBlk.paz2.deCod(headLine, reader);
				headLine = rspBlk.paz2.getNextTypeHeadLine();
				int i = 1;
				// With NPOLE 2 and NZERO 3, npz is 5 and the next five lines are read. Each line
				// is split on whitespace into a real part and an imaginary part.
				int npz = ((Integer) rspBlk.paz2.getFieldValue(cn.org.ralrivel.seis.evtformat.gse.PAZ2.NPOLE)).intValue()
						+ ((Integer) rspBlk.paz2.getFieldValue(cn.org.ralrivel.seis.evtformat.gse.PAZ2.NZERO)).intValue();
				if (npz < 0)
					throw new IOException("Invalid number of poles and zeros in PAZ2: " + npz);
				rspBlk.real = new double[npz];
				rspBlk.im = new double[npz];
				while (i <= npz) {
					StringTokenizer st = new StringTokenizer(headLine);
					rspBlk.real[i - 1] = Double.parseDouble(st.nextToken());
					rspBlk.im[i - 1] = Double.parseDouble(st.nextToken());
					headLine = reader.readLine();
					i++;
				}
			}
			// key is station code followed by channel code
			if (rspBlk.cal2 != null) {
				String key = (String) rspBlk.cal2.getFieldValue(cn.org.ralrivel.seis.evtformat.gse.CAL2.STA) + (String) rspBlk.cal2.getFieldValue(cn.org.ralrivel.seis.evtformat.gse.CAL2.CHAN);
				map.put(key, rspBlk);
			} else if (rspBlk.paz2 == null) {
				headLine = reader.readLine();
			}
		}
	}

	@Override
	public void enCod(BufferedWriter writer) throws IOException {
		super.enCod(writer);
		// Blocks come out in HashMap order, not input order. cal2 is set on every stored block,
		// which the call below relies on.
		ResponseBlk[] rspBlk = (ResponseBlk[])map.values().toArray(new ResponseBlk[0]);
		for (int i = 0; i < rspBlk.length; i++) {
			rspBlk[i].cal2.enCod(writer);
			if (rspBlk[i].paz2 != null) {
				rspBlk[i].paz2.enCod(writer);
				int j = 0;
				while(j < rspBlk[i].real.length){
					writer.write(" " + rspBlk[i].real[j] + " " + rspBlk[i].im[j]);
					writer.newLine();
					j++;
				}
			}
		}

	}

	public ResponseMsg() {
		dataType = "RESPONSE";
	}

}
