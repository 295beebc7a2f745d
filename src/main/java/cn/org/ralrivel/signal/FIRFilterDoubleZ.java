package cn.org.ralrivel.signal;

public class FIRFilterDoubleZ extends FIRFilter {
	@Override
	public double filt(double x) {
	    int ii;
	    double accum = 0.;
	    int p_h, p_z;         // pointers to coefficient h & data array z

	    // store the sample in both halves of the delay line
	    z[state + ntaps] = x;
	    // Writing both copies keeps z[k] equal to z[k+ntaps], so reading ntaps values from state
	    // needs no wrap test.
	    z[state] = x;

	    p_h = 0;
	    p_z = 0 + state;

	    for (ii = 0; ii < ntaps; ++ii)
	      accum += h[p_h++] * z[p_z++];

	    if (--state < 0)
	      state += ntaps;

	    return(accum);
	  }
	  @Override
	  public void setH(double b[]) {
	    	ntaps = b.length;
	        h = new double[ntaps];
	        // copy the coefficients
	        java.lang.System.arraycopy(b, 0, h, 0, ntaps);   
	        // Delay line of length 2*ntaps holding two mirrored copies of the samples.
	        z = new double[ntaps*2]; // double the memory size
	        state = 0;
	   }
  	
}
