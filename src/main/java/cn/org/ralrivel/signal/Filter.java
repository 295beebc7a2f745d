package cn.org.ralrivel.signal;

import VisualNumerics.math.DoubleLU;
import VisualNumerics.math.MathException;

/**
 * <p>Title: Filter</p>
 * <p>Description: implement a filter; initial conditions are solved
 * by LU factorization</p>
 *
 */
public class Filter {
	/**
	 * One shared exception instance is thrown by both filter and filtfilt, whatever the cause.
	 */
	private static IllegalArgumentException errException
			= new IllegalArgumentException("Data must have length more than 3 times filter order.");
	private double[] _b;
    private double[] _a;
    private double[] _zi;
    /**
     * Filter implement.
     *
     * @param b double[]
     * @param a double[]
     * @param x double[]
     * @param Zi double[]
     * @return Filtered data, which have same length as x.
     * Note, in this process, Zi will also be updated.
     */
    public static double[] filter(double[] b, double[] a, double[] x, double[] Zi) {
		// Shorter b or a is padded with trailing zeros to a common length, so both reach the same
		// order.
		int len = Math.max(b.length, a.length);
		int nb = b.length;
		int na = a.length;
		// filter order does not match
		if ( nb < len ) {
			double[] b1 = new double [len];
			System.arraycopy(b, 0, b1, 0, nb);
			b = b1;
		}
		if ( na < len ) {
			double[] a1 = new double [len];
			System.arraycopy(a, 0, a1, 0, na);
			a = a1;
		}
		double[] y = new double[x.length];
		// Zi needs at least order entries; longer arrays are accepted and the extra entries are
		// ignored.
		if ( len - 1 > Zi.length )
			throw errException;
		// Direct form II transposed, with a[0] assumed to be 1; coefficients are not divided by
		// a[0].
		int order = len -1;
		/*
		 * y(n)=b(0)*x(n)+z(0)
		 * z(i-1)=b(i)*x(n)+z(i)-a(i)*y(n)
		 * z(order-1)=b(order)*x(n)-a(order)*y(n)
		 */
		for ( int i = 0; i < x.length; i++) {
			y[i] = b[0]*x[i] + (order > 0 ? Zi[0] : 0.0);
			for ( int j=0; j < order-1; j++) {
				Zi[j] = b[j+1]*x[i] + Zi[j+1] - a[j+1]*y[i];
			}
			// Zi[order-1] is used as a state slot; an order of zero (single coefficient) has no
			// state.
			if ( order > 0 )
				Zi[order-1] = b[order]*x[i] - a[order]*y[i];
		}
		return y;
	}

    public double[] filter(double[] x) {
		// Shares _zi across calls, so consecutive blocks continue filtering from the previous
		// state.
		return filter(_b, _a, x, _zi);
	}

    public double[] filter(int[] x) {
		double[] dx = new double[x.length];
		for ( int i = 0; i < x.length; i++)
			dx[i] = x[i];
		double[] ret = filter(dx);
		return ret;
	}

    public int[] ifilter(int[] x) {
		double[] dx = new double[x.length];
		for ( int i = 0; i < x.length; i++)
			dx[i] = x[i];
		double[] ret = filter(dx);
		int[] iret = new int [x.length];
		for ( int i = 0; i < x.length; i++)
			iret[i] = (int)ret[i];
		dx = null;
		ret = null;
		return iret;
	}
    /**
     * Filter implement.
     *
     * @param b double[]
     * @param a double[]
     * @param x double[]
     * @return double[]
     */
    public static double[] filter(double[] b, double[] a, double[] x) {
    	int len = Math.max(b.length, a.length);
    	// Fresh zero state per call, so this static form never carries memory between calls.
    	double[] Zi = new double[len];
    	return filter(b, a, x, Zi);
    }
    /**
     * filter implement with FilterDB
     *
     * @param filterDB FilterDB
     * @param x double[]
     * @return double[]
     */
    public static double[] filter(FilterDB filterDB, double[] x) {
		return filter(filterDB.getNum(), filterDB.getDen(), x);
	}

