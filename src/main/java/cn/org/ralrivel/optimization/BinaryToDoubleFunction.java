/*
 * Decodes a BitSet into real parameters and evaluates func on them. The bits form consecutive
 * Gray-coded fields, one per parameter, with widths from bitsLength; each field decodes to an
 * integer k, and the parameter becomes paraMin + k*paraStep. Convert encodes in the opposite
 * direction. setBitsLength must run first because it computes totalBitsLength and allocates the
 * scratch arrays that getValue reuses.
 */
package cn.org.ralrivel.optimization;

import java.util.BitSet;

public class BinaryToDoubleFunction {

    private static final int BITS_PER_UNIT = 6;
    /**
     * Equals 63, so the shift counts in Convert stay within 0..63.
     */
    private static final int MASK = (1 << BITS_PER_UNIT) - 1;
    double []paraMin ;
    double []paraStep;
    int   []bitsLength;
    int totalBitsLength;

    private RealValueFunction func;

    int []Bits ;
    double []x ;
    double []BitsMax ;

    public void setParaMin(double[] newParaMin){
        paraMin = newParaMin;
    }

    public void setParaStep(double[] newParaStep){
        paraStep = newParaStep;
    }

    public void setBitsLength(int[] newBitsLength){
        int i, j;
        int n;
        bitsLength = newBitsLength;
        totalBitsLength = getTotalBitsLength();
        Bits = new int[bitsLength.length];
        x = new double[bitsLength.length];
        BitsMax = new double[bitsLength.length];
        for (i = 0; i < bitsLength.length; i++) {
            n = 1;
            for (j = 0; j < bitsLength[i]; j++)
                n *= 2;
            // 2 raised to the field width; for example, 8 for a 3-bit field.
            BitsMax[i] = n;
        }

    }

    public int getTotalBitsLength(){
        int i;
        int tmp = 0;
        for (i = 0; i < bitsLength.length; i++) {
            tmp += bitsLength[i];
        }
        return tmp;
    }

    public RealValueFunction getFunk(){
        return func;
    }

    public void setFunk(RealValueFunction newFunk){
        func = newFunk;
    }

    /**
     * Maps a global bit index to its 1-based place counted from the end of its field. With widths
     * {3,4}, index 4 is the second bit of field 1 and returns 3. Indices at or past
     * totalBitsLength throw.
     */
    public int getLocalOrder(int n){
        if (n >= totalBitsLength)
            throw new IllegalArgumentException("the argument is exceed in BinaryToDoubleFunction.getLocalOrder()");
        int i = 0;
        while (n + 1 > bitsLength[i]) {
            n -= bitsLength[i++];
        }
        return bitsLength[i] - n;
    }

    public double getValue(BitSet bitSet) {
        int i, j;
        int pos = 0;
        int gray = 0;
        int n;
        boolean b;

        for (i = 0; i < bitsLength.length; i++) {
            Bits[i] = 0;
            // n starts at the weight of the field's leading bit.
            n = 1 << (bitsLength[i] - 1);
            gray = 0;
            if (b = bitSet.get(pos++)) {
                Bits[i] = n;
                gray = 1;
            }

            for (j = 1; j < bitsLength[i]; j++) {
                n >>= 1;
                b = bitSet.get(pos++);
                if (b) {
                    gray++;
                }
                // Each binary bit is the parity of the Gray bits read so far in the field. Gray
                // 110 sets 4 from the first bit, then parity 0 twice adds nothing, giving binary
                // 100, which is 4.
                if (gray % 2 == 1)
                    Bits[i] += n;
            }
        }

        for (i = 0; i < bitsLength.length; i++) {
            x[i] = paraMin[i] + Bits[i] * paraStep[i];
        }
        return func.funk(x);
    }

    /**
     * Performs the same decoding as getValue into fresh arrays and returns the parameters without
     * calling func.
     */
    public double[] getBitSetValue(BitSet bitSet) {
        int i, j;
        double[] bits = new double[bitsLength.length];
        double[] X = new double[bitsLength.length];
        int pos = 0;
        int gray = 0;
        int n;
        boolean b;
        for (i = 0; i < bitsLength.length; i++) {
            bits[i] = 0;
            n = 1 << (bitsLength[i] - 1);
            gray = 0;
            if (b = bitSet.get(pos++)) {
                bits[i] = n;
                gray = 1;
            }

            for (j = 1; j < bitsLength[i]; j++) {
                n >>= 1;
                b = bitSet.get(pos++);
                if (b) {
                    gray++;
                }
                if (gray % 2 == 1)
                    bits[i] += n;

            }
        }

        for (i = 0; i < bitsLength.length; i++) {
            X[i] = paraMin[i] + bits[i] * paraStep[i];
        }
        return X;
    }

    public BitSet Convert(double[] x) {
        BitSet bitset = new BitSet(totalBitsLength);
        int i, j;
        int n = 0;
        int pos = 0;
        int gray = 0, preGray = 0;
        boolean b;
        for (i = 0; i < bitsLength.length; i++) {
            // The value is truncated to a whole number of steps before encoding.
            n = (int) ((x[i] - paraMin[i]) / paraStep[i]);
            gray = (int)(((long) n >> ((bitsLength[i] - 1) & MASK)) & 1);
            if (b = (gray != 0)) { bitset.set(pos++); } else { bitset.clear(pos++); }
            for (j = 1; j < bitsLength[i]; j++) {
                preGray = gray;
                gray = (int) (((long) n >> ((bitsLength[i] - 1 - j) & MASK)) & 1);
                // Each Gray bit is the XOR of adjacent binary bits. For example, n 4 in 3 bits
                // (binary 100) encodes as 110, which getValue decodes back to 4.
                if (b = (((preGray + gray) % 2) != 0)) { bitset.set(pos++); } else { bitset.clear(pos++); }
            }
        }
        return bitset;
    }

}
