/*
 * JPA entity recording one time window: a begin and an end Timestamp plus an integer sequence,
 * keyed by a generated long id. Every accessor only stores or returns its field, so any ordering
 * between begin and end is left to callers.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

//--------------------------- Span Class ---------------------------//
@Entity
public class Span implements Serializable {

	/**
	 * Filled in by the persistence provider under the AUTO strategy; a new unsaved instance reads
	 * 0.
	 */
	@Id @GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
    private Timestamp beginingOfSpan;
	private Timestamp endOfSpan;
    private int sequence;


    
    public void setBeginingOfSpan(Timestamp abeginingOfSpan) {
		beginingOfSpan = abeginingOfSpan;
	}

	public Timestamp getBeginingOfSpan() {
		return beginingOfSpan;
	}

	public void setEndOfSpan(Timestamp aendOfSpan) {
		endOfSpan = aendOfSpan;
	}

	public Timestamp getEndOfSpan() {
		return endOfSpan;
	}

	public void setSequence(int asequence) {
		sequence = asequence;
	}

	public int getSequence() {
		return sequence;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}// end Span class definition
