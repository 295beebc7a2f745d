/*
 * Round-trips GSE2.1 text through GSELogMsg, DAT2 and GSEManager, checking that each block decoder
 * stops at the line that heads the next block and hands it back through getNextTypeHeadLine.
 * getGSEDataMsgType maps a DATA_TYPE line to a code; the tests expect 0 for LOG and 3 for
 * WAVEFORM.
 */
package cn.org.ralrivel.seis.evtformat.gse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/** A GSE2.1 log message is written with its DATA_TYPE line and read back up to the next message. */
public class GSELogMsgTest {

	@Test
	public void writeAndRead() throws Exception {
		GSELogMsg msg = new GSELogMsg();
		msg.logMsgs = new String[] { "station XX/STA1 back on line", "2 gaps filled" };
		StringWriter text = new StringWriter();
		BufferedWriter w = new BufferedWriter(text);
		msg.enCod(w);
		// A following header is appended so that deCod has a block boundary to stop at.
		w.write("DATA_TYPE WAVEFORM GSE2.1");
		w.newLine();
		w.close();
		BufferedReader r = new BufferedReader(new StringReader(text.toString()));
		String head = r.readLine();
		assertEquals("DATA_TYPE LOG GSE2.1", head);
		assertEquals(0, new GSEManager().getGSEDataMsgType(head));
		GSELogMsg back = new GSELogMsg();
		// deCod takes the header line already read, plus the reader positioned just after it.
		back.deCod(head, r);
		assertArrayEquals(msg.logMsgs, back.logMsgs);
		assertEquals(3, new GSEManager().getGSEDataMsgType(back.getNextTypeHeadLine()));
	}

	@Test
	public void managerReadsTheMessagesInTurn() throws Exception {
		GSEManager manager = new GSEManager();
		// After the BEGIN, MSG_TYPE and MSG_ID lines, each DATA_TYPE LOG block holds one line, and
		// getNextDataMsg returns the blocks in file order.
		manager.openGSEFile(new BufferedReader(new StringReader("BEGIN GSE2.1\nMSG_TYPE DATA\nMSG_ID 1 XX\n"
				+ "DATA_TYPE LOG GSE2.1\nfirst\nDATA_TYPE LOG GSE2.1\nsecond\nDATA_TYPE LOG GSE2.1\nthird\nSTOP\n")));
		assertArrayEquals(new String[] { "first" }, ((GSELogMsg) manager.getNextDataMsg()).logMsgs);
		assertArrayEquals(new String[] { "second" }, ((GSELogMsg) manager.getNextDataMsg()).logMsgs);
	}

	/** A waveform block's rows end at its CHK2 line; the line after the blank one heads the next message. */
	@Test
	public void waveformBlockEndsAtItsChecksumLine() throws Exception {
		DAT2 dat = new DAT2();
		// The blank line after CHK2 is passed over, and the DATA_TYPE line after it is kept as the
		// next head.
		dat.deCod("DAT2", new BufferedReader(new StringReader("AAAA\nBBBB\nCHK2 12345678\n\nDATA_TYPE LOG GSE2.1\n")));
		assertEquals(2, dat.nRow);
		assertEquals("BBBB", dat.getFieldValue(0, 1));
		assertEquals("DATA_TYPE LOG GSE2.1", dat.getNextTypeHeadLine());
	}
}
