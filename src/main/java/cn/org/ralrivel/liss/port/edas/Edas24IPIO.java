/*
 * Reads and writes a little-endian binary frame protocol over a pair of streams, using Javolution
 * Struct classes to lay out each part of a frame. A frame is a 12-byte header (sync word, no,
 * type, length, REV), then a body whose layout is chosen by the type, then a 2-byte checksum
 * tailer. readFrame parses the header, picks a body class from the low 12 bits of the type and
 * reads the tailer; writeFrame encodes a Frame built by the static builders or by config.
 * calibrate, inquire and config each send one frame and then discard incoming frames until one
 * with the matching type arrives. The two sample-data bodies decode their payload into one
 * DataFrame per channel.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.util.StructUtil;
import cn.org.ralrivel.security.Bytes;
import cn.org.ralrivel.util.EdasSteim2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javolution.io.Struct;

import org.apache.log4j.Logger;

/**
 * An instance holds only the stream pair from setIO; the builders and all nested struct classes
 * are static, so frames can be built and encoded without any open stream.
 */
public class Edas24IPIO {
	static Logger logger = Logger.getLogger(Edas24IPIO.class);
	private DataInputStream in; //源
	private DataOutputStream out; //目标

	/**
	 * Opens nothing: in and out stay null until setIO is called, so setIO must run before any
	 * read, write or request method.
	 */
	public Edas24IPIO() throws IOException {
	}

	/**
	 * Calling it again switches all later reads and writes to the new pair. Only readFully and
	 * write are used on the wrappers, so all little-endian handling lives in the Struct classes.
	 */
	public void setIO(InputStream in, OutputStream out) {
		this.in = new DataInputStream(in);
		this.out = new DataOutputStream(out);
	}
	
	/**
	 * Rejects a record count read from a body if it is negative or larger than the frame's length
	 * field, before it sizes an array; e.g. a DAS sum of 5 in a frame of length 200 passes. The
	 * bound is the raw length, not length divided by record size, so it caps the allocation rather
	 * than proving the records fit.
	 */
	private static int checkedCount(int count, Frame frame) throws Edas24IPIOException {
		if (count < 0 || count > frame.header.length.get())
			throw new Edas24IPIOException("Invalid item count " + count + " in Frame: " + frame.header);
		return count;
	}

	/**
	 * Guards the length - N subtractions in readFrame, so a too-short length field raises
	 * Edas24IPIOException instead of a negative array size.
	 */
	private static void checkLength(Frame frame, int min) throws Edas24IPIOException {
		if (frame.header.length.get() < min)
			throw new Edas24IPIOException("Invalid Frame length: " + frame.header);
	}

	/**
	 * Sends the checksum already stored in the tailer; this method does not compute it. The flush
	 * puts a request on the wire before the request methods block in readFrame.
	 */
	public void writeFrame(Frame frame) throws Edas24IPIOException, IOException {
		out.write(frame.toByteArray());
		out.flush();
		if (logger.isDebugEnabled())
		    logger.debug("Send Frame: " + frame);
	}
	
