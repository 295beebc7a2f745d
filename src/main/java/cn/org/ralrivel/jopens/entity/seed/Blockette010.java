package cn.org.ralrivel.jopens.entity.seed;

import java.sql.Timestamp;
import java.util.Formatter;
import java.util.Locale;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * Type 10 blockette: version, record length, three times, organization and label.
 */
@Entity
public class Blockette010 extends Blockette {

    private static final long serialVersionUID = -2178960942996112953L;

    @Column(length = 4)
    private String version = "02.3";

    private int logicalRecordLength = 12;

    private Timestamp startTime;

    private Timestamp endTime;

    private Timestamp volumeTime;

    @Column(length = 80)
    private String organization = "RALRIVEL";

    @Column(length = 80)
    private String label = "RALRIVEL 2007 001";

    public Blockette010() {
        this.type = 10;
    }

    /**
     * @return the startTime
     */
    public Timestamp getStartTime() {
        return startTime;
    }

    /**
     * @return the endTime
     */
    public Timestamp getEndTime() {
        return endTime;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the logicalRecordLength
     */
    public int getLogicalRecordLength() {
        return logicalRecordLength;
    }

    /**
     * @return the organization
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param volumeTime
     *            the volumeTime to set
     */
    public void setVolumeTime(Timestamp volumeTime) {
        this.volumeTime = volumeTime;
    }

    /**
     * @return the volumeTime
     */
    public Timestamp getVolumeTime() {
        return volumeTime;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @param organization
     *            the organization to set
     */
    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * @param logicalRecordLength
     *            the logicalRecordLength to set
     */
    public void setLogicalRecordLength(int logicalRecordLength) {
        this.logicalRecordLength = logicalRecordLength;
    }

    /**
     * @param label
     *            the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @param endTime
     *            the endTime to set
     */
    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    /**
     * @param beginningTime
     *            the beginningTime to set
     */
    public void setStartTime(Timestamp beginningTime) {
        this.startTime = beginningTime;
    }

    /**
     * Fields must be read in the order they sit in the body, since each read moves the shared
     * cursor.
     */
    public void parse(Blockette block) {
        setBlocketteLength(block.getBlocketteLength());
        version = block.getNextFixedField(4);
        logicalRecordLength = parseInt(block.getNextFixedField(2));
        startTime = toTimestamp(block.getNextVariableField());
        endTime = toTimestamp(block.getNextVariableField());
        String tmp = block.getNextVariableField();
        // pad a three-digit fraction to the four digits toTimestamp expects
        if (tmp.length() == 21) {
            tmp += "0";
        }
        volumeTime = Blockette.toTimestamp(tmp);
        organization = block.getNextVariableField();
        label = block.getNextVariableField();
    }

    @Override
    public String toBlockette() {
        StringBuilder sb = new StringBuilder();
        Formatter fmt = new Formatter(sb, Locale.ENGLISH);
        fmt.format("%1$4s%2$02d", version, logicalRecordLength);
        formatSeedTime(fmt, startTime);
        formatSeedTime(fmt, endTime);
        formatSeedTime(fmt, volumeTime);
        fmt.format("%1$s~%2$s~", organization, label);

        // The 7 covers the header, so the stored length counts the whole blockette, e.g. a
        // 60-character body gives 67.
        blocketteLength = sb.length() + 7; // 7: 03string(Type) +
                                           // 04string(BlocketteLength)
        return super.toBlockette() + sb.substring(0);
    }
}
