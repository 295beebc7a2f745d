/*
 * Holds one phase reading for the EQIM message: catalog id, station and channel identifiers, phase
 * name and time as text, amplitude with its period, type and unit, plus weight, residual and
 * per-phase magnitudes. The initializers describe a sample reading. Both EqimUtils builders
 * overwrite the identifiers, name, time, amplitude, period, ampType and ampUnit. As a result,
 * recType keeps "V", weight, orginId, clarity and wsign stay empty, and resi and the magnitudes
 * stay 0.
 */
package cn.org.ralrivel.seis.eqim;

public class Phase {
              
    private String cataId = "20040322024621.00";

    private String net = "GD";

   private String staCode = "SHT";

   /**
    * The builders always set "00" here, whatever the source reading says.
    */
   private String locId = "00";

   private String chanCode = "BHZ";

   private String recType = "V";

   private String phaseName = "Pg";

   /**
    * The builders store times here formatted as yyyyMMddHHmmss.SSS.
    */
   private String phaseTime  = "";

   private double amp;

   /**
    * Starts as null, unlike the other strings; the builders always set it to "full".
    */
   private String ampType;

   private double period;

   /**
    * The builders set "um/s" regardless of the source reading.
    */
   private String ampUnit = "";

   private String weight = "";

   private String orginId = "";

   private String clarity = "";

	private String wsign = "";

    /**
     * resi and the magnitude fields below are not set by either builder, so they stay 0.
     */
    private double resi;  
    
    private double ml;
    private double ms;
    private double md;
    private double mb;
    private double mmB;
    private double mw;

	public String getAmpUnit() {
		return ampUnit;
	}

	public String getCataId() {
		return cataId;
	}

	public String getChanCode() {
		return chanCode;
	}

	public String getClarity() {
		return clarity;
	}

	public String getNet() {
		return net;
	}
	
    public String getLocId() {
		return locId;
	}

	public double getMb() {
		return mb;
	}

	public double getMd() {
		return md;
	}

	public double getMl() {
		return ml;
	}

	public double getMmB() {
		return mmB;
	}

	public double getMs() {
		return ms;
	}

	public double getMw() {
		return mw;
	}

	public String getOrginId() {
		return orginId;
	}

	public double getPeriod() {
		return period;
	}

	public String getPhaseName() {
		return phaseName;
	}

	public String getRecType() {
		return recType;
	}

	public double getResi() {
		return resi;
	}

	public String getStaCode() {
		return staCode;
	}

	public String getWeight() {
		return weight;
	}

	public String getWsign() {
		return wsign;
	}

	public double getAmp() {
		return amp;
	}

	public String getAmpType() {
		return ampType;
	}

	public String getPhaseTime() {
		return phaseTime;
	}

	public void setAmpUnit(String ampUnit) {
		this.ampUnit = ampUnit;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public void setChanCode(String chanCode) {
		this.chanCode = chanCode;
	}

	public void setClarity(String clarity) {
		this.clarity = clarity;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public void setLocId(String locId) {
		this.locId = locId;
	}

	public void setMb(double mb) {
		this.mb = mb;
	}

	public void setMd(double md) {
		this.md = md;
	}

	public void setMl(double ml) {
		this.ml = ml;
	}

	public void setMmB(double mmB) {
		this.mmB = mmB;
	}

	public void setMs(double ms) {
		this.ms = ms;
	}

	public void setMw(double mw) {
		this.mw = mw;
	}

	public void setOrginId(String orginId) {
		this.orginId = orginId;
	}

	public void setPeriod(double period) {
		this.period = period;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}

	public void setRecType(String recType) {
		this.recType = recType;
	}

	public void setResi(double resi) {
		this.resi = resi;
	}

	public void setStaCode(String staCode) {
		this.staCode = staCode;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setWsign(String wsign) {
		this.wsign = wsign;
	}

	public void setAmp(double amp) {
		this.amp = amp;
	}

	public void setAmpType(String ampType) {
		this.ampType = ampType;
	}

	public void setPhaseTime(String phaseTime) {
		this.phaseTime = phaseTime;
	}

   
}
