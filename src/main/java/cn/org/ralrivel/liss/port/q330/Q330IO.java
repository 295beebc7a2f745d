/*
 * Implements the client side of a binary datagram protocol: it builds, serializes, parses and
 * CRC-checks packets, and drives a login and a data-receiving loop over a pluggable command and
 * data channel. QDP joins a fixed 12-byte Header with a typed Body. create(byte[]) turns received
 * bytes into a packet and checks its CRC, while the create* factories fill a body, header and CRC
 * for sending. connect must run first: it authenticates with an MD5 challenge response and stores
 * the log and fixed-data replies, which getFilterDelay and getSampleRate later read. openDataPort
 * then starts the data flow, and each getData call receives one packet, decodes any data record
 * and acknowledges it.
 */
package cn.org.ralrivel.liss.port.q330;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.util.StructUtil;
import cn.org.ralrivel.security.Bytes;
import cn.org.ralrivel.security.MD5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import javolution.io.Struct;

import org.apache.log4j.Logger;

public class Q330IO {
	static Logger logger = Logger.getLogger(Q330IO.class);
	/**
	 * Serial number sent in the server request and in the challenge response, where it is also
	 * mixed into the digest input; change it with setSerialNum before connect, since connect reads
	 * it twice.
	 */
	private long serialNum = 0x0100000B65254F96L;
	
	/**
	 * Transport for every exchange; it must be set through setQ330comm before connect,
	 * openDataPort or getData, each of which calls it without a null check.
	 */
	private Q330CommInf q330comm;
	
	/**
	 * Filled by connect only when the fixed-data request is answered with a C1_FIX packet; until
	 * then it is null and getFilterDelay and getSampleRate fail with NullPointerException.
	 */
	private C1_FIX c1_fix;
	/**
	 * Filled by connect only when the log request is answered with a C1_LOG packet; any other
	 * reply leaves it as it was, without an error.
	 */
	private C1_LOG c1_log;
	
	/**
	 * Protocol epoch in epoch milliseconds, set once in the static block below; decode adds device
	 * seconds to it.
	 */
	private static long JAN_1_2000 = 0;
	
	static {
		GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.set(2000, 0, 1, 0, 0, 0);
		// set() leaves the calendar's millisecond field at the current time's value, so dividing
		// and then multiplying by 1000 drops it; a value ending in 437 ms becomes one ending in
		// 000.
		JAN_1_2000 = c.getTimeInMillis() / 1000 * 1000;
	}
	
	public long getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(long serialNum) {
		this.serialNum = serialNum;
	}
	
	public void setQ330comm(Q330CommInf q330comm) {
		this.q330comm = q330comm;
	}
	
	/**
	 * Runs the login exchange as four blocking command calls, each reply arriving before the next
	 * request is built. Outgoing sequence numbers go 0, 1, 2, 3, and from the second step on the
	 * ack sent is the ack field of the previous reply. Only a rejected challenge response raises
	 * an error; unexpected replies to the last two requests are ignored.
	 */
	public void connect() throws IOException {
		int ack = 0;
		int seq = 0;
		int rcvAck = 0;
		QDP qdpSend = null;
		QDP qdpRcv = null;
		
		qdpSend = QDP.createC1_RQSRV(getSerialNum(), seq, ack);
		qdpRcv = q330comm.command(qdpSend);
		
		// The reply is cast without checking its command: another body type throws
		// ClassCastException here, and a null body, such as the one create(byte[]) gives a
		// C1_CACK, fails later inside createC1_SRVRSP.
		C1_SRVCH c1_srvch = (C1_SRVCH)qdpRcv.body;
		rcvAck = qdpRcv.header.ack.get();
		ack++;
		seq++;
		
		// The two zero ints are the auth words that createC1_SRVRSP writes into the digest input
		// between the register number and the serial number.
		qdpSend = QDP.createC1_SRVRSP(getSerialNum(), seq, rcvAck, c1_srvch, new int[]{0, 0});
		qdpRcv = q330comm.command(qdpSend);
		
		// Any reply other than C1_CACK is read as a C1_CERR and stops connect with an IOException,
		// so the log and fixed-data requests are only sent after a successful login.
		if (qdpRcv.header.command.get() == Header.C1_CACK) {
			C1_CACK c1_cack = (C1_CACK)qdpRcv.body;
			logger.info("auth OK.");
		} else {
			C1_CERR c1_cerr = (C1_CERR)qdpRcv.body;
			logger.info("auth FAILT");
			throw new IOException("auth FAILT");
		}		
		
		rcvAck = qdpRcv.header.ack.get();
		ack++;
		seq++;
		
		// Requests the log settings for data port 1; a matching reply body is stored in c1_log.
		qdpSend = QDP.createC1_RQLOG(seq, rcvAck, 1);
		qdpRcv = q330comm.command(qdpSend);
		if (qdpRcv.header.command.get() == Header.C1_LOG) {
			c1_log = (C1_LOG)qdpRcv.body;
			
			logger.info("Got C1_LOG OK.");
		}
		rcvAck = qdpRcv.header.ack.get();
		ack++;
		seq++;
		
		// The fixed-data request has no body, so its header length is 0.
		qdpSend = QDP.createC1_RQFIX(seq, rcvAck);
		qdpRcv = q330comm.command(qdpSend);
		if (qdpRcv.header.command.get() == Header.C1_FIX) {
			c1_fix = (C1_FIX)qdpRcv.body;
			
			logger.info("got C1_FIX OK.");
		}
		rcvAck = qdpRcv.header.ack.get();
		ack++;
		seq++;
	}
	
