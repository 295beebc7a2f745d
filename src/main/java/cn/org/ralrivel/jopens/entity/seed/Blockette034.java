/*
 * Holds a type-34 record as a JPA entity: a three-digit lookup code, a unit name and a unit
 * description, with an optional Abbreviation link. parse reads the code and then the two
 * variable-length texts. toBlockette writes them back in the same order with '~' after each text,
 * and toString returns only the unit name.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.util.Formatter;
import java.util.Locale;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public class Blockette034 extends Blockette 
{
	private int lookupCode;
	
    @Column(length=20)
	private String unitName;
	
    @Column(length=50)
	private String unitDescription;
    
    @ManyToOne
	@JoinColumn(name="abbr_id",nullable=true)
	private Abbreviation abbreviation;

	public Blockette034() 
	{
		type = 34;
	}

	/**
	 * @return the lookupCode
	 */
	public int getLookupCode() {
		return lookupCode;
	}

	/**
	 * @return the unitDescription
	 */
	public String getUnitDescription() {
		return unitDescription;
	}

	/**
	 * @return the unitName
	 */
	public String getUnitName() {
		return unitName;
	}

	/**
	 * @param lookupCode the lookupCode to set
	 */
	public void setLookupCode(int lookupCode) {
		this.lookupCode = lookupCode;
	}

	/**
	 * @param unitDescription the unitDescription to set
	 */
	public void setUnitDescription(String unitDescription) {
		this.unitDescription = unitDescription;
	}

	/**
	 * @param unitName the unitName to set
	 */
	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public void parse(Blockette block) 
	{
		setBlocketteLength(block.getBlocketteLength());
		lookupCode=parseInt(block.getNextFixedField(3));
		// The name is read before the description, the same order toBlockette writes them in.
		unitName=block.getNextVariableField();
		unitDescription=block.getNextVariableField();
	}

	@Override
	public String toBlockette() 
	{
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb, Locale.ENGLISH);
		// Lookup code 5, unit name M and description Meters give 005M~Meters~, 12 characters, so
		// blocketteLength is 19; a null name or description is written as the text null.
		fmt.format("%1$03d%2$s~%3$s~",lookupCode,unitName,unitDescription);
		blocketteLength = sb.length() + 7;
		return super.toBlockette() + sb.substring(0);
	}

	public Abbreviation getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(Abbreviation abbreviation) {
		this.abbreviation = abbreviation;
	}

	/**
	 * Returns the unit name.
	 */
	@Override
	public String toString() {
		
		// Returns null when unitName was never set, because the field has no default.
		return this.unitName;
	}

}
