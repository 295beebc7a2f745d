/*
 * Designs an odd-length FIR Hilbert transformer by the window method and evaluates its frequency
 * response. getCoeffs builds the ideal antisymmetric taps into coeffs and then scales them by the
 * chosen window. calResponse reads coeffs, so its results mean something only after getCoeffs has
 * run. It places the taps in a 256-point buffer, transforms it with the in-place radix-2 fft_1d,
 * and derives magnitude in dB, phase and group delay for the first 128 bins.
 */
package cn.org.ralrivel.signal;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * 用窗函数法设计希尔伯特(Hilbert)变换FIR滤波器
 */

public class HilbFir {
    /* 窗口类型 */
    final public static int WINDOW_RECTANGULAR      = 0;    /* w(k)=1, 0<=k<=N-1 */
    final public static int WINDOW_HAMMING          = 1;    /* w(k)=0.54 - 0.46 * cos((2*PI*k)/(N-1)), 0<=k<=N-1 */
    final public static int WINDOW_VON_HANN         = 2;    /* w(k)=0.5 * (1-cos((2*PI*k)/(N-1))), 0<=k<=N-1 */
    final public static int WINDOW_BLACKMAN         = 3;    /* w(k)=0.42 - 0.5*cos((2*PI*k)/(N-1)) + 0.08*cos((4*PI*k)/(N-1)), 0<=k<=N-1 */
    final public static int WINDOW_BARTLETT         = 4;    /* w(k)=1 - 2*|k - (N-1)/2|/(N-1), 0<=k<=N-1 */
    final public static int WINDOW_BLACKMAN_HARRIS  = 5;    /* 4-term Blackman-Harris */

    int         filter_length;
    double      coeffs[];

    double      response[][];
    double      impulse[][];
    /**
     * amp, phase and delay hold bins 0 to 127 of the 256-point spectrum, which span 0 up to just
     * below half the sample rate.
     */
    double      amp[];
    double      phase[];
    double      delay[];

    int         win_type;

    public HilbFir(int filter_length, int win_type) {
        // An even length drops by one, so 100 becomes 99, leaving one centre tap at (n-1)/2 for
        // the antisymmetric design.
        if (filter_length % 2 != 1) {                   /* 滤波器长度只能为奇数 */
            filter_length--;
        }
        this.filter_length = filter_length;
        this.win_type = win_type;
        coeffs = new double[filter_length];

        /* 变换点共256个，所以单点FFT长度为256 */
        response = new double[256][2];
        impulse = new double[256][2];

        amp = new double[128];
        phase = new double[128];
        delay = new double[128];
    }
    
    /**
     * Each call rebuilds the taps from scratch before windowing, so a second call does not apply
     * the window twice. It returns the coeffs field itself, which later calls overwrite.
     */
    public double[] getCoeffs() {
        design_Hilbert_filter();                        /* 希尔伯特变换 */
        if (win_type != WINDOW_RECTANGULAR)                 /* 加窗 */
            window_coefficients(win_type, filter_length);

        return coeffs;
    }
    
