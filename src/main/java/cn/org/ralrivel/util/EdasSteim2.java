package cn.org.ralrivel.util;

import cn.org.ralrivel.io.LittleEndianInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class EdasSteim2 {
static Logger logger = Logger.getLogger(EdasSteim2.class.getName());

    private EdasSteim2() {	}
        
        public static final int MASK30 = (1 << 30) - 1;

/* Eight bit mask = 00000000 00000000 00000000 11111111*/
public static final int MASK8 = 0xff;
/* Six bit mask = 00000000 00000000 00000000 00111111*/
public static final int MASK6 = 0x3f;
/* Five bit mask = 00000000 00000000 00000000 00011111*/
public static final int MASK5 = 0x1f;
/* Four bit mask = 00000000 00000000 00000000 00001111*/
public static final int MASK4 = 0x0f;
/* Two bit mask = 00000000 00000000 00000000 00000011*/
public static final int MASK2 = 0x03;
/* ten bit mask = 00000000 00000000 00000011 11111111*/
public static final int MASK10 = 0x03ff;
/* fifteen bit mask = 00000000 00000000 01111111 11111111*/
public static final int MASK15 = 0x7fff;

    /**
     * Converts a byte array of Steim-2 data into an int array
     * @param bdata  steim-2 encoded data, read as little-endian 32-bit words
     * @param offset position of the first byte to read in bdata
     * @param length number of bytes to read from bdata
     * @param seismic_data array to be filled with decoded data
     *
     */
   public static void decodeSteim2(byte[] bdata, int offset,int length,int[]seismic_data){
       
       // One int per 4-byte word; trailing bytes short of a full word are dropped, e.g. length 130
       // gives 32 words.
       int[] idata=new int[length/4];
      try{  LittleEndianInputStream dis=new LittleEndianInputStream(new ByteArrayInputStream(bdata,offset,length));
        for(int i=0;i<idata.length;i++) idata[i]=dis.readInt(); 

      }catch(IOException ex){
          // A read failure leaves the remaining words zero and decoding still runs on them.
          logger.warn(ex.getMessage(),ex);
      }
        decodeSteim2(idata,length,seismic_data);
    
    }

       
    /**
     * Decodes Steim-2 frames from 32-bit words into seismic_data, stopping when the output is
     * full, the frames run out or the words run out.
     */
    public static void decodeSteim2(int bdata[], int bytes_block, int[] seismic_data) {
        /* Work on a 64 byte frame composed of 16 32-bit words.
         * Word 0 of each frame holds sixteen 2-bit compression flags,
         * one per word of the frame.
         */
        int compression_flag[] = new int[16];
        // Running sample value; each difference is added to it, so samples are cumulative sums.
        int last_value = 0;

        int j,k, p,q;
        int temp_wj;
        int frame_num;
        int temp_data[] = new int[7];
        int nsample=0;    //next data point
        int[] seismic_data_ptr=seismic_data; 

        // Rounds up so a partial final frame is still read, e.g. 130 bytes gives 3 frames.
        frame_num = bytes_block / 64;
        if (bytes_block % 64 != 0) { frame_num++;}
    
    // p walks the input words and q the output samples; nsample tracks q.
    for (p = 0, q = 0, j = 0; j < frame_num && nsample != seismic_data.length && p < bdata.length; j++) {
        //read all of next frame
        temp_wj=bdata[p++];
        /* First four bytes of frame are compression flags */
        for ( k=15; k >= 0; k--) {
            // Fills flags from the last word back, so flag 0 ends up from the top two bits of the
            // control word.
            compression_flag[k]=temp_wj&MASK2;
            // Unsigned shift keeps the sign bit from being copied into later flags.
            temp_wj=temp_wj >>> 2;  //use unsigned shift
        }
        /* Word 0 holds the flags, so start at compression_flag[1]. */

        for (k=1; k < 16 && p < bdata.length; k++) {
            switch (compression_flag[k]) {
            
            // Only frame 0 carries absolute values this way; in later frames a zero flag ends the
            // frame without reading the word.
            case 0: /* in the first frame, the word holds an absolute sample value */
                // The word is not consumed here, so the check below the switch must end the frame.
                if (j > 0) break;

                if(nsample==seismic_data.length) break;
                last_value=bdata[p++];
                seismic_data_ptr[q++]=last_value;
                nsample++;
                break;

            case 1: /* four 8-bit differences */
                temp_wj=bdata[p++];
                for(int i=3;i>=0;i--){
                    temp_data[i]=temp_wj & MASK8;
                    // Sign-extends an 8-bit value, e.g. 0xFF becomes -1.
                    if(temp_data[i]>127) temp_data[i]|=0xffffff00;
                    temp_wj=temp_wj >>> 8;  //use unsigned shift
                }
                // Differences past the end of seismic_data are discarded.
                for(int i=0;i<4 && q!=seismic_data.length;i++){
                    last_value+=temp_data[i];
                    seismic_data_ptr[q++] =last_value;
                     nsample++;
                }
                break;

            case 2: /* decode nibble selects 1 x 30, 2 x 15 or 3 x 10 bit differences */
                temp_wj=bdata[p++];
                // The top two bits choose how the remaining 30 bits are split.
                int dnib=(temp_wj >>> 30) & MASK2;
                switch(dnib){
                case 1:/* 30 - bit*/
                    temp_data[0] = (temp_wj & MASK30);
                    // Sign-extends 30 bits: values above 2^29-1 are negative.
                    if (temp_data[0] > 536870911) temp_data[0]|=0xc0000000;
                    if(q==seismic_data.length) break;
                    last_value+=temp_data[0];
                    seismic_data_ptr[q++]=last_value;
                     nsample++;
                    break;
                case 2: /* 2 x15bit */
                   for(int i=1;i>=0;i--){
                        temp_data[i]=temp_wj & MASK15;
                        // Sign-extends 15 bits, e.g. 0x7FFF becomes -1.
                        if(temp_data[i]>16383) temp_data[i]|=0xffff8000;
                        temp_wj=temp_wj >>> 15;
                    }
                    for(int i=0;i<2 && q!=seismic_data.length;i++){
                        last_value+=temp_data[i];
                        seismic_data_ptr[q++]=last_value;
                        nsample++;
                    }
                     break;
                case 3: /* 3 - 10Bit*/
                     for(int i=2;i>=0;i--){
                        temp_data[i]=temp_wj & MASK10;
                        // Sign-extends 10 bits, e.g. 0x3FF becomes -1.
                        if(temp_data[i]>511) temp_data[i]|=0xfffffc00;
                        temp_wj=temp_wj >>> 10;
                    }
                    for(int i=0;i<3 && q!=seismic_data.length;i++){
                            last_value+=temp_data[i];
                            seismic_data_ptr[q++]=last_value;
                            nsample++;
                        
                    }
                    break;
                }
                break;


            case 3: /* decode nibble selects 5 x 6, 6 x 5 or 7 x 4 bit differences */
                temp_wj=bdata[p++];
                dnib=(temp_wj >>> 30) &MASK2;
                switch(dnib){
                    case 0: /* 5x6 bit */
                        for(int i=4;i>=0;i--){
                            temp_data[i]=temp_wj & MASK6 ;
                            // Sign-extends 6 bits, e.g. 0x3F becomes -1.
                            if(temp_data[i]>31) temp_data[i]|=0xffffffc0;
                            temp_wj=temp_wj >>> 6;
                        }
                        for(int i=0;i<5 && q!=seismic_data.length;i++){
                                last_value+=temp_data[i];
                                seismic_data_ptr[q++]=last_value;
                                nsample++;
                        }
                        break;
                    case 1:/* 6 x5bit*/
                        for(int i=5;i>=0;i--){
                            temp_data[i]=temp_wj & MASK5;
                            // Sign-extends 5 bits, e.g. 0x1F becomes -1.
                            if(temp_data[i]>15)temp_data[i]|=0xffffffe0;
                            temp_wj=temp_wj >>>5;
                        }
                        for(int i=0;i<6 && q!=seismic_data.length;i++){
                            last_value+=temp_data[i];
                            seismic_data_ptr[q++]=last_value;
                            nsample++;
                        }
                        break;
                    case 2: /* 7 x 4bit*/
                        for(int i=6;i>=0;i--){
                            temp_data[i]=temp_wj & MASK4;
                            // Sign-extends 4 bits, e.g. 0xF becomes -1.
                            if(temp_data[i]>7)temp_data[i]|=0xfffffff0;
                            temp_wj=temp_wj >>>4;
                        }
                        for(int i=0;i<7 && q!=seismic_data.length;i++){
                            last_value+=temp_data[i];
                            seismic_data_ptr[q++]=last_value;
                            nsample++;
                        }

                    break;
                }
                break;
            }
            /* After the first frame, an empty word ends the frame */
            
            if (compression_flag[k] == 0 && j > 0) { p = (j + 1) * 16; break ; }

            } /* end for loop on each word of the frame */

        } /* end for loop on each frame */
    }



public static void main(String[] args) {
// Constructs an instance and does nothing else.
EdasSteim2 EdasSteim2 = new EdasSteim2();
}
}
