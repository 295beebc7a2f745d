/*
 * Holds one type-71 record describing an event: origin time, a source resolved as a Blockette032,
 * latitude, longitude, depth, a list of magnitudes, region and location numbers, and a region
 * name. parse reads the fields strictly in order from a raw Blockette, and the magnitude count
 * decides how many value/type/source triples follow. toBlockette writes them back in the same
 * order and widths. Magnitudes are stored in their own rows and cascade with this record.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

@Entity
public class Blockette071 extends Blockette {
	private Timestamp orginTime ;

	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE})
	@JoinColumn(name="b032_id", nullable = false)
	private Blockette032 sourceIdentifier ;

	private double latitude ;
	private double longitude ;
	private double depth ;

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name="b071_id")
	private List<Magnitude> magnitudes = new ArrayList<Magnitude>() ;

	private int seismicRegion ;
	private int seismicLocation ;

	@Column(length = 40)
	private String regionName ;

	public Blockette071() {
		this.type = 71 ;
	}

	public void parse(Blockette block, Abbreviation abbr) {
		this.setBlocketteLength(block.getBlocketteLength()) ;
		orginTime = Blockette.toTimestamp(block.getNextVariableField()) ;
		int sourceIdentifier_code = parseInt(block.getNextFixedField(2)) ;
		// The two-digit field is an index into the Abbreviation; only the resolved Blockette032 is
		// kept, and toBlockette writes its lookup code back.
		this.sourceIdentifier = abbr.findBlockette032ByIndex(sourceIdentifier_code) ;

		this.latitude = Double.parseDouble(block.getNextFixedField(10)) ;
		this.longitude = Double.parseDouble(block.getNextFixedField(11)) ;
		this.depth = Double.parseDouble(block.getNextFixedField(7)) ;

		int numberOfMagnitude = parseInt(block.getNextFixedField(2)) ;
		// A fresh list replaces any earlier one, so a second parse does not append to old
		// magnitudes.
		magnitudes = new ArrayList<Magnitude>() ;
		for (int i = 0 ; i < numberOfMagnitude ; i ++) {
			Magnitude m = new Magnitude() ;
			magnitudes.add(m) ;

			m.setValue(Double.parseDouble(block.getNextFixedField(5))) ;
			m.setType(block.getNextVariableField()) ;
			// This source stays a raw number and is not looked up, unlike the record's own source
			// identifier.
			m.setSource(parseInt(block.getNextFixedField(2))) ;
		}

		this.seismicRegion = parseInt(block.getNextFixedField(3)) ;
		this.seismicLocation = parseInt(block.getNextFixedField(4)) ;
		regionName = block.getNextVariableField() ;
	}

	public String toBlockette() {
		StringBuilder sb = new StringBuilder() ;
		Formatter fmt = new Formatter(sb, Locale.ENGLISH) ;
		Blockette.formatSeedTime(fmt, orginTime) ;
		// The space flag reserves a sign position and 0 pads with zeros, filling the widths parse
		// reads: latitude 5.25 becomes " 05.250000" (10 characters), longitude 116.4 becomes "
		// 116.400000" (11), and depth 10 becomes " 010.00" (7).
		fmt.format("%1$02d%2$ 010.6f%3$ 011.6f%4$ 07.2f%5$02d",
				sourceIdentifier != null ? sourceIdentifier.getLookupCode() : 0,
						latitude,
						longitude,
						depth,
						magnitudes.size()) ;

		for (Magnitude m : magnitudes)
			fmt.format("%1$ 5.2f%2$s~%3$02d",m.getValue(), m.getType(),
					m.getSource()) ;

		// The region name is variable length, so it is closed by '~'.
		fmt.format("%1$03d%2$04d%3$s~",seismicRegion, seismicLocation ,
				regionName) ;

		this.blocketteLength = sb.length() + 7 ;
		return super.toBlockette() + sb.substring(0) ;
	}

	public double getDepth() {
		return depth ;
	}

	public double getLatitude() {
		return latitude ;
	}

	public double getLongitude() {
		return longitude ;
	}

	public List<Magnitude> getMagnitudes() {
		return magnitudes ;
	}

	public Timestamp getOrginTime() {
		return orginTime ;
	}

	public String getRegionName() {
		return regionName ;
	}

	public int getSeismicLocation() {
		return seismicLocation ;
	}

	public int getSeismicRegion() {
		return seismicRegion ;
	}

	public Blockette032 getSourceIdentifier() {
		return sourceIdentifier ;
	}

	public void setDepth(double depth) {
		this.depth = depth ;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude ;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude ;
	}

	public void setMagnitudes(List<Magnitude> magnitudes) {
		this.magnitudes = magnitudes ;
	}

	public void setOrginTime(Timestamp orginTime) {
		this.orginTime = orginTime ;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName ;
	}

	public void setSeismicLocation(int seismicLocation) {
		this.seismicLocation = seismicLocation ;
	}

	public void setSeismicRegion(int seismicRegion) {
		this.seismicRegion = seismicRegion ;
	}

	public void setSourceIdentifier(Blockette032 sourceIdentifier) {
		this.sourceIdentifier = sourceIdentifier ;
	}
}