	/**
	 * Sends one DT_OPEN packet with sequence and ack 0 through send, without waiting for a reply;
	 * the data packets that follow are read by getData.
	 */
	public void openDataPort() throws IOException {
		int ack = 0;
		int seq = 0;
		int rcvAck = 0;
		int rcvSeq = 0;
		QDP qdpSend = null;
		QDP qdpRcv = null;
		
		qdpSend = QDP.createDT_OPEN(seq, rcvAck);
		q330comm.send(qdpSend);
	}
	
	/**
	 * Derives the wall-clock time of a data record from its first DT_13 block and logs it. The
	 * time is the epoch plus the block's second offset plus the record sequence number, each
	 * scaled from seconds to milliseconds: an offset of 100 and a record sequence of 5 give the
	 * epoch plus 105000 ms.
	 */
	public DataFrame[] decode(DT_DATA dt_data) {
		if (dt_data.DT_13_vec.isEmpty()) {
			return null;
		}
		DT_13 dt_13 = (DT_13)dt_data.DT_13_vec.get(0);
		// Both fields are 32-bit unsigned and read as long, so multiplying by 1000L cannot
		// overflow for any stored value.
		long secOffset = dt_13.secondOffset.get() * 1000l;
		Date date = new Date(JAN_1_2000 + secOffset + dt_data.dataRecordSeq.get() * 1000l);
		
		logger.info(date);
		
		
		return null;
	}
	
	/**
	 * Picks a filter delay from c1_fix.freqDelay, whose 16 entries hold two groups of eight in
	 * reverse frequency order. Channels 0 to 2 use entries 7 down to 0, and channels 3 and up use
	 * entries 15 down to 8: freqIndex 2 on channel 4 reads entry 13. For channels below 3,
	 * freqIndex must be 0 to 7, or the index leaves the array bounds.
	 */
	public int getFilterDelay(int freqIndex, int chan) {
		if (chan < 3) {
			return c1_fix.freqDelay[7 - freqIndex].get();
		} else {
			return c1_fix.freqDelay[15 - freqIndex].get();
		}
	}
	
	/**
	 * Decodes the rate code stored for a frequency index; freqs is also reversed, so freqIndex 0
	 * reads entry 7 and freqIndex must be 0 to 7.
	 */
	public double getSampleRate(int freqIndex) {
		// Masking with 0xFF reads the signed byte as 0 to 255, so a stored -122 becomes 134.
		int freq = c1_fix.freqs[7 - freqIndex].get() & 0xFF;

		// Codes below 128 are the rate in Hz itself, for example 40 returns 40.0.
		if (freq < 128) {
			return freq;
		}
		// Every code reaching here is 128 or more, so its top bit is set and the low four bits
		// choose a rate: 0x86 has low bits 6 and returns 300.
		if ((freq & 0x80) == 0x80) {
			int b = freq & 0xF;
			switch (b) {
			case 4:
				return 200;
			case 5:
				return 250;
			case 6:
				return 300;
			case 7:
				return 400;
			case 8:
				return 500;
			case 9:
				return 800;
			case 10:
				return 1000;
			}
		}
		// 0xFF has low bits 15, which the switch does not list, so it ends here and returns 0.1;
		// other unlisted codes such as 0x83 fall through to -1.
		if (freq== 0xFF) {
			return 1.0d / 10;
		}	
		
		return -1;
	}
	
	/**
	 * Blocks on the data channel for one packet, decodes it when it is DT_DATA and then
	 * acknowledges it whatever its command, returning the received packet to the caller.
	 */
	public QDP getData() throws IOException {
		int ack = 0;
		int seq = 0;
		int rcvAck = 0;
		int rcvSeq = 0;
		QDP qdpSend = null;
		QDP qdpRcv = null;
		
		qdpRcv = q330comm.dataReceive();
		
		if (qdpRcv.header.command.get() == Header.DT_DATA) {
			DT_DATA dt_data = (DT_DATA)qdpRcv.body;
			decode(dt_data);
		} else if (qdpRcv.header.command.get() == Header.DT_FILL) {
			DT_FILL dt_fill = (DT_FILL)qdpRcv.body;
		} else {
			logger.warn("Got unexpeted QDP DATA packet in data port");
		}
		// Only the received sequence number feeds the reply: the acknowledgement's sequence is
		// that number plus one and its ack is the number itself, so a packet with seq 0x42 is
		// answered with seq 0x43 and ack 0x42.
		rcvSeq = qdpRcv.header.seq.get();
		rcvAck = qdpRcv.header.ack.get();
		ack++;
		seq++;
		
		// Only the first word of the acknowledgement bitmap is set, to 1, and the throttle value
		// sent is 0.
		int [] ack_bitmap = {1, 0, 0, 0};
		qdpSend = QDP.createDT_DACK(rcvSeq + 1, rcvSeq, 0, ack_bitmap);
		q330comm.send(qdpSend);
		
		return qdpRcv;		
	}
	
	/**
	 * Runs a command-line client. It prints the epoch and opens a UDP transport on base port 5330
	 * to the host given as the first argument, or to a built-in default. It then logs in, opens
	 * the data port and calls getData Integer.MAX_VALUE times, with each call blocking until a
	 * packet arrives.
	 */
	public static void main(String args[]) throws IOException {
		System.out.println(new Date(JAN_1_2000));
		
		Q330IOUDP q330udp = new Q330IOUDP();
		q330udp.setBasePort(5330);
		q330udp.setHost(args.length > 0 ? args[0] : "192.168.168.241");
		q330udp.setDataPort(0);
		q330udp.connect();
		
		Q330IO q330 = new Q330IO();
		q330.setQ330comm(q330udp);
		q330.connect();		
		q330.openDataPort();
		
		int N = Integer.MAX_VALUE;
		for (int i = 0; i < N; i++) {
			q330.getData();
		}
	}
	
