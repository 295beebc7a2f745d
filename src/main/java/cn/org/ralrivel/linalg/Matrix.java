/*
 * Dense double matrix stored as a row-major 2-D array with explicit row and column counts, plus
 * static helpers for products, covariance, determinants and symmetric eigen-decomposition.
 * Constructors copy their source values, but getMat returns the backing array itself, so edits
 * through it change the matrix. Cov centres its input, transposes it and multiplies into a
 * column-by-column covariance. calRealSymMatrixEig runs the Householder reduction before the QL
 * iteration, because the iteration reads the tridiagonal form and transform that the reduction
 * leaves behind.
 */
package cn.org.ralrivel.linalg;

public class Matrix {
	/**
	 * Private, so every instance gets its array and sizes from a public constructor.
	 */
	private Matrix() {
	};

	/**
	 * Copies the top-left Row by Col block of M; M may be larger than that but not smaller in
	 * either direction.
	 */
	public Matrix(double[][] M, int Row, int Col) {
		nRow = Row;
		nCol = Col;
		Mat = new double[nRow][nCol];
		for (int i = 0; i < nRow; i++)
			for (int j = 0; j < nCol; j++)
				Mat[i][j] = M[i][j];
	}
	
	/**
	 * Copies Row rows starting at startRow, so result row i is M[i + startRow]; for example,
	 * startRow 2 and Row 3 take rows 2 to 4.
	 */
	public Matrix(double[][] M, int startRow,int Row, int Col) {
		nRow = Row;
		nCol = Col;
		Mat = new double[nRow][nCol];
		for (int i = 0; i < nRow; i++)
			for (int j = 0; j < nCol; j++)
				Mat[i][j] = M[i+startRow][j];
	}

	/**
	 * Row by Col matrix of zeros, used in Cov as a starting value before the real result is
	 * assigned.
	 */
	public Matrix(int Row, int Col) {
		nRow = Row;
		nCol = Col;
		Mat = new double[nRow][nCol];
		for (int i = 0; i < nRow; i++)
			for (int j = 0; j < nCol; j++)
				Mat[i][j] = 0.0;
	}

	/**
	 * Prints a header line, then one line per row with the values separated by commas and no
	 * trailing comma.
	 */
	public void printMat() {
		System.out.println("The Matrix value is:");
		for (int i = 0; i < nRow; i++) {
			for (int j = 0; j < nCol; j++) {
				System.out.print(Mat[i][j]);
				if (j < nCol - 1)
					System.out.print(",");
			}
			System.out.println("");
		}
	}

	public int getRow() {
		return nRow;
	}

	public int getCol() {
		return nCol;
	}

	public double[][] getMat() {
		return Mat;
	}

	/**
	 * Returns a new transposed matrix and leaves the receiver unchanged; a 2 by 5 matrix gives a 5
	 * by 2 one.
	 */
	public Matrix Transport() {
		double[][] TranMat = new double[nCol][nRow];
		for (int i = 0; i < nCol; i++)
			for (int j = 0; j < nRow; j++)
				TranMat[i][j] = Mat[j][i];
		return new Matrix(TranMat, nCol, nRow);
	}

	/**
	 * Checks the shape, then passes the backing array to the static Det, which works on its own
	 * copy.
	 */
	public double Det() throws DimensionNotMatchException {
		if (nRow != nCol) {
			DimensionNotMatchException e = new DimensionNotMatchException(
					"the Matrix dimCol should be as same as dimRow.");
			throw e;
		}
		return Det(Mat, nRow);
	}

	/**
	 * Triple-loop product of an m by p and a p by n matrix into a new m by n matrix; for example,
	 * [1,2] times the column [3,4] gives [11]. Neither operand is changed.
	 */
	public static Matrix Multiply(Matrix A, Matrix B)
			throws DimensionNotMatchException {
		if (A.nCol != B.nRow) {
			DimensionNotMatchException e = new DimensionNotMatchException(
					"Dimension NOT MATCHed.");
			throw e;
		}

		int m = A.nRow;
		double[][] a = A.Mat;
		int n = B.nCol;
		double[][] b = B.Mat;
		int p = A.nCol;
		double[][] c = new double[m][n];
		for (int i = 0; i < m; i++)
			for (int j = 0; j < n; j++) {
				c[i][j] = 0.0;
				for (int k = 0; k < p; k++)
					c[i][j] += (a[i][k] * b[k][j]);
			}
		return new Matrix(c, m, n);
	}

