package cn.org.ralrivel.signal;

/**
 * A class to filter input samples using an FIR filter.
 * The block filter performs the following operation:
 *
 * yn = sum(hk*x[n-k]) for k = 0 to nh
 *
 * All elements of h[] and z[] are set by setH before filtering.
 */
public class FIRFilter {
    /**
     * setH must be called before any filt method, since h and z start as null.
     */
    protected int    ntaps;	/** number of filter h[] taps                 */
    protected double h[];       /** h[i] = the filter's coefficients          */
    protected double z[];       /** z[]  = the previous inputs, saved         */
    protected int    state = 0; /** state index into circular delay line      */

    /**
      * Filter a block of input samples
      * @param   xn		input array of x input samples.
      * @return  yn		return value: points to array of output samples
      */
    public double[] filt(double xn[]) {
	int k;
	double yn[] = new double[xn.length];

	// Block filtering shares state and z with the single-sample methods, so mixing them continues
	// the same delay line.
	for (k = 0; k < yn.length; k++)
	{
            z[state] = xn[k];
            for (int i = 0; i < ntaps; i++)
		yn[k] += h[i]*z[(state - i + ntaps) % ntaps];
            state = ++state % ntaps;  // increment state, modulo ntaps
	}
	return(yn);
    }
    /**
     * Filter a single sample.
     */
    public double filt(double x) {
	// The single-sample entry point uses the split circular implementation; subclasses override
	// this method.
	return filt_split(x);
    }
    public double filt_basic(double x) {
      int ii;
      double accum = 0.0;

      // z[0] always holds the newest sample and z[k] the sample k steps back, so h[k] multiplies
      // x[n-k].
      z[0] = x;
      /* compute FIR inner product */
      for (ii=0; ii<ntaps; ++ii) accum += h[ii] * z[ii];
      /* update the z state shift register */
      for (ii=ntaps-2; ii>=0; --ii) z[ii+1] = z[ii];
      return(accum);
    }

    public double filt_shuffle(double x) {
      int ii;
      double accum;

      z[0] = x;
      // Starts from the oldest tap so the shift can run in the same downward loop.
      accum = h[ntaps-1] * z[ntaps-1];
      /* compute FIR polynomial & update the z state shift register */
      for (ii=ntaps-2; ii>=0; --ii) {
	accum  += (h[ii] * z[ii]);
	z[ii+1] = z[ii];
      }
      return(accum);
    }

    /**
     * Filter a single sample using a circular delay line.
     *
     * @param x value to filter
     * @return filtered value
     */
    public double filt_circular(double x) {
    	int ii;
    	double accum = 0.0;
    	// State moves forward here, while filt_split moves it backward; the two delay-line layouts
    	// are not interchangeable on one instance.
    	z[state] = x;
    	if ( ++state >= ntaps ) state = 0;  // increment state, modulo ntaps
    	for (ii=ntaps - 1; ii>=0; --ii) {
    		accum += h[ii] * z[state];   // sum the products
    		if ( ++state >= ntaps ) state = 0;  // increment state, modulo ntaps
    	}
    	return(accum);
    }

