/*
 * Computes an in-place radix-2 complex FFT. The arrays are first permuted into bit-reversed index
 * order, then butterflies of width 1, 2, 4 and so on up to n are combined using twiddle factors
 * cos and sin of pi*isign*m/l. An isign of -1 gives the forward transform, left unscaled; a
 * positive isign gives the inverse, divided by n. doFFT stores its arguments in fields and runs
 * the same steps as the static double version, which also has a float twin and overloads that work
 * on n elements starting at given offsets.
 */
package cn.org.ralrivel.signal;

/**
 * 用于傅立叶转换的基类。
 */
public class FFT { /* Calculate the complex Fourier transform on an array */
    /**
     * Set by doFFT and read by fft(). They hold the caller's own arrays, so the results land in
     * those arrays.
     */
    double fr[];
    double fi[];
    int n;
    int isign;
    /**
     * doFFT(double fr[], double fi[], int n, int isign).//
     * 对一序列数，将虚部全设为零，调用前先把要作变换的数放在fr当中。//
     * 正变换数据不作改变。//
     * 反变换需乘 1/n //
     *
     * @param fr   元素为实数
     * @param fi   元素为虚数， 对1D数据:全部设为0
     * @param n    序列长度
     * @param isign 标志。 ＝－1：正变换； isign＝1：反变换
     */
    public void doFFT(double fr[], double fi[], int n, int isign) {
        this.fr = fr;
        this.fi = fi;
        this.n = n;
        this.isign = isign;
        fft();
    }

    /**
     * 取得处理后数据。变换在原数组中完成。
     *
     * @return double 实部。 new data
     */
    public double[] getReal() {
        // Returns the array last passed to doFFT, which now holds the real parts; it is null
        // before any doFFT call.
        return fr;
    }

    /**
     * @return double 虚部。new data
     */
    public double[] getIm() {
        return fi;
    }

    /**
     * n must be a power of two. For other lengths the butterfly index k = i + l can reach n: with
     * n = 6, the pass l = 4 gives k = 6 for m = 2.
     */
    private void fft() {
        int m, mr, nn, l, k, istep, i;
        double tr, ti,
                wr,
                wi,
                double_i;
        double pisign = Math.PI * isign;
        mr = 0;
        nn = n - 1;
        // For each m, mr is advanced to the bit reversal of m. The inner loop finds the highest l
        // with mr + l <= n - 1, then mr % l + l clears the bits from l upward and sets l. With n =
        // 8 this gives 4, 2, 6, 1, 5, 3, 7 for m = 1 to 7.
        for (m = 1; m <= nn; m++) {    /* bit reversal ordering  mr 变换后的下标 记数码 */
            for (l = n; ((mr + l) > nn); l = l / 2) {
                ;
            }
            mr = mr % l + l;
            // Swapping only when mr > m exchanges each pair once; a second swap, when m later
            // reaches the larger index, would undo it.
            if (mr > m) {
                tr = fr[m];
                fr[m] = fr[mr];
                fr[mr] = tr;
                ti = fi[m];
                fi[m] = fi[mr];
                fi[mr] = ti;
            }
        }
        // Each pass merges transforms of length l into transforms of length 2l. For l = 1 only m =
        // 0 runs, so the twiddle is cos 0 + i sin 0 = 1.
        for (l = 1; l < n; l = istep)   {
            /* perform the fft ... */
            istep = 2 * l;
            for (m = 0; m < l; m++) {
                double_i = pisign * m / l;
                wr = Math.cos(double_i);
                wi = Math.sin(double_i);
                // Butterfly on elements i and k = i + l: t = w * x[k] as a complex product, then
                // x[k] = x[i] - t and x[i] = x[i] + t. x[k] is written first, so it still uses the
                // old x[i].
                for (i = m; i < n; i += istep) {
                    k = i + l;
                    tr = wr * fr[k] - wi * fi[k];
                    ti = wr * fi[k] + wi * fr[k];
                    fr[k] = fr[i] - tr;
                    fi[k] = fi[i] - ti;
                    fr[i] += tr;
                    fi[i] += ti;
                }
            }
        }
        // Only the inverse (isign > 0) is scaled, so a forward call followed by an inverse call
        // returns the input up to rounding.
        double w = (double) n;
        if (isign > 0)  {
            /* 对反变换需乘 1/n */
            for (m = 0; m < n; m++) {
                fr[m] /= w;
                fi[m] /= w;
            }
            return;
        }
    }

    /**
     * 对一序列数，将虚部全设为零，调用前先把要作变换的数放在fr当中。//
     * 正变换数据不作改变。//
     * 反变换需乘 1/n //
     */
    public static void fft(double[] fr, double[] fi, int n, int isign) {
        fft(fr, 0, fi, 0, n, isign);
    }