    /* 求取滤波器的响应幅值和相位 */
    public void calResponse() {
        int i, j, k, l, i1;
        for (i = 0; i < 256; i++) {
            impulse[i][0] = impulse[i][1] = 0.0;
            response[i][0] = response[i][1] = 0.0;
        }

        /* 将滤波器系数移到单点FFT所需阵列中 */
        for (j = 0; j <= filter_length / 2; j++) {
            // With 99 taps, filter_length/2 is 49: coeffs[49..98] go to response[0..49] and
            // coeffs[0..48] to response[207..255]. The centre tap sits at time zero and earlier
            // taps wrap to the buffer end. The two ranges stay apart only for lengths up to 255.
            response[j][0] = coeffs[j + filter_length / 2];
        }
        
        for (k = 0; k < filter_length / 2; k++) {
            response[256 - filter_length / 2 + k][0] = coeffs[k];
        }

        response = fft_1d(response);
        
        /* 前128个频点 */
        for (l = 0; l < 128; l++) {
            /* 幅频响应 */
            amp[l] = response[l][0] * response[l][0] + response[l][1] * response[l][1];
            // The next step turns this magnitude into dB as 20·log10, taken as a ratio of natural
            // logs. An exact zero is left at 0, since its log is undefined.
            amp[l] = Math.sqrt(amp[l]);

            /* dB值 */
            if (amp[l] != 0)
                amp[l] = 20 * Math.log(amp[l]) / Math.log(10);

            /* 相频响应 */
            phase[l] = Math.atan2(response[l][1], response[l][0]);
        }

        /* 群延迟 */
        for (i1 = 0; i1 < 127; i1++) {
            // Bins are 2π/256 = π/128 radians apart, so multiplying the phase step by 128/π
            // divides by the bin spacing and gives the negative phase slope in samples.
            delay[i1] = -(phase[i1+1] - phase[i1])*128.0/Math.PI;
        }
        delay[127] = -(phase[127] - phase[126])*128.0/Math.PI;

        /* 调整，避免全零数组无法显示 */
        delay[0] = -0.0001;
        delay[127] = 0.0001;
        amp[0] = amp[1];
        phase[0] = 0.999 * phase[1];
        phase[127] = 1.001 * phase[126];
    } 

    void design_Hilbert_filter() {
        int i, k;
        int n = filter_length;
        // N2 is the centre index, and the loop below fills only odd offsets 1, 3, 5 from it. For
        // 99 taps, N2 is 49, so coeffs[50] = 1 and coeffs[52] = 1/3, while coeffs[49] and
        // coeffs[51] stay 0. Mirroring sets coeffs[48] = -coeffs[50]. After the division by π/2,
        // coeffs[50] is about 0.637.
        int N2 = (n - 1) / 2;

        /* 让所有系数为0 */
        for (i = 0; i < n; i++)
            coeffs[i] = 0.0;

        /* 让系数满足h(k)＝0(k为偶数)，2/(Pi*k)（k为奇数） */
        for (k = N2 + 1; k < n; k += 2) {
            coeffs[k] = 1.0 / (k - N2);
        }

        /* 对称延拓系数 */
        for (i = 0; i < N2; i++)
            coeffs[i] = -coeffs[n - i - 1];

        /* 希尔伯特系数除以π/2 */
        for (i = 0; i < n; i++)
            coeffs[i] /= Math.PI/2.0;
    }
    
    /**
     * Scales the first n taps in place. A shape code matching no case leaves them unchanged.
     * Hamming, Hann, Blackman and Bartlett divide by N-1 so taps 0 and n-1 land on the window
     * ends, while Blackman-Harris samples at (k+0.5)/N.
     */
    void window_coefficients(int win_shape, int n) {
        int    k, N2;
        double N = n;
        double PI = Math.PI; 
        double f0, f1, f2, f3;

        switch (win_shape) {
        case WINDOW_HAMMING:        /* hanming窗 */
            for (k = 0; k < n; k++)
                coeffs[k] *= (0.54 - 0.46 * Math.cos(2 * PI * k / (N - 1)));
            break;
        case WINDOW_VON_HANN:       /* VOn Hann窗 */
            for (k = 0; k < n; k++)
                coeffs[k] *= 0.5 * (1 - Math.cos(2 * PI * k / (N - 1)));
            break;
        case WINDOW_BLACKMAN:       /* Blackman窗 */
            for (k = 0; k < n; k++)
                coeffs[k] *= (0.42 - 0.5 * Math.cos(2 * PI * k / (N - 1)) + 0.08 * Math.cos(4 * PI * k / (N - 1)));
            break;
        case WINDOW_BARTLETT:       /* Bartlett窗 */
            // The centre tap k = N2 falls in both loops, but for odd n both factors there equal 1;
            // for n = 99, 2·49/98 = 1.
            N2 = (n - 1) / 2;
            for (k = 0; k <= N2; k++)
                coeffs[k] *= (2.0 * k / (N - 1));
            for (k = N2; k < n; k++)
                coeffs[k] *= (2 - 2.0 * k / (N - 1));
            break;
        case WINDOW_RECTANGULAR:    /* 矩形窗 */
            break;
        case WINDOW_BLACKMAN_HARRIS:/* 4-term Blackman-Harris窗 */
            f0 = 0.35875;
            f1 = 0.48829;
            f2 = 0.14128;
            f3 = 0.01168;
            for (k = 0; k < n; k++)
                coeffs[k] *= (f0 - f1 * Math.cos(2 * PI * (k + 0.5) / N) + f2 * Math.cos(2 * PI * 2 * (k + 0.5) / N) - f3 * Math.cos(2 * PI * 3 * (k + 0.5) / N));
            break;
        }
    }

