/*
 * Holds one layer-to-layer connection: weights has one row per receiving neuron and one column per
 * sending neuron, biases one entry per receiving neuron.
 */
package cn.org.ralrivel.ann;

import java.io.Serializable;

public class NNWeight implements Serializable
{
    public NNWeight(int nPrev, int nNext)
    {
        weights = new double[nNext][nPrev];
        biases = new double[nNext];
    }
    public double[][] getWeights(){
        return weights;
    }
    public double[] getBiases(){
        return biases;
    }
    static final long serialVersionUID = 6445843038763288634L;
    double weights[][];
    double biases[];
}