    /**
     * Same steps on fr[fr_off .. fr_off + n - 1] and fi[fi_off .. fi_off + n - 1], so a transform
     * can run on part of a larger array; the two offsets need not match.
     */
    public static void fft(double[] fr, int fr_off, double[] fi, int fi_off, int n, int isign) {
        int m, mr, nn, l, k, istep, i;
        double tr, ti,
                wr,
                wi,
                double_i;
        double pisign = Math.PI * isign;
        mr = 0;
        nn = n - 1;
        for (m = 1; m <= nn; m++) {    /* bit reversal ordering  mr 变换后的下标 记数码 */
            for (l = n; ((mr + l) > nn); l = l / 2) {
                ;
            }
            mr = mr % l + l;
            if (mr > m) {
                tr = fr[fr_off + m];
                fr[fr_off + m] = fr[fr_off + mr];
                fr[fr_off + mr] = tr;
                ti = fi[fi_off + m];
                fi[fi_off + m] = fi[fi_off + mr];
                fi[fi_off + mr] = ti;
            }
        }

        for (l = 1; l < n; l = istep)   {
            /* perform the fft ... */
            istep = 2 * l;
            for (m = 0; m < l; m++) {
                double_i = pisign * m / l;
                wr = Math.cos(double_i);
                wi = Math.sin(double_i);
                for (i = m; i < n; i += istep) {
                    k = i + l;
                    tr = wr * fr[fr_off + k] - wi * fi[fi_off + k];
                    ti = wr * fi[fi_off + k] + wi * fr[fr_off + k];
                    fr[fr_off + k] = fr[fr_off + i] - tr;
                    fi[fi_off + k] = fi[fi_off + i] - ti;
                    fr[fr_off + i] += tr;
                    fi[fi_off + i] += ti;
                }
            }
        }
        double w = (double) n;
        if (isign > 0)  {
            /* 对反变换需乘 1/n */
            for (m = 0; m < n; m++) {
                fr[fr_off + m] /= w;
                fi[fi_off + m] /= w;
            }
            return;
        }
    }

    /**
     * 对一序列数，将虚部全设为零，调用前先把要作变换的数放在fr当中。//
     * 正变换数据不作改变。//
     * 反变换需乘 1/n //
     */
    public static void fft(float[] fr, float[] fi, int n, int isign) {
        fft(fr, 0, fi, 0, n, isign);
    }

    /**
     * Float version of the offset transform. The angle is formed in float, and cos and sin are
     * computed in double and narrowed to float, so the results carry float rounding.
     */
    public static void fft(float[] fr, int fr_off, float[] fi, int fi_off, int n, int isign) {
        int m, mr, nn, l, k, istep, i;
        float tr, ti,
                wr,
                wi,
                double_i;
        float pisign = (float) Math.PI * isign;
        mr = 0;
        nn = n - 1;
        for (m = 1; m <= nn; m++) {    /* bit reversal ordering  mr 变换后的下标 记数码 */
            for (l = n; ((mr + l) > nn); l = l / 2) {
                ;
            }
            mr = mr % l + l;
            if (mr > m) {
                tr = fr[fr_off + m];
                fr[fr_off + m] = fr[fr_off + mr];
                fr[fr_off + mr] = tr;
                ti = fi[fi_off + m];
                fi[fi_off + m] = fi[fi_off + mr];
                fi[fi_off + mr] = ti;
            }
        }

        for (l = 1; l < n; l = istep)   {
            /* perform the fft ... */
            istep = 2 * l;
            for (m = 0; m < l; m++) {
                double_i = pisign * m / l;
                wr = (float) Math.cos(double_i);
                wi = (float) Math.sin(double_i);
                for (i = m; i < n; i += istep) {
                    k = i + l;
                    tr = wr * fr[fr_off + k] - wi * fi[fi_off + k];
                    ti = wr * fi[fi_off + k] + wi * fr[fr_off + k];
                    fr[fr_off + k] = fr[fr_off + i] - tr;
                    fi[fi_off + k] = fi[fi_off + i] - ti;
                    fr[fr_off + i] += tr;
                    fi[fi_off + i] += ti;
                }
            }
        }
        float w = (float) n;
        if (isign > 0)  {
            /* 对反变换需乘 1/n */
            for (m = 0; m < n; m++) {
                fr[fr_off + m] /= w;
                fi[fi_off + m] /= w;
            }
            return;
        }
    }

    /**
     * Forward transform of 1 to 8 with zero imaginary parts, printing each bin's real and
     * imaginary parts. Bin 0 is the plain sum, 36.
     */
    public static void main0(String[] args) {
        double[] xr = new double[]{1, 2, 3, 4, 5, 6, 7, 8};
        double[] xi = new double[xr.length];
        FFT fft = new FFT();
        fft.doFFT(xr, xi, xr.length, -1);

        for (int i = 0; i < xr.length; i++) {
            System.out.println(xr[i] + "\t" + xi[i]);
        }
    }

    public static void main(String[] args) {
        double sr = 100;
        double F = 10;

        int n = 1024;
        double[] t = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < t.length; i++) {
            t[i] = i / sr;
            y[i] = 0 * Math.sin(2 * Math.PI * F * t[i]);
        }
        FFT fft = new FFT();
        double[] xi = new double[n];
        fft.doFFT(y, xi, y.length, -1);

        for (int i = 0; i < y.length / 2; i++) {
            // Bin i maps to frequency i * sr / n, so bin 1 is 100 / 1024, about 0.098. Only the
            // first n/2 bins are printed, each with the base-10 log of its magnitude.
            double f = 1.0 * i / n * sr;
            double amp = Math.sqrt(y[i] * y[i] + xi[i] * xi[i]);
            System.out.println(f + "\t" + Math.log10(amp));
        }
    }

}