	/**
	 * Blocks until a whole frame is read: the 12 header bytes, then a body sized by its class or
	 * by the length field, then the 2-byte tailer. The tailer checksum is stored but not checked
	 * here. Throws Edas24IPIOException for a bad count or length, or for an unknown type whose
	 * sync word is wrong; stream errors propagate as IOException.
	 */
	public Frame readFrame() throws Edas24IPIOException, IOException {
		Frame frame = new Frame();
		// 读取帧头
		StructUtil.readFully(frame.header, in);
		// 根据帧头信息读取帧内容
		int type=frame.header.type.get();
		// Tested on the unmasked value first: 0x5000 & 0xfff is 0, which the switch below would
		// otherwise take for STATION_INFO. This branch reads its own tailer and returns early.
		if (type == Header.ERROR_BROADCAST) {
			frame.body = new ERROR_BROADCAST();
			StructUtil.readFully(frame.body, in);
			StructUtil.readFully(frame.tailer, in);
			logger.warn("Got Error Broadcast Frame: "+frame);
			return frame;
		}
		// Masking drops the SET/GET/REQUEST base in the top nibble, so 0x1081, 0x2081 and 0x4081
		// all reach the GPS_INFO case; full-value constants in the case labels are masked the same
		// way.
		switch (type & 0xfff) {
		// 记录器信息
		case Header.STATION_INFO:
			frame.body = new STATION_INFO();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.HI_FILTER:
			frame.body = new HI_FILTER();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.SAMPLE_RATE:
			frame.body = new SAMPLE_RATE();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.INPUT_CONTROL:
			frame.body = new INPUT_CONTROL();
			StructUtil.readFully(frame.body, in);
			break;
		// 校准参数
		case Header.PULSE_PARAM:
			frame.body = new PULSE_PARAM();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.SINE_PARAM: {
			SINE_PARAM param = new SINE_PARAM();
			StructUtil.readFully(param, in);
			// pointNum tells how many 6-byte SINE_FREQ records follow the fixed part.
			param.freqs = new SINE_FREQ[checkedCount(param.pointNum.get(), frame)];
			for (int i = 0; i < param.freqs.length; i++) {
				param.freqs[i] = new SINE_FREQ();
				StructUtil.readFully(param.freqs[i], in);
			}
			frame.body = param;
		}
			break;
		case Header.RANDOM_PARAM:
			frame.body = new RANDOM_PARAM();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.STRONG_PARAM:
			frame.body = new STRONG_PARAM();
			StructUtil.readFully(frame.body, in);
			break;
		// The four start commands share one body layout, a single 32-bit start time.
		case Header.START_PULSE:
		case Header.START_SINE:
		case Header.START_RANDOM:
		case Header.START_STRONG:
			frame.body = new START_CALI();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.BAUD_RATE:
			frame.body = new BAUD_RATE();
			StructUtil.readFully(frame.body, in);
			break;
			// 工作参数
		case Header.GPS_INFO:
			frame.body = new GPS_INFO();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.VOLTAGE:
			frame.body = new VOLTAGE();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.TEMPERATURE:
			frame.body = new TEMPERATURE();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.CLOCK_ERR:
			frame.body = new CLOCK_ERR();
			StructUtil.readFully(frame.body, in);
			break;
		// 配置信息
		case Header.DAS_INFO: {
			DAS das = new DAS();
			StructUtil.readFully(das, in);
			// sum gives how many 92-byte DAS_INFO records follow the 4-byte count.
			das.info = new DAS_INFO[checkedCount(das.sum.get(), frame)];
			for (int i = 0; i < das.info.length; i++) {
				das.info[i] = new DAS_INFO();
				StructUtil.readFully(das.info[i], in);
			}
			frame.body = das;
		}
			break;
		case Header.SENSOR_INFO: {
			SENSOR sensor = new SENSOR();
			StructUtil.readFully(sensor, in);
			// sum gives how many 160-byte SENSOR_INFO records follow the 4-byte count.
			sensor.info = new SENSOR_INFO[checkedCount(sensor.sum.get(), frame)];
			for (int i = 0; i < sensor.info.length; i++) {
				sensor.info[i] = new SENSOR_INFO();
				StructUtil.readFully(sensor.info[i], in);
			}
			frame.body = sensor;
		}
			break;
		// A plain Body declares no fields, so no payload is kept for this type.
		case Header.TRANS_FUNCTION:
			frame.body = new Body();
			StructUtil.readFully(frame.body, in);
			break;
		// 触发信息
		case Header.TRIGGER_CLOCK:
			frame.body = new TRIGGER_CLOCK();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.TRIGGER_EXTERNAL:
			frame.body = new TRIGGER_EXTERNAL();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.TRIGGER_AUTO: {
			checkLength(frame, 4);
			// Each TRIGGER_INFO is 36 bytes and length counts the body plus 4, so length 76 gives
			// (76 - 4) / 36 = 2 records. A remainder smaller than a record is not read here, so
			// lengths are expected to be 4 + 36·n or the tailer read takes those leftover bytes.
			int trigNum = (frame.header.length.get() - 4) / 36;
			TRIGGER_AUTO auto = new TRIGGER_AUTO();
			auto.trig = new TRIGGER_INFO[trigNum];
			for (int j = 0; j < trigNum; j++) {
				auto.trig[j] = new TRIGGER_INFO();
				StructUtil.readFully(auto.trig[j], in);
			}
			frame.body = auto;
		}
			break;
		// 数据服务
		case Header.EVENT_WAVEFORM:
			frame.body = new Body();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.DATA_SERIVCE:
			frame.body = new Body();
			StructUtil.readFully(frame.body, in);
			break;	
		case Header.EVENT_INFO:
			frame.body = new EVENT_INFO();
			StructUtil.readFully(frame.body, in);
			break;	
		case Header.ACTIVE_SERVICE:
			frame.body = new Body();
			StructUtil.readFully(frame.body, in);
			break;	
		case Header.IP:
			frame.body = new IP();
			StructUtil.readFully(frame.body, in);
			break;	
		case Header.HEART_BEAT_FREQ:
			frame.body = new HEART_BEAT_FREQ();
			StructUtil.readFully(frame.body, in);
			break;	
		case Header.CLEAR_BUFFER:
			frame.body = new CLEAR_BUFFER();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.ACCEL_INFO:
			frame.body = new ACCEL_INFO();
			StructUtil.readFully(frame.body, in);
			break;	
			// 数据
		case Header.EVENT_TRIGGER_START:
			frame.body = new EVENT_TRIGGER_START();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.EVENT_TRIGGER_END:
			frame.body = new EVENT_TRIGGER_END();
			StructUtil.readFully(frame.body, in);
			break;
		// The label is the masked value 0x5DD to fit the masked switch; the 0x55AA and 0x55CC
		// cases below work the same way.
		case Header.EDAS_STEIM2 & 0xfff: {
			EDAS_STEIM2 edas_steim2 = new EDAS_STEIM2();
			// length counts the body plus 4; after the 6 fixed bytes (second, flag1, flag2) that
			// leaves length - 10 bytes of payload, e.g. length 310 gives 300 bytes of zdata. The
			// minimum of OFFSET keeps that size from going negative.
			checkLength(frame, EDAS_STEIM2.OFFSET);
			edas_steim2.alloc(frame.header.length.get());
			frame.body = edas_steim2;
			StructUtil.readFully(frame.body, in);
			// The fixed fields come first on the wire, so they are read before this payload;
			// decoding is left to decode().
			in.readFully(edas_steim2.zdata);
		}
			break;
		case Header.EDAS_55AA & 0xfff: {
			EDAS_55AA edas = new EDAS_55AA();
			// For this type the header's REV carries the low 16 bits of the start second; it is
			// saved here and joined with second in decode.
			edas.sec_16lo = frame.header.REV.get();
			// Here the fixed part is 4 bytes, so zdata gets length - 8 bytes, e.g. length 908
			// gives 900.
			checkLength(frame, EDAS_55AA.OFFSET);
			edas.alloc(frame.header.length.get());
			frame.body = edas;
			StructUtil.readFully(frame.body, in);
			in.readFully(edas.zdata);
		}
			break;
		// The payload is kept raw in unknown (length - 4 bytes) next to an empty Body; since body
		// is non-null, Frame.toByteArray, toString and calculateCheckSum use the body rather than
		// unknown.
		case Header.DATA_ZIP & 0xfff:
			frame.body = new Body();
			StructUtil.readFully(frame.body, in);
			checkLength(frame, 4);
			frame.unknown = new byte[frame.header.length.get() - 4];
			in.readFully(frame.unknown);
			break;
		// 其他框架
		case Header.FLUSH_BUFFER:
			frame.body = new FLUSH_BUFFER();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.STOP:
			frame.body = new STOP();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.RESET:
			frame.body = new RESET();
			StructUtil.readFully(frame.body, in);
			break;
		case Header.RESET_FACTORY:
			frame.body = new RESET_FACTORY();
			StructUtil.readFully(frame.body, in);
			break;
		// 0xfff matches any type whose low 12 bits are all set, whatever the base. No body or
		// tailer is read: the value in REV is moved into the tailer checksum and REV is cleared,
		// so the frame ends after the 12 header bytes.
		case Header.FAILT: {
			logger.warn("Got FAILT Frame type: "+frame.header);
			frame.body = new Body();
			int chksum = frame.header.REV.get();
			frame.tailer.checksum.set(chksum);
			frame.header.REV.set(0);
			return frame;
		}
		default: {
			logger.warn("Got unknow Frame type: "+frame.header);
			// An unrecognised type with the right sync word is skipped by reading length - 4 raw
			// bytes into unknown with body left null, so toByteArray writes them back unchanged.
			// With a wrong sync word nothing past the header is read and an exception is thrown.
			if (frame.header.sync.get() == Header.SYNC) {
				checkLength(frame, 4);
				frame.unknown = new byte[frame.header.length.get() - 4];
				in.readFully(frame.unknown);
			} else {
				throw new Edas24IPIOException("Got unknow Frame type: "+frame.header);
			}
				
			break;
		}
		}
		// Reached by every case except FAILT and the error broadcast, which return before this.
		StructUtil.readFully(frame.tailer, in);
		if (logger.isDebugEnabled())
    		logger.debug("Got Frame: " + frame);
		return frame;
	}
	
