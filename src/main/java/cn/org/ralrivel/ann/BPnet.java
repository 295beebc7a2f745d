/*
 * A fully connected feed-forward network whose layer sizes are in nNeurons and whose weights live
 * in LW, one NNWeight per pair of adjacent layers. init sizes LW from nNeurons, so both
 * constructors and readAsciiBPWeight set the sizes first and then call it. sim pushes an input
 * through the layers in turn: weight matrix times vector, plus biases, then the logistic sigmoid
 * from TranFunc. The whole state can be saved and restored by Java serialization through
 * writeBPWeight and readBPWeight, which write and read the same three items in the same order, or
 * loaded from a whitespace-separated text file.
 */
package cn.org.ralrivel.ann;

import JSci.maths.matrices.DoubleMatrix;
import JSci.maths.vectors.AbstractDoubleVector;
import JSci.maths.vectors.DoubleVector;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class BPnet implements Serializable
{
    static Logger logger = Logger.getLogger(BPnet.class);

    static final long serialVersionUID = -8594127540226444626L;
    int nLayers;//net layers
    int nNeurons[];//neurons number of every net layer
    /**
     * LW[i] connects layer i to layer i+1, so there are nLayers-1 entries.
     */
    NNWeight[] LW;

    public BPnet(int anLayers, int[] anNeurons)
    {
        nLayers = anLayers;
        nNeurons = anNeurons;
        init();
    }

    /**
     * default constructor
     */
    public BPnet()
    {
        // Default shape: 2 inputs, one hidden layer of 2 neurons, 1 output.
        int anNeurons[] =
        {
            2, 2, 1
        };
        nLayers = 3;
        nNeurons = anNeurons;
        init();
    }

    public int getInputNeurons()
    {
        return nNeurons[0];
    }

    public int getHidenNeurons(int nlayer)
    {
        // Index 0 is the input layer, so hidden layers start at index 1 and nlayer 0 means the
        // first hidden layer.
        return nNeurons[nlayer + 1];
    }

    public int getOutputNeurons()
    {
        return nNeurons[nNeurons.length - 1];
    }

    /**
     * init connect weight and threshold value according with neurons in every layers
     */
    void init()
    {
        LW = new NNWeight[nLayers - 1];
        for (int i = 0; i < nLayers - 1; i++)
            LW[i] = new NNWeight(nNeurons[i], nNeurons[i + 1]);
    }

    /**
     * simulate neural network
     * @param values double[]
     * @return double[]
     */
    public double[] sim(double[] values)
    {
        DoubleVector input = new DoubleVector(values);

        // values must have nNeurons[0] entries; each weight matrix has nNeurons[i+1] rows and
        // nNeurons[i] columns, so the vector length becomes the next layer's size, e.g. 2 then 2
        // then 1 for the default net.
        for (int i = 0; i < nLayers - 1; i++)
        {
            DoubleMatrix dm = new DoubleMatrix(LW[i].weights);
            AbstractDoubleVector sum = dm.multiply(input);
            sum = sum.add(new DoubleVector(LW[i].biases));
            DoubleVector output = TranFunc.logSig(sum);
            input = output;
        }
        // Copies the last layer's output vector into a plain array.
        double ret[] = new double[input.dimension()];
        for (int j = 0; j < ret.length; j++)
        {
            ret[j] = input.getComponent(j);
        }
        return ret;
    }

    /**
     * write net weight and threshlod value into disk file
     * @param filterName String
     */
    public void writeBPWeight(String filterName)
    {
        try
        {
            FileOutputStream fos = new FileOutputStream(filterName);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // The order int, int[], NNWeight[] must match readBPWeight; any error is logged, not
            // thrown.
            oos.writeInt(nLayers);
            oos.writeObject(nNeurons);
            oos.writeObject(LW);
            oos.flush();
            oos.close();
            fos.close();
        }
        catch (Exception ex)
        {
            logger.warn("Trouble writing " + filterName, ex);
        }
    }

    /**
     * read net weight and threashold vaule to current net
     * @param filterName String
     */
    public void readBPWeight(String filterName)
    {
        try
        {
            FileInputStream fis = new FileInputStream(filterName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Sizes and weights are replaced wholesale, so a file saved from a net of another
            // shape changes this net's shape.
            nLayers = ois.readInt();
            nNeurons = (int[]) ois.readObject();
            LW = (NNWeight[])ois.readObject();
            ois.close();
            fis.close();
        }
        catch (Exception ex)
        {
            logger.warn(ex.getMessage(),ex);
            logger.warn("Trouble reading " + filterName);
        }
    }

    /**
     * read weight and threadhold value from ascii format file
     * @param fName String
     */
    public void readAsciiBPWeight(String fName)
    {
        try
        {
            FileReader fs = new FileReader(fName);
            BufferedReader ds = new BufferedReader(fs);
            String LineStr = "";
            StringTokenizer st = null;

            // First line: the layer count as its first token; second line: the size of each layer.
            LineStr = ds.readLine();
            st = new StringTokenizer(LineStr);
            nLayers = Integer.parseInt(st.nextToken());

            LineStr = ds.readLine();
            st = new StringTokenizer(LineStr);
            nNeurons = new int[nLayers];
            for (int i = 0; i < nLayers; i++){
                nNeurons[i] = Integer.parseInt(st.nextToken());
            }
            // init allocates zeroed arrays of the new sizes before they are filled below.
            this.init();
            // For each layer pair: nNeurons[L+1] lines of nNeurons[L] weights each (row i feeds
            // neuron i of layer L+1), then nNeurons[L+1] lines holding one bias each; for a 2,2,1
            // net that is 2 weight lines and 2 bias lines, then 1 and 1.
            for (int L = 0; L < nLayers-1; L++){
               for (int i = 0; i < nNeurons[L + 1]; i++){
                   LineStr = ds.readLine();
                   st = new StringTokenizer(LineStr);
                   for (int j = 0; j < nNeurons[L]; j++)
                   {
                       LW[L].weights[i][j] = Double.valueOf(st.nextToken()).doubleValue();
                   }
               }
               for (int i = 0; i < nNeurons[L + 1]; i++){
                   LineStr = ds.readLine();
                   st = new StringTokenizer(LineStr);
                   LW[L].biases[i] = Double.valueOf(st.nextToken()).doubleValue();
               }
            }
        }
        catch (Exception ex){
            // On bad or short input the error is logged, and fields already assigned keep their
            // new values.
            logger.warn(ex.getMessage(),ex);
            logger.warn("Trouble writing " + fName);
        }
    }

    public static void main(String args[])
    {
        // Converts a text weight file into the serialized form that readBPWeight loads.
        BPnet bPnet = new BPnet();
        bPnet.readAsciiBPWeight("D:/detecteq80.txt");
        bPnet.writeBPWeight("d:/detecteq80.sr");
    }
}
