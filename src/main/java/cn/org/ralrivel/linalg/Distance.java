/*
 * Euclidean distance over the first n coordinates of two points; for example, (0,0) and (3,4) with
 * n=2 give 5.
 */
package cn.org.ralrivel.linalg;

import org.apache.log4j.Logger;

public final class Distance {

	static Logger logger = Logger.getLogger(Distance.class);

	private Distance() {
	}

	public static double norm(double[] p1, double p2[], int n) {
		double ret = 0;
		// If either array is shorter than n, this logs a warning and ends the whole JVM with
		// status -1 instead of throwing.
		if (p1.length < n || p2.length < n) {
			logger.warn("dim n exceed in distance.norm mothed!");
			System.exit(-1);
		}
		for (int i = 0; i < n; i++) {
			ret += (p1[i] - p2[i]) * (p1[i] - p2[i]);
		}
		ret = Math.sqrt(ret);

		return ret;
	}

}
