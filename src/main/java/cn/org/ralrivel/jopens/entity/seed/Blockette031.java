/*
 * Holds one type-31 record as a JPA entity: a numeric code key, a one-character class code, a
 * description and a unit number, with an optional Abbreviation link. parse reads the fields in the
 * order code key, class code, description, unit, and toBlockette writes them back in that order,
 * so any change must be made in both methods.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.util.Formatter;
import java.util.Locale;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public class Blockette031 extends Blockette 
{
	private int codeKey;
    
    /**
     * Stays the char zero value until parse or setClassCode assigns it; toBlockette writes it as
     * exactly one character.
     */
    private char classCode;
    
    @Column(length=70)
    private String description="Time correction does not include";
    
	private int unit;
	
	@ManyToOne
	@JoinColumn(name="abbr_id",nullable=true)
	private Abbreviation abbreviation;

	public Blockette031() {
		type = 31;
	}

	public char getClassCode() {
		return classCode;
	}
	

	/**
	 * Blockette051 writes this value as its four-digit reference to the linked record.
	 */
	public int getCodeKey() 
	{
		return codeKey;
	}

	
	public String getDescription() 
	{
		return description;
	}

	public int getUnit()
	{
		return unit;
	}



	public void setUnit(int unit) {
		this.unit = unit;
	}



	public void setDescription(String description) {
		this.description = description;
	}



	public void setCodeKey(int codeKey) {
		this.codeKey = codeKey;
	}

	public void setClassCode(char classCode) {
		this.classCode = classCode;
	}

	public void parse(Blockette block) {
		setBlocketteLength(block.getBlocketteLength());
		codeKey=parseInt(block.getNextFixedField(4));
	    // Keeps only the first character of the one-character field; charAt(0) throws if the field
	    // comes back empty.
	    classCode=block.getNextFixedField(1).charAt(0);
		description=block.getNextVariableField();
		unit=parseInt(block.getNextFixedField(3));
	}

	@Override
	public String toBlockette() {
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb, Locale.ENGLISH);
		// codeKey 12, classCode S, description abc and unit 0 give 0012Sabc~000, 12 characters, so
		// blocketteLength becomes 19.
		fmt.format("%1$04d%2$c%3$s~%4$03d", codeKey,classCode,description,unit);

		blocketteLength = sb.length() + 7;
		return super.toBlockette() + sb.substring(0);
	}
	

	public Abbreviation getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(Abbreviation abbreviation) {
		this.abbreviation = abbreviation;
	}

}
