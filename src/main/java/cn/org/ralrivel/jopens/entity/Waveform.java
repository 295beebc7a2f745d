/*
 * Shared JPA mapping for one miniSEED record that has been stored as a database row. It keeps
 * header values and encoded sample bytes, and its columns are inherited by the WaveformCon and
 * WaveformEvent tables. The two constructors copy from a MiniSeedChunk or a GenericMiniSeedRecord.
 * Both split each time into a whole-second Date plus a fraction in units of 1/10000 s. The record
 * constructor computes the end time from the sample count and rate instead of reading it. The link
 * to a Channel is optional and stays unset by both constructors.
 */
package cn.org.ralrivel.jopens.entity;

import cn.org.ralrivel.jopens.entity.seed.Channel;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;
import edu.valrotra.miniseedutils.steim.MiniSeedChunk;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.apache.log4j.Logger;

/**
 * to hold data flow<br/> <p>The waveform data segmentation is trace segementation
 * or record segmentation. The trace segmentation is combined with
 * {@linkplain #startTime} and {@linkplain #nsamples}.</p> <p>All timestamp
 * values are in <em>UTC</em> time zone.</p>
 *
 */
@MappedSuperclass
public class Waveform implements Serializable {

    private static final long serialVersionUID = -2318473921315532021L;
    /**
     * Used only by the record constructor, to report a negative end-time offset.
     */
    static Logger logger = Logger.getLogger(Waveform.class);
    /**
     * Because this is a mapped superclass, each subclass table gets its own generated id column.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;
    /**
     * The network, station, location and channel codes are stored as columns of the subclass row.
     */
    @Embedded
    private ChannelLocator channelLocator;
    @Column(name = "Serial_number", length = 6, nullable = false)
    private int serialNumber;

    @Column(name = "Nsamples", length = 6, nullable = false)
    private int nsamples;

    @Column(name = "Samp_rate", length = 6, nullable = false)
    private float sampRate;

