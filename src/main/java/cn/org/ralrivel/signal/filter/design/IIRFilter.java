package cn.org.ralrivel.signal.filter.design;

import org.apache.commons.math.complex.Complex;

/**
 * Designs a digital IIR filter from an analog prototype (Butterworth) by the bilinear transform
 * with pre-warped band edges. Filter types: "LP" and "HP" (edge freq1, order poles) and "BP"
 * (band freq1..freq2, order/2 prototype poles, so order poles in all). The coefficients are in
 * direct form, b over a with a[0] = 1, scaled to unit gain at DC (LP), Nyquist (HP) or the band
 * centre (BP). A band-pass whose upper edge is at or above Nyquist is designed as its limit, the
 * high-pass at freq1 with order/2 poles.
 */
public class IIRFilter {
    private String prototype = "Butterworth";
    private String filterType = "LP";
    private int order = 2;
    private int freqPoints = 250;
    private double freq1, freq2, rate = 1;
    private double[] b, a;

    public void setPrototype(String prototype) { this.prototype = prototype; }
    public void setFilterType(String filterType) { this.filterType = filterType; }
    public void setOrder(int order) { this.order = order; }
    public void setFreq1(double freq1) { this.freq1 = freq1; }
    public void setFreq2(double freq2) { this.freq2 = freq2; }
    public void setFreqPoints(int freqPoints) { this.freqPoints = freqPoints; }
    public void setRate(double rate) { this.rate = rate; }

    public void design() {
        if (!"Butterworth".equals(prototype)) throw new IllegalArgumentException("unsupported prototype " + prototype);
        String type = filterType;
        int n = order;
        if ("BP".equals(type)) {
            // Each prototype pole becomes two band-pass poles, so an odd order loses one. For
            // example, order 5 gives 2 prototype poles and 4 poles in all.
            n = order / 2;
            // At or above Nyquist, tan(PI*freq2/rate) is at or past its pole, so the band has no
            // usable upper edge.
            if (freq2 >= rate / 2) type = "HP";
        } else if (!"LP".equals(type) && !"HP".equals(type)) {
            throw new IllegalArgumentException("filter type must be LP, HP or BP: " + filterType);
        }
        boolean bp = "BP".equals(type);
        // These are pre-warped edges, so the digital edges land on freq1 and freq2. For example,
        // freq1 = rate/4 gives w1 = tan(PI/4) = 1.
        double w1 = Math.tan(Math.PI * freq1 / rate), w2 = Math.tan(Math.PI * freq2 / rate);
        Complex[] poles = new Complex[bp ? 2 * n : n];
        Complex[] zeros = new Complex[poles.length];
        Complex one = Complex.ONE;
        for (int k = 0; k < n; k++) {
            // These are Butterworth poles on the left half of the unit circle. For n = 2 the
            // angles are 3PI/4 and 5PI/4.
            double th = Math.PI * (2 * k + n + 1) / (2 * n);
            Complex p = new Complex(Math.cos(th), Math.sin(th));
            if (bp) {
                // Low-pass to band-pass maps a pole p to the roots of s^2 - p(w2-w1)s + w1*w2,
                // which are h +/- sqrt(h^2 - w1*w2).
                Complex h = p.multiply((w2 - w1) / 2);
                Complex r = h.multiply(h).subtract(new Complex(w1 * w2, 0)).sqrt();
                poles[2 * k] = h.add(r);
                poles[2 * k + 1] = h.subtract(r);
                // Band-pass zeros sit at z = 1 (DC) and z = -1 (Nyquist), one pair per prototype
                // pole.
                zeros[2 * k] = one;
                zeros[2 * k + 1] = one.negate();
            } else {
                // A low-pass pole is p*w1 with its zero at Nyquist. A high-pass pole is w1/p with
                // its zero at DC.
                poles[k] = "LP".equals(type) ? p.multiply(w1) : new Complex(w1, 0).divide(p);
                zeros[k] = "LP".equals(type) ? one.negate() : one;
            }
        }
        // This is the bilinear transform z = (1+s)/(1-s). It must follow the analog mapping and
        // come before the poles are expanded.
        for (int k = 0; k < poles.length; k++) poles[k] = one.add(poles[k]).divide(one.subtract(poles[k]));
        b = expand(zeros);
        a = expand(poles);
        // The band centre is the geometric mean of the warped edges, mapped back as
        // 2*atan(sqrt(w1*w2)).
        double wref = "LP".equals(type) ? 0 : "HP".equals(type) ? Math.PI : 2 * Math.atan(Math.sqrt(w1 * w2));
        double g = gain(wref);
        // Only b is scaled, so a[0] stays 1 and the gain at wref becomes 1.
        for (int k = 0; k < b.length; k++) b[k] /= g;
    }

    /** Coefficients of prod(1 - r z^-1) over the roots r (real parts; the roots come in conjugate pairs). */
    private static double[] expand(Complex[] roots) {
        Complex[] c = new Complex[roots.length + 1];
        c[0] = Complex.ONE;
        for (int i = 1; i < c.length; i++) c[i] = Complex.ZERO;
        // k runs downward so that c[k-1] still holds the old value when c[k] uses it.
        for (int i = 0; i < roots.length; i++)
            for (int k = i + 1; k > 0; k--) c[k] = c[k].subtract(roots[i].multiply(c[k - 1]));
        double[] r = new double[c.length];
        // Dropping the imaginary parts is exact only because the roots are real or come in
        // conjugate pairs.
        for (int i = 0; i < c.length; i++) r[i] = c[i].getReal();
        return r;
    }

    /** |H| at the normalised angular frequency w (radians per sample). */
    private double gain(double w) {
        Complex num = Complex.ZERO, den = Complex.ZERO;
        for (int k = 0; k < b.length; k++) {
            // This term is z^-k on the unit circle. b and a have the same length because zeros and
            // poles are equal in number.
            Complex zk = new Complex(Math.cos(-k * w), Math.sin(-k * w));
            num = num.add(zk.multiply(b[k]));
            den = den.add(zk.multiply(a[k]));
        }
        return num.abs() / den.abs();
    }

    /** The magnitude response at freqPoints frequencies evenly spaced from 0 to rate/2. */
    public double[] filterGain() {
        double[] g = new double[freqPoints];
        // Point i lies at i/(freqPoints-1) of Nyquist. The max(1, ...) keeps freqPoints = 1 from
        // dividing by zero.
        for (int i = 0; i < freqPoints; i++) g[i] = gain(Math.PI * i / Math.max(1, freqPoints - 1));
        return g;
    }

    /**
     * These return the arrays themselves, and they are null until design() has run.
     */
    public double[] getNumCoeff() { return b; }
    public double[] getDenCoeff() { return a; }
}
