/*
 * Test on a parameter vector p; true means the point is accepted.
 */
package cn.org.ralrivel.seis.location;

public interface PeriodBound
{
    
    boolean accept(double[] p);
    
}
