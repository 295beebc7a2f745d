package cn.org.ralrivel.signal;

public class FIRFilterDoubleH extends FIRFilter   {
	@Override
	public double filt(double x) {
	    int ii;
	    double accum = 0.;
	    int p_h, p_z;         // pointers to coefficient h & data array z

	    z[state] = x;

	    // h holds the coefficients twice, so reading ntaps entries from ntaps-state never runs
	    // past 2*ntaps and needs no wrap test.
	    p_h = 0 + ntaps - state;   // h pointer, rel to state
	    p_z = 0;                    // z data array from its start

	    for (ii = 0; ii < ntaps; ++ii)
	      accum += h[p_h++] * z[p_z++];

	    if (--state < 0) 
	      state += ntaps;

	    return(accum);
	}
	@Override
	public void setH(double b[]) {
    	ntaps = b.length;
        // Both halves hold identical coefficients; the mirrored half is what makes the offset
        // start in filt valid.
        h = new double[ntaps*2]; // double the memory size
        // copy into top half
        java.lang.System.arraycopy(b, 0, h, 0, ntaps);   
        // copy into lower half (double)
        java.lang.System.arraycopy(b, 0, h, ntaps, ntaps);
        z = new double[ntaps];
        state = 0;
    }
		
}