	/**
	 * Scales every entry in place and returns nothing, unlike the static Multiply.
	 */
	public void Multiply(double dn) {
		for (int i = 0; i < nRow; i++)
			for (int j = 0; j < nCol; j++)
				Mat[i][j] *= dn;
	}

	/**
	 * Converts into a fresh double array first, so the centring done by the double version changes
	 * that copy and leaves the caller's int array untouched.
	 */
	public static Matrix Cov(int[][] M, int row, int colum) {
		double[][] dM = new double[row][colum];
		for (int i = 0; i < row; i++)
			for (int j = 0; j < colum; j++)
				dM[i][j] = (double) M[i][j];
		return Cov(dM, row, colum);
	}

	// Centers the columns of M in place, then returns M^T * M / (row - 1).
	public static Matrix Cov(double[][] M, int row, int colum) {
		// Column means; once each mean is taken, that column is shifted so it sums to zero.
		double[] Mean = new double[colum];
		for (int j = 0; j < colum; j++) {
			Mean[j] = 0.0;
			for (int i = 0; i < row; i++)
				Mean[j] += M[i][j];
			Mean[j] /= row;
			for (int i = 0; i < row; i++)
				M[i][j] -= Mean[j];
		}
		// mm is row by colum and its transpose is colum by row, so the product is colum by colum,
		// one covariance for each pair of variables.
		Matrix mm = new Matrix(M, row, colum);
		Matrix mmt = mm.Transport();

		// Placeholder only; it is replaced by the product, whose shapes always agree here.
		Matrix res = new Matrix(row, colum);
		try {
			res = Multiply(mmt, mm);
		} catch (Exception e) {
		}
		;
		// Divides by row - 1 to give the sample covariance; with a single row the centred entries
		// are all 0 and the scale is infinite, so every result entry becomes NaN.
		res.Multiply(1.0 / (row - 1));
		return res;
	}

	// Determinant by Gaussian elimination with row pivoting (1-based work arrays).
	public static double Det(double[][] M, int n) {
		int i = 0, ii = 0, j = 0, k = 0, kk = 0;
		double d = 0.0, m = 0.0;

		// Copies into an (n+1) by (n+1) array so indices run from 1 to n; row 0 and column 0 are
		// unused, and M is never modified.
		double[][] A = new double[n + 1][n + 1];
		for (i = 1; i <= n; i++)
			for (j = 1; j <= n; j++)
				A[i][j] = M[i - 1][j - 1];

		// p maps logical row positions to physical rows, so pivoting swaps entries of p instead of
		// moving array rows.
		int[] p = new int[n + 1];
		for (k = 1; k <= n; k++)
			p[k] = k;
		// d starts at 1 and flips sign on each swap in p; the diagonal product is multiplied in at
		// the end.
		d = 1.0;

		// With n = 1 this loop is skipped and the result is just the single entry.
		for (k = 1; k <= n - 1; k++) {
			// Stops at the first row at or below k whose entry in column k is non-zero.
			for (i = k; i <= n && A[p[i]][k] == 0.0; i++)
				;

			// A column that is zero from row k down means the matrix is singular, so the
			// determinant is 0.
			if (n < i) {
				return 0.0;
			}

			// Among the later rows, moves to any non-zero entry of larger magnitude, which gives
			// partial pivoting.
			for (j = i + 1; j <= n; j++)
				if (A[p[j]][k] != 0.0 && Math.abs(A[p[i]][k]) < Math.abs(A[p[j]][k]))
					i = j;

			kk = p[i];
			if (i != k) {
				p[i] = p[k];
				p[k] = kk;
				d = -d;
			}
			// Subtracts m times the pivot row from each later row. Only the columns after k are
			// updated, because column k is never read again.
			for (i = k + 1; i <= n; i++) {
				ii = p[i];
				m = A[ii][k] / A[kk][k];
				if (m != 0.0)
					for (j = k + 1; j <= n; j++) {
						A[ii][j] = A[ii][j] - m * A[kk][j];
					}
			}
		}

		// For [[0,1],[2,3]], the first row has 0 in column 1, so the rows swap and d = -1. The
		// other row's multiplier is 0, and the result is -1 * 2 * 1 = -2.
		for (i = 1; i <= n; i++)
			d *= A[p[i]][i];
		return d;

	}

