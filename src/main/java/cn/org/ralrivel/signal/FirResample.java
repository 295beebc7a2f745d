package cn.org.ralrivel.signal;

/**
 * Rational L/M resampler: phase_num counts in steps of 1/L of an input sample; at or above L it
 * means a new input is needed, and below L it selects the phase for the next output.
 */
public class FirResample {

    private int             interp_factor_L;                    /* The factor to interpolate by - must be an integer. */
    private int             decim_factor_M;                     /* The factor to decimate by - must be an integer. */
    private int             num_taps_per_phase;                 /* The filter_factor_N / factor_L - the number of taps_per_phase implemented. */
    private double[]        p_H;                                /* The filter_factor_N tap impulse response for the interpolation filter. */
    private double[]        p_Z;                                /* The first tap is the most recent. */
    private int             p_current_phase;                    /* The current phase, kept between calls. */

    public FirResample(double[] fir, int interp_factor_L,
            int decim_factor_M) {
        this.interp_factor_L = interp_factor_L;
        this.decim_factor_M = decim_factor_M;
        p_H = fir;
        if (p_H.length % interp_factor_L != 0) {
            throw new IllegalArgumentException("The number of taps in the filter must be divisible by interp_factor_L.");
        }
        num_taps_per_phase = p_H.length / interp_factor_L;
        p_Z = new double[num_taps_per_phase];
        // Starting at L forces one input to be shifted in before the first output is computed.
        p_current_phase = interp_factor_L;
    }

    public int getCurrentPhase() {
        return p_current_phase;
    }

    public double[] getDelayLineArray() {
        return p_Z;
    }

    /**
     * Shifts one sample per phase wrap. If input runs out mid-wrap, the saved phase may still be
     * at or above L so the next call resumes shifting.
     */
    public int resamp0(double[] p_inp, int offInp, int num_inp, double[] p_out, int offOut) {
        double sum;
        int phase_num = p_current_phase;
        int idxIn = offInp;
        int idxOut = offOut;
        int idxCoeff = 0;
        int num_out = 0;

        //For each set of p_inp samples.
        while (num_inp > 0) {

            //Shift the Z delay line by one sample at a time until we reach the proper phase.
            while (phase_num >= interp_factor_L) {
                phase_num -= interp_factor_L;

                //Shift the Z delay line by one.
                int tap;
                for (tap = num_taps_per_phase - 1; tap >= 1; tap--) { //Top of Z array is most recent p_inp.  Delay by one for each tap.
                    p_Z[tap] = p_Z[tap - 1];
                }
                p_Z[0] = p_inp[idxIn++];    //Add a new sample from the p_inp to the delay line.
                // Stops consuming when input is exhausted; the output loop that follows only runs
                // if phase_num has dropped below L.
                if (--num_inp == 0) {
                    break;
                }
            }

            while (phase_num < interp_factor_L) {
                idxCoeff = phase_num;
                sum = 0;
                for (int tap = 0; tap < num_taps_per_phase; tap++) { //Compute output.
                    sum += p_H[idxCoeff] * p_Z[tap];
                    idxCoeff += interp_factor_L;     //Next H[].
                }
                p_out[idxOut++] = sum;
                num_out++;    //Increment to our next output.

                //Step to the phase of the next output y(n) sample.
                phase_num += decim_factor_M;
            }
        }
        // Keeping the phase lets a stream split across calls give the same output as one long
        // call.
        p_current_phase = phase_num;    //Save between calls.
        return num_out;
    }

    /**
     * Same result as resamp0, but counts the needed inputs first and shifts them in one pass,
     * which matters when M is much larger than L.
     */
    public int resamp1(double[] p_inp, int offInp, int num_inp, double[] p_out, int offOut) {
        double sum;
        int phase_num = p_current_phase;
        int idxIn = offInp;
        int idxOut = offOut;
        int idxCoeff = 0;
        int num_out = 0;

        //For each set of p_inp samples.
        while (num_inp > 0) {

            //We have to shift the Z delay line by one each time we calculate the next output
            //and enough times such that after a number of iterations equal to the decimation
            //step_size minus one, our next output is one cycle of the interpolation filter into the
            //future.
            int num_new_samples = 0;
            while (phase_num >= interp_factor_L) {
                phase_num -= interp_factor_L;
                // Each wrap of phase_num by L corresponds to one input sample to be consumed.
                num_new_samples++;
                if (--num_inp == 0) {
                    break; //This logic is used to protect against not having enough inputs to compute the next output.  It allows us to preload the Z delay line with a few samples in order to perform 'priming'.
                }
            }

            //Shift the Z delay line by several samples at a time.
            if (num_new_samples >= num_taps_per_phase) {
                idxIn += num_new_samples - num_taps_per_phase; //Don't shift in samples that will be flushed out before output.
                num_new_samples = num_taps_per_phase;
            }

            //Shift the Z delay line by num_new_samples.
            int tap;
            // The shift distance must not exceed the line length, which the clamp above ensures.
            for (tap = num_taps_per_phase - 1; tap >= num_new_samples; tap--) { //Top of Z array is most recent p_inp.  Delay by num_new_samples for each tap.
                p_Z[tap] = p_Z[tap - num_new_samples];
            }
            for (tap = num_new_samples - 1; tap >= 0; tap--) { //Samples a reverse order so the latest on top.
                p_Z[tap] = p_inp[idxIn++];
            }

            while (phase_num < interp_factor_L) {
                idxCoeff = phase_num;
                sum = 0;
                for (tap = 0; tap < num_taps_per_phase; tap++) { //Compute output.
                    sum += p_H[idxCoeff] * p_Z[tap];
                    idxCoeff += interp_factor_L;     //Next H[].
                }
                p_out[idxOut++] = sum;
                num_out++;    //Increment to our next output.

                //Step to the phase of the next output y(n) sample.
                phase_num += decim_factor_M;
            }
        }
        p_current_phase = phase_num; //Save between calls.
        return num_out;
    }
}
