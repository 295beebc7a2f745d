/*
 * Holds one type-59 record: a start and end time, a Blockette031 found by its key, and a comment
 * level. parse reads the two times, then a 4-character key that is resolved through the
 * Abbreviation, then a 6-character level. toBlockette writes the same fields in the same order and
 * widths.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.sql.Timestamp;
import java.util.Formatter;
import java.util.Locale;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

@Entity
public class Blockette059 extends Blockette {
	private Timestamp startTime ;
	private Timestamp endTime ;
	@OneToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name="b031_id", nullable = false)
	private Blockette031 comment ;
	private int commentLevel ;

	public Blockette059() {
		this.type = 59 ;
	}

	public Timestamp getStartTime() {
		return startTime ;
	}

	public Timestamp getEndTime() {
		return endTime ;
	}

	public void setStartTime(Timestamp beginingTime) {
		this.startTime = beginingTime ;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime ;
	}

	public void parse(Blockette block, Abbreviation abbr) {
		this.setBlocketteLength(block.getBlocketteLength()) ;
		startTime = Blockette.toTimestamp(block.getNextVariableField()) ;
		endTime = Blockette.toTimestamp(block.getNextVariableField()) ;
		int keyCode = parseInt(block.getNextFixedField(4)) ;
		// Only the resolved Blockette031 is kept, not the numeric key; toBlockette gets the key
		// back through getCodeKey.
		this.comment = abbr.findBlockette031ByIndex(keyCode) ;
		commentLevel = parseInt(block.getNextFixedField(6)) ;
	}

	public String toBlockette() {
		StringBuilder sb = new StringBuilder() ;
		Formatter fmt = new Formatter(sb, Locale.ENGLISH) ;
		Blockette.formatSeedTime(fmt, startTime, false) ;
		Blockette.formatSeedTime(fmt, endTime, false) ;
		// A missing comment is written as key 0000, so the output still has the ten fixed digits
		// that parse expects after the two times.
		fmt.format("%1$04d%2$06d",
				comment != null ? comment.getCodeKey() : 0,
						commentLevel) ;
		this.blocketteLength = sb.length() + 7 ;
		return super.toBlockette() + sb.substring(0) ;
	}

	public Blockette031 getComment() {
		return comment ;
	}

	public void setComment(Blockette031 comment) {
		this.comment = comment ;
	}

	public int getCommentLevel() {
		return commentLevel ;
	}

	public void setCommentLevel(int commentLevel) {
		this.commentLevel = commentLevel ;
	}
}