	/**
	 * Sends a bodyless frame of type TYPE_BASE_SET + type and returns the first frame whose masked
	 * type equals type, discarding any others read meanwhile. type must be a bare code below
	 * 0x1000; a value with a base bit set never equals a masked type, so the loop would keep
	 * reading.
	 */
	public Frame calibrate(int no, int type) throws Edas24IPIOException, IOException {
		writeFrame(buildGenericRequestFrame(no, Header.TYPE_BASE_SET + type));
		
		Frame retFrm = null;
		// readFrame as shown returns a frame or throws, so the loop ends on a matching reply or an
		// exception.
		do {
			retFrm = readFrame();
			if (retFrm == null)
				return null;
		} while ((retFrm.header.type.get() & 0xfff) != type);

		return retFrm;
	}
	
	/**
	 * Same exchange as calibrate with the REQUEST base, e.g. inquire(1, Header.GPS_INFO) sends
	 * type 0x4081 and waits for a frame whose type masks to 0x81.
	 */
	public Frame inquire(int no, int type) throws Edas24IPIOException, IOException {
		writeFrame(buildGenericRequestFrame(no, Header.TYPE_BASE_REQUEST + type));
		
		Frame retFrm = null;
		do {
			retFrm = readFrame();
			if (retFrm == null)
				return null;
		} while ((retFrm.header.type.get() & 0xfff) != type);

		return retFrm;
	}
	
	/**
	 * Sends info as the body of a SET frame and waits for the reply as calibrate does; the body's
	 * own toByteArray sets the encoded size, trailing records included.
	 */
	public Frame config(int no, int type, Body info) throws Edas24IPIOException, IOException {
		Frame frm = new Frame();
		frm.header.no.set(no);
		// Body byte count plus 4, e.g. a 2-byte TEMPERATURE body gives 6.
		frm.header.length.set(info.toByteArray().length + 4);
		frm.header.type.set(Header.TYPE_BASE_SET + type);
		frm.body = info;
		// The checksum covers no, type, length, REV and the body, so it is filled only after all
		// of them are set.
		frm.fillCheckSum();
		
	    writeFrame(frm);
		
		Frame retFrm = null;
		do {
			retFrm = readFrame();
			if (retFrm == null)
				return null;
		} while ((retFrm.header.type.get() & 0xfff) != type);

		return retFrm;
	}
	
	/**
	 * length 8 is the 4-byte ACK body plus 4.
	 */
	public static Frame buildAckFrame(int no, long second) {
		Frame ack = new Frame();
		ack.header.no.set(no);
		ack.header.length.set(8);
		ack.header.type.set(Header.ACK);
		ACK ack_body = new ACK();
		ack_body.second.set(second);
		ack.body = ack_body;
		ack.fillCheckSum();
		return ack;
	}
	
	/**
	 * Bodyless frame of the given full type; length 4 means an empty body, and with an empty
	 * unknown array the checksum covers only the header words.
	 */
	public static Frame buildGenericRequestFrame(int no, int type) {
		Frame frm = new Frame();
		frm.header.no.set(no);
		frm.header.length.set(4);
		frm.header.type.set(type);
		frm.fillCheckSum();
		return frm;
	}
	
	/**
	 * length 10 is the 6-byte body (32-bit second, 16-bit length) plus 4; the body's length field
	 * is a separate value from the header's.
	 */
	public static Frame buildDataRequestFrame(int no, int second, int length) {
		Frame frm = new Frame();
		frm.header.no.set(no);
		frm.header.length.set(10);
		frm.header.type.set(Header.DATA_REQUEST);
		DATA_REQUEST req_body = new DATA_REQUEST();
		req_body.second.set(second);
		req_body.length.set(length);
		frm.body = req_body;
		frm.fillCheckSum();
		return frm;
	}
	
	/**
	 * 12 packed bytes: sync at 4 bytes, then no, type, length and REV at 2 bytes each.
	 */
	public static class Header extends Struct {
		public static final int SYNC = 0x749713BF;
		/**
		 * The top nibble of type picks set, get or request and the low 12 bits the item; readFrame
		 * and the request methods rely on that split by masking with 0xfff.
		 */
		public static final int TYPE_BASE_SET = 0x1000;
		public static final int TYPE_BASE_GET = 0x2000;
		public static final int TYPE_BASE_REQUEST = 0x4000;
		
		public static final int STATION_INFO = 0x00; //记录器配置信息：	0x1000
		public static final int HI_FILTER = 0x03;
		public static final int SAMPLE_RATE = 0x05;
		public static final int INPUT_CONTROL = 0x07;
		public static final int PULSE_PARAM = 0x20; //校准参数：	0x1020
		public static final int SINE_PARAM = 0x21;
		public static final int RANDOM_PARAM = 0x22;
		public static final int STRONG_PARAM = 0x23;
		public static final int START_PULSE = 0x24;
		public static final int START_SINE = 0x25;
		public static final int START_RANDOM = 0x26;
		public static final int START_STRONG = 0x27;
		public static final int STOP_CALI = 0x28;
		public static final int BAUD_RATE = 0x32; //工作参数：	0x1032
		public static final int GPS_INFO = 0x81;
		public static final int VOLTAGE = 0x82;
		public static final int TEMPERATURE = 0x83;
		public static final int CLOCK_ERR = 0x84;
		public static final int REQUEST_INFO = 0x80; //返回的配置信息
		public static final int DAS_INFO = 0x86;
		public static final int SENSOR_INFO = 0x87;
		public static final int TRANS_FUNCTION = 0x88;		
		public static final int TRIGGER_CLOCK = 0x91; //触发信息：	0x1091
		public static final int TRIGGER_EXTERNAL = 0x92;
		public static final int START_EXTERNAL = 0x96;
		public static final int TRIGGER_AUTO = 0x94;
		public static final int CLEAR_BUFFER = 0xc6;

