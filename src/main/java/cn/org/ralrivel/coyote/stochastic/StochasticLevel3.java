package cn.org.ralrivel.coyote.stochastic;

import org.apache.commons.math.random.MersenneTwister;

/**
 * Stochastic over the Mersenne Twister generator, seeded from the clock.
 */
public class StochasticLevel3 extends Stochastic {
    /**
     * Each instance has its own generator, seeded when the instance is built.
     */
    private final MersenneTwister rng = new MersenneTwister();

    public double nextDouble() {
        return rng.nextDouble();
    }
}
