package cn.org.ralrivel.jopens.entity.seed;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * Type 8 blockette; the station, location and channel defaults are filled in before any value is
 * set.
 */
@Entity
public class Blockette008 extends Blockette {

    @Column(length = 4)
    private String version = "02.3";

    private int logicalRecordLength = 12;

    /**
     * Column widths of 5, 2 and 3 follow the SEED field widths for station, location and channel.
     */
    @Column(length = 5)
    private String station = "SHT";

    @Column(length = 2)
    private String location = "00";

    @Column(length = 3)
    private String channel = "BHZ";

    private Timestamp beginningOfVolume;

    private Timestamp endOfVolume;

    /**
     * Effective times of the station and channel, as stored; not written or parsed by this class.
     */
    private Timestamp stationEffectiveData;

    private Timestamp channelEffectiveData;

    public Blockette008() {
        this.type = 8;
    }

    /**
     * @return the beginningOfVolume
     */
    public Timestamp getBeginningOfVolume() {
        return beginningOfVolume;
    }

    /**
     * @return the channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     * @return the channelEffectiveData
     */
    public Timestamp getChannelEffectiveData() {
        return channelEffectiveData;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @return the endOfVolume
     */
    public Timestamp getEndOfVolume() {
        return endOfVolume;
    }

    /**
     * @return the logicalRecordLength
     */
    public int getLogicalRecordLength() {
        return logicalRecordLength;
    }

    /**
     * @return the station
     */
    public String getStation() {
        return station;
    }

    /**
     * @return the stationEffectiveData
     */
    public Timestamp getStationEffectiveData() {
        return stationEffectiveData;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @param stationEffectiveData
     *            the stationEffectiveData to set
     */
    public void setStationEffectiveData(Timestamp stationEffectiveData) {
        this.stationEffectiveData = stationEffectiveData;
    }

    /**
     * @param station
     *            the station to set
     */
    public void setStation(String station) {
        this.station = station;
    }

    /**
     * @param logicalRecordLength
     *            the logicalRecordLength to set
     */
    public void setLogicalRecordLength(int logicalRecordLength) {
        this.logicalRecordLength = logicalRecordLength;
    }

    /**
     * @param location
     *            the location to set
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @param endOfVolume
     *            the endOfVolume to set
     */
    public void setEndOfVolume(Timestamp endOfVolume) {
        this.endOfVolume = endOfVolume;
    }

    /**
     * @param channelEffectiveData
     *            the channelEffectiveData to set
     */
    public void setChannelEffectiveData(Timestamp channelEffectiveData) {
        this.channelEffectiveData = channelEffectiveData;
    }

    /**
     * @param channel
     *            the channel to set
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * @param beginningOfVolume
     *            the beginningOfVolume to set
     */
    public void setBeginningOfVolume(Timestamp beginningOfVolume) {
        this.beginningOfVolume = beginningOfVolume;
    }

}