		public static final int DATA_SERIVCE = 0xb1; //试验用_数据服务：	0x40b1
		public static final int EVENT_INFO = 0xb2;
		public static final int EVENT_WAVEFORM = 0xb3;		
		public static final int HEART_BEAT_FREQ = 0xc1;
		public static final int EVENT_TRIGGER_START = 0xf0;
		public static final int EVENT_TRIGGER_END = 0xf1;
		public static final int ACCEL_INFO = 0xf2;
		public static final int ACTIVE_SERVICE = 0xc8;
		public static final int IP = 0xd0;
		public static final int FLUSH_BUFFER = 0xef2;
		public static final int STOP = 0xef3;
		public static final int RESET = 0xef4;
		public static final int RESET_FACTORY = 0xef5;
		
		/**
		 * All 12 low bits set; readFrame treats any type with those bits as a failure frame with
		 * no body.
		 */
		public static final int FAILT = 0xfff;
		/**
		 * Matched as whole values, not as base plus code: ERROR_BROADCAST is tested unmasked, and
		 * the data types match through their masked values 0x5AA, 0x5CC and 0x5DD.
		 */
		public static final int ERROR_BROADCAST = 0x5000;
		public static final int EDAS_55AA = 0x55AA;
		public static final int DATA_ZIP = 0x55CC;
		public static final int EDAS_STEIM2 = 0x55DD;
		
		/**
		 * Used by the builders for outgoing frames; masked they become 0x777 and 0x010, which have
		 * no case in readFrame and so fall to its default branch.
		 */
		public static final int ACK = 0x7777;
		public static final int DATA_REQUEST = 0x1010;
		

		public final Signed32 sync = new Signed32();
		public final Unsigned16 no = new Unsigned16();
		public final Unsigned16 type = new Unsigned16();
		public final Unsigned16 length = new Unsigned16();
		public final Unsigned16 REV = new Unsigned16();
		{
			// Every new header starts with the sync word set, so builders only fill no, type and
			// length.
			sync.set(SYNC);
		}
		@Override
		public ByteOrder byteOrder() {
			return ByteOrder.LITTLE_ENDIAN;
		}
		/**
		 * Packed, so no padding is added and the struct size is exactly the 12 wire bytes.
		 */
		public boolean isPacked() {
			return true;
		}
		/**
		 * Adds the base to a bare code, e.g. typeGet(GPS_INFO) = 0x2081; a code that already
		 * carries a base gets it added again.
		 */
		public static int typeGet(int type) {
			return type + TYPE_BASE_GET;
		}
		public static int typeSet(int type) {
			return type + TYPE_BASE_SET;
		}
		public static int typeRequest(int type) {
			return type + TYPE_BASE_REQUEST;
		}
		/**
		 * REV is left out of the text.
		 */
		public String toString() {
			return "SYNC="+Integer.toHexString(sync.get())+"/no="+Integer.toHexString(no.get())+
			"/type="+Integer.toHexString(type.get())+
			"/length="+Integer.toHexString(length.get());
		}
	}

	/**
	 * Its checksum is set so that every 16-bit word after the sync word, plus the checksum, sums
	 * to zero modulo 0x10000.
	 */
	public static class Tailer extends Struct {
		public final Unsigned16 checksum = new Unsigned16();
		@Override
		public ByteOrder byteOrder() {
			return ByteOrder.LITTLE_ENDIAN;
		}
		public boolean isPacked() {
			return true;
		}
		public String toString() {
			return "checksum="+Integer.toHexString(checksum.get());
		}
	}

	/**
	 * Only header and tailer are Struct members, laid out back to back; body and unknown are plain
	 * fields outside that layout, so wire bytes come from toByteArray, not from the Struct buffer.
	 */
	public static class Frame extends Struct {
		@Override
		public ByteOrder byteOrder() {
			return ByteOrder.LITTLE_ENDIAN;
		}
		public final Header header = inner(new Header());
		public Body body = null;
		/**
		 * Raw payload for frames without a parsed body; empty by default, so a bodyless frame
		 * encodes as header plus tailer.
		 */
		public byte[] unknown = new byte[0];
		public final Tailer tailer = inner(new Tailer());
		{
			header.sync.set(Header.SYNC);
		}
		public boolean isPacked() {
			return true;
		}
		/**
		 * Writes header, then body if set or else unknown, then tailer; when both are present only
		 * the body is written.
		 */
		public byte[] toByteArray() throws IOException {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			header.write(baos);
			if (body != null)
				baos.write(body.toByteArray());
			else
				baos.write(this.unknown);
			tailer.write(baos);
			return baos.toByteArray();
		}
		/**
		 * Shows the body as its encoded bytes through Bytes.toString rather than field by field.
		 */
		public String toString() {
			String buf="\n";
			buf+="\tHeader: "+header+"\n";
			if (body != null) {
				try {
					buf+="\tBody: "+Bytes.toString(body.toByteArray())+"\n";
				} catch (IOException e) {
					//impossible
				}
			} else
				buf+="\tBody: "+Bytes.toString(unknown)+"\n";
			buf+="\tTailer: "+tailer;
			return buf;
		}
		/**
		 * Sums, as unsigned 16-bit values, each word of the header after the sync word and each
		 * word of the body (or of unknown), then returns the negated sum in 16 bits. Example:
		 * no=1, type=0x4081, length=4, REV=0 and no body sum to 0x4086, and (0 - 0x4086) & 0xffff
		 * = 0xBF7A; 0x4086 + 0xBF7A = 0x10000, which is 0 in 16 bits.
		 */
		int calculateCheckSum() {
			int checksum = 0;
			ByteBuffer sbuf = header.getByteBuffer();
			sbuf.position(4);
			// Starting at 4 skips the sync word; the other 8 bytes give four words: no, type,
			// length, REV.
			for (int p=4;p<header.size();p+=2) {
				checksum += sbuf.getShort(p)&0xffff;
			}

			if (body != null) {			
				byte[] buf = null;
				try {
					buf = body.toByteArray();
					sbuf = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
				} catch (IOException e) {
					//impossible
				}

				// Takes two bytes per step, so an even body length is expected; the last getShort
				// needs both bytes at p and p + 1.
				for (int p=0;p<buf.length;p+=2) {
					checksum += sbuf.getShort(p)&0xffff;
				}
			} else {
				sbuf = ByteBuffer.wrap(unknown).order(ByteOrder.LITTLE_ENDIAN);
				for (int p=0;p<unknown.length;p+=2) {
					checksum += sbuf.getShort(p)&0xffff;
				}
			}
			return (0 - checksum)&0xffff;
		}
		/**
		 * Must be called once header fields and body are final; writeFrame sends whatever value is
		 * stored.
		 */
		public void fillCheckSum() {
			tailer.checksum.set(calculateCheckSum());
		}
	}

