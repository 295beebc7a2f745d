package cn.org.ralrivel.optimization;

/**
 * A real-valued individual with its cached function value; clone is shallow, so x is shared.
 */
public class  geneDouble implements Cloneable {
    public double[] x;
    public double funkVal;
    public geneDouble(int size){ x=new double[size]; }

    public Object clone(){
		try{
			return super.clone();
		}catch (CloneNotSupportedException e){
			return null;
		}
	}
}
