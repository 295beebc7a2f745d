/*
 * Holds a type-32 record as a JPA entity: a two-digit lookup code and three variable-length text
 * fields for author, catalog date and publisher, with an optional Abbreviation link. parse reads
 * the code first and then the three texts in order. toBlockette writes them back in that order and
 * closes each text with '~'.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.util.Formatter;
import java.util.Locale;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public class Blockette032 extends Blockette 
{
	private int lookupCode;
	
    @Column(length=70)
	private String author="";

    @Column(length=70)
	private String dateCatalog;
	
    @Column(length=50)
	private String publisher;
    
    @ManyToOne
	@JoinColumn(name="abbr_id",nullable=true)
	private Abbreviation abbreviation;
	
	public Blockette032() 
	{
		type = 32;
	}

	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @return the dateCatalog
	 */
	public String getDateCatalog() {
		return dateCatalog;
	}

	/**
	 * @return the lookupCode
	 */
	public int getLookupCode() {
		return lookupCode;
	}

	public String getPublisher() {
		return publisher;
	}

	/**
	 * @param publisher the publisher to set
	 */
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * @param lookupCode the lookupCode to set
	 */
	public void setLookupCode(int lookupCode) {
		this.lookupCode = lookupCode;
	}

	/**
	 * @param dateCatalog the dateCatalog to set
	 */
	public void setDateCatalog(String dateCatalog) {
		this.dateCatalog = dateCatalog;
	}

	/**
	 * @param author the author to set
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	public void parse(Blockette block) 
	{
		setBlocketteLength(block.getBlocketteLength());
		// The fixed two-digit code comes first; the three variable fields after it must be read in
		// this order to land in the right members.
		lookupCode=parseInt(block.getNextFixedField(2));
		author=block.getNextVariableField();
		dateCatalog=block.getNextVariableField();
		publisher=block.getNextVariableField();
		
	}

	@Override
	public String toBlockette() 
	{
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb, Locale.ENGLISH);
		// lookupCode 7, author A, date D and publisher P give 07A~D~P~, 8 characters, so
		// blocketteLength is 15; dateCatalog and publisher have no default, and Formatter's %s
		// writes a null one as the text null.
		fmt.format("%1$02d%2$s~%3$s~%4$s~", 
				lookupCode,author,dateCatalog,publisher);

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
