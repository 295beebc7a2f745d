package cn.org.ralrivel.signal;

public class FirInterpolator {

    private double[]        p_H;                    /* The d=filter length impulse response for the interpolation filter. */
    private int             factor_L;               /* The factor to interpolate by - must be an integer. */
    int                     num_taps_per_phase;     /* The d / factor_L - the number of taps_per_phase implemented. */
    private double[]        p_Z;                    /* The first tap is the most recent. */

    public FirInterpolator(double[] fir, int factor_L) {
        p_H = fir;
        this.factor_L = factor_L;
        // Each phase must have the same number of taps, so a 12-tap filter with factor_L 4 gives 3
        // taps per phase.
        if (fir.length % factor_L != 0) {
            throw new IllegalArgumentException("The number of taps in the filter must be divisible by factor_L.");
        }
        num_taps_per_phase = fir.length / factor_L;
        p_Z = new double[num_taps_per_phase];
    }

    public double[] getDelayLineArray() {
        return p_Z;
    }

    /**
     * Returns the number of outputs written, factor_L per consumed input. The loop consumes all
     * num_inp samples, so 4 inputs with factor_L 3 give 12 outputs, and a count of
     * 0 gives none.
     */
    public int interp(double[] p_inp, int offInp, int num_inp, double[] p_out, int offOut) {
        double sum;
        int idxIn = offInp;
        int idxOut = offOut;
        int idxCoeff = 0;
        int num_out = 0;

        //For each set of p_inp samples.
        while (num_inp-- > 0) {

            //Shift the Z delay line by one.
            for (int tap = num_taps_per_phase - 1; tap > 0; tap--) { //Top of Z array is most recent p_inp.  Delay by one for each tap.
                p_Z[tap] = p_Z[tap - 1];
            }
            p_Z[0] = p_inp[idxIn++];    //Add a new sample from the p_inp to the delay line.

            // Phase p uses coefficients p, p+L, p+2L, ..., so the L phases together cover every
            // coefficient exactly once per input sample.
            for (int phase_num = 0; phase_num < factor_L; phase_num++) {
                idxCoeff = phase_num;
                sum = 0;
                for (int tap = 0; tap < num_taps_per_phase; tap++) { //Compute output.
                    sum += p_H[idxCoeff] * p_Z[tap];
                    idxCoeff += factor_L;   //Next H[].
                }
                p_out[idxOut++] = sum;
                num_out++;
            }
        }
        return num_out;
    }
}