    /**
     * Zero-phase forward and reverse digital filtering. This is a two-pass
     * filter process.
     *
     * @param b FIR coefficient
     * @param a IIR coefficient
     * @param x data
     * @return output
     */
    public static double[] filtfilt(double[] b, double[] a, double[] x) {
    	int len = x.length;
    	int nb = b.length;
    	int na = a.length;
    	int nfilt = Math.max(nb, na);	// filter order
    	// Pads 3*(nfilt-1) reflected samples at each end; order 4 (nfilt 5) gives 12 per end.
    	int nfact = 3*(nfilt-1);	// filt-filt length
    	if ( len <= nfact )	// data length should longer than factor
    		throw errException;
    	if ( nb < nfilt ) {
    		double[] b1 = new double[nfilt];
    		System.arraycopy(b, 0, b1, 0, nb);
    		b = b1;
    	}
    	if ( na < nfilt ) {
    		double[] a1 = new double[nfilt];
    		System.arraycopy(a, 0, a1, 0, na);
    		a = a1;
    	}
    	//get filter initial condition
    	double[] B = new double[nfilt-1];	//pre-value
    	double[][] A = new double[nfilt-1][nfilt-1];	//coefficient matrix
    	for ( int i = 0; i < nfilt-1; i++ )
    		B[i] = b[i+1]-a[i+1]*b[0];
    	if ( nfilt > 1 ) A[0][0]=1.0;
    	for ( int i = 0; i < nfilt-1; i++ )	// rows
    		for ( int j = 0; j < nfilt-1; j++ ) { // columns
    			if ( j==0 ) A[i][j] += a[i+1];	// a to first col
    			else if ( i==j ) A[i][j] = 1.0;
    			else if ( i+1 == j ) A[i][j] = -1.0;
    			}
    	double[] zi = new double[nfilt-1];
    	// If the LU solve throws, zi stays all zeros and filtering runs from rest.
    	if ( nfilt > 1 ) try {
    		DoubleLU aLU = new DoubleLU(A);
    		zi = aLU.solve(B);
		} catch (MathException ex) {
		}
		B = null;
		A = null;
    	// construct filter-filter data vector
    	double[] y = new double[len+2*nfact];
    	for ( int i = 0; i < nfact; i++ )	// nfact data before x
    		y[i] = 2*x[0] - x[nfact-i];
    	for ( int i = 0; i < len; i++ )	// data
    		y[i+nfact] = x[i];
    	for ( int i = 0; i < nfact; i++ )	// nfact data after x
    		y[i+len+nfact] = 2*x[len-1] - x[len-2-i];
    	double[] tmpZi = new double[zi.length];
    	// Scaling by y[0] matches the start state to the first padded sample, reducing the edge
    	// transient.
    	for ( int i = 0; i < tmpZi.length; i++ )
    		tmpZi[i] = zi[i]*y[0];
    	y = filter( b, a, y, tmpZi);
    	// filter backward
    	int ylen=y.length-1;
    	double swap;
    	// Reversing, filtering again and reversing back cancels the phase shift and squares the
    	// magnitude response.
    	for ( int i = 0; i< y.length/2; i++) {
    		swap = y[i];
    		y[i] = y[ylen - i];
    		y[ylen - i] = swap;
    	}
    	for ( int i = 0; i < tmpZi.length; i++ )
    		tmpZi[i] = zi[i]*y[0];
    	y = filter( b, a, y, tmpZi);
    	// filter backward
    	ylen=y.length-1;
    	for ( int i = 0; i< y.length/2; i++) {
    		swap = y[i];
    		y[i] = y[ylen - i];
    		y[ylen - i] = swap;
    	}
    	// get result
    	double[] ret = new double[len];
    	// Drops the padding so the result has the same length as x.
    	for ( int i = 0; i < len; i++)
    		ret[i] = y[nfact+i];
    	y = null;
    	tmpZi = null;
    	return ret;
    }
    /**
     * Zero-phase forward and reverse digital filtering. This is a two-pass
     * filter process.
     *
     * @param x original data
     * @return filtered data
     */
    public double[] filtfilt(double[] x) {
    	return filtfilt(_b, _a, x);
    }
    /**
     * Zero-phase forward and reverse digital filtering. This is a two-pass
     * filter process.
     *
     * @param x original data
     * @return filtered data
     */
    public int[] filtfilt(int[] x) {
    	double[] dx = new double[x.length];
		for ( int i = 0; i < x.length; i++)
			dx[i] = x[i];
		double[] ret = filtfilt(dx);
		int[] iret = new int [x.length];
		for ( int i = 0; i < x.length; i++)
			iret[i] = (int)ret[i];
		dx = null;
		ret = null;
		return iret;
    }
    /**
     * Getting the numerator cofficient
     *
     * @return numerator coefficient
     */
    public double[] getNumCoef() {
    	return _b;
    }
    /**
     * Getting the denominator cofficient
     *
     * @return denomator coefficient
     */
    public double[] getDenCoef() {
    	return _a;
    }
    /**
     * Zero-phase forward and reverse digital filtering. This is a two-pass
     * filter process.
     *
     * @param b FIR numerator coefficient
     * @param a IIR denominator coeffcient
     * @param x data for filtered
     * @return result
     */
    public static int[] filtfilt(double[] b, double[] a, int[] x) {
    	double[] dx = new double[x.length];
		for ( int i = 0; i < x.length; i++) dx[i] = x[i];
		double[] ret = filtfilt(b, a, dx);
		int[] iret = new int [x.length];
		for ( int i = 0; i < x.length; i++) iret[i] = (int)ret[i];
		dx = null;
		ret = null;
		return iret;
    }
    /**
     * Zero-phase forward and reverse digital filtering. This is a two-pass
     * filter process.
     *
     * @param filterDB FilterDB
     * @param x data to be filtered
     * @return filtered data
     */
    public static double[] filtfilt(FilterDB filterDB, double[] x) {
		return filtfilt(filterDB.getNum(), filterDB.getDen(), x);
	}
    
    /**
     * @param b numerator coefficient
     * @param a denominator coefficient
     */
    public Filter(double [] b, double [] a) {
    	_b = b;
    	_a = a;
    	// allocate memory
    	int len = Math.max(b.length, a.length);
    	// One slot larger than the order that filter needs; harmless because extra entries are
    	// ignored.
    	_zi = new double[len];
    }
    
    /**
     * @param db filter coefficients source
     */
    public Filter(FilterDB db) {
    	_b = db.getNum();
    	_a = db.getDen();
    	// allocate memory
    	int len = Math.max(_b.length, _a.length);
    	_zi = new double[len];
    }
}
