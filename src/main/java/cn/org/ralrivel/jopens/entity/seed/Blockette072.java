/*
 * Holds one type-72 record for a single arrival: station, location and channel codes, arrival
 * time, amplitude, period, ratio, a phase name, a source resolved as a Blockette032, and a network
 * code. parse reads the fields in a fixed order and width, and toBlockette writes them in the same
 * order so that its output can be parsed again.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.sql.Timestamp;
import java.util.Formatter;
import java.util.Locale;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

@Entity
public class Blockette072 extends Blockette {

	@Column(length = 5)
	private String station ;
	@Column(length = 2)
	private String location ;
	@Column(length = 3)
	private String channel ;

	private Timestamp arrivalTime ;
	private double amp ;
	private double period ;
	private double ratio ;
	@Column(length = 22)
	private String phaseName ;

	@OneToOne(cascade =  CascadeType.MERGE)
	@JoinColumn(name="b032_id", nullable = false)
	private Blockette032 source ;

	@Column(length = 2)
	private String networkCode ;

	public Blockette072() {
		this.type = 72 ;
	}

	public void parse(Blockette block, Abbreviation abbr) {
		this.setBlocketteLength(block.getBlocketteLength()) ;
		// Only the station is trimmed; location, channel and network keep any padding spaces, so
		// toBlockette writes them back at the same width.
		station = block.getNextFixedField(5).trim() ;
		location = block.getNextFixedField(2) ;
		channel = block.getNextFixedField(3) ;
		arrivalTime = Blockette.toTimestamp(block.getNextVariableField()) ;
		amp = Double.parseDouble(block.getNextFixedField(10)) ;
		period = Double.parseDouble(block.getNextFixedField(10)) ;
		ratio = Double.parseDouble(block.getNextFixedField(10)) ;
		phaseName = block.getNextVariableField() ;
		// Resolved to a Blockette032 through the Abbreviation; toBlockette writes its lookup code
		// back, or 00 when the source is null.
		int source_code = parseInt(block.getNextFixedField(2)) ;
		this.source = abbr.findBlockette032ByIndex(source_code) ;
		networkCode = block.getNextFixedField(2) ;
	}

	public String toBlockette() {
		StringBuilder sb = new StringBuilder() ;
		Formatter fmt = new Formatter(sb, Locale.ENGLISH) ;
		// The station is left-justified and space-padded to 5 characters, which undoes the trim in
		// parse; location and channel are right-justified to widths 2 and 3.
		fmt.format("%1$-5s%2$2s%3$3s", station,
				location,channel) ;
		Blockette.formatSeedTime(fmt, arrivalTime) ;
		// No sign position is reserved here, so a positive value fills exactly 10 characters: an
		// amplitude of 1234.5 becomes "1.2345E+03".
		fmt.format("%1$10.4E%2$10.4E%3$10.4E",amp,period,ratio) ;
		// The phase name is variable length and closed by '~'; the source code and network code
		// follow at fixed widths.
		fmt.format("%1$s~%2$02d%3$2s", phaseName,
				(source != null) ? source.getLookupCode() : 0,
						networkCode) ;

		this.blocketteLength = sb.length() + 7 ;
		return super.toBlockette() + sb.substring(0) ;
	}

	public double getAmp() {
		return amp ;
	}

	public Timestamp getArrivalTime() {
		return arrivalTime ;
	}

	public String getChannel() {
		return channel ;
	}

	public String getLocation() {
		return location ;
	}

	public String getNetworkCode() {
		return networkCode ;
	}

	public double getPeriod() {
		return period ;
	}

	public String getPhaseName() {
		return phaseName ;
	}

	public double getRatio() {
		return ratio ;
	}

	public Blockette032 getSource() {
		return source ;
	}

	public String getStation() {
		return station ;
	}

	public void setAmp(double amp) {
		this.amp = amp ;
	}

	public void setArrivalTime(Timestamp arrivalTime) {
		this.arrivalTime = arrivalTime ;
	}

	public void setChannel(String channel) {
		this.channel = channel ;
	}

	public void setLocation(String location) {
		this.location = location ;
	}

	public void setNetworkCode(String networkCode) {
		this.networkCode = networkCode ;
	}

	public void setPeriod(double period) {
		this.period = period ;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName ;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio ;
	}

	public void setSource(Blockette032 source) {
		this.source = source ;
	}

	public void setStation(String station) {
		this.station = station ;
	}
}
