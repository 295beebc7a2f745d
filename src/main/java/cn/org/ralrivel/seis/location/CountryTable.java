package cn.org.ralrivel.seis.location;

public final class CountryTable extends TravelTimeTable
{
	public CountryTable()
	{
		readTableIN("CountryTable");		
	}
	
	/**
	 * 转换PHASE的名字: Pn,Sn -> P,S; Pn -> P; Sn -> S; 其他不变。
	 * @param  phaseType 
	 * @return nPhaseType
	 */
	private String convert(String phaseType)
	{
		String nPhaseType = "";
		
		// Only these exact spellings are mapped; any other name is passed through unchanged to the
		// base table.
		if(phaseType.equals("Pn,Sn"))
			nPhaseType = "P,S";
		else if(phaseType.equals("Pn"))
			nPhaseType = "P";
		else if(phaseType.equals("Sn"))
			nPhaseType = "S";
		else
			nPhaseType = new String(phaseType);
		
		return nPhaseType;
	}
	
	/**
	 * @param depth 
	 * @param Delta 
	 * @param phaseType 
	 * @return calTravelTime
	 */
	public double calTravelTime(double depth, double Delta, String phaseType)
	{
		return super.calTravelTime(depth, Delta, convert(phaseType));
	}
	
	/**
	 * @param depth 
	 * @param time 
	 * @param phaseType 
	 * @return calDelta
	 */
	public double calDelta(double depth, double time, String phaseType)
	{
		return super.calDelta(depth, time, convert(phaseType));
	}
	
}
