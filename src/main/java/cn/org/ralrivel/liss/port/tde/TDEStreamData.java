/*
 * Reads and decodes TDE stream packets. STHEAD maps the little-endian packet header onto a
 * javolution Struct. getSteim2header sends a TDEControlWord request and then reads that header,
 * and getSteim2Data reads the 448-byte body that follows as 112 ints. decodeSteim2Data expands
 * those ints as Steim2 frames into integer samples. getSteim2Data returns a field buffer that its
 * next call overwrites, so the ints must be decoded before another body is read on the same
 * instance.
 */
package cn.org.ralrivel.liss.port.tde;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.liss.util.StructUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javolution.io.Struct;

import org.apache.log4j.Logger;

public class TDEStreamData {
	static Logger logger = Logger.getLogger(TDE324IO.class);
	
	/**
	 * Body size of 7 Steim frames of 64 bytes each, matching frame_num in decodeSteim2Data and
	 * read as 112 32-bit words.
	 */
	private static final int rawDataInByteSize = 448;
	private static final int rawdataInIntSize = 112; //448/4

    private byte rawDataInByte[] = new byte[rawDataInByteSize];
    private int rawDataInInt[] = new int[rawdataInIntSize];

    /**
     * Low-bit masks named by their width, used to cut 2-bit nibbles and the 4- to 30-bit
     * differences out of a word.
     */
    private final static int MASK2 = 0x3;
    private final static int MASK4 = 0xF;
    private final static int MASK5 = 0x1F;
    private final static int MASK6 = 0x3F;
    private final static int MASK8 = 0xFF;
    private final static int MASK10 = 0x3FF;
    private final static int MASK15 = 0x7FFF;
    private final static int MASK30 = 0x3FFFFFFF;


    /**
     * The fields lay out a 64-byte header in declaration order; strings are fixed-width byte
     * fields and numbers are unsigned little-endian values.
     */
    public static class STHEAD extends Struct{
    	public final Struct.UTF8String  flag			= new UTF8String(8);
    	public final Struct.UTF8String  staName			= new UTF8String(3);
    	public final Struct.UTF8String  blank			= new UTF8String(2);
    	public final Struct.UTF8String  mode			= new UTF8String(2);
    	public final Struct.UTF8String  sensor			= new UTF8String(2);
    	public final Struct.UTF8String  direct			= new UTF8String(1);
    	public final Struct.UTF8String  netName			= new UTF8String(2);
    	public final Struct.Unsigned32  utcTime 		= new Unsigned32();
    	public final Struct.Unsigned32  dataCt 			= new Unsigned32();
    	public final Struct.Unsigned16  count 			= new Unsigned16();
    	public final Struct.Unsigned16  total 			= new Unsigned16();
    	public final Struct.Unsigned16  sampRate 		= new Unsigned16();
    	public final Struct.Unsigned16[]  metaData 		= array(new Unsigned16[6]);
    	public final Struct.Unsigned16  statusParam 	= new Unsigned16();
    	public final Struct.Unsigned8[]  unknow 		= array(new Unsigned8[16]);

		@Override
		public java.nio.ByteOrder byteOrder() {
			return ByteOrder.LITTLE_ENDIAN;
		}
        
		public String toString(){
            return StructUtil.struct2String(this);
		}
		

