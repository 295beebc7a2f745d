// Stand-in for VisualNumerics.math.MathException (commercial JNL library, not served).
package VisualNumerics.math;

public class MathException extends Exception {
    public MathException(String msg) {
        super(msg);
    }
}
