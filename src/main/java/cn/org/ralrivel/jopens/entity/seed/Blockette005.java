package cn.org.ralrivel.jopens.entity.seed;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * Type 5 blockette; version defaults to V2.3 and the record length field to 12.
 */
@Entity
public class Blockette005 extends Blockette {

    @Column(length = 4)
    private String version = "V2.3";

    /**
     * A length code, not a byte count, as stored in the blockette.
     */
    private int logicalRecordLength = 12;

    private Timestamp beginningOfVolume;

    public Blockette005() {
        this.type = 5;
    }

    /**
     * @return the beginningOfVolume
     */
    public Timestamp getBeginningOfVolume() {
        return beginningOfVolume;
    }

    /**
     * @return the logicalRecordLength
     */
    public int getLogicalRecordLength() {
        return logicalRecordLength;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param beginningOfVolume
     *            the beginningOfVolume to set
     */
    public void setBeginningOfVolume(Timestamp beginningOfVolume) {
        this.beginningOfVolume = beginningOfVolume;
    }

    /**
     * @param logicalRecordLength
     *            the logicalRecordLength to set
     */
    public void setLogicalRecordLength(int logicalRecordLength) {
        this.logicalRecordLength = logicalRecordLength;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

}
