/*
 * Derives principal components from a covariance matrix through SVD: pc takes its right vectors,
 * latent its singular values, and explained gives each value as a percentage of their sum. main
 * builds a 2 by 2 covariance from five observations of two variables and prints the results.
 */
package cn.org.ralrivel.linalg;

public class Pcacov {
	double[][] pc; // 主成分
	double[] latent; // 方差贡献
	double[] explained; // 方差贡献率
	
	public Pcacov(Matrix mat) {
		SVD svd=new SVD(mat.getMat(),mat.getRow(),mat.getCol());
		
		this.pc=svd.getRightVector(); // 因子载荷（主成分）

		this.latent=svd.getSingular(); // 主成分的方差（特征根）

		
		// explained[i] = 100 * latent[i] / sum; for example, values 2 and 6 give 25 and 75. If all
		// values are 0, every entry becomes NaN.
		double sum = 0.0;
		for (int i = 0; i < latent.length; i++) {
			sum += latent[i];
		}
		explained=new double[latent.length];
		for (int i = 0; i < latent.length; i++) {
			explained[i] = 100*latent[i] / sum;
		}
	}

	public double[][] getPC() {
		return pc;
	}

	public double[] getLatent() {
		return latent;
	}

	public double[] getExplained() {
		return explained;
	}
	
	public static void main(String[] args) {
		double[][] x = { { 1., 2., 3., 4., 5. }, { 1., 3., 1., 7., 6. } };
		Matrix A = new Matrix(x, 2, 5);
		// Transposing gives 5 rows of 2 variables, and Cov yields [[2.5, 3.5], [3.5, 7.8]]. For
		// example, the first variable's deviations -2 to 2 square-sum to 10, which divided by 4
		// gives 2.5.
		Matrix varct=Matrix.Cov(A.Transport().getMat(), 5, 2);
		
		Pcacov pca = new Pcacov(varct);
	
		double[][] pc = pca.getPC();
		double[] eig = pca.getLatent();
		double [] score=pca.getExplained();
		
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++)
				System.err.print(new StringBuffer(String.valueOf(pc[i][j]))
						.append(",").toString());
			System.out.println();
		}
		System.out.println();
		for (int i = 0; i < 2; i++)	
			System.out.println((new StringBuffer(String.valueOf(eig[i])).append("\t").append(score[i])).toString());
	}
}
