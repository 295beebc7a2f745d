/*
 * Reads and writes EDSP frames over a pair of byte streams. Each frame is a fixed little-endian
 * Header, then a body, then a two-byte Tailer holding a halfword checksum. setIO must run first so
 * that readFrame and writeFrame have streams to use. readFrame fills the Header and uses its type
 * and length fields to decide how many body bytes follow: waveform frames get an EDAS_STEIM2 body,
 * whose decode splits Steim2 data into three DataFrames, and every other type is kept as raw
 * bytes. writeFrame serializes a Frame through Frame.toByteArray, and Frame.fillCheckSum can set
 * the tailer value before sending.
 */
package cn.org.ralrivel.liss.port.edsp;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.util.StructUtil;
import cn.org.ralrivel.security.Bytes;
import cn.org.ralrivel.util.EdasSteim2;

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

public class EdspIO {
    static Logger logger = Logger.getLogger(EdspIO.class);
    
    /**
     * Wrapped by setIO; both stay null until then, so readFrame and writeFrame depend on setIO
     * having run.
     */
    private DataInputStream in;
    private DataOutputStream out;
    
	/**
	 * Fourteen packed little-endian bytes: a 32-bit sync word followed by five unsigned halfwords.
	 * The constructor presets sync, so a new header carries SYNC without further setup.
	 */
	public static class Header extends Struct
	{
	    public static final int SYNC = 0x749713BF;
	    /**
	     * readFrame decodes a typed body only for CMD_WAVEFORM. Every other code listed here, and
	     * any unlisted one, is read as raw bytes into Frame.unknown.
	     */
	    public static final int CMD_WAVEFORM = 0x55CE;
	    public static final int CMD_TRIG = 0x8001;
	    public static final int CMD_RESULT_LOC = 0x8002;
	    public static final int CMD_PHASE = 0x8003;
	    public static final int CMD_SOH = 0x8004;
	    public static final int CMD_DISK = 0x8005;
	    public static final int CMD_CPU = 0x8006;
	    public static final int CMD_SET = 0x8007;
	    public static final int CMD_LD = 0x8008;
	    
	    public final Signed32 sync = new Signed32(); // The identity of group of frames, a constant.
	    public final Unsigned16 nodeId = new Unsigned16(); // Node (edas24) id.
	    public final Unsigned16 siteId = new Unsigned16(); // Site (station) id.
	    public final Unsigned16 sensId = new Unsigned16(); // Component (channel) id.
	    public final Unsigned16 type = new Unsigned16(); // Type of data 
	    public final Unsigned16 length = new Unsigned16(); // Length
	    
	    public Header(){
	        sync.set(SYNC);
	    }
	    public ByteOrder byteOrder() {
	        return ByteOrder.LITTLE_ENDIAN;
	    }
	    
	    public boolean isPacked() {
	        return true;
	    }
	    
	    public String toString() {
	        return StructUtil.struct2String(this);
	    }

	}
	
	public static class Tailer extends Struct
	{
	    public final Unsigned16 checksum = new Unsigned16(); // The CHECKSUM is computed on halfwords.
	    public ByteOrder byteOrder() {
	        return ByteOrder.LITTLE_ENDIAN;
	    }
	    public boolean isPacked() {
	        return true;
	    }
	    public String toString() {
	        return "checksum=" + Integer.toHexString(checksum.get());
	    }
	}
	
	/**
	 * body and unknown are plain fields rather than inner structs, so they take no space in this
	 * Struct's own buffer. toByteArray and calculateCheckSum add them by hand between header and
	 * tailer. readFrame sets exactly one of them: body for waveforms, unknown for other types.
	 */
	public static class Frame extends Struct
	{
	    public final Header header = inner(new Header());
	    public EdspIO.Body body = null;
	    public byte[] unknown;
	    public final Tailer tailer = inner(new Tailer());
	    public ByteOrder byteOrder() {
	        return ByteOrder.LITTLE_ENDIAN;
	    }
	    
	    public Frame(){
	        header.sync.set(EdspIO.Header.SYNC);
	    }
	    
	    public boolean isPacked() {
	        return true;
	    }
	    
	    /**
	     * Writes the header bytes, then the body (or the raw unknown bytes when there is no body),
	     * then the tailer as currently stored; the checksum is not recomputed here.
	     */
	    public byte[] toByteArray() throws IOException {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        header.write(baos);
	        if(body != null){
	            baos.write( body.toByteArray() );
	        }else{
	            baos.write(unknown);
	        }
	        tailer.write(baos);
	        return baos.toByteArray();
	    }
	    
