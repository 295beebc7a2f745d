/*
 * Holds a type-33 record as a JPA entity, pairing a three-digit lookup code with a description,
 * with an optional Abbreviation link. Blockette050 keeps a reference to one of these records and
 * writes its lookup code when it serializes itself, so the code must stay consistent in both
 * places.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.util.Formatter;
import java.util.Locale;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public class Blockette033 extends Blockette 
{
	private int lookupCode;
	
    @Column(length=50)
	private String description;
	
	@ManyToOne
	@JoinColumn(name="abbr_id",nullable=true)
	private Abbreviation abbreviation;

	public Blockette033() 
	{
		type = 33;
	}

	public String getDescription() 
	{
		return description;
	}

	public int getLookupCode() {
		return lookupCode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLookupCode(int lookupCode) {
		this.lookupCode = lookupCode;
	}

	public void parse(Blockette block) 
	{
		setBlocketteLength(block.getBlocketteLength());
		lookupCode=parseInt(block.getNextFixedField(3));
		// The description is the only variable-length field, read after the fixed three-digit
		// code.
		description=block.getNextVariableField();
	}

	@Override
	public String toBlockette() 
	{
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb, Locale.ENGLISH);
		// Lookup code 1 with description X gives 001X~, 5 characters, so blocketteLength is 12;
		// codes above 999 widen past three digits.
		fmt.format("%1$03d%2$s~",lookupCode,description);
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
