/*
 * Computes travel times and epicentral distances by asking a local travel-time table first and
 * falling back to a country table when the local one returns NaN. If both return NaN, the NaN is
 * returned to the caller. The int phase-type overloads turn the code into a name through the local
 * table's getPhaseType and then use the same fallback. main prints two sample lookups.
 */
package cn.org.ralrivel.seis.location;

public final class LocalPlusCountry implements ComputedTravelTime{

	LocalTable local = new LocalTable();
	CountryTable country = new CountryTable();

	public double calTravelTime(double[] Src, double[] Stn, String phaseType) {
		// Falls back per call, so a phase or distance that the local table does not cover is taken
		// from the country table.
		double retVal=local.calTravelTime(Src,Stn, phaseType);
		if(Double.isNaN(retVal))
			retVal=country.calTravelTime(Src,Stn, phaseType);
		if(Double.isNaN(retVal));
		return retVal;
	}

	public double calTravelTime(double depth, double Delta, String phaseType) {
		double retVal=local.calTravelTime(depth,Delta, phaseType);
		if(Double.isNaN(retVal))
			retVal=country.calTravelTime(depth,Delta, phaseType);
		if(Double.isNaN(retVal));
		return retVal;
	}

	public double calDelta(double depth, double time, String phaseType) {
		double retVal=local.calDelta(depth, time, phaseType);
		if(Double.isNaN(retVal))
			retVal=country.calDelta(depth, time, phaseType);
		if(Double.isNaN(retVal));
		return retVal;
	}

	public double calTravelTime(double[] Src, double[] Stn, int phaseType) {
		return calTravelTime(Src, Stn, local.getPhaseType(phaseType));
	}

	public double calTravelTime(double depth, double Delta, int phaseType) {
		return calTravelTime(depth, Delta, local.getPhaseType(phaseType));
	}

	public double calDelta(double depth, double time, int phaseType) {
		return calDelta(depth, time, local.getPhaseType(phaseType));
	}

	public static void main(String args[]) throws Exception {
		LocalPlusCountry test = new LocalPlusCountry();
		double d = test.calTravelTime(5.0, 0.82, "Pn");
		System.out.println(d);
		d = test.calDelta(25.0, 148.6, "P,S");
		System.out.println(d);
	}

}