	/**
	 * Base of every payload layout: little-endian and packed, so field sizes add up to the wire
	 * size with no padding.
	 */
	public static class Body extends Struct {
		@Override
		public ByteOrder byteOrder() {
			return ByteOrder.LITTLE_ENDIAN;
		}
		public boolean isPacked() {
			return true;
		}
		/**
		 * Copies the struct's own size() bytes from the start of its buffer; subclasses with
		 * trailing records append them after this fixed part.
		 */
		public byte[] toByteArray() throws IOException {
			ByteBuffer bb = getByteBuffer();
			byte[] buf = new byte[size()];
			for (int i=0;i<buf.length;i++)
				buf[i] = bb.get(i);
			return buf;
		}
		public String toString() {
			return StructUtil.struct2String(this);
		}
	}// Body

	// ------------------------ inner body-----------------
	
	// 返回错误信息
	public static class ERROR_BROADCAST extends Body {
		public final Signed16 errorType = new Signed16();
	}

	// 记录器配置信息
	public static class STATION_INFO extends Body {
		public final Signed16 stanum = new Signed16(); // 场地别名
		public final Signed16 REV = new Signed16();
		public final UTF8String name = new UTF8String(32); // 场地名称
		public final UTF8String abb = new UTF8String(8); // 场地简称名
		public final Signed16 seinum = new Signed16(); // 地震仪数量
		public final Signed16 chnum = new Signed16(); // 通道数量
		public final Signed32 lat = new Signed32(); // 纬度(纬度实际值*10000)
		public final Signed32 lon = new Signed32(); // 经度(经度实际值*10000)
		public final Signed32 alt = new Signed32(); // 高程(以cm为单位,uint32 type)
		public final UTF8String useDate = new UTF8String(32); // 使用日期
		public final UTF8String netmark = new UTF8String(4); // 所属网络名称
		public final UTF8String version = new UTF8String(32); // 数采器版本信息

	}

	public static class SAMPLE_RATE extends Body {
		public final Signed8 phase = new Signed8();
		public final Signed8 samrate = new Signed8();
	}

	public static class HI_FILTER extends Body {
		public final Signed16 lowcut = new Signed16();
	}

	public static class INPUT_CONTROL extends Body {
		public final Signed16 range = new Signed16();
	}

	public static class BAUD_RATE extends Body {
		public final Signed16 portFlag = new Signed16();
		public final Signed16 controlWord = new Signed16();
		public final Signed32 baud = new Signed32();
		public final UTF8String port = new UTF8String(16);
	}

	// 校准参数

	public static class PULSE_PARAM extends Body {
		public final Signed16 timeSwitch = new Signed16(); //时间开关
		public final Signed16 calMode = new Signed16(); //校准方式
		public final Signed16 timeOne = new Signed16(); //时间1
		public final Signed16 timeTwo = new Signed16(); //时间2
		public final Signed16 timeThree = new Signed16(); //时间3
		public final Signed16 timeFour = new Signed16(); //时间4
		public final Signed32 calTime = new Signed32(); //校准时间
		public final Signed16 amplitude = new Signed16(); //幅值
		public final Signed16 width = new Signed16(); //脉冲宽度
	}

	public static class SINE_PARAM extends Body {
		public final Signed16 timeSwitch = new Signed16(); //时间开关
		public final Signed16 calMode = new Signed16(); //校准方式
		public final Signed16 timeOne = new Signed16(); //时间1
		public final Signed16 timeTwo = new Signed16(); //时间2
		public final Signed16 timeThree = new Signed16(); //时间3
		public final Signed16 timeFour = new Signed16(); //时间4
		public final Signed32 calTime = new Signed32(); //校准时间
		public final Signed16 pointNum = new Signed16(); //点个数
		public SINE_FREQ[] freqs = null;
		/**
		 * 18 fixed bytes, then pointNum SINE_FREQ records of 6 bytes, e.g. pointNum 3 gives 18 +
		 * 18 = 36 bytes.
		 */
		public byte[] toByteArray() throws IOException {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(super.toByteArray(), 0, size());
			// freqs must hold at least pointNum entries; after readFrame the two match.
			for (int i=0;i<pointNum.get();i++)
				freqs[i].write(baos);
			return baos.toByteArray();
		}

	}

	public static class SINE_FREQ extends Body {
		public final Signed16 periods = new Signed16(); //周期
		public final Signed16 freq = new Signed16(); //频率
		public final Signed16 factor = new Signed16(); //因子
	}

	public static class RANDOM_PARAM extends Body {
		public final Signed16 timeSwitch = new Signed16(); //时间开关
		public final Signed16 calMode = new Signed16(); //校准方式
		public final Signed16 timeOne = new Signed16(); //时间1
		public final Signed16 timeTwo = new Signed16(); //时间2
		public final Signed16 timeThree = new Signed16(); //时间3
		public final Signed16 timeFour = new Signed16(); //时间4
		public final Signed32 calTime = new Signed32(); //校准时间
		public final Signed16 amplitude = new Signed16(); //幅值
		public final Signed16 width = new Signed16(); //脉冲宽度
		public final Signed16 signalFlag = new Signed16(); //信号标志
		public final Signed16 iteration = new Signed16(); //迭代
	}

	public static class STRONG_PARAM extends Body {
		public final Signed16 timswitch = new Signed16(); //时间开关
		public final Signed16 calMode = new Signed16(); //校准方式
		public final Signed16 timeOne = new Signed16(); //时间1
		public final Signed16 timeTwo = new Signed16(); //时间2
		public final Signed16 timeThree = new Signed16(); //时间3
		public final Signed16 timeFour = new Signed16(); //时间4
		public final Signed32 caltime = new Signed32(); //校准时间
	}