	/**
	 * One protocol datagram. The header is an inner struct, so it is part of this struct's byte
	 * layout, while body is a plain field serialized separately by toByteArray and kept null for
	 * commands without a parsed body.
	 */
	public static class QDP extends Struct {
		public final Header header = inner(new Header());
		public Body body = null;
		
	    /**
	     * Packed layout means no alignment padding is inserted between fields.
	     */
	    @Override
	    public boolean isPacked() {
	        return true;
	    }
	    
	    /**
	     * Writes the header bytes and then the body bytes, the input used for all CRC work. A
	     * DT_DATA body contributes its raw data array, which create(byte[]) copied from the
	     * received datagram, so those bytes are checked exactly as received rather than rebuilt
	     * from parsed blocks. An IOException is logged and yields null.
	     */
	    public byte[] toByteArray() {
	    	try {
		    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
				header.write(baos);
				if (header.command.get() == Header.DT_DATA) {
					DT_DATA bd = (DT_DATA)body;
					baos.write(bd.data);
				} else {				
					if (body != null) {
						baos.write(body.toByteArray());
					}
				}
				return baos.toByteArray();
	    	} catch (IOException ioEx) {
	    		logger.warn(ioEx.getMessage(), ioEx);
	    		return null;
	    	}
	    }
	    
	    public String toString() {
	    	String buf = "\n\tHeader: " + header + "\n";
	    	if (body != null) {
		    	try {
					buf += "\tBody(Hex): " +	Bytes.toString(body.toByteArray()) + "\n";
				} catch (IOException ioEx) {
					logger.warn(ioEx.getMessage(), ioEx);
				}
	    		buf += "\tBody: " + body.toString() + "\n";
	    	}
	    	return buf;
	    }
	    
	    /**
	     * The CRC covers every serialized byte after the first four, which hold the crc field
	     * itself: for a header-only packet that is bytes 4 to 11 of 12.
	     */
	    public boolean checkCRC() {
	    	byte[] buf = toByteArray();
			int calcCRC = CRC.crc(buf, 4, buf.length - 4);
			
			if (calcCRC == this.header.crc.get()) {
				return true;
			} else {
				return false;
			}			
		}
	    
	    /**
	     * Must run after every header and body field is set, since it hashes the current bytes;
	     * create(Body, ...) calls it last, and any later change to the packet leaves a stale CRC.
	     */
	    public void fillCRC() {
	    	byte[] buf = toByteArray();
			header.crc.set(CRC.crc(buf, 4, buf.length - 4));
	    }
	    
	    /**
	     * Parses one received datagram. The header is read first and its command chooses a body
	     * type; the fixed body fields are then read, and a DT_DATA body is further split into
	     * blocks. DT_FILL, C1_CACK and any unlisted command get a null body. For DT_DATA, a buffer
	     * shorter than the header plus the length field makes System.arraycopy throw
	     * IndexOutOfBoundsException. A CRC mismatch is only logged, and the packet is still
	     * returned.
	     */
	    public static QDP create(byte[] buf) throws IOException {
	    //dataport and communication port, create QDP
	    	QDP qdp = new QDP();
			DataInputStream di = new DataInputStream(new ByteArrayInputStream(buf));
			StructUtil.readFully(qdp.header, di);	

			int command = qdp.header.command.get();
			if (command == Header.DT_DATA) {
				DT_DATA bd = new DT_DATA();
				// The raw copy spans the header's length field, that is the whole body after the
				// 12 header bytes, and is kept so toByteArray and checkCRC see the bytes as
				// received.
				bd.data = new byte[qdp.header.length.get()];
				System.arraycopy(buf, qdp.header.size(), bd.data, 0, bd.data.length);
				qdp.body = bd;
			} else if (command == Header.DT_FILL) {
				DT_FILL bd = new DT_FILL();
				qdp.body = null;
			} else if (command == Header.C1_CACK) {
				C1_CACK bd = new C1_CACK();
				qdp.body = null;
			} else if (command == Header.C1_SRVCH) {
				C1_SRVCH bd = new C1_SRVCH();
				qdp.body = bd;
			} else if (command == Header.C1_CERR) {
				C1_CERR bd = new C1_CERR();
				qdp.body = bd;
			} else if (command == Header.C1_LOG) {
				C1_LOG bd = new C1_LOG();
				qdp.body = bd;
			} else if (command == Header.C1_FIX) {
				C1_FIX bd = new C1_FIX();
				qdp.body = bd;
			}
			//other command
			
			if (qdp.body != null) {
				// The stream now sits just past the header, so this reads the body's fixed fields;
				// for DT_DATA that is only dataRecordSeq.
				StructUtil.readFully(qdp.body, di);
			}
			if (command == Header.DT_DATA) {
				//continue read data
				DT_DATA bd = (DT_DATA)qdp.body;
				// parse continues from where the fixed fields ended and consumes the rest of the
				// buffer as blocks.
				bd.parse(di);
			}
			di.close();
			
			if (qdp.checkCRC() == true) {
				if (logger.isDebugEnabled()) {
					logger.debug("Got QDP: " + qdp);
				}
			} else {
				logger.warn("Got CRC error packet: " + qdp);
			}
			
			return qdp;
	    }
	    
