/*
 * Holds one SEED poles-and-zeros response record (type 53) as a JPA entity. Zeros and poles are
 * kept twice: as transient ComplexError lists used by parse and toBlockette, and as persisted
 * ComplexErrorBlob text with one line of four space-separated numbers per root. setZeros and
 * setPoles write a list into its blob, while setZeroBlob, setPoleBlob and the getters rebuild the
 * lists from the blobs, so a record loaded from the database gets its roots back when first read.
 * parse() reads the fixed-width body and resolves the two unit codes through Abbreviation;
 * toBlockette() refills the lists first, then writes them back in fixed 12-character exponent
 * fields.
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
 * Represents blockette type 53.
 * 
 */
@Entity
public class Blockette053 extends Blockette {

	private static final long serialVersionUID = 9138629629243682839L;

	@Column(length = 1)
	private char transferFunctionType = 'B';

	private int stageSequence;

	/**
	 * parse stores the abbreviation lookup result here, and toBlockette writes 000 when it is
	 * null.
	 */
	@OneToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name = "signalInputUnit_id", nullable = false)
	private Blockette034 signalInputUnit;

	@OneToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name = "signalOutputUnit_id", nullable = false)
	private Blockette034 signalOutputUnit;

	private double normalizationFactor;

	private double normalizationFrequency;
	
	/**
	 * CascadeType.ALL makes the blob follow this record's persistence operations; it is created up
	 * front so setZeros and initZeroBlob always have a target.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "zero_id", nullable = false)
	private ComplexErrorBlob zeroBlob = new ComplexErrorBlob();

	/**
	 * Not stored in the database; rebuilt from zeroBlob by getZeros or setZeroBlob.
	 */
	@Transient
	private List<ComplexError> zeros = new ArrayList<ComplexError>();

	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "b053_pole_id", nullable = false)
	private ComplexErrorBlob poleBlob = new ComplexErrorBlob();

	@Transient
	private List<ComplexError> poles = new ArrayList<ComplexError>();

	public Blockette053() {
		type = 53;
	}

	public void merge(Blockette053 b053) {
	}

	public double getNormalizationFactor() {
		return normalizationFactor;
	}

	public double getNormalizationFrequency() {
		return normalizationFrequency;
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

	public char getTransferFunctionType() {
		return transferFunctionType;
	}

	/**
	 * Rebuilds from poleBlob whenever the list is empty, so a record with zero poles re-reads the
	 * blob on every call. The live list is returned, and edits to it do not reach poleBlob until
	 * setPoles is called.
	 */
	public List<ComplexError> getPoles() {
		if (poles.size()==0) {
			initPoleBlob();
		}
		return poles;
	}

	public List<ComplexError> getZeros() {
		if (zeros.size()==0) {
			initZeroBlob();
		}
		return zeros;
	}

	public void setTransferFunctionType(char transferFunctionType) {
		this.transferFunctionType = transferFunctionType;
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

	public void setNormalizationFrequency(double normalizationFrequency) {
		this.normalizationFrequency = normalizationFrequency;
	}

	public void setNormalizationFactor(double normalizationFactor) {
		this.normalizationFactor = normalizationFactor;
	}

	/**
	 * Keeps the given list as is and writes each root as "real realError im imError" plus a
	 * newline, e.g. "1.0 0.0 -2.0 0.0". This order, unlike the SEED order of real, im, realError,
	 * imError, is what initPoleBlob reads back.
	 */
	public void setPoles(List<ComplexError> poles) {
		this.poles = poles;
		StringBuffer buf = new StringBuffer(1024);
		for (ComplexError ce : poles) {
			buf.append(ce.getRealPart()+" ");
			buf.append(ce.getRealError()+" ");
			buf.append(ce.getImPart()+" ");
			buf.append(ce.getImError()+"\n");
		}
		// Recreates the blob if a null was passed to setPoleBlob.
		if (poleBlob == null) {
			poleBlob = new ComplexErrorBlob();
		}
		poleBlob.setComplexError(buf.substring(0));
	}

	public void setZeros(List<ComplexError> zeros) {
		this.zeros = zeros;
		StringBuffer buf = new StringBuffer(1024);
		for (ComplexError ce : zeros) {
			buf.append(ce.getRealPart()+" ");
			buf.append(ce.getRealError()+" ");
			buf.append(ce.getImPart()+" ");
			buf.append(ce.getImError()+"\n");
		}
		if (zeroBlob == null) {
			zeroBlob = new ComplexErrorBlob();
		}
		zeroBlob.setComplexError(buf.substring(0));
	}

	@Override
	public void parse(Blockette block, Abbreviation abbr) {
		setBlocketteLength(block.getBlocketteLength());
		transferFunctionType = block.getNextFixedField(1).charAt(0);
		stageSequence = parseInt(block.getNextFixedField(2));

		int signalInputUnit_code = parseInt(block.getNextFixedField(3));
		int signalOutputUnit_code = parseInt(block.getNextFixedField(3));
		signalInputUnit = abbr.findBlockette034ByIndex(signalInputUnit_code);
		signalOutputUnit = abbr.findBlockette034ByIndex(signalOutputUnit_code);

		// Twelve-character exponent fields, matching the "% 12.5E" format toBlockette writes.
		normalizationFactor = Double.parseDouble(block.getNextFixedField(12));
		normalizationFrequency = Double.parseDouble(block.getNextFixedField(12));
		// The count decides how many groups of four 12-character fields follow; a count of 0 gives
		// an empty list and empty blob text.
		int numberOfZeros = parseInt(block.getNextFixedField(3));

		ArrayList<ComplexError> zeros1 = new ArrayList<ComplexError>();
		for (int i = 0; i < numberOfZeros; i++) {
			ComplexError zero = new ComplexError();
			// SEED order is real, imaginary, real error, imaginary error, which differs from the
			// order used in the blob text.
			zero.setRealPart(Double.parseDouble(block.getNextFixedField(12)));
			zero.setImPart(Double.parseDouble(block.getNextFixedField(12)));
			zero.setRealError(Double.parseDouble(block.getNextFixedField(12)));
			zero.setImError(Double.parseDouble(block.getNextFixedField(12)));
			zeros1.add(zero);
		}
		
		// Goes through setZeros rather than plain assignment so the zeroBlob text stays in step
		// with the list.
		setZeros(zeros1);

		// Parsing poles
		int numberOfPoles = parseInt(block.getNextFixedField(3));
		ArrayList<ComplexError> poles1 = new ArrayList<ComplexError>();
		for (int i = 0; i < numberOfPoles; i++) {
			ComplexError pole = new ComplexError();
			pole.setRealPart(Double.parseDouble(block.getNextFixedField(12)));
			pole.setImPart(Double.parseDouble(block.getNextFixedField(12)));
			pole.setRealError(Double.parseDouble(block.getNextFixedField(12)));
			pole.setImError(Double.parseDouble(block.getNextFixedField(12)));
			poles1.add(pole);
		}
		setPoles(poles1);
	}

	@Override
	public String toBlockette() {
		// The transient lists are empty after loading from the database; these calls refill them
		// from the blobs before they are written.
		getPoles();
		getZeros();
		final StringBuilder sb = new StringBuilder();
		final Formatter fmt = new Formatter(sb, Locale.ENGLISH);
		fmt.format("%1$c%2$02d%3$03d%4$03d", transferFunctionType, stageSequence, signalInputUnit != null ? signalInputUnit.getLookupCode() : 0, signalOutputUnit != null ? signalOutputUnit
				.getLookupCode() : 0);
		// The space flag puts a blank where a plus sign would go, so 1.0 becomes " 1.00000E+00",
		// twelve characters.
		fmt.format("%1$ 12.5E%2$ 12.5E", normalizationFactor, normalizationFrequency);
		// Counts come from the list sizes, so each count written matches the number of roots that
		// follow it.
		fmt.format("%1$03d", zeros.size());
		for (ComplexError z : zeros) {
			fmt.format("%1$ 12.5E%2$ 12.5E%3$ 12.5E%4$ 12.5E", z.getRealPart(), z.getImPart(), z.getRealError(), z.getImError());
		}
		fmt.format("%1$03d", poles.size());
		for (ComplexError p : poles) {
			fmt.format("%1$ 12.5E%2$ 12.5E%3$ 12.5E%4$ 12.5E", p.getRealPart(), p.getImPart(), p.getRealError(), p.getImError());
		}
		// Body length plus 7, set before super.toBlockette() runs.
		this.blocketteLength = sb.length() + 7;
		return super.toBlockette() + sb.substring(0);
	}
	
	public ComplexErrorBlob getPoleBlob() {
		return poleBlob;
	}

	/**
	 * Replaces the blob and parses its text into poles at once.
	 */
	public void setPoleBlob(ComplexErrorBlob poleBlob) {
		this.poleBlob = poleBlob;
		initPoleBlob();
	}

	public ComplexErrorBlob getZeroBlob() {
		return zeroBlob;
	}

	public void setZeroBlob(ComplexErrorBlob zeroBlob) {
		this.zeroBlob = zeroBlob;
		initZeroBlob();
	}

	private void initZeroBlob() {
		String zeroLine = zeroBlob.getComplexError();
		// Null text means no stored data; the method returns without clearing zeros.
		if (zeroLine ==  null) {
			logger.warn("coluld not found zero data for Blockette053 id="+this.getId());
			return;
		}
		StringTokenizer st = new StringTokenizer(zeroLine);
		// Integer division drops an incomplete trailing group: 9 tokens give 2 roots and the last
		// token is ignored.
		int n = st.countTokens()/4;
		// Clears first so repeated calls do not duplicate roots.
		zeros.clear();
		for (int i = 0; i < n; i++) {
			ComplexError ce = new ComplexError();
			ce.setRealPart(Double.parseDouble(st.nextToken()));
			ce.setRealError(Double.parseDouble(st.nextToken()));
			ce.setImPart(Double.parseDouble(st.nextToken()));
			ce.setImError(Double.parseDouble(st.nextToken()));
			zeros.add(ce);
		}
	}

	private void initPoleBlob() {		
		// Works like initZeroBlob but for poleBlob and poles, reading each line's tokens in the
		// order setPoles wrote them.
		String poleLine = poleBlob.getComplexError();
		if(poleLine ==  null) {
			logger.warn("coluld not found pole data for Blockette053 id="+this.getId());
			return;
		}
		StringTokenizer st = new StringTokenizer(poleLine);
		int n = st.countTokens()/4;
		poles.clear();
		for (int i = 0; i < n; i++) {
			ComplexError ce = new ComplexError();
			ce.setRealPart(Double.parseDouble(st.nextToken()));
			ce.setRealError(Double.parseDouble(st.nextToken()));
			ce.setImPart(Double.parseDouble(st.nextToken()));
			ce.setImError(Double.parseDouble(st.nextToken()));
			poles.add(ce);
		}
	}
}