	public static class START_CALI extends Body {
		public final Signed32 starttime = new Signed32(); //开始时间
	}

	public static class STOP_CALI extends Body {
		
	}

	// 配置信息
	public static class DAS extends Body {
		public final Signed32 sum = new Signed32(); //数据采集卡数目
		public DAS_INFO[] info = null;
		/**
		 * Writes the 4-byte count, then sum DAS_INFO records; info must hold at least sum entries.
		 */
		public byte[] toByteArray() throws IOException {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(super.toByteArray(), 0, size());
			for (int i=0;i<sum.get();i++)
				info[i].write(baos);
			return baos.toByteArray();
		}
	}

	/**
	 * 92 bytes per record: strings of 16, 16, 32 and 16 bytes, one 32-bit and four 16-bit fields.
	 */
	public static class DAS_INFO extends Body {
		public final UTF8String port = new UTF8String(16); // DAS连接串口名称
		public final Signed32 baudrate = new Signed32(); // 系统波特率
		public final UTF8String version = new UTF8String(16); // 设备版本
		public final UTF8String company = new UTF8String(32); // 设备生产厂商信息
		public final UTF8String sn = new UTF8String(16); // 设备序列号
		public final Signed16 seisum = new Signed16(); // 地震仪数量
		public final Signed16 rev = new Signed16();
		public final Signed16 firsei = new Signed16(); // 第一台地震仪IO地址
		public final Signed16 secsei = new Signed16(); // 第二台地震仪IO地址
	}

	public static class SENSOR extends Body {
		public final Signed32 sum = new Signed32(); //地震仪数量
		public SENSOR_INFO[] info = null;
		/**
		 * Writes the 4-byte count, then sum SENSOR_INFO records; info must hold at least sum
		 * entries.
		 */
		public byte[] toByteArray() throws IOException {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(super.toByteArray(), 0, size());
			for (int i=0;i<sum.get();i++)
				info[i].write(baos);
			return baos.toByteArray();
		}
	}

	/**
	 * 160 bytes per record, all fixed-width strings except the 32-bit deep.
	 */
	public static class SENSOR_INFO extends Body {
		public final UTF8String version = new UTF8String(16); //地震仪版本
		public final UTF8String company = new UTF8String(32); //地震仪生产厂商
		public final UTF8String sequence = new UTF8String(16); //地震仪序列号
		public final UTF8String type = new UTF8String(4); //地震仪型号
		public final UTF8String standType = new UTF8String(4); //FBA FBV.....
		public final UTF8String bandwidth = new UTF8String(16); //带宽
		public final Signed32 deep = new Signed32(); //地震仪埋设深度
		public final UTF8String base = new UTF8String(32); //地震仪基础类型.
		public final UTF8String state = new UTF8String(4); //地震仪状态
		public final UTF8String file = new UTF8String(32); //地震仪参数文件名.
	}
	
	public static class GPS_STATE extends Body {
		public final Signed16 gpsState = new Signed16();
	}

	public static class GPS_INFO extends Body {
		public final Signed8 sync = new Signed8();
		public final Signed8 month = new Signed8();
		public final Signed8 day = new Signed8();
		public final Signed8 hour = new Signed8();
		public final Signed8 minute = new Signed8();
		public final Signed8 second = new Signed8();
		public final Signed16 year = new Signed16();
		public final Signed16 dop = new Signed16();
		public final Signed8 rcvStatus = new Signed8();
		public final Signed8 star = new Signed8();
		public final Signed32 lat = new Signed32();
		public final Signed32 lon = new Signed32();
		public final Signed32 alt = new Signed32();
		/**
		 * array() embeds the six 4-byte entries in the struct, so they are 24 bytes of the fixed
		 * 52-byte layout, between alt and nextCorrectTime.
		 */
		public STAR_DETAIL[] star_detail = array(new STAR_DETAIL[6]);
		public final Signed32 nextCorrectTime = new Signed32();
	}

	public static class STAR_DETAIL extends Body {
		public final Signed8 i = new Signed8();
		public final Signed8 h = new Signed8();
		public final Signed8 s = new Signed8();
		public final Signed8 d = new Signed8();
	}

	public static class CLOCK_ERR extends Body {
		public final Signed16 timeErr = new Signed16();
		public final Signed16 freqErr = new Signed16();
	}

	public static class VOLTAGE extends Body {
		public final Signed16 extVol = new Signed16();
		public final Signed16 intVol = new Signed16();
		public final Signed16 battVol = new Signed16();
	}

	public static class TEMPERATURE extends Body {
		public final Signed16 temp = new Signed16();
	}
	
	public static class BOXTEM_INFO extends Body {
		public final Signed16 tem = new Signed16();
	}

	public static class TRIGGER_CLOCK extends Body {
		public final Signed16 repeat = new Signed16();
		public final Signed16 timeInterval = new Signed16();
		public final Signed32 triggerTime = new Signed32();
		public final Signed32 eventLen = new Signed32();
	}

	public static class TRIGGER_EXTERNAL extends Body {
		public final Signed16 allow = new Signed16();
		public final Signed16 eventLen = new Signed16();
	}

	public static class TRIGGER_AUTO extends Body {
		public TRIGGER_INFO[] trig = null;
		/**
		 * No fixed fields, so the encoding is just the TRIGGER_INFO records in order; a null trig
		 * encodes as no bytes.
		 */
		public byte[] toByteArray() throws IOException {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(super.toByteArray(), 0, size());
			for (int i=0;trig != null && i<trig.length;i++)
				trig[i].write(baos);
			return baos.toByteArray();
		}
	}

	/**
	 * Eighteen 16-bit fields, 36 bytes: the record size readFrame divides by.
	 */
	public static class TRIGGER_INFO extends Body {
		public final Signed16 trigflag = new Signed16(); // 触发标志
		public final Signed16 trigsequence = new Signed16(); // 触发序列号
		public final Signed16 trigstyle = new Signed16(); // 触发类型
		public final Signed16 filter = new Signed16(); // 滤波器
		public final Signed16 lonwinvalue = new Signed16(); // 长窗口长度
		public final Signed16 showinvalue = new Signed16(); // 短窗口长度
		public final Signed16 valwinvalue = new Signed16(); // 间隔窗口长度
		public final Signed16 endwinvalue = new Signed16(); // 尾窗口长度
		public final Signed16 STAtrigvalue = new Signed16(); // STA/LTA高触发门限
		public final Signed16 STAvalivalue = new Signed16(); // STA/LTA有效门限
		public final Signed16 STAendvalue = new Signed16(); // STA/LTA低触发门限值
		public final Signed16 VOLtrigvalue = new Signed16(); // 电压门限
		public final Signed16 VOLendvalue = new Signed16(); // 电压结束值
		public final Signed16 UDWeight = new Signed16(); // 垂直方向权重(%)
		public final Signed16 EWWeight = new Signed16(); // 东西方向权重(%)
		public final Signed16 NSWeight = new Signed16(); // 南北方向权重(%)
		public final Signed16 allWeight = new Signed16(); // 所以系统权重(%)
		public final Signed16 maxlen = new Signed16(); // 单个事件最大长度
	}

