/*
 * Shared integer constants; EdasZipEvent compares a channel's position with UD and EW to choose
 * its channel code.
 */
package cn.org.ralrivel.seis.evtformat;

public interface GeoDevConstant
{
    /**
     * Channel positions within a station: 0 vertical, 1 east-west, 2 north-south.
     */
    public static final int UD = 0, EW = 1, NS = 2;

    public static final int RADIO = 0, LINE = 1, RAL = 2, DIAL = 10,
        MAIL = 11;

    /**
     * These seven values are distinct powers of two, so they can be combined as bits in one int.
     */
    public static final int INTEG = 1;
    public static final int DERIV = 2;
    public static final int RESCO = 4;
    public static final int ROTAT = 8;
    public static final int FILTR = 16;
    public static final int BIASC = 32;
    public static final int LINER = 64;

    public static final int GPS = 0;
    public static final int BPM = 1;

    public static final int flagNormal = 0;
    public static final int flagBad = 0x01;
    public static final int flagPluse = 0x02;
    public static final int flagSine = 0x04;

    public static final int locTRL = 0x110;
    public static final int locSI = 0x114;
}