	// Householder reduction of symmetric a to tridiagonal form:
	// b receives the diagonal, c the sub-diagonal, q the transform.
	private static void _houseHolder(double[][] a, int n, double[][] q,
			double[] b, double[] c) {
		int i = 0, j = 0, k = 0;
		double h = 0.0, f = 0.0, g = 0.0, h2 = 0.0;
		// All work happens in q, a copy of a, so a is left unchanged.
		for (i = 0; i <= n - 1; i++)
			for (j = 0; j <= n - 1; j++) {
				q[i][j] = a[i][j];
			}
		// Rows are reduced from the last one upwards. h collects the squared length of row i left
		// of the diagonal; for i = 1 it stays 0, and the else branch keeps the single sub-diagonal
		// entry as it is.
		for (i = n - 1; i >= 1; i--) {
			h = 0.0;
			if (i > 1)
				for (k = 0; k <= i - 1; k++)
					h = h + q[i][k] * q[i][k];

			// Adding 1.0 treats any h too small to change 1.0 as zero, so no reflection is built
			// for that row.
			if (h + 1.0 != 1.0) {
				c[i] = Math.sqrt(h);
				// c[i] takes the sign opposite to the sub-diagonal entry, so subtracting it on the
				// next lines adds magnitudes instead of cancelling them.
				if (q[i][i - 1] > 0.0)
					c[i] = -c[i];

				h = h - q[i][i - 1] * c[i];
				q[i][i - 1] = q[i][i - 1] - c[i];
				f = 0.0;
				for (j = 0; j <= i - 1; j++) {
					q[j][i] = q[i][j] / h;
					g = 0.0;
					for (k = 0; k <= j; k++)
						g = g + q[j][k] * q[i][k];

					if (j + 1 <= i - 1)
						for (k = j + 1; k <= i - 1; k++)
							g = g + q[k][j] * q[i][k];

					c[j] = g / h;
					f = f + g * q[j][i];
				}
				h2 = f / (h + h);
				for (j = 0; j <= i - 1; j++) {
					f = q[i][j];
					g = c[j] - h2 * f;
					c[j] = g;
					for (k = 0; k <= j; k++)
						q[j][k] = q[j][k] - f * c[k] - g * q[i][k];

				}
				// b[i] holds h as a marker that row i had a reflection; the accumulation loop
				// below tests it before b is overwritten with the diagonal.
				b[i] = h;
			} else {
				c[i] = 0.0;
				if (i == 1)
					c[i] = q[i][i - 1];

				b[i] = 0.0;
			}
		}
		// Shifts the off-diagonal entries down one place so that c[i] pairs b[i] with b[i + 1];
		// the last slot has no partner and is set to 0.
		for (i = 0; i <= n - 2; i++)
			c[i] = c[i + 1];

		c[n - 1] = 0.0;
		b[0] = 0.0;
		// Builds the accumulated orthogonal transform in q row by row. b[i] is read from the
		// diagonal before q[i][i] is set to 1 and row and column i are cleared left of it.
		for (i = 0; i <= n - 1; i++) {
			if (b[i] != 0.0) {
				if (i - 1 >= 0)
					for (j = 0; j <= i - 1; j++) {
						g = 0.0;
						for (k = 0; k <= i - 1; k++)
							g = g + q[i][k] * q[k][j];

						for (k = 0; k <= i - 1; k++)
							q[k][j] = q[k][j] - g * q[k][i];

					}
			}
			b[i] = q[i][i];
			q[i][i] = 1.0;
			if (i - 1 >= 0)
				for (j = 0; j <= i - 1; j++) {
					q[i][j] = 0.0;
					q[j][i] = 0.0;
				}
		}
	}

