// Stand-in for VisualNumerics.math.DoubleLU (commercial JNL library, not served): LU factorisation of a square
// matrix and the solution of A x = b, handed on to commons-math 2.2's LU solver.
package VisualNumerics.math;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.DecompositionSolver;
import org.apache.commons.math.linear.LUDecompositionImpl;

public class DoubleLU {
    private final DecompositionSolver solver;

    public DoubleLU(double[][] a) throws MathException {
        try {
            solver = new LUDecompositionImpl(new Array2DRowRealMatrix(a)).getSolver();
        } catch (RuntimeException e) {
            throw new MathException(e.getMessage());
        }
        if (!solver.isNonSingular()) throw new MathException("matrix is singular");
    }

    public double[] solve(double[] b) throws MathException {
        try {
            return solver.solve(b);
        } catch (RuntimeException e) {
            throw new MathException(e.getMessage());
        }
    }
}
