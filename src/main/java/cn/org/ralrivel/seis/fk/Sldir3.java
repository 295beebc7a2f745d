package cn.org.ralrivel.seis.fk;

import org.apache.commons.math.complex.Complex;
import org.netlib.util.booleanW;

public class Sldir3
{
	/**
	 * Ground motion (Z, N, E) at the free surface of a half space (P velocity alpha, S velocity
	 * beta, km/s) for a P wave of horizontal slowness (sx east, sy north; s/km). A slowness of
	 * 1/alpha or more gives no propagating P wave: inhom is set.
	 */
	public static void sldir3(float sx, float sy, float alpha, float beta, Complex[] qdir, booleanW inhom)
	{
		double p2 = sx * sx + sy * sy;
		double a2 = 1.0D / (alpha * alpha), b2 = 1.0D / (beta * beta);
		// At exactly 1/alpha the P vertical slowness is zero, and that case is also treated as
		// inhomogeneous. qdir is left unchanged when inhom is set.
		inhom.val = p2 >= a2;
		if (inhom.val) return;
		// qa and qb are the P and S vertical slownesses. qb is real because beta is below alpha,
		// which makes b2 larger than a2.
		double qa = Math.sqrt(a2 - p2), qb = Math.sqrt(b2 - p2);
		double c = b2 - 2.0D * p2;
		// d is the Rayleigh denominator (1/β² − 2p²)² + 4p²·qα·qβ.
		double d = c * c + 4.0D * p2 * qa * qb;
		// horizontal motion per unit slowness, along the propagation direction
		double h = 4.0D * alpha * qa * qb / (beta * beta * d);
		double v = 2.0D * alpha * qa * c / (beta * beta * d);
		// qdir needs at least 3 entries: Z in 0, N in 1 and E in 2. All parts are real.
		qdir[0] = new Complex(v, 0.0D);
		qdir[1] = new Complex(h * sy, 0.0D);
		qdir[2] = new Complex(h * sx, 0.0D);
	}
}