	// QL iteration on the tridiagonal matrix (b, c); eigenvalues end up in b
	// (sorted), eigenvectors in the columns of q. l limits the iterations.
	private static boolean _solveRealSymEig(int n, double[] b, double[] c,
			double[][] q, double eps, int l) {
		int i = 0, j = 0, k = 0, m = 0, it = 0;
		double d = 0.0, f = 0.0, h = 0.0, g = 0.0, p = 0.0, r = 0.0, e = 0.0, s = 0.0;

		c[n - 1] = 0.0;
		d = 0.0;
		f = 0.0;
		// For each j, d grows to the largest eps * (|b[j]| + |c[j]|) seen so far and serves as the
		// threshold below which an off-diagonal entry counts as zero.
		for (j = 0; j <= n - 1; j++) {
			it = 0;
			h = eps * (Math.abs(b[j]) + Math.abs(c[j]));
			if (h > d)
				d = h;

			m = j;
			// m becomes the first index whose off-diagonal entry is at or below d, and since c[n -
			// 1] is 0, m never passes n - 1. If m equals j, b[j] only needs the shift f added.
			while (m <= n - 1 && Math.abs(c[m]) > d)
				m = m + 1;

			if (m != j) {
				do {
					// it is reset for each j, so l caps the sweeps for each eigenvalue, not the
					// total.
					if (it == l) {
						System.out.println("fail");
						return false;
					}
					it = it + 1;
					// Shift from the leading 2 by 2 block: b[j] becomes c[j]/(p ± r), with the
					// sign matching p so the sum does not cancel. The change h is then subtracted
					// from the later diagonal entries and added to f.
					g = b[j];
					p = (b[j + 1] - g) / (2.0 * c[j]);
					r = Math.sqrt(p * p + 1.0);
					if (p >= 0.0)
						b[j] = c[j] / (p + r);
					else
						b[j] = c[j] / (p - r);

					h = g - b[j];
					for (i = j + 1; i <= n - 1; i++)
						b[i] = b[i] - h;

					f = f + h;
					p = b[m];
					e = 1.0;
					s = 0.0;
					i = m - 1;
					// Plane rotations run from m - 1 down to j; dividing by the larger of |p| and
					// |c[i]| keeps the ratio e at most 1 in magnitude.
					while (i >= j) {
						g = e * c[i];
						h = e * p;
						if (Math.abs(p) >= Math.abs(c[i])) {
							e = c[i] / p;
							r = Math.sqrt(e * e + 1.0);
							c[i + 1] = s * p * r;
							s = e / r;
							e = 1.0 / r;
						} else {
							e = p / c[i];
							r = Math.sqrt(e * e + 1.0);
							c[i + 1] = s * c[i] * r;
							s = 1.0 / r;
							e = e / r;
						}
						p = e * b[i] - s * g;
						b[i + 1] = h + s * (e * g + s * b[i]);
						// Each rotation is also applied to columns i and i + 1 of q, so q gathers
						// the eigenvectors along with the values.
						for (k = 0; k <= n - 1; k++) {
							h = q[k][i + 1];
							q[k][i + 1] = s * q[k][i] + e * h;
							q[k][i] = e * q[k][i] - s * h;
						}
						i = i - 1;
					}

					c[j] = s * p;
					b[j] = e * p;
				} while (Math.abs(c[j]) > d);
			}
			// Adds back the accumulated shift f to give the final eigenvalue for j.
			b[j] = b[j] + f;
		}
		// Selection sort into ascending order, in which each swap of values also swaps the
		// matching columns of q. Among equal values, the last one found is chosen.
		for (i = 0; i <= n - 1; i++) {
			k = i;
			p = b[i];
			if (i + 1 <= n - 1) {
				j = i + 1;
				while (j <= n - 1) {
					if (b[j] <= p) {
						k = j;
						p = b[j];
					}
					j = j + 1;
				}
			}
			if (k != i) {
				b[k] = b[i];
				b[i] = p;
				for (j = 0; j <= n - 1; j++) {
					p = q[j][i];
					q[j][i] = q[j][k];
					q[j][k] = p;
				}
			}
		}
		// Returns true on success; false is returned only when the iteration limit is reached.
		return true;

	}

	/**
	 * M must be an n by n symmetric array, eigValue needs n slots and eigVector must be n by n; M
	 * stays unchanged. On true, eigValue is ascending and column k of eigVector belongs to
	 * eigValue[k]. False means some eigenvalue needed more than 100 sweeps at tolerance 1e-6.
	 */
	public static boolean calRealSymMatrixEig(int n, double[][] M,
			double[] eigValue, double[][] eigVector) {
		double[] c = new double[n];
		double eps = 0.000001;
		int L = 100;
		_houseHolder(M, n, eigVector, eigValue, c);
		return _solveRealSymEig(n, eigValue, c, eigVector, eps, L);
	}

	/**
	 * Backing row-major storage, handed out directly by getMat.
	 */
	double[][] Mat;

	/**
	 * Row and column counts; every loop uses these rather than the array lengths.
	 */
	int nRow;

	int nCol;
}