	    /**
	     * Builds an outgoing packet: version 2, a length equal to the body's byte size (0 without
	     * a body), and a CRC filled last. The casts keep only the low bits of each number, so seq
	     * 65537 is sent as 1.
	     */
	    public static QDP create(Body bd, int command, int seq, int ack) {
	    	QDP qdp = new QDP();
	    	qdp.body = bd;
			qdp.header.command.set((short)command);
			qdp.header.ver.set((short)2);
			if (bd != null) {
				qdp.header.length.set((short)bd.size());
			} else {
				qdp.header.length.set(0);
			}
			
			qdp.header.seq.set((short)seq);
			qdp.header.ack.set((short)ack);
			qdp.fillCRC();
			
			if (logger.isDebugEnabled()) {
				logger.debug("build QDP: " + qdp);
			}
			
			return qdp;
	    }
	    
	    /**
	     * Builds a data acknowledgement; ackBitmap must hold at least four values, and only the
	     * first four are used.
	     */
	    public static QDP createDT_DACK(int seq, int ack, int newThrottleValue, int[] ackBitmap) {
	    	DT_DACK bd = new DT_DACK();
	    	bd.newThrottlValue.set((short)newThrottleValue);
	    	for (int i = 0; i < bd.ackBitmap.length; i++) {
	    		bd.ackBitmap[i].set((short)ackBitmap[i]);
	    	}
	    	
	    	return QDP.create(bd, Header.DT_DACK, seq, ack);
	    }
	    
	    public static QDP createDT_OPEN(int seq, int ack) {
	    	return QDP.create(null, Header.DT_OPEN, seq, ack);
	    }
	    
	    /**
	     * Server request carrying the serial number, the first step of connect.
	     */
	    public static QDP createC1_RQSRV(long sn, int seq, int ack) {
	    	C1_RQSRV bd = new C1_RQSRV();
	    	bd.sn.set(sn);
	    	
	    	return QDP.create(bd, Header.C1_RQSRV, seq, ack);
	    }
	    
	    /**
	     * Builds the challenge response. It copies the challenge, IP address, UDP port and
	     * register number from the C1_SRVCH reply. It then writes them big-endian into a buffer
	     * with each auth int, the serial number and eight random bytes; with two auth words that
	     * is 8+4+2+2+8+8+8 = 40 bytes. The digest of the text Bytes.toLowString makes from those
	     * bytes fills the md5 field. An IOException is logged, and the packet is still built.
	     */
	    public static QDP createC1_SRVRSP(long sn, int seq, int ack, C1_SRVCH c1, int auth[]) {
	    	C1_SRVRSP bd = new C1_SRVRSP();
	    	bd.sn.set(sn);
	    	bd.challenge.set(c1.challenge.get());
	    	bd.ipAddress.set(c1.ipAddress.get());
	    	bd.udpPort.set(c1.udpPort.get());
	    	bd.regNum.set(c1.regNum.get());
	    	
	    	try {
	    		ByteArrayOutputStream bao = new ByteArrayOutputStream(64);
	    		DataOutputStream dos = new DataOutputStream(bao);
	    		dos.writeLong(bd.challenge.get());
	    		dos.writeInt(bd.ipAddress.get());
	    		dos.writeShort(bd.udpPort.get() & 0xFFFF);
	    		dos.writeShort(bd.regNum.get() & 0xFFFF);
	    		for (int i = 0; i < auth.length; i++) {
	    			dos.writeInt(auth[i]);
	    		}
	    		dos.writeLong(sn);
	    		
	    		long ran = 0;
	    		for (int i = 0; i < 8; i++) {
	    			// Each random byte is 0 to 254, so ran, built by shifting and adding, holds
	    			// the same eight bytes that went into the digest input, in the same order.
	    			int rnd = (int)(Math.random() * 0xff);
	    			dos.write(rnd);
	    			ran <<= 8;
	    			ran += rnd;
	    		}
	    		bd.random.set(ran);
	    		dos.close();
	    		
		    	MD5 md5 = new MD5();
		    	byte[] digest = md5.digest(Bytes.toLowString(bao.toByteArray()).getBytes());
		    	
		    	// Every digest byte is copied, so the digest must be at most 16 bytes long to fit
		    	// the md5 array.
		    	for (int i = 0; i < digest.length; i++) {
		    		bd.md5[i].set(digest[i]);
		    	}
		    	
		    	if (logger.isDebugEnabled()) {
		    		logger.debug("md5: " + Bytes.toLowString(digest));
		    	}
	    	} catch (IOException ioEx) {
	    		logger.warn(ioEx.getMessage(), ioEx);
	    	}
	    	
	    	return QDP.create(bd, Header.C1_SRVRSP, seq, ack);
	    }	    
	    
	    public static QDP createC1_DSRV(long sn, int seq, int ack) {
	    	C1_DSRV bd = new C1_DSRV();
	    	bd.sn.set(sn);
	    	
	    	return QDP.create(bd, Header.C1_DSRV, seq, ack);
	    }
	    
	    /**
	     * Log request naming the data port whose settings are wanted; connect asks for port 1.
	     */
	    public static QDP createC1_RQLOG(int seq, int ack, int dataPort) {
	    	C1_RQLOG bd = new C1_RQLOG();
	    	bd.dataPort.set((short)dataPort);
	    	
	    	return QDP.create(bd, Header.C1_RQLOG, seq, ack);
	    }	    
	    
