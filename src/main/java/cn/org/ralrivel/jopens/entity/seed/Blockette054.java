/*
 * Keeps one response stage as numerator and denominator coefficient lists, held in two forms:
 * transient Coeff lists that callers work with and two CoeffBlob texts, one "coeff error" line per
 * pair, that get persisted. The list setters, merge and parse rebuild the blob text from the
 * lists. The list getters refill an empty list from its blob. toBlockette writes one record
 * through toBlockette0 when fewer than 415 coefficients exist in total. Otherwise it writes a run
 * of numerator-only records followed by a run of denominator-only records.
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

/**
 * Response given as numerator and denominator coefficients.
 */
@Entity
public class Blockette054 extends Blockette {
	private static final long serialVersionUID = -5761778760561985729L;

	/**
	 * Stored as a one-character column; it stays 'D' unless parse or setResponseType replaces it.
	 */
	@Column(length = 1)
	private char responseType = 'D';// response type
	
	private int stageSequence;// stage sequence number

	@OneToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name="signalInputUnit_id", nullable = false)
	private Blockette034 signalInputUnit;// signal input units (abbreviation lookup 034)

	@OneToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name="signalOutputUnit_id", nullable = false)
	private Blockette034 signalOutputUnit;// signal output units (abbreviation lookup 034)

	/**
	 * Not persisted itself; its content survives only as the text in numBlob, so the list and the
	 * blob must be kept in step.
	 */
	@Transient
	private List<Coeff> numerators = new ArrayList<Coeff>();// numerator coefficients
	
	/**
	 * Cascade ALL makes the blob row follow this entity on save and delete; its text is what
	 * initNumBlob parses back into numerators.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name="num_id", nullable = false)
	private CoeffBlob numBlob = new CoeffBlob();

	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name="den_id", nullable = false)
	private CoeffBlob denBlob = new CoeffBlob();
	
	/**
	 * Transient like numerators; its persisted copy is the text in denBlob.
	 */
	@Transient
	private List<Coeff> denominators = new ArrayList<Coeff>();// denominator coefficients

	public Blockette054() {
		// toBlockette writes this as the three-digit type code, giving "054", at the start of each
		// split record header.
		this.type = 54;
	}
	
	/**
	 * Appends the coefficients of another 054 and rebuilds both blobs.
	 * @param b054
	 */
	public void merge(Blockette054 b054) {
		// Going through the getters first loads either list from its blob if it is still empty, so
		// stored coefficients are not lost. For example, 2 numerators here plus 3 from b054 leave
		// 5 lines in the new blob.
		this.getNumerators().addAll(b054.getNumerators());
		StringBuffer buf = new StringBuffer(1024);
		for (Coeff ce : numerators) {
			buf.append(ce.getCoeff() + " ");
			buf.append(ce.getError() + "\n");
		}
		// A fresh CoeffBlob object replaces the old one here, whereas setNumerators updates the
		// existing blob.
		numBlob = new CoeffBlob();
		numBlob.setCoeff(buf.substring(0));
		
		this.getDenominators().addAll(b054.getDenominators());
		buf = new StringBuffer(1024);
		for (Coeff ce : denominators) {
			buf.append(ce.getCoeff() + " ");
			buf.append(ce.getError() + "\n");
		}
		denBlob = new CoeffBlob();
		denBlob.setCoeff(buf.substring(0));
	}

	public char getResponseType() {
		return responseType;
	}

	public Blockette034 getSignalInputUnit() {
		return signalInputUnit;
	}

	public Blockette034 getSignalOutputUnit() {
		return signalOutputUnit;
	}

	public int getStageSequence() {
		return stageSequence;
	}
	
	public List<Coeff> getDenominators() {
		// An empty list counts as not loaded and is re-parsed from denBlob, so a stage with no
		// denominators re-reads its blob on every call.
		if (denominators.size() == 0)
			initDenBlob();
		return denominators;
	}

	public List<Coeff> getNumerators() {
		if (numerators.size() == 0)
			initNumBlob();
		return numerators;
	}

	public void setStageSequence(int stageSequence) {
		this.stageSequence = stageSequence;
	}

	public void setSignalOutputUnit(Blockette034 signalOutputUnit) {
		this.signalOutputUnit = signalOutputUnit;
	}

	public void setSignalInputUnit(Blockette034 signalInputUnit) {
		this.signalInputUnit = signalInputUnit;
	}

	public void setResponseType(char responseType) {
		this.responseType = responseType;
	}
	
	public void setDenominators(List<Coeff> denominators) {
		// The list is kept by reference, and the blob text is rebuilt at once. A pair with coeff
		// 1.0 and error 0.0 becomes "1.0 0.0\n", and an empty list gives an empty string.
		this.denominators = denominators;
		StringBuffer buf = new StringBuffer(1024);
		for (Coeff ce : denominators) {
			buf.append(ce.getCoeff() + " ");
			buf.append(ce.getError() + "\n");
		}
		// The existing blob is reused when present, and a new one is created only when it is null.
		if (denBlob == null)
			denBlob = new CoeffBlob();
		denBlob.setCoeff(buf.substring(0));
	}

	public void setNumerators(List<Coeff> numerators) {
		this.numerators = numerators;
		StringBuffer buf = new StringBuffer(1024);
		for (Coeff ce : numerators) {
			buf.append(ce.getCoeff() + " ");
			buf.append(ce.getError() + "\n");
		}
		if (numBlob == null)
			numBlob = new CoeffBlob();
		numBlob.setCoeff(buf.substring(0));
	}
	
	@Override
	public void parse(Blockette block, Abbreviation abbr) {

		// Each getNextFixedField call takes the next field of the given width, in this order: type
		// 1, stage 2, two unit codes of 3, count 4, then 12-character pairs. The order of the
		// reads must not change.
		setBlocketteLength(block.getBlocketteLength());

		this.responseType = block.getNextFixedField(1).charAt(0);
		this.stageSequence = parseInt(block.getNextFixedField(2));
		int signalInputUnit_code = parseInt(block.getNextFixedField(3));
		int signalOutputUnit_code = parseInt(block.getNextFixedField(3));
		// The numeric unit codes are resolved into Blockette034 entries through the abbreviation
		// table.
		this.signalInputUnit = abbr.findBlockette034ByIndex(signalInputUnit_code);
		this.signalOutputUnit = abbr.findBlockette034ByIndex(signalOutputUnit_code);

		int numberOfNumerators = parseInt(block.getNextFixedField(4));

		ArrayList<Coeff> numeratorList = new ArrayList<Coeff>();
		for (int i = 0; i < numberOfNumerators; i++) {
			Coeff n = new Coeff();
			// Double.parseDouble throws NumberFormatException on a blank or non-numeric field,
			// which aborts the parse part way.
			n.setCoeff( Double.parseDouble(block.getNextFixedField(12)) );// numerator coefficient
			n.setError(Double.parseDouble(block.getNextFixedField(12)));// numerator error
			numeratorList.add(n);
		}
		// The coefficients go through the setter rather than the field, so numBlob is rewritten to
		// match.
		setNumerators(numeratorList);

		int numberOfDenominators = parseInt(block.getNextFixedField(4));
		
		ArrayList<Coeff> denominatorList = new ArrayList<Coeff>();
		for (int i = 0; i < numberOfDenominators; i++) {
			Coeff d = new Coeff();
			d.setCoeff(Double.parseDouble(block.getNextFixedField(12)));// denominator coefficient
			d.setError(Double.parseDouble(block.getNextFixedField(12)));// denominator error
			denominatorList.add(d);
		}
		setDenominators(denominatorList);
	}

	@Override
	public String toBlockette() {
		// The getters are called only for their side effect of loading the lists from the blobs
		// before they are counted.
		getDenominators();
		getNumerators();

		StringBuilder sb = new StringBuilder();
		// Locale.ENGLISH keeps '.' as the decimal separator whatever the default locale is.
		Formatter fmt = new Formatter(sb, Locale.ENGLISH);

		// most coefficients that fit in one 054
		int mp = 415;
		// For example, 200 numerators plus 100 denominators gives 300, which is below 415, so one
		// ordinary record is produced.
		int ntotal = numerators.size() + denominators.size();
		if (ntotal < mp) {// everything fits in a single 054
			return toBlockette0();
		}

		// In the split path, numerators and denominators go into separate records, and each run is
		// chunked on its own count.
		ntotal = numerators.size();
		int nn = ntotal / mp;// number of 054 blockettes needed
		// For 900 numerators, 900/415 is 2 with remainder 70, so 3 records are written, holding
		// 415, 415 and 70.
		if (ntotal % mp != 0) nn++;
		// n indexes the whole list and carries across chunks, so each record continues where the
		// previous one stopped.
		int n = 0;
		int bl = 0;
		for (int i = 0; i < nn; i++) {
			// Every chunk but the last is full. The length field is bl*24+24: 24 characters per
			// pair, plus 7 for type and length, 9 for the fixed fields and 8 for the two counts. A
			// 70-pair chunk is written as 1704.
			if (i != nn - 1) 
				bl = mp;
			else 
				bl = ntotal - (nn - 1) * mp;
			// one 054 holding this chunk of numerators
			fmt.format("%1$03d%2$04d", type, bl * (12 + 12) + 24);
			fmt.format("%1$c%2$02d%3$03d%4$03d", responseType, stageSequence, 
					(signalInputUnit != null) ? signalInputUnit.getLookupCode() : 0,
					(signalOutputUnit != null)? signalOutputUnit.getLookupCode() : 0);
			// The numerator count for this chunk comes first, and the denominator count of zero
			// follows the pairs, so the record holds numerators only.
			fmt.format("%1$04d", bl);
			for (int k = 0; k < bl; k++) {
				Coeff c = numerators.get(n);
				// Each value takes 12 characters with five decimals and a leading space for
				// positives; 1.0 prints as " 1.00000E+00".
				fmt.format("%1$ 12.5E%2$ 12.5E", c.getCoeff(), c.getError());

				n++;
			}
			fmt.format("%1$04d", 0);
		}

		ntotal = denominators.size();
		nn = ntotal / mp;// number of 054 blockettes needed
		// An empty denominator list gives nn = 0, so no denominator records follow the numerator
		// run.
		if (ntotal % mp != 0) nn++;
		n = 0;
		for (int i = 0; i < nn; i++) {
			if (i != nn - 1) 
				bl = mp;
			else 
				bl = ntotal - (nn - 1) * mp;
			// one 054 holding this chunk of denominators
			fmt.format("%1$03d%2$04d", type, bl * (12 + 12) + 24);
			fmt.format("%1$c%2$02d%3$03d%4$03d", responseType, stageSequence, 
					(signalInputUnit != null) ? signalInputUnit.getLookupCode() : 0,
					(signalOutputUnit != null)? signalOutputUnit.getLookupCode() : 0);
			// The numerator count is zero here, so each of these records holds denominators only.
			fmt.format("%1$04d", 0);
			fmt.format("%1$04d", bl);
			for (int k = 0; k < bl; k++) {
				Coeff c = denominators.get(n);
				fmt.format("%1$ 12.5E%2$ 12.5E", c.getCoeff(), c.getError());

				n++;
			}
		}

		// The split path writes its own headers and leaves blocketteLength unchanged.
		return sb.substring(0);
	}
	
	private String toBlockette0() {
		getDenominators();
		getNumerators();

		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb, Locale.ENGLISH);

		// Unit codes fall back to 0 when a unit is null. The layout matches what parse reads.
		fmt.format("%1$c%2$02d%3$03d%4$03d", responseType, stageSequence, 
				(signalInputUnit != null) ? signalInputUnit.getLookupCode() : 0,
				(signalOutputUnit != null)? signalOutputUnit.getLookupCode() : 0);

		fmt.format("%1$04d", numerators.size());
		for (Coeff n : numerators) {
			fmt.format("%1$ 12.5E%2$ 12.5E", n.getCoeff(), n.getError());
		}

		fmt.format("%1$04d", denominators.size());
		for (Coeff d : denominators) {
			fmt.format("%1$ 12.5E%2$ 12.5E", d.getCoeff(), d.getError());
		}

		// 7 accounts for the three-digit type and four-digit length fields. It is set before
		// super.toBlockette() is called.
		this.blocketteLength = sb.length() + 7;
		return super.toBlockette() + sb.substring(0);
	}

	/**
	 * @return the denBlob
	 */
	public CoeffBlob getDenBlob() {
		return denBlob;
	}

	/**
	 * @param denBlob the denBlob to set
	 */
	public void setDenBlob(CoeffBlob denBlob) {
		// The replaced blob is parsed straight away. If its text is null, only a warning is logged
		// and the previous list is kept. denBlob must not be null here.
		this.denBlob = denBlob;
		initDenBlob();
	}

	private void initDenBlob() {
		String line = denBlob.getCoeff();
		if (line == null) {
			logger.warn("coluld not found den data for Blockette054 id=" + getId());
			return;
		}
		StringTokenizer st = new StringTokenizer(line);
		// Tokens are split on whitespace and taken in pairs. "1.0 0.0\n2.0 0.1\n" gives 4 tokens
		// and so 2 coefficients, and an odd last token is ignored.
		int n = st.countTokens() / 2;
		
		// The list is cleared in place, so a list reference already handed out by getDenominators
		// shows the reloaded values.
		denominators.clear();
		
		for (int i = 0; i < n; i++) {
			Coeff ce = new Coeff();
			ce.setCoeff(Double.parseDouble(st.nextToken()));
			ce.setError(Double.parseDouble(st.nextToken()));

			denominators.add(ce);
		}
	}

	/**
	 * @return the numBlob
	 */
	public CoeffBlob getNumBlob() {
		return numBlob;
	}

	/**
	 * @param numBlob the numBlob to set
	 */
	public void setNumBlob(CoeffBlob numBlob) {
		this.numBlob = numBlob;
		initNumBlob();
	}

	private void initNumBlob() {
		String line = numBlob.getCoeff();
		if (line == null) {
			logger.warn("coluld not found num data for Blockette054 id=" + getId());
			return;
		}
		StringTokenizer st = new StringTokenizer(line);
		// Same pairing as initDenBlob: for example, 6 tokens give 3 numerators.
		int n = st.countTokens() / 2;
		
		// Clearing rather than replacing keeps earlier references to numerators valid.
		numerators.clear();
		
		for (int i = 0; i < n; i++) {
			Coeff ce = new Coeff();
			ce.setCoeff(Double.parseDouble(st.nextToken()));
			ce.setError(Double.parseDouble(st.nextToken()));
			numerators.add(ce);
		}
	}

}