    @Column(name = "Start_time", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date startTime;

    /**
     * Sub-second part of startTime in units of 1/10000 s, so values run from 0 to 9999. Reading
     * the full start time needs both fields.
     */
    @Column(name = "Start_time_frac", length = 6, nullable = false)
    private int startTimeFrac;

    @Column(name = "End_time", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date endTime;

    /**
     * Same 1/10000 s units as startTimeFrac, completing endTime.
     */
    @Column(name = "End_time_frac", length = 6, nullable = false)
    private int endTimeFrac;

    @Column(name = "Encode_format", length = 6, nullable = false)
    private int encodeFormat;

    @Column(name = "Active_flag", length = 6, nullable = false)
    private int activeFlag;

    @Column(name = "Word_order", length = 6, nullable = false)
    private int wordOrder;

    @Column(name = "Rec_lenth", length = 6, nullable = false)
    private int recLenth;

    /**
     * Not persisted. There is no setter, so it stays 1 on every instance.
     */
    @Transient
    private int chunkSize = 1;
    /**
     * Encoded sample bytes, which are decoded using encodeFormat and wordOrder.
     */
    @Lob
    @Column(name = "Waveform")
    private byte[] waveform;

    /**
     * Nullable, so a waveform can be saved before it is matched to a Channel.
     */
    @ManyToOne
    @JoinColumn(name = "Channel_id", nullable = true)
    private Channel channel;

    
	
	public Waveform() {
		super();
	}
    
    /**
     * Constructs {@code Waveform} from {@code MiniSeedChunk}
     * 
     * @param m
     */
    public Waveform(MiniSeedChunk m) {
        channelLocator = new ChannelLocator(m.getNetwork(),
                m.getStation(), m.getLocID(), m.getChannel());
        // The sequence number arrives as text and is trimmed before parsing. A non-numeric value
        // throws NumberFormatException and the object is not built.
        serialNumber = Integer.parseInt(m.getSequenceNumber().trim());
        sampRate = (float) m.getSampleRate();
        nsamples = m.getNumSamples();
        
        // The chunk gives the start as epoch seconds with a fraction. For example, 1136073600.1234
        // gives sec 1136073600 and a fraction of about 0.1234, which is truncated to 1234 units
        // (floating-point rounding can leave it one lower).
        long sec = (long)m.getStartTime();
        startTime = new Date(sec*1000);
        startTimeFrac = (int)((m.getStartTime()-sec)*10000);

        // The end time is split the same way as the start, reusing sec.
        sec = (long)m.getEndTime();
        endTime = new Date(sec*1000);
        endTimeFrac = (int)((m.getEndTime()-sec)*10000);
        
        recLenth = m.getRecordLength();
        wordOrder = m.getWordOrder();
        activeFlag=m.getActiveFlag();
        encodeFormat = m.getDataFormat();
        // Copies only the first getLength() bytes of getData(). The data array must be at least
        // that long, or arraycopy throws.
        waveform = new byte[m.getLength()];
        System.arraycopy(m.getData(), 0, waveform, 0, waveform.length);
    }
    
    /**
     * Constructs {@code Waveform} from {@code GenericMiniSeedRecord}
     * 
     * @param gmsr
     */
    public Waveform (GenericMiniSeedRecord gmsr) {

        channelLocator = new ChannelLocator(gmsr.getNetwork(),
                gmsr.getStation(), gmsr.getLocID(), gmsr.getChannel());

        // Same trimming and parsing as in the chunk constructor, with the same exception on
        // non-numeric text.
        serialNumber = Integer.parseInt(gmsr.getSequenceNumber().trim());

        sampRate = (float) gmsr.getSampleRate();
        nsamples = gmsr.getNumSamples();
        // whole seconds in startTime, sub-second part kept in startTimeFrac (1/10000 s)
        startTime = new Date((gmsr.getStartTime().getTime() / 1000) * 1000);
        // Converts nanoseconds to 1/10000 s by dropping the last five digits: 123456789 ns gives
        // 1234.
        startTimeFrac = gmsr.getStartTime().getNanos() / 100000;
        
        recLenth = gmsr.getRecordLength();
        wordOrder = gmsr.getWordOrder();
        activeFlag=gmsr.getActiveFlag();
        encodeFormat = gmsr.getDataFormat();
        
        // Record span in milliseconds, samples*1000/rate, truncated to a whole millisecond by the
        // long cast, then scaled to nanoseconds and offset by the start's sub-second nanos. For
        // example, 4000 samples at 100 Hz with 500000000 start nanos gives 40000 ms, or
        // 40000000000 + 500000000 = 40500000000 ns. The result is the time just after the last
        // sample, not the time of the last sample.
        long ns = (long)(gmsr.getNumSamples()*1000/ gmsr.getSampleRate())
            * 1000000 + gmsr.getStartTime().getNanos();
        // A negative offset, for example from overflow, is clamped to 0 and logged. The end time
        // then falls back to the start's whole second with a fraction of 0.
        if(ns<0){
        	ns = 0;
        	logger.warn("Error: naosec<0");
        	logger.warn("smps: "+gmsr.getNumSamples()+"\tsrate: "+gmsr.getSampleRate()+"\tstart_naos: "+gmsr.getStartTime().getNanos());
        	logger.warn(gmsr);
        }
        // Whole seconds of the offset are added to the start's whole-second milliseconds:
        // 40500000000 / 1000000000 = 40, so 40000 ms is added.
        Timestamp endTS = new Timestamp(gmsr.getStartTime().getTime() / 1000 * 1000
        		+ ns / 1000000000 * 1000);
       
        // The remaining nanoseconds (500000000 in the example) become the timestamp's sub-second
        // part. This keeps setNanos within its 0 to 999999999 range.
        ns = ns % 1000000000;
        endTS.setNanos((int)ns);

        // As with the start, the whole seconds go to endTime and the nanoseconds go to 1/10000 s
        // units. In the example this gives a fraction of 5000.
        endTime = new Date(endTS.getTime() / 1000 * 1000);
        endTimeFrac = endTS.getNanos() / 100000;
        // Takes the record's bytes as getBytes returns them, without the length-limited copy that
        // the chunk constructor makes.
        waveform = gmsr.getBytes();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return returns word order of the waveform. Used for the data decode
     * process.
     */
    public int getWordOrder() {
        return wordOrder;
    }

    /**
     * @param wordOrder
     */
    public void setWordOrder(int wordOrder) {
        this.wordOrder = wordOrder;
    }

    /**
     * 
     * @return the variable block length for this record. MUST be two raised to
     * an integer power.
     */
    public int getRecLenth() {
        return recLenth;
    }

    public void setRecLenth(int recLenth) {
        this.recLenth = recLenth;
    }

    public float getSampRate() {
        return sampRate;
    }

    public void setSampRate(float sampRate) {
        this.sampRate = sampRate;
    }

    public byte[] getWaveform() {
        return waveform;
    }

    public void setWaveform(byte[] waveform) {
        this.waveform = waveform;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public int getEndTimeFrac() {
        return endTimeFrac;
    }

    public void setEndTimeFrac(int endTimeFrac) {
        this.endTimeFrac = endTimeFrac;
    }

    public int getNsamples() {
        return nsamples;
    }

    public void setNsamples(int nsamples) {
        this.nsamples = nsamples;
    }

    public int getStartTimeFrac() {
        return startTimeFrac;
    }

    public void setStartTimeFrac(int startTimeFrac) {
        this.startTimeFrac = startTimeFrac;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * The encode format
     * 
     * @return The encoding type of this data stream
     */
    public int getEncodeFormat() {
        return encodeFormat;
    }

    public void setEncodeFormat(int encodeFormat) {
        this.encodeFormat = encodeFormat;
    }

    /**
     * 
     * @return The channel_flags/activity_flags for the packet.
     */
    public int getActiveFlag() {
        return activeFlag;
    }

    public void setActiveFlag(int activeFlag) {
        this.activeFlag = activeFlag;
    }
    
    public ChannelLocator getChannelLocator() {
        return channelLocator;
    }

    public void setChannelLocator(ChannelLocator channelLocator) {
        this.channelLocator = channelLocator;
    }

    /**
     * 
     * @return the channel which this waveform belongs to
     */
    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * Always 1, since the field has only its initializer and no setter.
     */
    public int getChunkSize() {
        return chunkSize;
    }

}