	    public static QDP createC1_RQFIX(int seq, int ack) {
	    	return QDP.create(null, Header.C1_RQFIX, seq, ack);
	    }	    
	}
	
	/**
	 * The 12-byte packet header. Its fields fall on natural boundaries (a 4-byte crc at offset 0,
	 * then 1, 1, 2, 2 and 2 bytes), so no padding appears even without packing. In this code the
	 * DT_DACK, DT_OPEN, C1_RQSRV, C1_SRVRSP, C1_RQLOG and C1_RQFIX codes are sent, while DT_DATA,
	 * DT_FILL and the codes from 0xA0 that create(byte[]) lists are received.
	 */
	public static class Header extends Struct {
		public static final int DT_DATA    	 = 0x00;
		public static final int DT_FILL    	 = 0x06;
		public static final int DT_DACK    	 = 0x0A;
		public static final int DT_OPEN    	 = 0x0B;
		
		public static final int C1_RQSRV     = 0x10;
		public static final int C1_SRVRSP    = 0x11;
		public static final int C1_DSRV        = 0x12;
		public static final int C1_SAUTH       = 0x13;
		public static final int C1_POLLSN      = 0x14;
		public static final int C1_SPHY        = 0x15;
		public static final int C1_QRPHY       = 0x16;
		public static final int C1_SLOG        = 0x17;
		public static final int C1_RQLOG       = 0x18;
		public static final int C1_CTL         = 0x19;
		public static final int C1_RQFIX       = 0x1C;

		public static final int C1_CACK      = 0xA0;
		public static final int C1_SRVCH     = 0xA1;
		public static final int C1_CERR      = 0xA2;
		public static final int C1_MYSN        = 0xA3;
		public static final int C1_PHY         = 0xA4;
		public static final int C1_LOG         = 0xA5;
		public static final int C1_FIX         = 0xA7;
		
		public final Signed32 crc = new Signed32(); //CRC of the datagram
		public final Unsigned8 command = new Unsigned8();
		public final Unsigned8 ver = new Unsigned8();
		public final Unsigned16 length = new Unsigned16();//excluding header
		public final Unsigned16 seq = new Unsigned16();
		public final Unsigned16 ack = new Unsigned16();
		
		/**
		 * Shows each field in hex except length.
		 */
		public String toString() {
			String buf = "crc=" + Integer.toHexString(crc.get()) + 
					"/command=" + Integer.toHexString(command.get()) +
					"/ver=" + Integer.toHexString(ver.get()) + 
					"/seq=" + Integer.toHexString(seq.get()) +
					"/ack=" + Integer.toHexString(ack.get());
			return buf;
		}
	}
	
	/**
	 * Base of every body layout; packing makes size() the plain sum of the field sizes, which
	 * create(Body, ...) writes as the header length.
	 */
	public static class Body extends Struct {
		public Body() {
			super();
		}
		
	    @Override
	    public boolean isPacked() {
	        return true;
	    }
	    
	    public byte[] toByteArray() throws IOException {
	    	// size() is only the starting capacity; fields outside the struct layout, such as the
	    	// byte arrays of DT_DATA, DT_1D and DT_1E, are not written here.
	    	ByteArrayOutputStream buf = new ByteArrayOutputStream(this.size());
	    	this.write(buf);
	    	return buf.toByteArray();
	    }
		
		public static Body create() {
			return null;
		}

	    public String toString() {
			return StructUtil.struct2String(this);
	    }		
	}
    
    /**
     * DT_00 to DT_1C hold the fixed fields that follow a block's channel byte inside a data
     * record; DT_DATA.parse picks one by that byte and reads exactly its size. This one is 3
     * bytes, and the layouts with an 8-, a 16- and a 32-bit field take 7 bytes.
     */
    public static class DT_00 extends Body {
    	public final Unsigned8[] b8 = array(new Unsigned8[3]);
    }
    
    public static class DT_01 extends Body {

    	public final Unsigned8 b8 = new Unsigned8();
    	public final Unsigned16 b16 = new Unsigned16();
    }
    
    public static class DT_02 extends Body {

    	public final Unsigned8 b8 = new Unsigned8();
    	public final Unsigned16 b16 = new Unsigned16();
    	public final Unsigned32 b32 = new Unsigned32();
    }
    
    public static class DT_03 extends Body {

    	public final Unsigned8 b8 = new Unsigned8();
    	public final Unsigned16 b16 = new Unsigned16();
    	public final Unsigned32[] b32 = array(new Unsigned32[2]);
    }
    
    public static class DT_10 extends Body {

    	public final Unsigned8[] b8 = array(new Unsigned8[3]);
    }
    
    public static class DT_11 extends Body {

    	public final Unsigned8 b8 = new Unsigned8();
    	public final Unsigned16 b16 = new Unsigned16();
    }
    
    public static class DT_12 extends Body {

    	public final Unsigned8 b8 = new Unsigned8();
    	public final Unsigned16 b16 = new Unsigned16();
    	public final Unsigned32 b32 = new Unsigned32();
    }
    
    /**
     * Timing block of 11 bytes: DT_DATA keeps every one it meets, and decode takes secondOffset
     * from the first.
     */
    public static class DT_13 extends Body {

    	public final Unsigned8 clockQuality = new Unsigned8();
    	public final Unsigned16 gpsLostInMin = new Unsigned16();
    	public final Unsigned32 secondOffset = new Unsigned32();
    	public final Unsigned32 usec = new Unsigned32();
    }
    