		/**
		 * Prints every header field and the decoded status bits to standard output.
		 */
		public void decodeSteim2Header() {
		

		        Date date = null;

		        short statusPar = (short)statusParam.get();
		        // utcTime holds whole seconds; get() returns a long, so multiplying to
		        // milliseconds does not overflow.
		        date = new Date(utcTime.get() * 1000);
		        System.out.println("TDE Steim2 Packet Flag:" + flag.get());
		        System.out.println("Station Name:" + staName.get());
		        System.out.println("Direction:" + direct.get());
		        System.out.println("Net Name:" + netName.get());
		        System.out.println("Time:" + date.toString());
		        System.out.println("Count:" + count.get());
		        System.out.println("Total Samples:" + total.get());
		        System.out.println("DataCt:" + dataCt.get());
		        System.out.println("Sample rate:" + sampRate.get());
		        System.out.println("statusPar:" + statusParam.get());

		        // Status bits are bit 3 for trigger, bits 4-5 for GPS state and bits 6-7 for
		        // calibration; for 0x98 this prints Triggered, GPS is searching and Sine
		        // Calibration.
		        short state = (short) (statusPar >>> 3);
		        if( (state & 1) == 1 ){
		            System.out.println("Triggered");
		        }else{
		            System.out.println("Not Triggered");
		        }

		        state = (short) (statusPar >>> 4);
		        switch (state & 3) {
		        case 0:
		            System.out.println("GPS have correct time in 7200 seconds");
		            break;
		        case 1:
		            System.out.println("GPS is searching");
		            break;
		        case 2:
		            System.out.println("GPS ok");
		            break;
		        case 3:
		            System.out.println("Never correct time");
		            break;
		        }

		        state = (short) (statusPar >>> 6);
		        switch (state & 3) {
		        case 0:
		        	System.out.println("NO Calibration");
		            break;

		        case 1:
		        	System.out.println("Pulse Calibration");
		            break;

		        case 2:
		        	System.out.println("Sine Calibration");
		            break;

		        case 3:
		        	System.out.println("***");
		            break;
		        }
		    }
		
		/**
		 * True exactly when bit 3 of statusParam is set.
		 */
		public boolean getTrigStatus(){
			int statusPar = this.statusParam.get();
    		int state = statusPar >>> 3;
    		if( (state & 1) == 1 ){
    			return true;
    		}else{
    			return false;
    		}
    	}
		
		/**
		 * Returns bits 4-5 of statusParam, a value from 0 to 3.
		 */
		public int getGpsStatus(){
			int statusPar = this.statusParam.get();
    		int state = (statusPar >>> 4) & 3;
    		/*
      		0 GPS have correct time in 7200 seconds
      		1 GPS is searching
      		2 GPS ok
      		3 Never correct time
      		*/
    		return state;
    	}
		
		/**
		 * Returns bits 6-7 of statusParam, a value from 0 to 3; TDEServPort stores it as the frame
		 * flag.
		 */
		public int getCaliFlag(){
			int statusPar = this.statusParam.get();
    		int state = (statusPar >>> 6) & 3;
    		/*
    		0 NO Calibration
    		1 Pulse Calibration
    		2 Sine Calibration
    		3 ***
    		 */
    		return state;
    	}
		
		public long getUtcTime(){
			return utcTime.get();
	}
		
		/**
		 * Offset within the second in nanoseconds, count/sampRate seconds: count 50 at 100 samples
		 * per second gives 500000000. A zero sampRate throws ArithmeticException.
		 */
		public int getNanoSec(){
			return (int)((count.get() * 1000000000L)/ sampRate.get());			
		}
		
		/**
		 * The unsigned 32-bit counter is narrowed to int, so counters of 2^31 and above come out
		 * negative.
		 */
		public int getDataCt(){
			return (int)this.dataCt.get();
		}
		
		public String getSensor(){
			return this.sensor.get();		
		}
		
		public int getSsampRate(){
			return this.sampRate.get();		
		}
		
		public String getMode(){
			return this.mode.get();		
		}
		
		public String getStationName(){
			return this.staName.get();		
		}
		
		public String getDirection(){
			return this.direct.get();		
		}
		
		public String getNetName(){
			return this.netName.get();		
		}
		
		public String getDate(){
			// Formats in the JVM default time zone; the milliseconds always show .000 because
			// utcTime holds whole seconds.
			Date date = new Date(utcTime.get()*1000);
			
		    SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );
		    
		    return sdf.format(date);
		}
		
		/**
		 * Sample count announced by the header, which TDEServPort checks against its buffer before
		 * copying.
		 */
		public int getSamplesNum(){
			return total.get();
		}
		