	/**
	 * Three fixed 44-byte string fields, 132 bytes in all.
	 */
	public static class IP extends Body {
		public final UTF8String ip = new UTF8String(44);
		public final UTF8String mask = new UTF8String(44);
		public final UTF8String gw = new UTF8String(44);
	}
	
	/**
	 * This and the next few command bodies are one reserved 16-bit field each, so they encode as 2
	 * bytes.
	 */
	public static class RESET_FACTORY extends Body {
		public final Signed16 rev = new Signed16();
	}
	
	public static class STOP extends Body {
		public final Signed16 rev = new Signed16();
	}
	
	public static class RESET extends Body {
		public final Signed16 rev = new Signed16();
	}

	public static class FLUSH_BUFFER extends Body {
		public final Signed16 rev = new Signed16();
	}

	public static class CLEAR_BUFFER extends Body {
		public final Signed16 rev = new Signed16();
	}

	/**
	 * No fields, so this body encodes as zero bytes.
	 */
	public static class EVENT_INFO extends Body {
		//保留
	}

	public static class ZERO_INFO extends Body {
		public final Signed16 ch1 = new Signed16();
		public final Signed16 ch2 = new Signed16();
		public final Signed16 ch3 = new Signed16();
	}
	public static class SET_BEAT extends Body {
		public final Signed16 interval = new Signed16();
	}
	public static class BEAT_INFO extends Body {
		public final Signed16 exvol = new Signed16();
		public final Signed16 invol = new Signed16();
		public final Signed16 batvol = new Signed16();
		public final Signed16 tem = new Signed16();
		public final Signed16 timeerr = new Signed16();
		public final Signed16 freqerr = new Signed16();
	}
	
	public static class EVENT_TRIGGER_START extends Body {
		public final Signed32 startTime = new Signed32();
		public final Signed16 trigFlag = new Signed16();
	}
	
	public static class HEART_BEAT_FREQ extends Body {
		public final Signed16 period = new Signed16();
	}
	
	public static class EVENT_TRIGGER_END extends Body {
		public final Signed32 startTime = new Signed32();
		public final Signed32 endTime = new Signed32();
		public final Signed16 trigFlag = new Signed16(); //bit0~bit7触发仪器类型,bit8~15STA/LTA
	}

	/**
	 * 80 bytes: an 8-byte string, four Float64 and ten Float32 fields.
	 */
	public static class ACCEL_INFO extends Body {
		public final UTF8String sta = new UTF8String(8);//8Byte 触发台名称
		public final Float64 trigTime = new Float64();//8Byte 触发时间
		public final Float32 accel = new Float32();//4Byte 加速度值,(重力加速度)
		public final Float32 pga_ud = new Float32();//4Byte 垂直PGA值
		public final Float32 pga_ew = new Float32();//4Byte 东西PGA值
		public final Float32 pge_ns = new Float32();//4Byte 南北PGA值
		public final Float32 pu_1 = new Float32();//4Byte 经过1Hz过滤后PGV值
		public final Float32 pu_2 = new Float32();//4Byte 经过2Hz过滤后PGD值
		public final Float32 pu_5 = new Float32();//4Byte 经过5Hz过滤后PGD值
		public final Float32 pu_8 = new Float32();//4Byte 经过8Hz过滤后PGD值
		public final Float32 period = new Float32();//4Byte 基本周期
		public final Float32 duration = new Float32();//4Byte 持续时间
		public final Float64 pga_ud_time = new Float64();//8Byte 垂直PGA发生时间
		public final Float64 pga_ew_time = new Float64();//8Byte 东西PGA发生时间
		public final Float64 pga_ns_time = new Float64();//8Byte 南北PGA发生时间
	}

	public static class ACK extends Body {
		public final Unsigned32 second = new Unsigned32();
		
		public String toString() {
			return "second="+Long.toHexString(second.get());
		}
	}

	public static class DATA_REQUEST extends Body {
		public final Unsigned32 second = new Unsigned32();//开始秒单位
		public final Unsigned16 length = new Unsigned16();//秒单位
		
		public String toString() {
			return "second="+Long.toHexString(second.get())+"length="+Long.toHexString(length.get());
		}
	}
	
	/**
	 * Fixed part is 4 bytes (16-bit second, flag1, flag2), then zdata; second holds the high 16
	 * bits of the start second and the header's REV the low 16.
	 */
	public static class EDAS_55AA extends Body {//数据帧body的起始地址为0x0c(包头:12字节)
		public final Unsigned16 second = new Unsigned16();//起始秒
		public final Unsigned8 flag1 = new Unsigned8();
		public final Unsigned8 flag2 = new Unsigned8();
		/**
		 * The 4 fixed bytes plus the 4 that the length field counts beyond the body, so zdata
		 * holds length - OFFSET bytes.
		 */
		public final static int OFFSET = 8; // 二进制数据起始点，字节
		public int sec_16lo; //用来存储包头中的REV
		public byte[] zdata; // 有效数据,传感器采集数据，压缩数据
		// 为便于解码，从帧中提取的信息：
		public int sampRate; // 采样率(points/second),每秒点数
		public int samps; // 秒样点数
		public int flag; // 标志(只有低4位有效)，(2进制数的bit0-bit3)
		public int chns = 3; // 通道数
		public int compressFlag; // 压缩标志
		
		/**
		 * Sizes zdata from the header length and must run before the payload is read; checkLength
		 * in readFrame keeps length at least OFFSET.
		 */
		public void alloc(int length) {
			zdata = new byte[length-OFFSET];
		}
		/**
		 * sec_16lo is not written here; it travels in the header's REV.
		 */
		public byte[] toByteArray() throws IOException {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(super.toByteArray(), 0, size()); // OFFSET 
			baos.write(zdata);
			// byte[8] --来自父类的内容
			// byte[size - 8] --zdata内容
			return baos.toByteArray();
		}
		