    public static class DT_14 extends Body {

    	public final Unsigned8[] b8 = array(new Unsigned8[3]);
    }
    
    public static class DT_15 extends Body {

    	public final Unsigned8 b8 = new Unsigned8();
    	public final Unsigned16 b16 = new Unsigned16();
    }
    
    public static class DT_16 extends Body {

    	public final Unsigned8 b8 = new Unsigned8();
    	public final Unsigned16 b16 = new Unsigned16();
    	public final Unsigned32 b32 = new Unsigned32();
    }
    
    public static class DT_17 extends Body {

    	public final Unsigned8 b8 = new Unsigned8();
    	public final Unsigned16 b16 = new Unsigned16();
    	public final Unsigned32[] b32 = array(new Unsigned32[2]);
    }
    
    public static class DT_18 extends Body {

    	public final Unsigned8[] b8 = array(new Unsigned8[3]);
    }
    
    public static class DT_19 extends Body {

    	public final Unsigned8 b8 = new Unsigned8();
    	public final Unsigned16 b16 = new Unsigned16();
    }
    
    public static class DT_1A extends Body {

    	public final Unsigned8 b8 = new Unsigned8();
    	public final Unsigned16 b16[] = array(new Unsigned16[3]);
    }
    
    public static class DT_1C extends Body {

    	public final Unsigned8 b8 = new Unsigned8();
    	public final Unsigned16 b16 = new Unsigned16();
    	public final Unsigned32 b32 = new Unsigned32();
    }
    
    /**
     * Block with a 9-byte fixed part (1, 2, 4 and 2 bytes), followed by flag bytes and sample
     * bytes whose sizes come from offset and blockSize.
     */
    public static class DT_1D extends Body {

		public final Unsigned8 freq = new Unsigned8();
		public final Unsigned16 blockSize = new Unsigned16();
		public final Signed32 preSamp = new Signed32();
		public final Signed16 offset = new Signed16();
		public byte[] flag; //size = offset - 2
		public byte[] data; //sum size = blocksize
		
		/**
		 * Reads offset - 2 flag bytes and then blockSize data bytes: offset 6 and blockSize 40
		 * consume 4 and 40 bytes. An offset below 2 would give a negative array size, so it is
		 * rejected as an IOException, and a stream too short for either array throws EOFException.
		 */
		public void parse(DataInputStream di) throws IOException {		
			int n = offset.get();
			if (n < 2) {
				throw new IOException("Invalid DT_1D offset: " + n);
			}
			flag = new byte[n - 2];
			di.readFully(flag);
			data = new byte[blockSize.get()];
			di.readFully(data);
		}    	
    }
    
    /**
     * Block with 3 fixed bytes, followed by blockSize data bytes read by parse.
     */
    public static class DT_1E extends Body {

		public final Unsigned8 freq = new Unsigned8();
		public final Unsigned16 blockSize = new Unsigned16();
		public byte[] data; //sum size = blocksize
		
		public void parse(DataInputStream di) throws IOException {		
			data = new byte[blockSize.get()];
			di.readFully(data);
		}  
    }
    
    public static class DT_1F extends Body {
    	
    }
    
    /**
     * Body of a data packet. Only dataRecordSeq is in the struct layout; data holds the whole raw
     * body for CRC checks. The vectors keep the DT_13, DT_1D and DT_1E blocks in arrival order,
     * and all other blocks are read and dropped.
     */
    public static class DT_DATA extends Body {
    	public final Unsigned32 dataRecordSeq = new Unsigned32();
    	public byte[] data = null;
    	public Vector DT_13_vec = new Vector();
    	public Vector DT_1D_vec = new Vector();
    	public Vector DT_1E_vec = new Vector();
    	
