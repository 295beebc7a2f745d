package cn.org.ralrivel.optimization;

/**
 * Downhill simplex (Nelder-Mead) minimisation. The ndim+1 rows of p are the vertices of the start
 * simplex; SearchMin moves them in place until the values at the vertices agree within the
 * fractional tolerance ftol (or NMAX evaluations are spent). Subclasses may override funk;
 * otherwise it calls the function given to setFunk.
 */
public class SimplexMin {
    public static final int NMAX = 5000;
    private final double[][] p;
    private final int ndim;
    private final double ftol;
    private final double[] y;
    private RealValueFunction func;
    private double residual;

    /**
     * p is changed in place and must hold ndim+1 rows of ndim values. ndim must be at least 1,
     * because the loop reads y[1].
     */
    public SimplexMin(double[][] p, int ndim, double ftol) {
        this.p = p;
        this.ndim = ndim;
        this.ftol = ftol;
        y = new double[ndim + 1];
    }

    public void setFunk(RealValueFunction f) {
        func = f;
    }

    public double funk(double[] x) {
        return func.funk(x);
    }

    public void SearchMin() {
        int mpts = ndim + 1;
        for (int i = 0; i < mpts; i++) y[i] = funk(p[i]);
        double[] psum = new double[ndim];
        int nfunk = 0;
        sum(psum);
        while (true) {
            int ilo = 0, ihi, inhi;
            // ihi and inhi are seeded from vertices 0 and 1 so that they always differ.
            if (y[0] > y[1]) { ihi = 0; inhi = 1; } else { ihi = 1; inhi = 0; }
            for (int i = 0; i < mpts; i++) {
                if (y[i] <= y[ilo]) ilo = i;
                if (y[i] > y[ihi]) { inhi = ihi; ihi = i; }
                else if (y[i] > y[inhi] && i != ihi) inhi = i;
            }
            residual = y[ilo];
            // This is the relative spread of the highest and lowest values, and 1e-10 keeps it
            // finite when both are 0. Example: y 1.00 and 1.02 give 2·0.02/2.02 ≈ 0.0099.
            double rtol = 2.0 * Math.abs(y[ihi] - y[ilo]) / (Math.abs(y[ihi]) + Math.abs(y[ilo]) + 1e-10);
            // NMAX is checked only here, so a shrink can pass it by up to ndim evaluations.
            if (rtol < ftol || nfunk >= NMAX) return;
            // Counts a reflection plus one more trial. The count is reduced by one below when only
            // the reflection ran.
            nfunk += 2;
            double ytry = tryPoint(psum, ihi, -1.0);
            if (ytry <= y[ilo]) {
                // The reflection beat the best vertex, so the method tries going twice as far.
                tryPoint(psum, ihi, 2.0);
            } else if (ytry >= y[inhi]) {
                double ysave = y[ihi];
                // The reflection is still worst or second-worst, so the method contracts halfway
                // toward the opposite face.
                ytry = tryPoint(psum, ihi, 0.5);
                if (ytry >= ysave) {
                    // Contraction did not help, so every vertex except the best moves halfway
                    // toward the best.
                    for (int i = 0; i < mpts; i++) {
                        if (i == ilo) continue;
                        for (int j = 0; j < ndim; j++) p[i][j] = 0.5 * (p[i][j] + p[ilo][j]);
                        y[i] = funk(p[i]);
                    }
                    nfunk += ndim;
                    sum(psum);
                }
            } else {
                nfunk--;
            }
        }
    }

    /** Reflects the worst vertex through the opposite face by fac, keeping it if it is better. */
    private double tryPoint(double[] psum, int ihi, double fac) {
        // ptry = centroid·(1−fac) + p[ihi]·fac, where the centroid is the mean of the other ndim
        // vertices. Example: with ndim 2, fac −1 gives fac1 1 and fac2 2, so ptry = psum −
        // 2·p[ihi], which is the mirror of p[ihi] through the centroid.
        double fac1 = (1.0 - fac) / ndim, fac2 = fac1 - fac;
        double[] ptry = new double[ndim];
        for (int j = 0; j < ndim; j++) ptry[j] = psum[j] * fac1 - p[ihi][j] * fac2;
        double ytry = funk(ptry);
        if (ytry < y[ihi]) {
            y[ihi] = ytry;
            for (int j = 0; j < ndim; j++) {
                // psum is kept up to date incrementally instead of re-summing every vertex.
                psum[j] += ptry[j] - p[ihi][j];
                p[ihi][j] = ptry[j];
            }
        }
        return ytry;
    }

    /**
     * A full re-sum is needed after a shrink, because every vertex has moved.
     */
    private void sum(double[] psum) {
        for (int j = 0; j < ndim; j++) {
            psum[j] = 0;
            for (int i = 0; i <= ndim; i++) psum[j] += p[i][j];
        }
    }

    /** The lowest function value at the vertices when SearchMin returned. */
    public double getResidual() {
        return residual;
    }
}
