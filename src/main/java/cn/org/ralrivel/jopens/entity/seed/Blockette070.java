/*
 * Holds one type-70 record: a one-character time span flag plus a start and end time. parse reads
 * the flag and then the two variable time fields, and toBlockette writes them in that order after
 * the string from super.toBlockette().
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.sql.Timestamp;
import java.util.Formatter;
import java.util.Locale;

import javax.persistence.Column;
import javax.persistence.Entity;

@Entity
public class Blockette070 extends Blockette {

	@Column(length = 1)
	private char timeSpanFlag ;
	private Timestamp startTime ;
	private Timestamp endTime ;

	/**
	 * Named values for timeSpanFlag; nothing in this class checks the flag against them, and parse
	 * stores whatever character it reads.
	 */
	public final static char TIME_SPAN_FLAG_E = 'E' ;
	public final static char TIME_SPAN_FLAG_P = 'P' ;
	public Blockette070() {
		this.type = 70 ;
	}

	public Timestamp getStartTime() {
		return startTime ;
	}

	public Timestamp getEndTime() {
		return endTime ;
	}

	public char getTimeSpanFlag() {
		return timeSpanFlag ;
	}

	public void setStartTime(Timestamp beginingTime) {
		this.startTime = beginingTime ;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime ;
	}

	public void setTimeSpanFlag(char timeSpanFlag) {
		this.timeSpanFlag = timeSpanFlag ;
	}

	public void parse(Blockette block) {
		this.setBlocketteLength(block.getBlocketteLength()) ;
		timeSpanFlag = block.getNextFixedField(1).charAt(0) ;
		startTime = Blockette.toTimestamp(block.getNextVariableField()) ;
		endTime = Blockette.toTimestamp(block.getNextVariableField()) ;
	}

	public String toBlockette() {
		StringBuilder sb = new StringBuilder() ;
		Formatter fmt = new Formatter(sb, Locale.ENGLISH) ;
		fmt.format("%1$c", timeSpanFlag) ;
		Blockette.formatSeedTime(fmt, startTime) ;
		Blockette.formatSeedTime(fmt, endTime) ;
		// Body length plus 7, stored before super.toBlockette() runs, as in the other records.
		this.blocketteLength = sb.length() + 7 ;
		return super.toBlockette() + sb.substring(0) ;
	}
}
