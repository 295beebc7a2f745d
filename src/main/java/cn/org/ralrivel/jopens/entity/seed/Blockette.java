/*
 * Base of the blockette entities. The static parse cuts one blockette out of a raw string using
 * its three-digit type and four-digit length. A subclass then reads its fields in order through
 * getNextFixedField and getNextVariableField, which share a cursor that starts past the
 * 7-character header. The static helpers convert Timestamps to and from comma-separated year,
 * day-of-year and time text with four fractional digits, and toBlockette writes the header that
 * subclasses put in front of their fields.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.apache.log4j.Logger;

@MappedSuperclass
public class Blockette implements Serializable {

    private static final long serialVersionUID = 1L;

    static Logger logger = Logger.getLogger(Blockette.class);

    public static final String SEED_FMT = "%1$tY,%1$tj,%1$tT.%2$04d~";
    private static final String SEED_TIME_FMT = "yyyy,DDD,HH:mm:ss";

    private static final DecimalFormat FOUR = new DecimalFormat("0000");

    @Transient
    protected String body = null;
    /**
     * Cursor into body, advanced by each getNext call, so fields must be read once each and in
     * body order.
     */
    @Transient
    private int from = 7;
    
	@Id
    @GeneratedValue(strategy = GenerationType.AUTO)
	private long id;
	
    protected int type;
    protected int blocketteLength;

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @return the blocketteLength
     */
    public int getBlocketteLength() {
        return blocketteLength;
    }

    /**
     * @param blocketteLength
     *            the blocketteLength to set
     */
    public void setBlocketteLength(int blocketteLength) {
        this.blocketteLength = blocketteLength;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    // TODO 需要处理1582年前的日期
    public static String toSeedTime(Timestamp d) {
        // Nanos of 123456789 divided by 100000 give 1234, so the text ends in .1234; zero nanos
        // give .0000.
        SimpleDateFormat SEED_TIME = new SimpleDateFormat(SEED_TIME_FMT);
        SEED_TIME.setTimeZone(TimeZone.getTimeZone("UTC"));
        return SEED_TIME.format(d) + "." + FOUR.format(d.getNanos() / 100000); // tenths of milliseconds
    }

    public static Timestamp toTimestamp(String seedTime) {
        Timestamp stamp = null;
        if (seedTime == null || seedTime.length() == 0) {
            return null;
        }
        // Input longer than the 17-character pattern carries a fraction: the first 17 characters
        // are parsed, and a fraction of 12 after the dot at index 18 is padded to 1200, giving
        // nanos of 1200 * 100000 = 120000000.
        if (seedTime.length() > SEED_TIME_FMT.length()) {
            try {
                SimpleDateFormat SEED_TIME = new SimpleDateFormat(SEED_TIME_FMT);
                SEED_TIME.setTimeZone(TimeZone.getTimeZone("UTC"));
                stamp = new Timestamp(SEED_TIME.parse(seedTime.substring(0, 17)).getTime());
            } catch (Exception ex) {
                logger.warn(ex.getMessage(), ex);
            }
            stamp.setNanos(parseInt((seedTime.substring(18) + "0000").substring(0, 4)) * 100000);
        } else {
            try {
                // Shorter input uses the pattern cut to the same length, so an 8-character year
                // and day-of-year parses with yyyy,DDD as midnight UTC; a parse failure is logged
                // and null is returned.
                SimpleDateFormat SEED_TIME = new SimpleDateFormat(SEED_TIME_FMT.substring(0, seedTime.length()));
                SEED_TIME.setTimeZone(TimeZone.getTimeZone("UTC"));
                stamp = new Timestamp(SEED_TIME.parse(seedTime).getTime());
            } catch (Exception ex) {
                logger.warn(ex.getMessage(), ex);
            }
        }

        return stamp;
    }

    public static void formatSeedTime(Formatter fmt, Timestamp timestamp) {
        formatSeedTime(fmt, timestamp, true);
    }

    /**
     * With fraction the text is the date, the time, a dot, four digits and a tilde. Without it,
     * the first 17 characters of SEED_FMT end at %1$tT, so the dot and fraction are dropped. A
     * null timestamp writes just the tilde, an empty field.
     */
    public static void formatSeedTime(Formatter fmt, Timestamp timestamp, boolean fraction) {
        if (timestamp == null) {
            fmt.format("~");
            return;
        }
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.setTime(timestamp);

        if (fraction) {
            fmt.format(Blockette.SEED_FMT, cal, timestamp.getNanos() / 100000);
        } else {
            String fmt_ = Blockette.SEED_FMT.substring(0, 17) + "~";
            fmt.format(fmt_, cal);
        }
    }

    public static String removeTilde(String v) {
        int index = v.indexOf('~');
        return v.substring(0, index);
    }

    protected String getNextFixedField(int width) {
        // With from at 7, width 3 returns characters 7 to 9 and moves from to 10; a body too short
        // for the field throws rather than returning a partial one.
        if (body.length() < from + width) {
            throw new IllegalArgumentException("body=" + body + ", length is short");
        }

        String field = body.substring(from, from + width);
        from += width;
        return field;
    }

    protected String getNextVariableField() {
        // Skips the tilde itself; when no tilde is left, indexOf gives -1 and substring throws.
        int index = body.indexOf('~', from);
        String field = body.substring(from, index);
        from = index + 1;
        return field;
    }

    public static Blockette parse(String buf, int from) {
        Blockette header = new Blockette();

        // For buf starting 0100063 at from, type is 10 and blocketteLength is 63, so body holds
        // the 63 characters starting at from, header included.
        header.type = parseInt(buf.substring(from, from + 3));
        header.blocketteLength = parseInt(buf.substring(from + 3, from + 7));

        // body keeps the 7-character header; data fields start at index 7
        header.body = buf.substring(from, from + header.blocketteLength);

        if (logger.isDebugEnabled()) {
            logger.debug("Got Blockette: " + header.toString());
        }
        return header;
    }

    public void parse(Blockette block, Abbreviation abbr) {
        // Copies the header and body read by the static parse, so this instance's own cursor,
        // still at 7, then reads the fields.
        this.type = block.type;
        this.blocketteLength = block.blocketteLength;
        this.body = block.body;
    }

    public String toBlockette() {
        StringBuilder sb = new StringBuilder();
        Formatter fmt = new Formatter(sb, Locale.ENGLISH);
        // For example, 0100063 for type 10 and length 63.
        fmt.format("%1$03d%2$04d", type, blocketteLength);
        return sb.substring(0);
    }

    public void fixupBlocketteLength() {
        blocketteLength = toBlockette().length();
    }

    @Override
    public String toString() {
        return toBlockette();
    }

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}    
	
    static public double parseDouble(String str) {
        // Strips a leading minus or plus sign and applies it, so padded values such as "- 1.5"
        // parse.
        if (str.startsWith("-")) {
            return -Double.parseDouble(str.substring(1).trim());
        }
        return Double.parseDouble((str.startsWith("+") ? str.substring(1) : str).trim());
    }

    static public int parseInt(String str) {
        return Integer.parseInt(str.trim());
    }    
}
