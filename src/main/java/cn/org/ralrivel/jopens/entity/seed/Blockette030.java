/*
 * Holds one type-30 record as a JPA entity: a description, a data-format number, a family-type
 * number and a list of keys, with an optional link to an Abbreviation. parse fills the fields from
 * another Blockette by pulling its fields in a fixed order. toBlockette writes them back in that
 * same order, closes each variable-length field with '~', and counts the keys again from keyBlob
 * instead of storing a count.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.util.Formatter;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

@Entity
public class Blockette030 extends Blockette 
{
   
	@Column(length = 50)
    private String description = "";
    
    private int dataFormat;
    
    private int dataFamilyType;
    
    /** Keys stored one per line. */
    @Lob
    private String keyBlob;
   
    @ManyToOne
    @JoinColumn(name="abbr_id",nullable=true)
    private Abbreviation abbreviation;
    
    public Blockette030() {
		type = 30;
	}
	
	public int getDataFamilyType() {
		return dataFamilyType;
	}


	public int getDataFormat() {
		return dataFormat;
	}


	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}


	public void setDataFormat(int dataFormat) {
		this.dataFormat = dataFormat;
	}

	public void setDataFamilyType(int dataFamilyType) {
		this.dataFamilyType = dataFamilyType;
	}

	public void parse(Blockette block) 
	{
		setBlocketteLength(block.getBlocketteLength());
		description=block.getNextVariableField();
		dataFormat=parseInt(block.getNextFixedField(4));
		dataFamilyType=parseInt(block.getNextFixedField(3));
		// Two-digit count of the key fields that follow; a count of zero or less makes the loop
		// run no times, leaving keyBlob empty.
		int numberOfKey=parseInt(block.getNextFixedField(2));
		StringBuffer sb=new StringBuffer();
		for (int i = 0; i <numberOfKey; i++) {
			sb.append(block.getNextVariableField());
			// Each key ends with a newline, which gives the one-per-line layout that toBlockette
			// splits on.
			sb.append('\n');
		}
		keyBlob=sb.substring(0);
		
	}

	@Override
	public String toBlockette() 
	{
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb, Locale.ENGLISH);
		// Splitting on both CR and LF skips empty lines, so the count written below is the number
		// of non-empty keys and can be smaller than the count parse read.
		StringTokenizer st = new StringTokenizer(keyBlob,"\r\n");
		fmt.format("%1$s~%2$04d%3$03d%4$02d", 
				description,
				dataFormat,dataFamilyType,st.countTokens());
		while(st.hasMoreTokens())
		{
			fmt.format("%1$s~", st.nextToken());
		}
		// The length is this body plus 7, and it is assigned before super.toBlockette() runs so
		// any use of blocketteLength there sees the new value; description X, dataFormat 5,
		// dataFamilyType 0 and keys A and B give X~000500002A~B~, 15 characters, so the length is
		// 22.
		blocketteLength = sb.length() + 7;
		return super.toBlockette() + sb.substring(0);
	}

	public Abbreviation getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(Abbreviation abbreviation) {
		this.abbreviation = abbreviation;
	}

	public String getKeyBlob() {
		return keyBlob;
	}

	public void setKeyBlob(String keyBlob) {
		this.keyBlob = keyBlob;
	}

}
