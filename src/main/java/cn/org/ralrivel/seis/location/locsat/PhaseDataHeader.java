/*
 * Holds the header line of a phase data file. It stores the origin time as a two-digit year,
 * month, day, hour and minute plus float seconds, along with an initial latitude, longitude and
 * depth, a magnitude, a data count and a century. The fields are filled either from a SourceParam
 * or by parsing a text line. format writes them back in the column layout that parse reads, and
 * getOriginTimeInit turns them into epoch seconds.
 */
package cn.org.ralrivel.seis.location.locsat;

import cn.org.ralrivel.seis.SourceParam;

import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class PhaseDataHeader {
    private int myear;

    private int month;

    private int day;

    private int hour;

    private int minute;

    private float second;

    private float latInit;

    private float lonInit;

    private float depthInit;

    private float eventMag;

    private int numData;

    /**
     * Century part of the year; it stays 19 unless a SourceParam or a line's last column supplies
     * one, so getYear gives 19xx by default.
     */
    private int hiYear = 19;

    /**
     * Splits the origin time in the JVM default time zone, so 2005 gives myear 5 and hiYear 20;
     * milliseconds become the fraction of second, and the magnitude is set to 0.
     */
    public void parse(SourceParam p, int numData) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(p.getOriginTime());
        myear = c.get(Calendar.YEAR) % 100;
        hiYear = c.get(Calendar.YEAR) / 100;
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        second = c.get(Calendar.SECOND) + (float) c.get(Calendar.MILLISECOND) / 1000F;
        latInit = (float) p.getLat();
        lonInit = (float) p.getLon();
        depthInit = (float) p.getDepth();
        eventMag = 0;
        this.numData = numData;

    }


    /**
     * Reads year, month, hour and minute as fixed two-character columns and day as three, because
     * the space after the day belongs to its field; the rest is split on whitespace. For "050518
     * 0107 29.96 ..." this gives 5, 5, 18, 1 and 7, then seconds 29.96 through count 78, and
     * hiYear falls back to 19 because no seventh token is present.
     */
    public void parse(String buf) {
        from = 0;
        myear = Integer.parseInt(getNextField(buf, 2).trim());
        month = Integer.parseInt(getNextField(buf, 2).trim());
        day = Integer.parseInt(getNextField(buf, 3).trim());
        hour = Integer.parseInt(getNextField(buf, 2).trim());
        minute = Integer.parseInt(getNextField(buf, 2).trim());
        StringTokenizer st = new StringTokenizer(buf.substring(from));

        second = Float.parseFloat(st.nextToken().trim());
        latInit = Float.parseFloat(st.nextToken().trim());
        lonInit = Float.parseFloat(st.nextToken().trim());
        depthInit = Float.parseFloat(st.nextToken().trim());
        eventMag = Float.parseFloat(st.nextToken().trim());
        numData = Integer.parseInt(st.nextToken().trim());
        if (st.hasMoreTokens()) {
            hiYear = Integer.parseInt(st.nextToken().trim());
        } else {
            hiYear = 19;
        }

    }

    public String format() {
        StringBuilder sb = new StringBuilder();
        Formatter fmt = new Formatter(sb);

        fmt.format("%1$02d%2$02d%3$02d %4$02d%5$02d", myear, month, day, hour,
                minute);
        // Two spaces come before the count, and hiYear is always written as the last column.
        fmt.format("%1$6.2f%2$9.4f%3$10.4f%4$7.2f%5$7.2f  %6$3d %7$02d",
                second, latInit, lonInit, depthInit, eventMag, numData, hiYear);
        return sb.substring(0);
    }

    /**
     * Read cursor shared by parse and getNextField; parse(String) resets it to 0 before reading.
     */
    private int from = 0;

    /**
     * String.substring throws StringIndexOutOfBoundsException when the line is shorter than the
     * requested field.
     */
    private String getNextField(String buf, int width) {
        String field = buf.substring(from, from + width);
        from += width;
        return field;
    }

    public int getDay() {
        return day;
    }



    public float getDepthInit() {
        return depthInit;
    }

    public float getEventMag() {
        return eventMag;
    }

    public int getFrom() {
        return from;
    }

    public int getHour() {
        return hour;
    }

    public float getLatInit() {
        return latInit;
    }

    public float getLonInit() {
        return lonInit;
    }

    public int getMinute() {
        return minute;
    }

    public int getMonth() {
        return month;
    }

    public int getMyear() {
        return myear;
    }

    public int getNumData() {
        return numData;
    }

    public float getSecond() {
        return second;
    }

    /**
     * For hiYear 20 and myear 5 this returns 2005.
     */
    public int getYear() {
        return hiYear * 100 + myear;
    }

    /**
     * Uses the default time zone. Dividing the epoch milliseconds by 1000 truncates the
     * milliseconds the new calendar still carries, and then the fractional second, for example
     * 0.96 of 29.96, is added back.
     */
    public double getOriginTimeInit() {
        GregorianCalendar c = new GregorianCalendar();
        c.set(getYear(), month-1,day,hour,minute,(int)second);
        return (double) (c.getTime().getTime()/1000) + (second-(int)second);
    }
}
