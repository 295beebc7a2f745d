package cn.org.ralrivel.optimization;

/**
 * A real-valued individual with its cached function value; clone copies x, so a kept best survives later overwrites.
 */
public class  geneDouble implements Cloneable {
    public double[] x;
    public double funkVal;
    public geneDouble(int size){ x=new double[size]; }

    public Object clone(){
		try{
			geneDouble g=(geneDouble)super.clone(); g.x=x.clone(); return g;
		}catch (CloneNotSupportedException e){
			return null;
		}
	}
}
