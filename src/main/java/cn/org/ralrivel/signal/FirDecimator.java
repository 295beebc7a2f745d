package cn.org.ralrivel.signal;

/**
 * Polyphase FIR decimator: each call consumes inputs in blocks of factor_M and emits one output
 * per block, keeping the delay line between calls.
 */
public class FirDecimator {

    private double[]        p_H;                    /* The filter_factor_N tap impulse response for the filter to decimate. */
    private int             factor_M;               /* The factor to decimate by - must be an integer. */
    private double[]        p_Z;                    /* The first tap is the most recent. */

    public FirDecimator(double[] fir, int factor) {
        p_H = fir;
        factor_M = factor;
        p_Z = new double[fir.length];
    }

    public double[] getDelayLineArray() {
        return p_Z;
    }

    public int decim(double[] p_inp, int offInp, int num_inp, double[] p_out, int offOut) {
        int idxIn = offInp;
        int idxOut = offOut;
        //Make sure number of inputs is a multiple of downsample factor M.
        if ((num_inp % factor_M) != 0) {
            return -1;
        }
        //For each set of p_inp samples.
        int num_out = 0;
        while (num_inp >= factor_M) {

            // Older samples slide down by factor_M so the whole block can be written at once; with
            // a filter shorter than factor_M this loop does nothing.
            for (int tap = p_H.length - 1; tap >= factor_M; tap--) { //Top of Z array is most recent p_inp. Delay by M for each set.
                p_Z[tap] = p_Z[tap - factor_M];
            }
            // The block's first sample goes to tap factor_M-1 (skipped when past the delay line) and its
            // last to tap 0, so tap 0 always holds the newest input.
            for (int tap = factor_M - 1; tap >= 0; tap--) { //Sample in reverse order (first tap is newest).
                if (tap < p_Z.length) {
                    p_Z[tap] = p_inp[idxIn];
                }
                idxIn++;
            }
            num_inp -= factor_M;

            double sum = 0;
            for (int tap = 0; tap < p_H.length; tap++) { //Compute output.
                sum += p_H[tap] * p_Z[tap];
            }
            p_out[idxOut++] = sum;
            num_out++;
        }
        return num_out;
    }
}
