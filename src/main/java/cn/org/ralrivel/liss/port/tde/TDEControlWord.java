/*
 * An eight-byte little-endian control word: a 32-bit data counter, a 16-bit command, and a 16-bit
 * check computed by XOR of the counter's high half, its low half and the command.
 */
package cn.org.ralrivel.liss.port.tde;

import java.nio.ByteOrder;

import javolution.io.Struct;

/** TDE-324 control word define */
public class TDEControlWord extends Struct {

	public final Unsigned32 nDataCt = new Unsigned32();
	public final Unsigned16 nCmd = new Unsigned16();
	public final Unsigned16 nChk = new Unsigned16();

	public TDEControlWord(int DataCt, short Cmd) {
		nDataCt.set(DataCt);
		nCmd.set(Cmd);

		int iChk = (DataCt >>> 16) ^ (DataCt & 0xFFFF) ^ Cmd;
		nChk.set(iChk);
	}

	public ByteOrder byteOrder() {
		return ByteOrder.LITTLE_ENDIAN;
	}



}
