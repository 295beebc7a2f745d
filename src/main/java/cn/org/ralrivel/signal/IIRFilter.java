/*
 * Holds b and a coefficients plus a state array as long as the longer of them; set must run before
 * filter.
 */
package cn.org.ralrivel.signal;

public class IIRFilter {
    private double b[];
    private double a[];
    private double zi[];
    
    public void set(double b[], double a[]) {
        this.b = b;
        this.a = a;
        int len = Math.max(b.length, a.length);
        zi = new double[len];
    }
    
    public double[] filter(double x[]) {
        return Filter.filter(b, a, x, zi);
    }
}
