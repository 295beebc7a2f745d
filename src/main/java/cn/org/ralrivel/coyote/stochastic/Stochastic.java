package cn.org.ralrivel.coyote.stochastic;

/**
 * A source of uniform random numbers; subclasses supply the generator.
 */
public abstract class Stochastic {
    /** A uniform value in [0,1). */
    public abstract double nextDouble();

    /** A uniform value in [lo,hi). */
    public double nextDouble(double lo, double hi) {
        return lo + (hi - lo) * nextDouble();
    }

    /** A uniform integer in [lo,hi), the upper bound excluded. */
    public int nextValue(int lo, int hi) {
        // With lo=2 and hi=5, the product lies in [0,3), which gives 2, 3 or 4.
        return lo + (int) Math.floor((hi - lo) * nextDouble());
    }
}
