/*
 * Builds the Hilbert transform of a real sequence through the analytic signal. It transforms the
 * input with the FFT helper and weights the spectrum with a one-sided mask. Transforming back, it
 * returns the imaginary part.
 */
package cn.org.ralrivel.signal;

/**
 * Hilbert变换，可用于求解瞬时振幅和瞬时频率
 * h = hilbert(xr);
 * xa = xr+ h *j; xr是原始数据，j是虚数单位，xa是解析信号
 * amp = abs(xa); 瞬时振幅
 * phase = angle(xa); 瞬时相位
 * fm = diff(unwrap(phase)); 瞬时频率
 */
public class Hilbert {
    private Hilbert() {};

    public static double[] hilbert(double xr[]) {
        FFT fft = new FFT();
        double xi[] = new double[xr.length];

        fft.doFFT(xr, xi, xr.length, -1);
        double h[] = new double[xr.length];
        // The mask keeps DC and, for even lengths, the middle bin, doubles the positive bins and
        // zeroes the rest. Length 8 gives 1,2,2,2,1,0,0,0; length 7 gives 1,2,2,2,0,0,0.
        if((xr.length % 2) == 0) {
            h[0] = 1;
            h[xr.length/2] = 1;
            for(int j=1; j<xr.length/2; j++) {
                h[j] = 2;
            }    
        } else {
            h[0] = 1;
            for(int j=1; j<(xr.length+1)/2; j++) {
                h[j] = 2;
            }    
        }
        
        double fr[] = fft.getReal();
        double fi[] = fft.getIm();
        
        for(int j=0; j<xr.length; j++) {
            fr[j] *= h[j];
            fi[j] *= h[j];
        }
        
        fft.doFFT(fr, fi, fr.length, 1);
        double hi[] = fft.getIm();
        
        return hi;
    }

    public static void main(String[] args) {
        double[] xr = {0,1,2,3,4,5,6,7};
        double hi[] = hilbert(xr);
        for(int i=0; i<hi.length; i++) {
            System.out.println(hi[i]);
        }
    }
}