		public short getStatusParam(){
			return (short)statusParam.get();
		}
		
    }


    public static class SteimException extends Exception {
        static final long serialVersionUID = 4889356424401221729L;
        public SteimException() {
            super();
        }
        public SteimException(String s) {
            super(s);
        }
    }

    //get header
    public STHEAD getSteim2header(DataInputStream is, OutputStream os,
            int nDataCt) throws IOException{

        // The request carries the wanted packet counter and is flushed so it is sent before this
        // thread blocks reading the reply header.
        TDEControlWord tdecw = new TDEControlWord(nDataCt, (short)1);
        tdecw.write(os);
        os.flush();
        if (logger.isDebugEnabled()) {
        	System.out.println();
        	logger.debug("Sent cmd: " + tdecw.toString());
        }
        //Read the packet header
        STHEAD header = new STHEAD();
        // Fills the header struct from the stream; the packet body that follows is left for
        // getSteim2Data.
        StructUtil.readFully(header, is);
       
	    if (logger.isDebugEnabled()) {
	    	logger.debug("Received one STEIM2 packet, Header is: " + header.toString());
	    }

        return header;
    }

    //get data
    public int[] getSteim2Data(DataInputStream is) throws IOException{
        // Blocks until all 448 bytes arrive; DataInputStream throws EOFException if the stream
        // ends first.
        is.readFully(this.rawDataInByte, 0, rawDataInByteSize);
        ByteArrayInputStream bais = new ByteArrayInputStream(this.rawDataInByte,0,rawDataInByteSize);
        LittleEndianInputStream leis = new LittleEndianInputStream(bais);
        // Each group of four bytes becomes one little-endian int in the shared field buffer, which
        // is returned and overwritten by the next call.
        for(short i=0;i<this.rawdataInIntSize;i++){
            this.rawDataInInt[i] = leis.readInt();
        }
        bais.close();
        return this.rawDataInInt;
    }


    /**
     * Walks 7 frames of 16 words. Word 0 of each frame holds sixteen 2-bit nibbles that say how to
     * read each of the other 15 words, and each decoded difference is added to last_value to give
     * the next sample. Returns how many samples were written into samples.
     */
    public int decodeSteim2Data(int rawDataInInt[], int samples[]) throws TDEStreamData.SteimException {

        // One nibble per word of the current frame; index 0 belongs to the control word itself and
        // is never acted on, because the j loop starts at 1.
        int[] compression_flag = new int[16];
        // Running sample value: seeded with X0 and updated by every difference.
        int last_value = 0;
        // Xn from word 2 of frame 0, used only in debug output.
        int end_value = 0;
        // Differences unpacked from one word; index 0 holds the most significant field and is
        // applied first.
        int[] temp_data = new int[7];
        int frame_num = 7;
        int nsample = 0;
        int i, j, k;
        // Index of the next word to read in rawDataInInt, advanced once per handled word.
        int p=0;
        // Write position in samples; it moves in step with nsample.
        int q=0;
        int temp_wj, dnib;

        /**
         * First find the nibbles, which will be in the beginning
         * of each 32 bit word in the miniSEED record.
         */
        for (i = 0; i < frame_num; ++i) {
            /** Get frame flag */
            temp_wj = rawDataInInt[p++];
            // Taking the low two bits first and filling from index 15 down puts the word's top two
            // bits in index 0, so nibble j describes word j of the frame.
            for (j = 15; j >= 0; --j) {
                compression_flag[j] = temp_wj & MASK2;
                temp_wj >>>= 2;
            }

        /** Handle each nibble */
        for (j = 1; j < 16; ++j) {

            /**
             * If there are no data represented by the nibble then
             * ignore.
             */
          switch(compression_flag[j]){
            // ignored word
          case 0:{
              // In frame 0 empty nibbles mark the integration constants: word 1 is X0, the first
              // sample, and word 2 is Xn, the expected last sample.
              if( q == samples.length)break;
              // After the first frame an empty word is padding; the check after the switch skips
              // the rest of the frame.
              if(i > 0){
                  break;
              }
              //first time
              if(j == 1){
                  // X0 is emitted directly and seeds the running sum.
                  last_value = rawDataInInt[p++];
                  samples[q++] = last_value;
                  nsample++;
                  if (logger.isDebugEnabled()) {
                  	logger.debug("X0:" + last_value);
                  }
              }else{
                  if(j == 2){
                      end_value = rawDataInInt[p++];
                      if (logger.isDebugEnabled()) {
                      	logger.debug("Xn:" + end_value);
                      }
                  }else{
                      // Any other empty word in frame 0 is stepped over so p stays aligned with j.
                      p++;
                  }
              }
              break;
          }
          /** 4 1-byte differences */
          case 1:{
              if( q == samples.length)break;
                // Four signed bytes, top byte first: word 0x01FF0302 with last_value 10 gives
                // differences 1, -1, 3 and 2, and samples 11, 10, 13 and 15.
                temp_wj = rawDataInInt[p++];
              //output decompressed data
              for(k=3;k>=0;--k){
                  temp_data[k] = temp_wj & MASK8;
                  // Sign extension: a byte above 127 is negative, so 0xFF becomes -1.
                  if(temp_data[k] > 127){
                      temp_data[k] |= 0xFFFFFF00;
                  }
                  temp_wj = temp_wj >>> 8;
              }

              // Word 3 of frame 0 is the first data word; its first difference links to the
              // previous record and is skipped, because X0 already supplies the first sample.
              if(i == 0 && j == 3){
                  for(k=1;k<4;k++) {
                      last_value += temp_data[k];
                      samples[q++] = last_value;
                      nsample++;
                  }
              }else{
                  for (k = 0; k < 4; k++) {
                      last_value += temp_data[k];
                      samples[q++] = last_value;
                      nsample++;
                  }
              }

              break;
          }

                /** 1, 2 or 3 differences, selected by dnib */
                case 2: {
                    // Here the top two bits (dnib) choose how the remaining 30 bits split; dnib 0
                    // matches no branch, so the word is consumed without output.
                    temp_wj = rawDataInInt[p++];
                        /*dnib indicate the exact form of the difference*/
                        dnib = (temp_wj >>> 30) & MASK2;
                        switch(dnib){
                            /** 1 30-bit difference */
                            case 1:
                            {
                                if( q == samples.length)break;
                                /** decompress the 30-bit value */
                                temp_data[0] = temp_wj & MASK30;
                                // 536870911 is the largest positive 30-bit value; above it the two
                                // top bits are set to make the value negative.
                                if(temp_data[0] > 536870911){
                                    temp_data[0] |= 0xC0000000;
                                }

                                /** Handle forward and reverse integration constants */
                                if(i == 0 && j == 3){
                                    /** skip */
                                }else{
                                    // Reached for every word except the first data word of frame
                                    // 0, where the single difference is dropped as the link to the
                                    // previous record.
                                    last_value += temp_data[0];
                                    samples[q++] = last_value;
                                    nsample++;
                                }
                                break;
                            }
                            /** 2 15-bit differences */
                            case 2:
                            {
                                if( q == samples.length)break;
                                // Two 15-bit differences with the high half first: word 0x8000FFFF
                                // gives temp_data[0] 1 and temp_data[1] 0x7FFF, which sign-extends
                                // to -1, so last_value 100 yields 101 and then 100.
                                temp_data[1] = temp_wj & MASK15;
                                if(temp_data[1] > 16383){
                                 temp_data[1] |= 0xFFFF8000;
                             }
                                temp_data[0] = (temp_wj = temp_wj >>> 15)  & MASK15;
                                if(temp_data[0] > 16383){
                                    temp_data[0] |= 0xFFFF8000;
                                }
                                /** assign the forward and reverse integration constants */
                                if(i == 0 && j == 3){
                                    for( k = 1;k < 2; ++k){
                                        last_value += temp_data[k];
                                        samples[q++] = last_value;
                                        nsample++;
                                    }
                                }else{
                                    for( k = 0;k < 2; ++k){
                                        last_value += temp_data[k];
                                        samples[q++] = last_value;
                                        nsample++;
                                    }
                                }
                                break;
                            }
                            case 3:
                            {
                                if(q == samples.length)break;
                                // Three 10-bit differences; fields above 511 are negative, so
                                // 0x3FF becomes -1.
                                temp_data[2] = temp_wj & MASK10;
                                if(temp_data[2] > 511){
                                    temp_data[2] |= 0xFFFFFC00;
                                }
                                temp_data[1] = (temp_wj = temp_wj >>> 10) & MASK10;
                                if(temp_data[1] > 511){
                                    temp_data[1] |= 0xFFFFFC00;
                                }
                                temp_data[0] = (temp_wj = temp_wj >>> 10) & MASK10;
                                if(temp_data[0] > 511){
                                    temp_data[0] |= 0xFFFFFC00;
                                }
                                /** Handle forward and reverse integration constants */
                                if(i == 0 && j == 3){
                                    for(k = 1; k < 3; ++k){
                                        last_value += temp_data[k];
                                        samples[q++] = last_value;
                                        nsample++;}
                                }else{
                                    for(k = 0; k < 3; ++k){
                                        last_value += temp_data[k];
                                        samples[q++] = last_value;
                                        nsample++;}
                                }
                                break;
                            }
                        }//end switch
                        break;
                    }

                    /** 5, 6 or 7 differences, selected by dnib */
                case 3: {
                    temp_wj = rawDataInInt[p++];
                            // For nibble 3 the top two bits choose five 6-bit, six 5-bit or seven
                            // 4-bit differences; dnib 3 matches no branch and the word yields
                            // nothing.
                            dnib = (temp_wj >>> 30) & MASK2;
                            switch(dnib){
                                /** 5 6-bit differences */
                                case 0:{
                                    if( q == samples.length)break;
                                    // Fields are taken from the low end, so the last difference is
                                    // cut first and temp_data[0] ends up holding the highest bits.
                                    temp_data[4] = temp_wj & MASK6;
                                    if(temp_data[4] > 31){
                                        temp_data[4] |= 0xFFFFFFC0;
                                    }
                                    temp_data[3] = (temp_wj = temp_wj >>> 6) & MASK6;
                                    if(temp_data[3] > 31){
                                        temp_data[3] |= 0xFFFFFFC0;
                                    }
                                    temp_data[2] = (temp_wj = temp_wj >>> 6) & MASK6;
                                    if(temp_data[2] > 31){
                                        temp_data[2] |= 0xFFFFFFC0;
                                    }
                                    temp_data[1] = (temp_wj = temp_wj >>> 6) & MASK6;
                                    if(temp_data[1] > 31){
                                        temp_data[1] |= 0xFFFFFFC0;
                                    }
                                    temp_data[0] = (temp_wj = temp_wj >>> 6) & MASK6;
                                    if(temp_data[0] > 31){
                                        temp_data[0] |= 0xFFFFFFC0;
                                    }
                                    /** Handle forward and reverse integration constants */
                                    if(i == 0 && j == 3){
                                        for(k = 1; k < 5; ++k){
                                            last_value += temp_data[k];
                                            samples[q++] = last_value;
                                            nsample++;}
                                    }else{
                                        for(k = 0; k < 5; ++k){
                                            last_value += temp_data[k];
                                            samples[q++] = last_value;
                                            nsample++;}
                                    }
                                    break;
                                }
                                /** 6 5-bit differences */
                                case 1:{
                                    if( q == samples.length)break;
                                    // Six 5-bit fields; values above 15 are negative, so 0x1F
                                    // becomes -1.
                                    temp_data[5] = temp_wj & MASK5;
                                    if(temp_data[5] > 15){
                                        temp_data[5] |= 0xFFFFFFE0;
                                    }
                                    temp_data[4] = (temp_wj = temp_wj >>> 5) & MASK5;
                                    if(temp_data[4] > 15){
                                        temp_data[4] |= 0xFFFFFFE0;
                                    }
                                    temp_data[3] = (temp_wj = temp_wj >>> 5) & MASK5;
                                    if(temp_data[3] > 15){
                                        temp_data[3] |= 0xFFFFFFE0;
                                    }
                                    temp_data[2] = (temp_wj = temp_wj >>> 5) & MASK5;
                                    if(temp_data[2] > 15){
                                        temp_data[2] |= 0xFFFFFFE0;
                                    }
                                    temp_data[1] = (temp_wj = temp_wj >>> 5) & MASK5;
                                    if(temp_data[1] > 15){
                                        temp_data[1] |= 0xFFFFFFE0;
                                    }
                                    temp_data[0] = (temp_wj = temp_wj >>> 5) & MASK5;
                                    if(temp_data[0] > 15){
                                        temp_data[0] |= 0xFFFFFFE0;
                                    }
                                    /** Handle forward and reverse integration constants */
                                    if(i == 0 && j == 3){
                                        for(k = 1; k < 6; ++k){
                                            last_value += temp_data[k];
                                            samples[q++] = last_value;
                                            nsample++;}
                                    }else{
                                        for(k = 0; k < 6; ++k){
                                            last_value += temp_data[k];
                                            samples[q++] = last_value;
                                            nsample++;}
                                    }
                                    break;
                                }
                                /** 7 4-bit differences */
                                case 2:{
                                    if( q == samples.length)break;
                                    // Seven 4-bit fields; values above 7 are negative, so 0xF
                                    // becomes -1 while 0x7 stays 7.
                                    temp_data[6] = temp_wj & MASK4;
                                if(temp_data[6] > 7){
                                    temp_data[6] |= 0xFFFFFFF0;
                                }
                                temp_data[5] = (temp_wj = temp_wj >>> 4) & MASK4;
                                if(temp_data[5] > 7){
                                    temp_data[5] |= 0xFFFFFFF0;
                            }
                            temp_data[4] = (temp_wj = temp_wj >>> 4) & MASK4;
                            if(temp_data[4] > 7){
                                temp_data[4] |= 0xFFFFFFF0;
                            }
                            temp_data[3] = (temp_wj = temp_wj >>> 4) & MASK4;
                            if(temp_data[3] > 7){
                                    temp_data[3] |= 0xFFFFFFF0;
                            }
                            temp_data[2] = (temp_wj = temp_wj >>> 4) & MASK4;
                            if(temp_data[2] > 7){
                                temp_data[2] |= 0xFFFFFFF0;
                            }
                            temp_data[1] = (temp_wj = temp_wj >>> 4) & MASK4;
                            if(temp_data[1] > 7){
                                temp_data[1] |= 0xFFFFFFF0;
                            }
                            temp_data[0] = (temp_wj = temp_wj >>> 4) & MASK4;
                            if(temp_data[0] > 7){
                                temp_data[0] |= 0xFFFFFFF0;
                            }
                            /** Handle forward and reverse integration constants */
                            if(i == 0 && j == 3){
                                for(k = 1; k < 7; ++k){
                                    last_value += temp_data[k];
                                    samples[q++] = last_value;
                                    nsample++;}
                            }else{
                                for(k = 0; k < 7; ++k){
                                    last_value += temp_data[k];
                                    samples[q++] = last_value;
                                    nsample++;}
                            }

                            break;
                            }
                            }//end swtich
                break;
                        }
                    }


                    //exit: after the first frame an empty word ends the frame
                    if(compression_flag[j] == 0 && i > 0){
                        // After frame 0 an empty word ends the frame: p jumps to the next frame's
                        // control word, for example from frame 2 to word 48, and the frame's
                        // remaining nibbles are ignored.
                        p = (i + 1) * 16;
                        break;
                    }

        }
        }

            // Logs the last decoded sample next to Xn from frame 0.
            if(logger.isDebugEnabled()){
                logger.debug(" The last value:"+samples[q - 1]);
                logger.debug("Xn:"+end_value);
            }

            // nsample equals q, the number of leading entries filled in samples.
            return nsample;
        }



}
