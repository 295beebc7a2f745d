package cn.org.ralrivel.signal.seismograph;

/**
 * Response of a damped single-degree-of-freedom oscillator to a ground acceleration record, by the
 * exact piecewise-linear recurrence (Nigam and Jennings, after Hudson): x'' + 2 z w x' + w^2 x = -a(t),
 * starting at rest. The velocity is the relative velocity, in the units of the acceleration times seconds.
 */
public class HudsonResponseSpectrum {
    private double[] acc;
    private double dt;

    public void setInputAcc(double[] acc, double sr) {
        this.acc = acc;
        // A rate of 100 samples/s gives dt = 0.01 s.
        this.dt = 1.0 / sr;
    }

    /** Peak absolute relative velocity of the oscillator with angular frequency omega and damping ratio damping (< 1). */
    public double getMaxVelResp(double omega, double damping) {
        double z = damping, w = omega, t = dt;
        // wd is the damped frequency. A damping of 1 or more makes sq 0 or NaN.
        double sq = Math.sqrt(1 - z * z), wd = w * sq;
        double e = Math.exp(-z * w * t), s = Math.sin(wd * t), c = Math.cos(wd * t);
        // These coefficients depend only on omega, damping and dt, so they are computed once. Each
        // loop step is then a 2x2 recurrence, with acceleration taken as linear between samples.
        double a11 = e * (z / sq * s + c), a12 = e * s / wd;
        double a21 = -w / sq * e * s, a22 = e * (c - z / sq * s);
        double k1 = (2 * z * z - 1) / (w * w * t), k2 = 2 * z / (w * w * w * t);
        double b11 = e * ((k1 + z / w) * s / wd + (k2 + 1 / (w * w)) * c) - k2;
        double b12 = -e * (k1 * s / wd + k2 * c) - 1 / (w * w) + k2;
        double b21 = e * ((k1 + z / w) * (c - z / sq * s) - (k2 + 1 / (w * w)) * (wd * s + z * w * c)) + 1 / (w * w * t);
        double b22 = -e * (k1 * (c - z / sq * s) - k2 * (wd * s + z * w * c)) - 1 / (w * w * t);
        double x = 0, v = 0, max = 0;
        // Each step needs the samples at both ends of the interval, so fewer than two samples
        // return 0.
        for (int i = 0; i + 1 < acc.length; i++) {
            // xn is kept apart so that the velocity update uses the previous displacement.
            double xn = a11 * x + a12 * v + b11 * acc[i] + b12 * acc[i + 1];
            v = a21 * x + a22 * v + b21 * acc[i] + b22 * acc[i + 1];
            x = xn;
            max = Math.max(max, Math.abs(v));
        }
        return max;
    }
}
