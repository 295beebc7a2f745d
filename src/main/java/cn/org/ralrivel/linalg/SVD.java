package cn.org.ralrivel.linalg;

import org.apache.log4j.Logger;

/**
 *	class for Singular Value Decomposition
 *	The programmers can compute singular values and singular vectors of a rectangular matrix
 */
public class SVD {

	static Logger logger = Logger.getLogger(SVD.class);

	Matrix OrgX;			//	the orginal matrix
	double x[][];			//	the matrix for computing singular
	int n, p;				//	rows and columns of x[n][p]
	double u[][],			// output of matrix u[n][n]
		   v[][];			// output of matrix v[p][p]
	double svalues[];		// singular values
	Matrix GInverse;

	public SVD(double XX[][], int nn, int pp) {
		n = nn;
		p = pp;
		OrgX = new Matrix(XX, n, p);
		svalues = new double[Math.min(n + 1, p)];
		u = new double[n][n];
		v = new double[p][p];
		// The decomposition runs at construction; GInverse stays null until CalGInverse is called.
		Svd();
	}

	public double[][] getLeftVector(){
		return u;
	}

	public double[][] getRightVector(){
		return v;
	}

	public double[] getSingular(){
		return svalues;
	}

	public Matrix getGInverse() {
		return GInverse;
	}

	/**
	 * get Generalized Inverse matrix
	 * ginv = V * SInv * U^T
	 */
	public void CalGInverse(){
		//get S inverse
		double InvS[][] = new double[p][n];
		for(int i = 0; i < p; i++)
			for(int j = 0; j < n; j++){
				// Only the diagonal is filled, and i < min(n,p) here, which stays within svalues.
				if(i == j){
					// Singular values at or below 1e-9 are treated as zero, giving a truncated
					// pseudo-inverse instead of huge reciprocals.
					if(svalues[i] > 0.000000001)
						InvS[i][j] = 1. / svalues[i];
					else
						InvS[i][j]= 0;
				}
			}
		Matrix InvSM = new Matrix(InvS, p, n);
		Matrix V = new Matrix(v, p, p);
		Matrix U = new Matrix(u, n, n);
		try {
			Matrix temp = Matrix.Multiply(V, InvSM);
			GInverse = Matrix.Multiply(temp, U.Transport());
		}
		catch(DimensionNotMatchException e) {
			logger.warn(e.toString());
		}
	}

	/**
	 * Requires CalGInverse to have run. b needs at least n entries; the result has p entries.
	 */
	public double[] Solve(double b[]){
		double r[] = new double[p];
		for(int i = 0; i < p; i++){
			r[i] = 0.0;
			for(int j = 0; j < n; j++)
				r[i] += GInverse.Mat[i][j] * b[j];
		}
		return r;
	}

	public Matrix Resolution(){
		// If the product fails, GInverse itself is returned.
		Matrix Ret = GInverse;
		try {
			Ret = Matrix.Multiply(GInverse, OrgX);
		}
		catch(DimensionNotMatchException e) {
			logger.warn("error in Resolution()");
			logger.warn(e.toString());
		}
		return Ret;
	}

	public Matrix Density(){
		// If the product fails, GInverse itself is returned.
		Matrix Ret = GInverse;
		try {
			Ret = Matrix.Multiply(OrgX, GInverse);
		}
		catch(DimensionNotMatchException e) {
			logger.warn("error in Density()");
			logger.warn(e.toString());
		}
		return Ret;
	}

	public void printResult(){

		logger.info("Singular Values are:");
		for(int i = 0; i < Math.min(n, p); i++){
			System.out.print(svalues[i]);
			if(i != Math.min(n,p)-1)
				System.out.print(",");
		}

		logger.info("Left singular Vectors are:");
		for(int i = 0; i < n; i++){
			for(int j = 0; j < n; j++){
				System.out.print(u[i][j]);
				if(j != n-1)
					System.out.print(",");
			}
			logger.info("");
		}

		logger.info("Right singular Vectors are:");
		for(int i = 0; i < p; i++){
			for(int j = 0; j < p; j++){
				System.out.print(v[i][j]);
				if(j != p-1)
					System.out.print(",");
			}
			logger.info("");
		}
	}

