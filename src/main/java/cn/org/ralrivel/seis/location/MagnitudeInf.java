package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;

/**
 * 震级计算接口
 */
public interface MagnitudeInf
{
	/**
	 * @param Amps the amplitude in nm
	 * @param delta distance in degree
	 * @return Ms
	 */
	public double getMs(double Amps, double delta);

	/**
	 * @param lastP
	 * @param lastS
	 * @param lastLg
	 * @param delta
	 * @return Ms
	 */
	public double getMs(Phase lastP, Phase lastS, Phase lastLg, double delta);
	
	/**
	 * @param peak peak on Wood-Anderson seismogram (mm)
	 * @param delta distance in degree
	 * @return ML
	 */
	public double getML(Phase peak, double delta);

	/**
	 * @param lastP
	 * @param lastS
	 * @param lastLg
	 * @param delta
	 * @return ML
	 */
	public double getML(Phase lastP, Phase lastS, Phase lastLg, double delta);
	
	/**
	 * @param peak peak (nm)
	 * @param delta distance in degree
	 * @return ML
	 */
	public double getML(double peak, double delta);
	
	/**
	 * @param peak ground amplitude at the first 5 seconds of PKP (nm)
	 * @param period period at the first 5 seconds of PKP (s)
	 * @param Delta distance (degrees)
	 * @param recType phase record type
	 * @return mb
	 */
	public double getMb(double peak, double period, double Delta, int recType);
}