		/**
		 * Splits zdata into chns blocks of 24-bit samples, one DataFrame per channel, and sets
		 * sampRate equal to the per-channel sample count. Returns null if reading the samples
		 * fails.
		 */
		public DataFrame[] decode() {
			flag = (byte) (flag1.get() & 0x0F);
			int siteID = 0;
			boolean bTrigger = ((flag&0x10)!=0)? true: false;
			if(bTrigger) siteID += 50;//触发
			// Three bytes per sample with chns at 3: 900 bytes of zdata give 900 / 3 / 3 = 100
			// samples per channel and a rate of 100; a remainder is ignored.
			samps = zdata.length / chns / 3; // 一个采样点3个字节
			sampRate = samps;
			DataFrame[] dFrame = new DataFrame[chns];
			try {
				LittleEndianInputStream leIn = new LittleEndianInputStream(
						new ByteArrayInputStream(zdata));
				// Samples are channel-major: every sample of the first channel, then every sample
				// of the second, and so on.
				for (int i = 0; i < chns; i++) {
					dFrame[i] = new DataFrame();
					dFrame[i].data = new int[samps];
					dFrame[i].flag = flag & 0x0F;
					dFrame[i].siteID = 0; 
					// Rejoins the two halves of the start second, e.g. second 0x1234 and REV
					// 0x5678 give 0x12345678.
					dFrame[i].time = ((second.get()) << 16) + sec_16lo;
					dFrame[i].sampRate = sampRate;
					for (int j = 0; j < samps; j++) 
						dFrame[i].data[j] =leIn.readInt24();
				}
				leIn.close();
			} catch (IOException ioEx) {
				logger.warn(ioEx.getMessage(), ioEx);
				return null;
			}
			return dFrame;
		}
		
		@Override
        public String toString() {
			return "second="+Long.toHexString((second.get()<<16)+sec_16lo)+"/flag1="+Integer.toHexString(flag1.get())
			  +"/flag2="+Integer.toHexString(flag2.get());
		}
	}
	    
	    /**
	     * Fixed part is 6 bytes (32-bit second, flag1, flag2), then Steim2-compressed zdata;
	     * unlike EDAS_55AA, the whole second is in the body.
	     */
	    public static class EDAS_STEIM2 extends Body {//数据帧body的起始地址为0x0c(包头:12字节)
	    	public final Unsigned32 second = new Unsigned32();
	    	public final Unsigned8 flag1 = new Unsigned8();
			public final Unsigned8 flag2 = new Unsigned8();
			/**
			 * The 6 fixed bytes plus the 4 that the length field counts beyond the body.
			 */
			public final static int OFFSET = 10; // 二进制数据起始点，字节
			public byte[] zdata; // 有效数据,传感器采集数据，压缩数据
			// 为便于解码，从帧中提取的信息：
			public int sampRate; // 采样率(points/second),每秒点数
			public int samps; // 秒样点数
			public int flag; // 标志(只有低4位有效)，(2进制数的bit0-bit3)
			public int chns; // 通道数
			public int compressFlag; // 压缩标志，flag2的高4位
			public void alloc(int length) {
				zdata = new byte[length-OFFSET];
			}
			
			public byte[] toByteArray() throws IOException {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				baos.write(super.toByteArray(), 0, size()); // OFFSET 
				baos.write(zdata); // EDAS-24IP的数据域从第10字节开始
				return baos.toByteArray();
			}
			/**
			 * Takes the rate code from flag1's high nibble and the flag from its low nibble, the
			 * channel count from flag2's low nibble and compressFlag from its high nibble,
			 * decompresses zdata into one array of chns × sampRate samples and slices it per
			 * channel.
			 */
			public DataFrame[] decode() {
				// Codes 0 to 7 map to 1, 10, 20, 50, 100, 125, 200 and 500 per second; codes 8 to
				// 15 leave sampRate at its previous value, which is 0 on a fresh object.
				switch (flag1.get()>>> 4) {
				case 0:
					sampRate = 1;
					break;
				case 1:
					sampRate = 10;
					break;
				case 2:
					sampRate = 20;
					break;
				case 3:
					sampRate = 50;
					break;
				case 4:
					sampRate = 100;
					break;
				case 5:
					sampRate = 125;
					break;
				case 6:
					sampRate = 200;
					break;
				case 7:
					sampRate = 500;
					break;
				}
				samps = sampRate;
				flag = (byte) (flag1.get() & 0x0F);	
				// At most 15 channels; 0 gives an empty result array.
				chns = (flag2.get() &0x0F); // 采用0x0f掩码进行mask操作
				compressFlag = flag2.get() >>> 4;
				int[] data = new int[chns * sampRate]; // 需要解码的数据帧数组
				// Fills data from the whole zdata array; data is sized for exactly one second of
				// every channel.
				EdasSteim2.decodeSteim2(zdata, 0, zdata.length, data);
				DataFrame[] dFrame = new DataFrame[chns];
				for (int i = 0; i < chns; i++) {
					dFrame[i] = new DataFrame();
					dFrame[i].data = new int[samps];
					// Channel i takes sampRate values from data[i*sampRate], e.g. flag1 0x41 and
					// flag2 0x13 give rate 100 and 3 channels, and channel 2 gets data[200..299].
					System.arraycopy(data, i* sampRate, dFrame[i].data, 0, sampRate);
					dFrame[i].flag = flag;
					dFrame[i].siteID = 0; 
					// The full 32-bit second from the body, with no REV half to join.
					dFrame[i].time = second.get();
					dFrame[i].sampRate = sampRate;
				}
				return dFrame;
			}
			
			@Override
	        public String toString() {
				return "second="+Long.toHexString(second.get())+"/flag1="+Integer.toHexString(flag1.get())
				  +"/flag2="+Integer.toHexString(flag2.get());
			}
	    }

	/**
	 * Reports problems with a frame's content, kept apart from the IOException raised by the
	 * streams.
	 */
	public static class Edas24IPIOException extends Exception{
		public Edas24IPIOException() {
			super();
		}
		public Edas24IPIOException(String s) {
			super(s);
		}
	}
}