	public static void main(String[] args){
		double x[][] = { {1., 2., 3., 4.}, {5., 6., 7., 8.} };
		SVD svd = new SVD(x, 2, 4);
		svd.printResult();
	}

	/**
	 * compute the svd of the original matrix
	 */
	public void Svd(){
		int i, j, k;
		double[][] XX = OrgX.getMat();

		//	changes from zero-indexing to one-indexing
		double _x[][] = new double[n+1][p+1];
		double _u[][] = new double[n+1][n+1];
		double _v[][] = new double[p+1][p+1];
		for (i=1; i<=n; i++){
			for (j=1; j<=p; j++)
			_x[i][j] = XX[i-1][j-1];
		}
		// The bidiagonal form has min(n+1,p) diagonal entries, so svalues may hold one more entry
		// than min(n,p). printResult shows only the first min(n,p).
		k = Math.min(n+1, p);
		double s[] = new double[k+1];
		double work[] = new double[n+1];
		double e[] = new double[p+1];
		svd(11, 11, e, s, work, _x, n, p, _u, _v);

		//	changes back from one-indexing to zero-indexing
		for (i=1; i<=k; i++){
			svalues[i-1] = s[i];
		}
		for (i=1; i<=n; i++){
			for (j=1; j<=n; j++)
			u[i-1][j-1] = _u[i][j];
		}
		for (i=1; i<=p; i++){
			for (j=1; j<=p; j++)
			v[i-1][j-1] = _v[i][j];
		}
	}