	    public String toString() {
	        String buf = "\n\tHeader: " + header + "\n";
	        if(body != null){
	            try {
                    buf += ( "\tBody: " + Bytes.toString(body.toByteArray()) + "\n" );
                } catch (IOException e) {
                }
	        }else{
	            buf += ( "\tBody: " + Bytes.toString(unknown) + "\n" );
	        }
	        buf += ("\tTailer: " + tailer);
	        return buf;
	    }
	    /**
	     * Sums the little-endian 16-bit halfwords of the header from offset 8 onward (sensId,
	     * type, length) plus every halfword of the body bytes. It then negates the total mod
	     * 65536, so those halfwords plus the checksum add to zero in 16 bits. Example: 0x0001,
	     * 0x55CE and 0x0010 sum to 0x55DF, giving checksum 0xAA21.
	     */
	    int calculateCheckSum(){
	        int checksum = 0;
	        ByteBuffer sbuf = header.getByteBuffer();
	        sbuf.position(8); //skip the sync(=4)/nodeId(=2)/siteId(=2)
	        for(int p=8; p<header.size(); p+=2){
	            checksum += ( (int)sbuf.getShort(p) & 0xFFFF);
	        }
	        byte[] buf = null;
	        if(body != null){
	            try {
                    buf = body.toByteArray();
                    sbuf = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
                } catch (IOException e1) {
                }
	            for(int p=0; p<buf.length; p+=2){
		            checksum += ( (int)sbuf.getShort(p) & 0xFFFF);
		        }
	        }else{
	            sbuf = ByteBuffer.wrap(unknown).order(ByteOrder.LITTLE_ENDIAN);
	            for(int p=0; p<unknown.length; p+=2){
		            checksum += ( (int)sbuf.getShort(p) & 0xFFFF);
		        }
	        }
	        // Two's-complement negation; the mask keeps only the low 16 bits because the running
	        // sum can exceed a halfword.
	        checksum = 0-checksum;
	        checksum &= 0xFFFF;
	        return checksum;
	    }
	    /**
	     * Must run after the header and body are final, since both feed the sum.
	     */
	    public void fillCheckSum(){
	        tailer.checksum.set(calculateCheckSum());
	    }
	}
	
	public static class Edas24IPIOException extends Exception {
		public Edas24IPIOException() {
		}

		public Edas24IPIOException(String s) {
			super(s);
		}
	}
	
	/**
	 * Base for typed bodies. toByteArray copies size() bytes by absolute index, so the buffer
	 * position is left unchanged.
	 */
	public static class Body extends Struct
	{
        public ByteOrder byteOrder() {
            return ByteOrder.LITTLE_ENDIAN;
        }
        public boolean isPacked() {
            return true;
        }
	    public byte[] toByteArray() throws IOException {
	        ByteBuffer bb = getByteBuffer();
	        byte[] buf = new byte[size()];
	        for(int i=0; i<buf.length; ++i){
	            buf[i] = bb.get(i);
	        }
	        return buf;
	    }
	    public String toString(){
	        return StructUtil.struct2String(this);
	    }
	}
	
	/**
	 * A body carrying one 32-bit second value; readFrame never produces this type.
	 */
	public static class ACK extends Body
	{
	    public final Unsigned32 second = new Unsigned32();
	    public String toString(){
	        return "second=" +Long.toHexString(second.get());
	    }
	}
	
	/**
	 * A second value followed by a 16-bit length; readFrame never produces this type either.
	 */
	public static class DATA_REQUEST extends Body
	{
	    public final Unsigned32 second = new Unsigned32();
	    public final Unsigned16 length = new Unsigned16();
	    public String toString(){
	        return "second=" +Long.toHexString(second.get())
	        + "length=" + Long.toHexString(length.get());
	    }
	}
	
	/**
	 * In a waveform body, the struct part holds second, flag1 and flag2, while zdata holds the
	 * compressed bytes outside the struct layout. sampRate, samps, chns, flag and compressFlag are
	 * filled only by decode.
	 */
	public static class EDAS_STEIM2 extends Body
	{
	    public final Unsigned32 second = new Unsigned32();
	    public final Unsigned8 flag1 = new Unsigned8();
	    public final Unsigned8 flag2 = new Unsigned8();
	    public final static int OFFSET = 8;
	    
	    public byte[] zdata;
	    
	    public int    sampRate;
	    public int    samps;
	    public int    chns = 3;
	    
	    public int    flag;
	    public int    compressFlag;

	    /**
	     * Takes the header length and subtracts OFFSET, so a length of 72 gives 64 compressed
	     * bytes.
	     */
	    public void alloc(int length){
	        zdata = new byte[length-OFFSET];
	    }
	    
