package edu.valrotra.seedutils;

/**
 * Assembles big-endian values from bytes and reverses byte order, using only shifts and
 * arithmetic.
 */
public class Converter {
    /*
     makeShort combines two bytes into a short, the left byte being
     the most significant one.
     */
    public short makeShort(byte left, byte right) {
        short out = (short) (left<<8);
        /* make out = out + right anyway to prevent
        sign extension of the lower short */
        if (right < 0) {
            // A negative byte is turned into its unsigned value, for example -1 gives 255, so the
            // low byte does not spread sign bits into the high byte.
            out += (256 + (int)right);
        } else {
            out += (int) right;
        }
        return out;
    }

	/*
	makeInt combines four bytes into an int, most significant first.
	The leftest and left bytes comprise the upper short,
	the right and rightest bytes comprise the lower short.
	*/
        public int makeInt(byte leftest, byte left, 
			   byte right, byte rightest) {
            short out_left = makeShort(leftest, left);
            short out_right = makeShort(right, rightest);
            int out = out_left<<16;
        
            /* make out = out + out_right anyway to prevent
              sign extension of out_right */
            if (out_right < 0)
            {
                // Same idea for the lower 16 bits. For example -1 gives 65535, so the upper half
                // stays as built.
                out += (65536 + (int)out_right);
            } else {
                out += (int) out_right;
            }
            return out;
        }

    public float makeFloat(byte leftest, byte left, byte right, byte rightest) {
        int intVal = makeInt(leftest, left, right, rightest);
        return Float.intBitsToFloat(intVal);
    }
    
    public short swapShort(short s) {
        byte left = (byte) (s >> 8);
        byte right = (byte) (s & 0xff);
        return makeShort(right, left);
    }

	
    /**
     * Reverses all four bytes. For example 0x01020304 becomes 0x04030201.
     */
    public int swapInt(int i) {
        short lshort = (short) (i >> 16);
        short rshort = (short) (i & 0xffff);
        byte leftest = (byte) (lshort >> 8);
        byte left = (byte) (lshort & 0xff);
        byte right = (byte) (rshort >> 8);
        byte rightest = (byte) (rshort & 0xff);
        return makeInt(rightest, right, left, leftest);
    }

    /**
     * Swaps the raw bit pattern. A swapped NaN may not keep its exact bits through floatToIntBits.
     */
    public float swapFloat(float f) {
        int intVal = Float.floatToIntBits(f);
        intVal = swapInt(intVal);
        return Float.intBitsToFloat(intVal);
    }
}
