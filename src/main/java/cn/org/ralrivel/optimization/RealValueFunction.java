/*
 * Declares a real-valued function of a vector x, evaluated through funk.
 */
package cn.org.ralrivel.optimization;

public interface RealValueFunction  {
    double funk(double []  x);
}