    /**
     * Filter a single sample using a circular delay line split in two sections.
     *
     * @param x value to filter
     * @return filtered value
     */
    public double filt_split(double x) {
      int end_ntaps;
      double accum = 0.0;
      int p_h = 0;
      int p_z = 0 + state;

      // Input x and offset into z array
      // x is stored at current z position

      z[p_z+0] = x;

      // multiply h by z, point p_h to the first tap weights
      // point z relative to state
      // execute multiplies to the end of the z array

      end_ntaps = ntaps - state;
      for (int ii = 0 ; ii < end_ntaps ; ++ii) {
        accum += h[p_h++] * z[p_z++];
      }

      // if state > 0
      // multiply rest of h by z
      // point z back to the beginning

      p_z = 0;
      for(int ii = 0 ; ii < state ; ++ii) {
        accum += h[p_h++] * z[p_z++];
      }

      // Moving state down one leaves the next sample in the slot just before the current newest
      // sample, modulo ntaps.
      if (--state < 0)
        state += (ntaps);

      return(accum);
    }
    public double [] getH() { return h; }
    /**
     * Copies b, so later changes to the caller's array do not affect the filter; also clears the
     * delay line.
     */
    public void setH(double b[]) {
    	ntaps = b.length;
        h = new double[ntaps];
        java.lang.System.arraycopy(b, 0, h, 0, ntaps);
        z = new double[ntaps];
        state = 0;
    }
    public static void main(String[] args) {	
    	// coefficients for test
    	double h [] = {1,2,3,4,5,6};
    	final int NTAPS = 6;
    	final int IMP_SIZE = 3*NTAPS; 		// Length of impulse signal
        double imp [] = new double[IMP_SIZE] ;
        // A unit impulse at index 5 makes each variant print the coefficients 1..6 shifted by five
        // samples, giving a visual check that they agree.
        imp[5] = 1.0;
        double output = 0;
        FIRFilter fir = null;

        // "Basic" FIR with all loops expanded in code
        System.out.printf("Testing fir_basic:\n   ");
        fir = new FIRFilter();
        fir.setH(h);
        for (int ii = 0; ii < IMP_SIZE; ++ii) {
          output = fir.filt_basic(imp[ii]);
        System.out.printf("%3.1f ", output);
        }
        System.out.printf("\n\n");

        // Shuffle the data samples (z array) instead of the pointer
        System.out.printf("Testing fir_shuffle:\n   ");
        fir = new FIRFilter();
        fir.setH(h);
        for (int ii = 0 ; ii < IMP_SIZE; ++ii) {
          output = fir.filt_shuffle(imp[ii]);
          System.out.printf("%3.1f ", output);
        }
        System.out.printf("\n\n");

        // instead of shuffling, use a rolling pointer to implement delay
        System.out.printf("Testing fir_circular:\n   ");
        fir = new FIRFilter();
        fir.setH(h);
        for (int ii = 0 ; ii < IMP_SIZE; ++ii) {
          output = fir.filt_circular(imp[ii]);
          System.out.printf("%3.1f ", output);
        }
        System.out.printf("\n\n");

        // circular with two sections: top and bot
        // Same number of iterations as linear, avoids increment & test
        System.out.printf("Testing fir_split:\n   ");
        fir = new FIRFilter();
        fir.setH(h);
        for (int ii = 0; ii < IMP_SIZE; ++ii) {
          output = fir.filt_split(imp[ii]);
          System.out.printf("%3.1f ", output);
        } 
        System.out.printf("\n\n");

        // Circular, with double and mirrored delay line to avoid need
        // to wrap around pointer. Uses twice the memory for the delay line
        System.out.printf("Testing fir_double_z:\n   ");
        fir = new FIRFilterDoubleZ();
        fir.setH(h);
        for (int ii = 0; ii < IMP_SIZE; ++ii) {
          output = fir.filt(imp[ii]);
          System.out.printf("%3.1f ", output);
        }
        System.out.printf("\n\n");

        // Circular, with two sections, and mirrored coefficients
        // to avoid wrapping pointer. Uses twice the memory for coefficients
        System.out.printf("Testing fir_double_h:\n   ");
        fir = new FIRFilterDoubleH();
        fir.setH(h);
        for (int ii = 0; ii < IMP_SIZE; ++ii) {
          output = fir.filt(imp[ii]);
          System.out.printf("%3.1f ", output);
        }
        // for test
    	fir = new FIRFilter();
    	double[] b = {0.30,0.51,0.10};
    	fir.setH(b);
    	double x[] = new double[100];
    	for ( int i = 0; i < x.length; i++) x[i] = i*0.1;
    	fir.filt(x);
     }
}
