package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Persisted start time together with a sequence and a subsequence number; the class holds only
 * these values and has no behaviour of its own.
 */
@Entity
public class Accelerator implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;

    /**
     * Stored as a JDBC Timestamp, so nanosecond precision is kept in memory.
     */
    private Timestamp startTime;

    private int sequence;

    private int subSequence;

    /**
     * @return the startTime
     */
    public Timestamp getStartTime() {
        return startTime;
    }

    /**
     * @return the sequence
     */
    public int getSequence() {
        return sequence;
    }

    /**
     * @return the subSequence
     */
    public int getSubSequence() {
        return subSequence;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    /**
     * @param sequence the sequence to set
     */
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * @param subSequence the subSequence to set
     */
    public void setSubSequence(int subSequence) {
        this.subSequence = subSequence;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

}
