/*
 * Holds a type-51 record as a JPA entity: a start time, an end time, a link to a Blockette031 and
 * a comment level. parse reads the two times, looks up the four-digit code key through the given
 * Abbreviation to get the linked Blockette031, then reads a six-digit level. toBlockette writes
 * the same fields back in that order and takes the key from the linked record's getCodeKey.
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
public class Blockette051 extends Blockette
{
	private Timestamp startTime;
    private Timestamp endTime;
    @OneToOne(cascade=CascadeType.MERGE)
    @JoinColumn(name="b031_id",nullable=false)
    private Blockette031 comment;
    private int commentLevel;
    
    public Blockette051() {
		type = 51;
	}

    public Blockette031 getComment() {
		return comment;
	}

	/**
	 * @return the endTime
	 */
	public Timestamp getEndTime() {
		return endTime;
	}

	/**
	 * @return the level
	 */
	public int getCommentLevel() 
	{
		return commentLevel;
	}

	/**
	 * @return the startTime
	 */
	public Timestamp getStartTime() {
		return startTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	/**
	 * @param level the level to set
	 */
	public void setCommentLevel(int level) {
		this.commentLevel = level;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	@Override
	public void parse(Blockette block,Abbreviation abbr) 
	{
		setBlocketteLength(block.getBlocketteLength());
		startTime=toTimestamp(block.getNextVariableField());
		endTime=toTimestamp(block.getNextVariableField());
		// Only the resolved Blockette031 is kept, not this key; if no match is found, comment
		// stays null.
		int codeKey=parseInt(block.getNextFixedField(4));
		comment=abbr.findBlockette031ByIndex(codeKey);
		commentLevel=parseInt(block.getNextFixedField(6));

	}

	@Override
	public String toBlockette() 
	{
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb, Locale.ENGLISH);
		formatSeedTime(fmt, startTime,false);
	    formatSeedTime(fmt, endTime,false);
	    // A linked comment with code key 12 and level 3 gives 0012000003; with no linked comment
	    // the key is written as 0000.
	    fmt.format("%1$04d%2$06d",comment!=null?comment.getCodeKey():0,commentLevel);
		blocketteLength = sb.length() + 7;
		return super.toBlockette() + sb.substring(0);
	}

	public void setComment(Blockette031 comment) {
		this.comment = comment;
	}

}
