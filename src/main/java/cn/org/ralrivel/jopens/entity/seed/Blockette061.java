/*
 * Holds one type-61 record: a stage sequence, a name, a symmetry code, input and output units
 * resolved as Blockette034 entries, and a list of coefficients. The coefficients exist in two
 * forms: a transient in-memory list, and a CoeffBlob that holds them as newline-separated text and
 * is the form that gets persisted. setFirCoeff writes the list into the blob, while
 * setFirCoeffBlob and getFirCoeff rebuild the list from the blob, so either form can be filled
 * first. parse and toBlockette read and write the fields in one fixed order.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

@Entity
public class Blockette061 extends Blockette {
	@Column(length=1)
	private char responseType = 'D' ;
	private int stageSequence ;
	private String name ;
	private char symmetryCode ;
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE})
	@JoinColumn(name="signalInputUnit_id", nullable = false)
	private Blockette034 signalInputUnit ;

	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE})
	@JoinColumn(name="signalOutputUnit_id", nullable = false)
	private Blockette034 signalOutputUnit ;

	/**
	 * Not persisted, so an entity read back from the store has an empty list until getFirCoeff or
	 * setFirCoeffBlob refills it from firCoeffBlob.
	 */
	@Transient
	private List<Coeff> firCoeff = new ArrayList<Coeff>() ;

	@OneToOne(cascade=CascadeType.ALL)
	@JoinColumn(name="num_id", nullable = false)
	private CoeffBlob firCoeffBlob = new CoeffBlob() ;

	public Blockette061() {
		this.type = 61 ;
	}

	public char getResponseType() {
		return responseType ;
	}

	public Blockette034 getSignalInputUnit() {
		return signalInputUnit ;
	}

	public Blockette034 getSignalOutputUnit() {
		return signalOutputUnit ;
	}

	public int getStageSequence() {
		return stageSequence ;
	}

	public void setStageSequence(int stageSequence) {
		this.stageSequence = stageSequence ;
	}

	public void setSignalOutputUnit(Blockette034 signalOutputUnit) {
		this.signalOutputUnit = signalOutputUnit ;
	}

	public void setSignalInputUnit(Blockette034 signalInputUnit) {
		this.signalInputUnit = signalInputUnit ;
	}

	public void setResponseType(char responseType) {
		this.responseType = responseType ;
	}

	public String getName() {
		return name ;
	}

	public void setName(String name) {
		this.name = name ;
	}

	public char getSymmetryCode() {
		return symmetryCode ;
	}

	public void setSymmetryCode(char symmetryCode) {
		this.symmetryCode = symmetryCode ;
	}

	public void setFirCoeff(List<Coeff> firCoeff) {
		this.firCoeff = firCoeff ;
		// Each coefficient becomes one line of text; for example 0.5 and -1.25 give
		// "0.5\n-1.25\n", which initFirCoeffBlob splits back into the same two values.
		StringBuffer buf = new StringBuffer(1024) ;
		for (Coeff ce : firCoeff)
			buf.append(ce.getCoeff() + "\n") ;
		if (firCoeffBlob == null)
			firCoeffBlob = new CoeffBlob() ;
		firCoeffBlob.setCoeff(buf.substring(0)) ;
	}

	public List<Coeff> getFirCoeff() {
		// An empty list is taken to mean the list has not been loaded yet, so it is rebuilt from
		// the blob; with zero coefficients this parses the blob again on every call and the list
		// stays empty.
		if (firCoeff.size() == 0)
			initFirCoeffBlob() ;
		return firCoeff ;
	}

	public CoeffBlob getFirCoeffBlob() {
		return firCoeffBlob;
	}

	public void setFirCoeffBlob(CoeffBlob firCoeffBlob) {
		this.firCoeffBlob = firCoeffBlob;
		initFirCoeffBlob() ;
	}

	private void initFirCoeffBlob() {
		// The tokenizer's default delimiters include newlines, so it splits the text setFirCoeff
		// produced; clearing the list first keeps repeated calls from duplicating entries.
		StringTokenizer st = new StringTokenizer(firCoeffBlob.getCoeff()) ;
		int n = st.countTokens() ;
		this.firCoeff.clear() ;
		for(int i =0 ; i < n ; i ++) {
			Coeff ce = new Coeff() ;
			ce.setCoeff(Double.parseDouble(st.nextToken())) ;
			firCoeff.add(ce) ;
		}
	}

	public void parse(Blockette block, Abbreviation abbr) {
		this.setBlocketteLength(block.getBlocketteLength()) ;
		stageSequence = parseInt(block.getNextFixedField(2)) ;
		this.name = block.getNextVariableField() ;
		this.symmetryCode = block.getNextFixedField(1).charAt(0) ;
		int signalInputUnit_code = parseInt(block.getNextFixedField(3)) ;
		int signalOutputUnit_code = parseInt(block.getNextFixedField(3)) ;
		this.signalInputUnit = abbr.findBlockette034ByIndex(signalInputUnit_code) ;
		this.signalOutputUnit =abbr.findBlockette034ByIndex(signalOutputUnit_code) ;
		int numberOfNumerators = parseInt(block.getNextFixedField(4));
		ArrayList<Coeff> firCoeff = new ArrayList<Coeff>() ;
		for (int i =0 ; i < numberOfNumerators ; i ++) {
			Coeff n = new Coeff() ;
			n.setCoeff(Double.parseDouble(block.getNextFixedField(14))) ;
			firCoeff.add(n) ;
		}
		// Going through the setter keeps the blob in step with the newly parsed list.
		this.setFirCoeff(firCoeff) ;
	}

	public String toBlockette() {
		// Fills firCoeff from the blob when needed, before the code below reads the field
		// directly.
		this.getFirCoeff() ;
		StringBuilder sb = new StringBuilder() ;
		Formatter fmt = new Formatter(sb, Locale.ENGLISH) ;
		// The '~' ends the variable-length name; a unit that is not set is written as code 000.
		fmt.format("%1$02d%2$s~%3$c%4$03d%5$03d",
				stageSequence, name, symmetryCode,
				(signalInputUnit != null) ? signalInputUnit.getLookupCode() : 0,
				(signalOutputUnit != null) ? signalOutputUnit.getLookupCode() : 0) ;
		fmt.format("%1$04d", firCoeff.size()) ;
		for (Coeff n : firCoeff)
			fmt.format("%1$ 14.7E",n.getCoeff()) ;
		this.blocketteLength = sb.length() + 7 ;
		return super.toBlockette() + sb.substring(0) ;
	}

}