    	/**
    	 * Consumes blocks until the stream is empty; for a stream over a byte array, available()
    	 * is the count of unread bytes. Each block starts with one channel byte. Values below 0x80
    	 * are told apart by their top three bits (DT_00 to DT_03), and the rest by their top five
    	 * bits (16 to 31).
    	 */
    	public void parse(DataInputStream di) throws IOException {	
    		Struct block = null;
    		while (di.available() > 0) {
    			int chn = (di.read() & 0xFF);
    			if (logger.isDebugEnabled()) {
    				logger.debug("channel: " + Integer.toBinaryString(chn));
    			}
    			//parse header 00/01/02/03/10...1F
    			if (chn >>> 5 == 0) {
    				block = new DT_00();
    				StructUtil.readFully(block, di);
    			} else if (chn >>> 5 == 1) {
    				block = new DT_01();
    				StructUtil.readFully(block, di);
    			} else if (chn >>> 5 == 2) {
    				block = new DT_02();
    				StructUtil.readFully(block, di);
    			} else if (chn >>> 5 == 3) {
    				block = new DT_03();
    				StructUtil.readFully(block, di);
    			} else if (chn >>> 3 == 16) {
    				block = new DT_10();
    				StructUtil.readFully(block, di);
    			} else if (chn >>> 3 == 17) {
    				block = new DT_11();
    				StructUtil.readFully(block, di);
    			} else if (chn >>> 3 == 18) {
    				block = new DT_12();
    				StructUtil.readFully(block, di);
    			} else if (chn >>> 3 == 19) {
    				// For example, 0x9A shifted by five bits is 4, which skips the first four
    				// tests, and shifted by three bits is 19, so it is read as a DT_13.
    				block = new DT_13();
    				StructUtil.readFully(block, di);
    				DT_13_vec.add(block);
    			} else if (chn >>> 3 == 20) {
    				block = new DT_14();
    				StructUtil.readFully(block, di);
    			} else if (chn >>> 3 == 21) {
    				block = new DT_15();
    				StructUtil.readFully(block, di);
    			} else if (chn >>> 3 == 22) {
    				block = new DT_16();
    				StructUtil.readFully(block, di);
    			} else if (chn >>> 3 == 23) {
    				block = new DT_17();
    				StructUtil.readFully(block, di);
    			} else if (chn >>> 3 == 24) {
    				block = new DT_18();
    				StructUtil.readFully(block, di);
    			} else if (chn >>> 3 == 25) {
    				block = new DT_19();
    				StructUtil.readFully(block, di);
    			} else if (chn >>> 3 == 26) {
    				block = new DT_1A();
    				StructUtil.readFully(block, di);
    			} else if (chn >>> 3 == 28) {
    				// Top-five-bit value 27 (bytes 0xD8 to 0xDF) has no branch: only the channel
    				// byte is consumed, block keeps its previous value, and the next byte is read
    				// as a new channel byte.
    				block = new DT_1C();
    				StructUtil.readFully(block, di);
    			}  else if (chn >>> 3 == 29) {
    				DT_1D dt_1d = new DT_1D();
    				StructUtil.readFully(dt_1d, di);
    				dt_1d.parse(di);
    				block = dt_1d;
    				DT_1D_vec.add(block);
    			} else if (chn >>> 3 == 30) {
    				DT_1E dt_1e = new DT_1E();
    				StructUtil.readFully(dt_1e, di);
    				dt_1e.parse(di);
    				block = dt_1e;
    				DT_1E_vec.add(block);
    			} else if (chn >>> 3 == 31) {
    				// these blocks are read and skipped
    				if ((chn & 0x7) == 0) {
    					// Value 31 blocks are skipped according to their low three bits: 0 skips
    					// 28 bytes, 1 skips 8, 2 and 3 read a 16-bit size and skip that many
    					// bytes, and 4 to 7 consume nothing beyond the channel byte. For example,
    					// 0xFA has low bits 2.
    					byte b[] = new byte[28];
    					di.readFully(b);
    				} else if ((chn & 0x7) == 1) {
    					byte b[] = new byte[8];
    					di.readFully(b);
    				} else if ((chn & 0x7) == 2) {
    					// One byte, an unsigned 16-bit size and four more bytes come before the
    					// skipped payload; a size of 0 skips nothing further.
    					di.read();
    					int blkSize = di.readUnsignedShort();
    					di.read();
    					di.read();
    					di.read();
    					di.read();
    					byte b[] = new byte[blkSize];
    					di.readFully(b);
    				} else if ((chn & 0x7) == 3) {
    					// Here the size is read signed, so values from 0x8000 up are negative and
    					// rejected.
    					di.read();
    					int blkSize = (int)di.readShort();
    					if (blkSize < 0) {
    						throw new IOException("Invalid block size: " + blkSize);
    					}
    					byte b[] = new byte[blkSize];
    					di.readFully(b);
    				}
    			}
    			
    			// For skipped and unmatched blocks, block still refers to the last parsed one, or
    			// is null if none has been parsed yet.
    			if (logger.isDebugEnabled()) {
    				logger.debug("data block: " + block);
    			}
    		}
    	}
    }
    
    public static class DT_FILL extends Body {
    	
    }
    
    /**
     * Acknowledgement body of 24 bytes; createDT_DACK never sets the space fields.
     */
    public static class DT_DACK extends Body {
    	public final Signed16 newThrottlValue = new Signed16();
    	public final Signed16 space1 = new Signed16();
    	public final Signed32[] ackBitmap = array(new Signed32[4]);
    	public final Signed32 space2 = new Signed32();
    }   

    public static class DT_OPEN extends Body {
    	
    }
	
    public static class C1_RQSRV extends Body {
    	public final Signed64 sn = new Signed64();
    }
    
    public static class C1_SRVRSP extends Body {
    	public final Signed64 sn = new Signed64();
    	public final Signed64 challenge = new Signed64();
    	public final Signed32 ipAddress = new Signed32();
    	public final Signed16 udpPort = new Signed16();
    	public final Signed16 regNum = new Signed16();
    	public final Signed64 random = new Signed64();
    	public final Signed8[] md5 = array(new Signed8[16]);
    }
    
    public static class C1_DSRV extends Body {
    	public final Signed64 sn = new Signed64();
    }
    
    public static class C1_RQLOG extends Body {
    	public final Signed16 dataPort = new Signed16();
    }  
    
    public static class C1_CACK extends Body {
    	
    }
    
    /**
     * Challenge reply; its four fields are copied into C1_SRVRSP and written into the digest input
     * in this order.
     */
    public static class C1_SRVCH extends Body {
    	public final Signed64 challenge = new Signed64();
    	public final Signed32 ipAddress = new Signed32();
    	public final Signed16 udpPort = new Signed16();
    	public final Signed16 regNum = new Signed16();
    }
    
    /**
     * connect reads this body after a failed login but reports only a fixed message.
     */
    public static class C1_CERR extends Body {
    	public final Signed16 errCode = new Signed16();
    } 
    
