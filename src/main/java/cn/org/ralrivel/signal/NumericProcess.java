package cn.org.ralrivel.signal;

import JSci.maths.Mapping;
import JSci.util.ArrayCaster;

/**
 * processing data numerically
 *  
 */
public class NumericProcess {

	private NumericProcess() {
	}

	/**
	 * composite trapezium method(复合梯形法求积分)
	 * 
	 * @param funVal
	 *            函数值
	 * @param h
	 *            函数点之间的间隔
	 * @return 积分数组
	 */
	public static int[] trapezium(int[] funVal, double h //I: delta of samples
	) {
		// The int version rounds or truncates through ArrayCaster, so the precision of the double
		// result is lost.
		return ArrayCaster.toInt(trapezium(ArrayCaster.toDouble(funVal), h));
	}

	/**
	 * composite trapezium method(复合梯形法求积分)
	 * 
	 * @param func
	 *            函数值
	 * @param h
	 *            函数点之间的间隔
	 * @return 积分数组
	 */
	public static double[] trapezium(double[] func, double h) {
		// An empty array throws; a single sample returns {0}. The output is cumulative: arrayA[i]
		// is the integral from sample 0 to sample i.
		int N = func.length - 1;
		if (N < 0)
			throw new Error("in NumericProcess.trapzium(),N must be >1");
		double[] arrayA = new double[func.length];
		double A = 0.0;
		for (int i = 0; i < N; i++) {
			A += func[i] + func[i + 1];
			arrayA[i + 1] = A;
		}
		double h2 = h / 2.0;
		for (int i = 0; i < arrayA.length; i++) {
			arrayA[i] *= h2;
		}
		return arrayA;
	}

	/**
	 * extended Simpson method(复合Simpson方法求积分)
	 * 
	 * @param N
	 *            n = 2N，n是从a到b的等分数
	 * @param func
	 *            函数
	 * @param a
	 *            实际上的起点位置
	 * @param b
	 *            实际上的终点位置
	 * @return 积分结果
	 */
	public static double simpson(int N, Mapping func, double a, double b) {
		double Ao = 0.0;
		double Ae = 0.0;
		double x = a;
		double h = (b - a) / (2 * N);
		// The loop covers pairs 0..N-2 and the last odd point is added after it; N must be at
		// least 1.
		for (int i = 0; i < N - 1; i++) {
			Ao += func.map(x + h);
			Ae += func.map(x + 2 * h);
			x += 2 * h;
		}
		Ao += func.map(x + h);

		return ((h / 3.0) * (func.map(a) + 4.0 * Ao + 2.0 * Ae + func.map(b)));
	}

	/**
	 * Richardson extrapolation of two Simpson results (step h and h/2)
	 */
	public static double richardson(int N, Mapping func, double a, double b) {
		double Aao = 0.0;
		double Aae = 0.0;
		double Abo = 0.0;
		double Abe = 0.0;
		double x = a;
		double ha = (b - a) / (2 * N);
		double hb = ha / 2.0;
		for (int i = 0; i < N - 1; i++) {
			Aao += func.map(x + ha);
			Aae += func.map(x + 2 * ha);
			Abo += func.map(x + hb);
			Abe += func.map(x + 2 * hb);
			Abo += func.map(x + 3 * hb);
			Abe += func.map(x + 4 * hb);
			x += 2 * ha;
		}
		Aao += func.map(x + ha);
		Abo += func.map(x + hb);
		Abe += func.map(x + 2 * hb);
		Abo += func.map(x + 3 * hb);

		double Aa = (ha / 3.0) * (func.map(a) + 4.0 * Aao + 2.0 * Aae + func
				.map(b));
		double Ab = (hb / 3.0) * (func.map(a) + 4.0 * Abo + 2.0 * Abe + func
				.map(b));
		// The Simpson error is O(h^4), so (16*Ab - Aa)/15 cancels the leading error term of the
		// two estimates.
		return (16.0 * Ab - Aa) / 15.0;
	}

	/**
	 * 4-point Gauss-Legendre quadrature(四点Gauss-Legendre求积法)
	 * 
	 * @param N
	 *            积分段数
	 * @param func
	 *            函数
	 * @param a
	 *            实际上的起点位置
	 * @param b
	 *            实际上的终点位置
	 * @return 积分结果
	 */
	public static double gaussian4(int N, Mapping func, double a, double b) {
		double A = 0;
		double h = (b - a) / N;
		double h2 = h / 2.0;
		double[] zeros = new double[4];
		double[] coeffs = new double[4];
		zeros[2] = 0.33998104358485626;
		zeros[3] = 0.8611363115940526;
		zeros[0] = -zeros[3];
		zeros[1] = -zeros[2];
		coeffs[3] = 0.34785484513745385;
		coeffs[0] = 0.34785484513745385;
		coeffs[2] = 0.6521451548625461;
		coeffs[1] = 0.6521451548625461;

		for (int n = 0; n < N; n++) {
			for (int i = 0; i < zeros.length; i++) {
				// Maps each node from [-1,1] onto the subinterval [a, a+h]; the parameter a is
				// advanced in place.
				A += coeffs[i] * func.map(a + (zeros[i] + 1.0) * h2);
			}
			a += h;
		}
		return (A * h2);
	}