	    /**
	     * Writes the fixed struct fields and then zdata, the same order in which readFrame read
	     * them.
	     */
	    public byte[] toByteArray() throws IOException {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(super.toByteArray(), 0, size());
            baos.write(zdata);
            return baos.toByteArray();
        }

	    /**
	     * The upper nibble of flag1 selects the sample rate, and the lower nibble becomes flag.
	     * For example, flag1 0x41 gives nibble 4, a rate of 100 and flag 1. Codes 8 to 15 leave
	     * sampRate at its previous value, which is 0 on a fresh body. The per-channel sample count
	     * is set equal to the rate, and the channel count is fixed at three.
	     */
	    public DataFrame[] decode(){
            DataFrame[] dFrame = null;
            switch(flag1.get() >>> 4){
                case 0: sampRate = 1; break;
                case 1: sampRate = 10; break;
                case 2: sampRate = 20; break;
                case 3: sampRate = 50; break;
                case 4: sampRate = 100; break;
                case 5: sampRate = 125; break;
                case 6: sampRate = 200; break;
                case 7: sampRate = 500; break;
                default: ;
            }
            samps = sampRate;
            
            flag  = (byte)((flag1.get()) & 0xF);
            chns = 3;
            compressFlag = (flag2.get() >>> 4);
            
            // Decoded samples are laid out channel after channel. At rate 100 the first channel
            // takes data[0..99], the second data[100..199] and the third data[200..299].
            int[] data = new int[chns*sampRate];
            EdasSteim2.decodeSteim2(zdata, 0, zdata.length, data);
            
            dFrame = new DataFrame[chns];
            for(int i=0; i<chns; i++){
                dFrame[i] = new DataFrame();
                dFrame[i].data = new int[samps];
                System.arraycopy(data, i*sampRate, dFrame[i].data, 0, sampRate);
                dFrame[i].flag = flag;
                // Left at 0 here; EdspServPort.readDataFrame overwrites it with the header's
                // sensId.
                dFrame[i].siteID = 0;
                dFrame[i].time = second.get();
                dFrame[i].sampRate = sampRate;
            }
            return dFrame;
	    }

        public String toString(){
            return "second=" +Long.toHexString(second.get())
            + "/flag1=" + Integer.toHexString(flag1.get());
        }
	    
	}


	public EdspIO() throws IOException {
	    super();
	}
	
	/**
	 * Calling this again replaces both streams; the previous streams are not closed here.
	 */
	public void setIO(InputStream in, OutputStream out){
	    this.in = new DataInputStream(in);
	    this.out = new DataOutputStream(out);
	}
	
	/**
	 * Flushes after every frame so the whole frame leaves the buffer at once. The tailer is sent
	 * as stored, so fillCheckSum belongs before this call when a valid checksum is needed.
	 */
	public void writeFrame(Frame frame)
	        throws EdspIO.Edas24IPIOException,IOException {
	    out.write(frame.toByteArray());
	    out.flush();
	    if(logger.isDebugEnabled()){
	        logger.debug("Send Frame: " + frame);
	    }
	}

	/**
	 * Blocks until the header, body and tailer have all been read; the tailer's checksum is read
	 * but not compared here.
	 */
	public Frame readFrame()
	        throws EdspIO.Edas24IPIOException,IOException {
	    Frame frame = new Frame();

	    StructUtil.readFully(frame.header, in);
        int type = frame.header.type.get();
        switch(type&0xFFFF){
            case Header.CMD_WAVEFORM:
                // The length must cover OFFSET bytes, otherwise alloc would get a negative array
                // size.
                if (frame.header.length.get() < EDAS_STEIM2.OFFSET) {
                    throw new EdspIO.Edas24IPIOException("Invalid frame length: " + frame.header);
                }
                EDAS_STEIM2 edas_steim2 = new EDAS_STEIM2();
                edas_steim2.alloc(frame.header.length.get());
                frame.body = edas_steim2;
                // Reads the fixed fields first, then exactly length minus OFFSET compressed bytes.
                StructUtil.readFully(frame.body, in);
                in.readFully(edas_steim2.zdata);
                break;
            default:
                logger.warn("Got unknow Frame type: "+ frame.header);
                // Other types carry length minus 4 raw bytes, so lengths below 4 are rejected
                // before the array is sized.
                if (frame.header.length.get() < 4) {
                    throw new EdspIO.Edas24IPIOException("Invalid frame length: " + frame.header);
                }
                frame.unknown = new byte[frame.header.length.get()-4];
                in.readFully(frame.unknown);
                break;
        }
        // The tailer is always read last, after whichever body branch ran.
        StructUtil.readFully(frame.tailer, in);
        
        if(logger.isDebugEnabled()){
            logger.debug("Got Frame: " + frame);
        }
		return frame;
	}
	

}