    /**
     * Log settings returned for the port named in C1_RQLOG; connect stores them in c1_log.
     */
    public static class C1_LOG extends Body {
    	public final Signed16 dataPort = new Signed16();
    	public final Signed16 flags = new Signed16();
    	public final Signed16 packetBuffer = new Signed16();
    	public final Signed16 mtu = new Signed16();
    	public final Signed16 groupCount = new Signed16();
    	public final Signed16 maxReSendTimout = new Signed16();
    	public final Signed16 groupTimeout = new Signed16();
    	public final Signed16 minReSendTimout = new Signed16();
    	public final Signed16 winSize = new Signed16();
    	public final Signed16 dataSeq = new Signed16();
    	public final Signed16[] chanFreqs = array(new Signed16[6]);
    	public final Signed16 ackCount = new Signed16();
    	public final Signed16 ackTimeout = new Signed16();
    	public final Signed32 oldDataThreshholdTime = new Signed32();
    	public final Signed16 ethernetThrottle = new Signed16();
    	public final Signed16 alarmPercent = new Signed16();
    	public final Signed16 autoFilters = new Signed16();
    	public final Signed16 manualFilters = new Signed16();
    	public final Signed32 space = new Signed32();
    }   
    
    /**
     * Fixed data stored by connect; freqs (8 signed bytes) and freqDelay (two groups of 8) are
     * read in reverse index order by getSampleRate and getFilterDelay.
     */
    public static class C1_FIX extends Body {
    	public final Signed32 timeOfLastReboot = new Signed32();
    	public final Signed32 totalNumberOfReboots = new Signed32();
    	public final Signed32 backupDataStructBitmap = new Signed32();
    	public final Signed32 defaultDataStructBitmap = new Signed32();
    	public final Signed16 calibType = new Signed16();
    	public final Signed16 calibVersion = new Signed16();
    	public final Signed16 auxType = new Signed16();
    	public final Signed16 auxVersion = new Signed16();
    	public final Signed16 clockType = new Signed16();
    	public final Signed16 flags = new Signed16();
    	public final Signed16 systemVersion = new Signed16();
    	public final Signed16 slaveProcessorVersion = new Signed16();
    	public final Signed16 pldVersion = new Signed16();
    	public final Signed16 memBlockSize = new Signed16();
    	public final Signed32 kmiPropertyTag = new Signed32();
    	public final Signed64 systemSerial = new Signed64();
    	public final Signed64 motherBoardSerial = new Signed64();
    	public final Signed64 seismometer1Serial = new Signed64();
    	public final Signed64 seismometer2Serial = new Signed64();
    	public final Signed32 qapchp1Serial = new Signed32();
    	public final Signed32 internalDataMemSize = new Signed32();
    	public final Signed32 internalDataMemUsed = new Signed32();
    	public final Signed32 externalDataMemSize = new Signed32();
    	public final Signed32 flashMemSize = new Signed32();
    	public final Signed32 externalDataMemUsed = new Signed32();
    	public final Signed32 qapchp2Serial = new Signed32();
    	public final Signed32[] dataPortPacketMemSize = array(new Signed32[4]);
    	public final Signed8[] freqs = array(new Signed8[8]);
    	public final Signed32[] freqDelay = array(new Signed32[16]);
    }   
    
    /**
     * Table-driven 32-bit CRC processed most significant bit first, with an initial value of 0 and
     * no final XOR.
     */
    public static class CRC {
    	private static int CRC_POLYNOM = 0x56070368;
    	private static int[] crcTable = new int[256];
    	
    	static {
    		// Each table entry is the CRC of one byte value. The byte is placed in the top eight
    		// bits, and for each of its 8 bits a negative tdata ^ accum means the top bits differ,
    		// so accum is shifted and XORed with the polynomial; otherwise it is only shifted.
    		for (int count = 0; count < 256; count++) {
    			int tdata = (count << 24);
    			int accum = 0;
    			for (int bits = 1; bits <= 8; bits++) {
    				if ((tdata ^ accum) < 0) {
    					accum = (accum << 1) ^ CRC_POLYNOM;
    				} else {
    					accum <<= 1;
    				}
    				tdata <<= 1;
    			}
    			crcTable[count] = accum;
    		}    		
    	}
    	
    	/**
    	 * Covers len bytes starting at idx, and len 0 returns 0. Each byte is XORed into the top
    	 * byte of the running value to pick a table entry, which is then XORed into the value
    	 * shifted left by 8.
    	 */
    	public static int crc(byte[] buf, int idx, int len) {
    		int crc = 0;
    		int temp;
    		
    		byte[] inputString = buf;
    		int size = len;
    		
    		int i = idx;
    		while (size-- > 0) {
    			// Byte values are sign-extended in the XOR, and & 0xFF keeps only the low eight
    			// bits, so byte -1 acts as 0xFF.
    			temp = ((crc >>> 24) ^ inputString[i++]) & 0xFF;
    			crc <<= 8;
    			crc ^= crcTable[temp];
    		}    		
    		
    		return crc;
    	}    	
    	
    	/**
    	 * Self-check: computes the CRC of a fixed 16-byte packet and prints OK when it equals the
    	 * stored value, otherwise FAILT.
    	 */
    	public static void main(String[] args) {
    		int crc = 0x10DF44A8;
    		int[] ints = {0x10, 0x02, 0x00, 0x08, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x0B, 0x65, 0x25, 0x4F, 0x96};
    		byte[] buf = new byte[ints.length];
    		for (int i = 0; i < buf.length; i++) {
    			buf[i] = (byte)ints[i];
    		}
    		
    		int computed = CRC.crc(buf, 0, 16);
    		if (computed == crc) {
    			System.out.println("OK");
    		} else {
    			System.out.println("FAILT");
    		}
    	}    	
    }

}