	/**
	 * The one-indexed matrix x[n][p] is initially a storage area containing the matrix to be analyzed.
	 */
	public static void svd(int want, int job, double e[], double s[], double work[], double x[][],
			int n, int p, double u[][], double v[][]){
		int L;
		int i;
		int ii;
		int iter;
		int j;
		int k;
		int kase;
		int tl = 0;
		int lm1;
		int lp1;
		int ls;
		int lu;
		int m;
		int maxit;
		int mm;
		int mm1;
		int nct;
		int nctp1;
		int ncu;
		int nrt;
		int nrtp1;
		double b, c, cs, el, emm1, f, g, scale, shift, sl, sm, smm1, sn, r;
		double roe, z, summ, t, t1, test, tt, ttmp, ztest;
		boolean br1 = false, br2 = false, br3 = false, br4 = false;

		// Limit on QR sweeps per singular value; iter is reset in kase 4, and reaching the limit
		// ends the loop with the remaining s[1..m] unconverged.
		maxit = 30;

		//	wantu and wantv specify whether U and V are desired (boolean).
		boolean wantu = false;
		// 11 asks for both U and V, 12 for U only, 21 for V only; any other value computes
		// singular values alone.
		if(want == 11 || want == 12)
			wantu = true;
		boolean wantv = false;
		if (want == 11 || want == 21)
			wantv = true;

		// JOBU: whether to compute the full U or only min(n,p) columns
		int jobu = (int)(job * 0.1 - 10. * (int)(job * 0.01));

		//	Compute the dimensions
		//	nct is the number of columns to be reduced
		//	nrt is the number of rows to be reduced
		//	lu is the larger of nct and nrt

		ncu = n;
		if (1 < jobu)
			ncu = Math.min(n,p);

		// Columns needing a left reflector and rows needing a right one. For the 2x4 example nct =
		// 1, nrt = 2, lu = 2, and later m = min(4, 3) = 3.
		nct = Math.min(n-1,p);
		nrt = Math.max(0,Math.min(p-2,n));
		lu = Math.max(nct,nrt);

		// 2. ROTATION
		if (1 <= lu){
			for (L=1; L<=lu; L++){
				lp1 = L+1;
				if (L<=nct) {
					// 2.1 Compute the transformation for the L-th column
					// and place the L-th diagonal in S[L].
					summ = 0.0;
					for (ii=L; ii<=n; ii++)
						summ += x[ii][L] * x[ii][L];
					summ = Math.sqrt(summ);
					s[L] = summ;
					if (s[L]!= 0.0) {
						// The norm takes the sign of the diagonal so that 1 + x[L][L] adds
						// like-signed values without cancellation and is at least 1.
						if (x[L][L] != 0.0) {
							if (0.0 < x[L][L])
								s[L] = Math.abs(s[L]);
							else
								s[L] = -Math.abs(s[L]);
						}
						for (ii=L; ii<=n; ii++) 	//divide elements by S[l]
							x[ii][L] = x[ii][L] / s[L];
							x[L][L] = 1.0 + x[L][L];
					}
					// Stored negated, so s[L] is the diagonal of the reduced matrix.
					s[L] = -s[L];
				}
				if (lp1 <= p) {
					for (j=lp1; j<=p; j++) {
						if (L<=nct) {
							if (s[L] != 0.0) {
								summ = 0.0;
								for (ii=L; ii<=n; ii++)
									summ += x[ii][j] * x[ii][L];
								// x[L][L] is at least 1 here, so this division cannot be by zero.
								t = -summ/x[L][L];
								for (ii=L; ii<=n; ii++)
									x[ii][j] = x[ii][j] + t * x[ii][L];
							}
						}
						// Place the L-th row of x[][J] into E for
						// the subsequent calculation of the row transformation
						e[j] = x[L][j];
					}
				}

				// place the transformed matrix into U
				// if required
				if (wantu){
					if (L <= nct) {
						for (i=L; i<=n; i++)
							u[i][L] = x[i][L];
					}
				}

				// 2.1 Compute the L-th row transformation and place the
				// L-th super-diagonal in E(L)
				// compute the norm of E[]
				if (L <= nrt) {
					summ = 0.0;
					for (ii=lp1; ii<=p; ii++)
						summ += e[ii]*e[ii];
					summ = Math.sqrt(summ);
					e[L] = summ;
					if (e[L] != 0.0) {
						// Same sign choice as for columns, making e[lp1] at least 1 before it is
						// used as a divisor below.
						if (e[lp1] != 0.0) {
							if (0.0 < e[lp1])
								e[L] = Math.abs(e[L]);
							else
								e[L] = -Math.abs(e[L]);
						}
						for (ii= lp1; ii<=p; ii++) 	//divide elements by E[l]
							e[ii] = e[ii] / e[L];
						e[lp1] = 1.0 + e[lp1];
					}
					e[L] = -e[L];
					if (lp1 <= n) {
						if(e[L] != 0.0) {
							// Apply the transformation of E to
							// a vector of ones, and assign it to Work[]
							for (i=lp1; i<=n; i++)
								work[i] = 0.0;
							for (j=lp1; j<=p; j++)
								for (ii=lp1; ii<=n; ii++)
									work[ii] = work[ii] + e[j] * x[ii][j];
							// apply the transformation
							for (j=lp1; j<=p; j++) {
								tt = - e[j]/e[lp1];
								for (ii=lp1; ii<=n; ii++)
									x[ii][j] = x[ii][j] + tt * work[ii];
							}
						}
					}
					// place the transformation into V
					// if required
					if (wantv){
						for (i=lp1; i<=p; i++)
							v[i][L] = e[i];
					}
				}
			}
		}

		// set up the final bi-diagonal matrix of order m
		m = Math.min(p,n+1);
		nctp1 = nct+1;
		nrtp1 = nrt+1;
		if (nct < p)
			s[nctp1] = x[nctp1][nctp1];
		if (n < m)
			s[m] = 0.;
		if (nrtp1 < m)
			e[nrtp1] = x[nrtp1][m];
			e[m] = 0.;
		// if required, generate U[]
		if (wantu) {
			if (nctp1 <= ncu) {
				for (j=nctp1; j<=ncu; j++){
					for (i=1; i<=n; i++)
						u[i][j] = 0.;
					u[j][j] = 1.;
				}
			}
			if (1 <= nct) {
				// Reflectors are accumulated in reverse order so each one only touches columns
				// L..ncu.
				for (L=nct; L>=1; L--) {
					if(s[L] == 0.0) {
						for (i=1; i<=n; i++)
							u[i][L] = 0.0;
						u[L][L] = 1.0;
					} else {
						lp1 = L+1;
						if (lp1 <= ncu) {
							for (j=lp1; j<=ncu; j++) {
								summ = 0.0;
								for (ii=L; ii<=n; ii++)
									summ += u[ii][L]*u[ii][j];
								t = -summ / u[L][L];
								for (ii=L; ii<=n; ii++) {
									u[ii][j] = u[ii][j] + t*u[ii][L];
								}
							}
						}
						for (ii=L; ii<=n; ii++)
							u[ii][L] = -u[ii][L];
						u[L][L] = 1.0+u[L][L];
						lm1 = L-1;
						if (1 <= lm1)
							for (i=1; i<=lm1; i++)
								u[i][L] = 0.;
					}

				}
			}
		}

		// if it is required, generate V
		if(wantv) {
			// V is rebuilt backwards from the stored right reflectors; rows and columns beyond nrt
			// stay identity.
			for(L=p; L>=1; L--) {
				lp1 = L+1;
				if (L<=nrt && e[L] != 0.) {
					for (j=lp1; j<=p; j++) {
						summ = 0.;
						for (ii=lp1; ii<=p; ii++)
							summ += v[ii][L]*v[ii][j];
						t = -summ/v[lp1][L];
						for (ii=lp1; ii<=p; ii++)
							v[ii][j] = v[ii][j] + t*v[ii][L];
					}
				}
				for(i=1; i<=p;i++)
					v[i][L] = 0.;
				v[L][L] = 1.0;
			}
		}

		//	Main iteration loop for the singular values
		mm = m;
		iter = 0;
		br1 = true;
		while (br1){
		// determine if m or a neighboring subdiagonal element is zero
			if (m == 0) {
				// All singular values have converged.
				return;
			}

			if (maxit <= iter) {
				br1 = false;
			}
			else {
				// go on with the iterations
				// computer the splitting
				br2 = true;
				// Search down from m-1 for a super-diagonal entry too small to change the sum of
				// its neighbours; L == 0 means none was found.
				for (L=m-1; (L>=0) && (br2); L--) {
					if (L==0) {
						br2 = false;
						tl = L;
					} else {
						test = Math.abs(s[L]) + Math.abs(s[L+1]);
						ztest = test + Math.abs(e[L]);
						if (ztest == test) {
							e[L] = 0.0;
							br2 = false;
							tl = L;
						}
					}
				}
				L = tl;

				// kase 1 deflates a negligible s[m], kase 2 splits at a negligible s[L], kase 3
				// does one QR step, and kase 4 marks s[m] as converged.
				if (L==m-1) {
					kase = 4;
				}
				else {
					br3 = true;
					tl = 0;
					// Within the unreduced block, look for a negligible diagonal entry, tested
					// against its adjacent super-diagonals.
					for (ls=m; ls>=L && (br3); ls--) {
						if (ls == L) {
							br3 = false;
							tl = ls;
						}
						else {
							test = 0.0;
							if (ls != m)
								test += Math.abs(e[ls]);
							if (ls != L + 1)
								test += Math.abs(e[ls-1]);
							ztest = test + Math.abs(s[ls]);
							if (ztest == test) {
								s[ls] = 0.0;
								br3 = false;
								tl = ls;
							}
						}
					}
					ls = tl;
					if (ls == L)
						kase = 3;
					else if (ls == m)
						kase = 1;
					else {
						kase = 2;
						L = ls;
					}
				}

				// perform the task indicated by kase
				L++;
				switch (kase) {
					// deflate negligible s[m]
					case 1:
						f = e[m-1];
						e[m-1] = 0.0;
						for (k=m-1; k>=L; k--) {
							t1 = s[k];
							roe = f;
							if (Math.abs(f) < Math.abs(t1)) roe = t1;
							scale = Math.abs(t1) + Math.abs(f);
							if (scale == 0.0) {
								cs = 1.0;
								sn = 0.0;
								r = 0.0;
							} else {
								// Scaling by |t1|+|f| before squaring keeps the hypotenuse from
								// overflowing or underflowing. r takes the sign of the larger
								// input.
								r = scale*Math.sqrt(t1*t1/(scale*scale) + f*f/(scale*scale));
								if (0.0 <= roe) {
									cs = t1/r;
									sn = f/r;
								} else {
									r = -r;
									cs = t1/r;
									sn = f/r;
								}
							}
							z = 1.0;
							if (Math.abs(f) < Math.abs(t1)) z = sn;
							if (Math.abs(t1) <= Math.abs(f) && cs != 0.0) z = 1.0/cs;
							t1 = r;
							f = z;
							s[k] = t1;
							if (k != L) {
								f = -sn*e[k-1];
								e[k-1] = cs*e[k-1];
							}
							if (wantv) {
								for (ii=1; ii<=p; ii++) {
									ttmp = cs*v[ii][k] + sn*v[ii][m];
									v[ii][m] = cs*v[ii][m] - sn*v[ii][k];
									v[ii][k] = ttmp;
								}
							}

						}
					break;
					// split at negligible s[L]
					case 2:
						f = e[L-1];
						e[L-1] = 0.0;
						for (k=L; k<=m; k++) {
							t1 = s[k];
							roe = f;
							if (Math.abs(f) < Math.abs(t1)) roe = t1;
							scale = Math.abs(t1) + Math.abs(f);
							if (scale == 0.0) {
								cs = 1.0;
								sn = 0.0;
								r = 0.0;
							} else {
								r = scale*Math.sqrt(t1*t1/(scale*scale) + f*f/(scale*scale));
								if (0.0 <= roe) {
									cs = t1/r;
									sn = f/r;
								} else {
									r = -r;
									cs = t1/r;
									sn = f/r;
								}
							}
							z = 1.0;
							if (Math.abs(f) < Math.abs(t1)) z = sn;
							if (Math.abs(t1) <= Math.abs(f) && cs != 0.0) z = 1.0/cs;
							t1 = r;
							f = z;
							s[k] = t1;
							f = - sn*e[k];
							e[k] = cs*e[k];
							if (wantu) {
								for (ii=1; ii<=n; ii++) {
									ttmp = cs*u[ii][k] + sn*u[ii][L-1];
									u[ii][L-1] = cs*u[ii][L-1] - sn*u[ii][k];
									u[ii][k] = ttmp;
								}
							}
						}
					break;
				 	// perform one qr step
					case 3:
						// Normalising by the largest trailing entry keeps the shift computation in
						// range.
						scale = Math.max(Math.abs(s[m]),Math.abs(s[m-1]));
						double scaltemp1 = Math.max(Math.abs(e[m-1]), Math.abs(s[L]));
						scaltemp1 = Math.max(scaltemp1, Math.abs(e[L]));
						scale = Math.max(scale,scaltemp1);
						sm = s[m]/scale;
						smm1 = s[m-1]/scale;
						emm1 = e[m-1]/scale;
						sl = s[L]/scale;
						el = e[L]/scale;
						// Shift from the trailing 2x2 block. Dividing c by b + sign(b)*sqrt(b*b+c)
						// avoids cancellation when b and the root are close.
						b = 0.5*(smm1+sm)*(smm1-sm) + 0.5*(emm1*emm1);
						c = sm*sm*(emm1*emm1);
						shift = 0.0;
						if (b != 0.0 || c != 0.0) {
							shift = Math.sqrt(b*b+c);
							if (b <0.0) shift = -shift;
							shift = c/(b+shift);
						}
						f = (sl+sm)*(sl-sm) + shift;
						g = sl*el;
						mm1 = m-1;
						// Chase the bulge down the block with alternating right (V) and left (U)
						// rotations.
						for (k=L; k<=mm1; k++) {
							// 1. Build the rotation
							roe = g; if (Math.abs(g) < Math.abs(f)) roe = f;
							scale = Math.abs(f)+Math.abs(g);
							if (scale == 0.0) {
								cs = 1.0;
								sn = 0.0;
								r = 0.0;
							} else {
								r = scale*Math.sqrt(f*f/(scale*scale) + g*g/(scale*scale));
								if (0.0 <= roe) {
									cs = f/r;
									sn = g/r;
								} else {
									r = -r;
									cs = f/r;
									sn = g/r;
								}
							}
							z = 1.0;
							if (Math.abs(g) < Math.abs(f)) z = sn;
							if (Math.abs(f) <=  Math.abs(g) && cs != 0.0) z = 1.0/cs;
							f = r;
							g = z;
							if (k != L) e[k-1] = f;
							f = cs*s[k]+sn*e[k];
							e[k] = cs*e[k] - sn*s[k];
							g = sn*s[k+1];
							s[k+1] = cs*s[k+1];
							if (wantv)
								for (ii=1; ii<=p; ii++) {
									ttmp = cs*v[ii][k] + sn*v[ii][k+1];
									v[ii][k+1] = cs*v[ii][k+1] - sn*v[ii][k];
									v[ii][k] = ttmp;
								}
							// 2. Build Rotation
							roe = g; if (Math.abs(g) < Math.abs(f)) roe = f;
							scale = Math.abs(f)+Math.abs(g);
							if (scale == 0.0) {
								cs = 1.0;
								sn = 0.0;
								r = 0.0;
							} else {
								r = scale*Math.sqrt(f*f/(scale*scale) + g*g/(scale*scale));
								if (0.0 <= roe) {
									cs = f/r;
									sn = g/r;
								} else {
									r = -r;
									cs = f/r;
									sn = g/r;
								}
							}
							z = 1.0;
							if (Math.abs(g) < Math.abs(f)) z = sn;
							if ((Math.abs(f) <= Math.abs(g)) && (cs != 0.0)) z = 1./cs;
							f = r;
							g = z;
							s[k] = f;
							f = cs*e[k]+sn*s[k+1];
							s[k+1] = -sn*e[k]+cs*s[k+1];
							g = sn*e[k+1];
							e[k+1] = cs*e[k+1];
							if (wantu && (k < n)) {
								for (ii=1; ii<=n; ii++) {
									ttmp = cs*u[ii][k]+sn*u[ii][k+1];
									u[ii][k+1] = cs*u[ii][k+1] - sn*u[ii][k];
									u[ii][k] = ttmp;
								}
							}
						}
						e[m-1] = f;
						iter++;

						break;
					// convergence
 					case 4:
 						// Singular values must be nonnegative; negating the matching V column
 						// keeps X = U S V^T.
 						if(s[L] < 0.0) {
							s[L] = -s[L];
							if (wantv)
								for (ii=1; ii<=p; ii++)
									v[ii][L] = -v[ii][L];
						}
						br4 = true;
						// Bubble the converged value into place so s ends in descending order,
						// swapping U and V columns along with it.
						while (br4 && L != mm) {
							if (s[L+1] <= s[L])
								br4 = false;
							else {
								t = s[L];
								s[L] = s[L+1];
								s[L+1] = t;
								if(wantv && (L < p))
									for (ii=1; ii<=p; ii++) {
										ttmp = v[ii][L];
										v[ii][L] = v[ii][L+1];
										v[ii][L+1] = ttmp;
									}
								if(wantu && (L < n))
									for (ii=1; ii<=n; ii++) {
										ttmp = u[ii][L];
										u[ii][L] = u[ii][L+1];
										u[ii][L+1] = ttmp;
									}
								L++;
							}

						}
						iter = 0;
						// s[m] is final; shrink the active part of the problem.
						m--;
						break;
				}
			}
		}
	}

}