    /**
     * The transform runs in place on rows of [real, imaginary] and returns the same array,
     * unscaled. n must be a power of two, since the stage count is log2 n rounded. Loop indices
     * are 1-based, hence every -1.
     */
    double[][] fft_1d(double a[][]) {
        int i, j, m, ij, it, n, le, n2;
        double wjkr, wjki, temp1, temp0, lncos, lsin;

        n = a.length;
        double theta = Math.log(n) / Math.log(2);
        it = (int) (theta + 0.5);           /* 四舍五入取整 */
        
        n2 = n / 2;
        j = 1;  
        // j walks the bit-reversed counterpart of i, and each pair is swapped once, when i < j.
        for (i = 1; i < n; i++) {           /* 整序，把自然序变为二进制反序 */
            if (i < j) {
                temp0 = a[j - 1][0];
                temp1 = a[j - 1][1];
                a[j - 1][0] = a[i - 1][0];
                a[j - 1][1] = a[i - 1][1];
                a[i - 1][0] = temp0;
                a[i - 1][1] = temp1;
            }
            m = n2;
            while (m < j) {
                j -= m;
                m /= 2;
            }
            j += m;
        }

        for (m = 1; m <= it; m++) {         /* FFT的核心部分 */
            theta = Math.log(2) * m;
            // The butterfly span is 2^m, so for m = 3, le is 8 and pairs lie n2 = 4 apart.
            le = (int) (Math.exp(theta) + 0.5);     /* 本级蝶形跨度 2^m */
            
            n2 = le / 2;
            wjkr = 1.0;
            wjki = 0.0;
            // The twiddle starts at 1 and is rotated by e^(-iπ/n2) after each j through the
            // cos/sin recurrence. The negative sine makes this a forward transform.
            theta = Math.PI / n2;
            lncos = Math.cos(theta);
            lsin = -Math.sin(theta);
    
            for (j = 1; j <= n2; j++) {
                for (i = j; i <= n; i += le) {
                    ij = i + n2;
                    temp0 = a[ij - 1][0] * wjkr - wjki * a[ij - 1][1];
                    temp1 = a[ij - 1][1] * wjkr + wjki * a[ij - 1][0];
                    a[ij - 1][0] = a[i - 1][0] - temp0;
                    a[ij - 1][1] = a[i - 1][1] - temp1;
                    a[i - 1][0] = a[i - 1][0] + temp0;
                    a[i - 1][1] = a[i - 1][1] + temp1;
                }
                temp0 = wjkr * lncos - lsin * wjki;
                wjki = lncos * wjki + lsin * wjkr;
                wjkr = temp0;
            }
        }
        return a;
    }
    
    public static void main(String[] args) throws Exception {
        HilbFir hilbFir1 = new HilbFir(99, HilbFir.WINDOW_HAMMING);
        double[] coeffs1 = hilbFir1.getCoeffs();
        BufferedWriter fwrtr = new BufferedWriter(new FileWriter("hilbfir.txt"));
        for (int i=0; i<coeffs1.length; i++) {
            System.out.println(coeffs1[i]);
            fwrtr.write(""+coeffs1[i]);
            fwrtr.newLine();
        }
        fwrtr.close();
    }
}
