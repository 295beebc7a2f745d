package ca.syberia.packet;

/**
 * The sample rates that the 5-bit rate index of an NMX data packet stands for.
 */
public class SampleRateTable {
    /**
     * The position is the index: index 8 means 100 sps. Only 14 of the 32 possible indexes are
     * used.
     */
    private static final int[] RATES = { 1, 2, 5, 10, 20, 40, 50, 80, 100, 125, 200, 250, 500, 1000 };

    /** Returns the index of the given rate, or -1 if the rate is not in the table. */
    public static int getIndex(int sampleRate) {
        for (int ix = 0; ix < RATES.length; ix++)
            if (RATES[ix] == sampleRate) return ix;
        return -1;
    }

    /** Returns the rate of the given index, or 0 if the index is not in the table. */
    public static int getRate(int index) {
        return (index >= 0 && index < RATES.length) ? RATES[index] : 0;
    }
}
