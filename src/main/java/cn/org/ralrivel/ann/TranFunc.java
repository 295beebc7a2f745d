/*
 * Applies the logistic sigmoid 1/(1+e^-x) to a scalar, an array or a JSci vector, each element
 * independently, mapping any real into the range 0 to 1; BPnet.sim uses the vector form after each
 * layer.
 */
package cn.org.ralrivel.ann;

import JSci.maths.vectors.AbstractDoubleVector;
import JSci.maths.vectors.DoubleVector;

public final class TranFunc
{
    private TranFunc()
    {
    }

    /**
     * logic sigmoidal function
     * @param x double
     * @return double
     */
    public static double logSig(double x)
    {
        return 1/(1 + Math.exp( -x));
    }

    /**
     * logic sigmoidal function
     * @param x double[]
     * @return double[]
     */
    public static double[] logSig(double x[])
    {
        double ret[] = new double[x.length];
        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = 1/(1 + Math.exp( -x[i]));
        }
        return ret;
    }

    /**
     * Returns a new vector and leaves x unchanged; a component of 0 becomes 0.5.
     */
    public static DoubleVector logSig(AbstractDoubleVector x){
        DoubleVector ret = new DoubleVector(x.dimension());
        for (int i = 0; i < ret.dimension(); i++)
        {
            ret.setComponent(i,1/(1 + Math.exp( -x.getComponent(i))));
        }
        return ret;
    }

}