	/**
	 * 8-point Gauss-Legendre quadrature(八点Gauss-Legendre求积法)
	 * 
	 * @param N
	 *            积分段数
	 * @param func
	 *            函数
	 * @param a
	 *            实际上的起点位置
	 * @param b
	 *            实际上的终点位置
	 * @return 积分结果
	 */
	public static double gaussian8(int N, Mapping func, double a, double b) {
		double A = 0.0;
		double h = (b - a) / N;
		double h2 = h / 2.0;
		double[] zeros = new double[8];
		double[] coeffs = new double[8];
		// Nodes and weights are symmetric about 0, so only half are listed and the other half are
		// mirrored.
		zeros[4] = 0.1834346424956498;

		zeros[5] = 0.525532409916329;
		zeros[6] = 0.7966664774136267;
		zeros[7] = 0.9602898564975363;
		zeros[0] = -zeros[7];
		zeros[1] = -zeros[6];
		zeros[2] = -zeros[5];
		zeros[3] = -zeros[4];
		coeffs[7] = 0.10122853629037626;
		coeffs[0] = 0.10122853629037626;
		coeffs[6] = 0.22238103445337448;
		coeffs[1] = 0.22238103445337448;
		coeffs[5] = 0.31370664587788727;
		coeffs[2] = 0.31370664587788727;
		coeffs[4] = 0.362683783378362;
		coeffs[3] = 0.362683783378362;

		for (int n = 0; n < N; n++) {
			for (int i = 0; i < zeros.length; i++) {
				A += coeffs[i] * func.map(a + (zeros[i] + 1.0) * h2);
			}
			a += h;
		}
		return (A * h2);
	}

	/**
	 * numerical difference method(差分法求微分)
	 * 
	 * @param func
	 *            微分的自变量值
	 * @param dx
	 *            自变量之间的间隔
	 * @return 微分数组
	 */
	public static int[] differentiate(int[] func, double dx) {
		return ArrayCaster.toInt(differentiate(ArrayCaster.toDouble(func), dx));
	}

	/**
	 * numerical difference method(差分法求微分)
	 * 
	 * @param func
	 *            微分的自变量值
	 * @param dx
	 *            差分的间隔
	 * @return 微分数组
	 */
	public static double[] differentiate(double[] func, double dx) {
		int N = func.length - 1;
		double[] diff = new double[func.length];
		double dx2 = 2 * dx;

		// The ends use one-sided first differences and the interior uses central differences; at
		// least 2 samples are needed.
		diff[0] = (func[1] - func[0]) / (dx);
		diff[N] = (func[N] - func[N - 1]) / (dx);
		for (int i = 1; i < N; i++) {
			diff[i] = (func[i + 1] - func[i - 1]) / (dx2);
		}
		return diff;
	}

	/**
	 * 快速 Walsh 变换
	 * 
	 * @param p
	 *            输入序列
	 * @param n
	 *            序列长度, n = 2**k
	 * @param k
	 *            变换级数
	 * @return 变换结果
	 */
	public static double[] fwt(double[] p, int n, int k) {
		double[] x = new double[n];
		int m = 1;
		int l = n;
		int it = 2;
		// Builds a 1-based index permutation in x for k stages; n must equal 2^k.
		x[0] = 1.0;
		int ii = n / 2;
		x[ii] = 2.0;
		int i;
		// build the 1-based reordering indices in x
		for (i = 1; i <= k - 1; i++) {
			m += m;
			l /= 2;
			it += it;
			for (int j = 0; j <= m - 1; j++) {
				x[j * l + l / 2] = (it + 1) - x[j * l];
			}
		}
		for (i = 0; i <= n - 1; i++) {
			ii = (int) x[i] - 1;
			x[i] = p[ii];
		}
		l = 1;
		for (i = 1; i <= k; i++) { // l = 1,2,4,8,16,... per stage
			m = n / (2 * l) - 1;
			for (int j = 0; j <= m; j++) {
				it = 2 * l * j;
				for (int is = 0; is <= l - 1; is++) {
					// Butterfly stage: sum and difference of the pairs l apart, done in place with
					// no scaling.
					double q = x[it + is] + x[it + is + l];
					x[it + is + l] = x[it + is] - x[it + is + l];
					x[it + is] = q;
				}
			}
			l *= 2;
		}
		return x;
	}

}
