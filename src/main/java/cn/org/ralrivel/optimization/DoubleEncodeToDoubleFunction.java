/*
 * Maps genes with coordinates in [0,1] linearly onto parameter ranges as
 * g*(paraMax-paraMin)+paraMin, so a range of 2 to 6 maps 0.25 to 3. ConvertToValue0_1 inverts this
 * mapping. getValue stores func's result in gene.funkVal. setParaMin fixes paraSize and allocates
 * the scratch array, so it must be called first.
 */
package cn.org.ralrivel.optimization;

public class DoubleEncodeToDoubleFunction {

	double[] paraMin;
	double[] paraMax;
	int paraSize;
	private RealValueFunction func;
	/**
	 * Reused by every getValue call, whereas ConvertToOrgValue returns a new array.
	 */
	double []x;

	public int getParaSize() {
		return paraSize;
	}

	public void setParaMin(double[] newParaMin) {
		paraMin = newParaMin;
		paraSize = paraMin.length;
		x = new double[paraSize];
	}

	public void setParaMax(double[] newParaMax) {
		paraMax = newParaMax;
	}

	public RealValueFunction getFunk() {
		return func;
	}

	public void setFunk(RealValueFunction newFunk) {
		func = newFunk;
	}

	public void getValue(geneDouble gene) {
		int i;
		for (i = 0; i < paraSize; i++) {
			x[i] = gene.x[i] * (paraMax[i] - paraMin[i]) + paraMin[i];
		}
		gene.funkVal = func.funk(x);
	}

	public double[] ConvertToOrgValue(geneDouble gene){
		int i;
		double []xx=new double[paraSize];
		for (i = 0; i < paraSize; i++) {
			xx[i] = gene.x[i] * (paraMax[i] - paraMin[i]) + paraMin[i];
		}
		return xx;
	}

	public geneDouble ConvertToValue0_1(double []xx){
		int i;
		geneDouble gene=new geneDouble(paraSize);
		for (i = 0; i < paraSize; i++) {
			gene.x[i]=( xx[i] - paraMin[i] )/( paraMax[i] - paraMin[i] );
		}
		return gene;
	}
}
