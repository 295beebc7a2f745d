package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Command packet for the waveform subtype; its 16 parameter bytes are unit pulse width (float),
 * polynomial mask, seed and bit count (ints), each 4 bytes little-endian at offsets 0, 4, 8 and
 * 12.
 */
public class WNCalibrationCommandPacket
    extends CalibrationCommandPacket
{
    /** waveform subtype (4) */
    public static final byte SUB_TYPE = 4;
    /** byte offset to unit pulse width */
    private static final int OFFSET_TO_UNITPULSE = 0;
    /** byte offset to polynomial mask */
    private static final int OFFSET_TO_POLYMASK  = OFFSET_TO_UNITPULSE + 4;
    /** byte offset to seed value*/
    private static final int OFFSET_TO_SEED      = OFFSET_TO_POLYMASK  + 4;
    /** byte offset to number of bits  */
    private static final int OFFSET_TO_BITS      = OFFSET_TO_SEED      + 4;
    /** total number of bytes */
    private static final int NUM_PARAMBYTES      = OFFSET_TO_BITS      + 4;

    /** Creates a calibration command with the given parameters */
    public WNCalibrationCommandPacket(
        int   _timeSecs,
        int   _instrumentID,
        byte  _channelBits,
        byte  _ctrlLines,
        byte  _attenuation,
        byte  _amplitudeUnit,
        float _amplitude,
        float _dcOffset,
        float _tOn,
        float _ramp,
        float _duration,
        String _identifier,
        float _unitPulseWidth,
        int   _polynomialMask,
        int   _seedValue,
        int   _bits
    )
    {

        // The superclass must size paramBytes to NUM_PARAMBYTES (16) first, because the setters
        // below write into that array.
        super(_timeSecs, _instrumentID, _channelBits, SUB_TYPE, _ctrlLines, _attenuation, _amplitudeUnit, _amplitude, _dcOffset, _tOn, _ramp, _duration, _identifier, NUM_PARAMBYTES);


        setUnitPulseWidth( _unitPulseWidth );
        setPolynomialMask( _polynomialMask );
        setSeed( _seedValue );
        setBits( _bits );

    }
    /** Creates the packet by reading it from a buffer */
    public WNCalibrationCommandPacket(byte[] buffer, int offset, int length)
        throws InvalidInputException
    {
        // Parsing goes through readFrom, which is overridden here, so the parameter byte count is
        // forced back to 16 after the base fields are read.
        super (buffer, offset, length);
    }

    //****************************** Gets ***************************************

    /** Returns the duration of the pulse in seconds.
     * 
     * @return time in seconds
     */
    public float getUnitPulseWidth()
    {
        // Reads only the stored bytes; nothing is cached, so a later setter or readFrom is seen at
        // once.
        float width =  LittleEndian.readFloat( paramBytes, OFFSET_TO_UNITPULSE );
        return width;
    }
    /** Returns the PRB polynomial mask
     *
     * @return polynomial mask
     */
    public int getPolynomialMask()
    {
        int mask =  LittleEndian.readInt( paramBytes, OFFSET_TO_POLYMASK);
        return mask;
    }
    /** Returns the PRB random seed
     *
     * @return random seed
     */
    public int getSeed()
    {
        int seed =  LittleEndian.readInt( paramBytes, OFFSET_TO_SEED);
        return seed;
    }

    /** Returns the PRB number of bits
     *
     * @return number of bits
     */
    public int getBits()
    {
        int bits =  LittleEndian.readInt( paramBytes, OFFSET_TO_BITS);
        return bits;
    }

    //****************************** Sets ***************************************
    /** Sets the the duration of the pulse in seconds
     * @param newUnitWidth new duration in seconds
     * 
     */
    public void setUnitPulseWidth(float newUnitWidth) {
        LittleEndian.writeFloat( paramBytes, OFFSET_TO_UNITPULSE, newUnitWidth );
    }
    /** Sets the PRB polynomial mask
     * @param newMask new polynomial mask
     */
    public void setPolynomialMask(int newMask) {
        LittleEndian.writeInt( paramBytes, OFFSET_TO_POLYMASK, newMask );
    }
    /** Sets the PRB random seed
     * @param newSeed new seed value
     */
    public void setSeed(int newSeed) {
        LittleEndian.writeInt( paramBytes, OFFSET_TO_SEED, newSeed );
    }
    /** Sets the PRB number bits
     * @param newBits number of bits
     */

    public void setBits(int newBits) {
        LittleEndian.writeInt( paramBytes, OFFSET_TO_BITS, newBits );
    }


    /**
     * Reads the base fields, then sets the parameter length to 16 whatever count the buffer held,
     * so the getters always have four complete fields to read.
     */
    public void readFrom( byte[] buffer, int offset, int length )
        throws InvalidInputException
    {
        super.readFrom (buffer, offset, length);
        // Must come after super.readFrom, or the count read from the buffer would replace it.
        setNumParamBytes( NUM_PARAMBYTES );
    }

    /** returns WNCalibrationCommand for the instrument ID */
    public String toString() {
        return new StringBuffer("WNCalibrationCommand for instrument ").append(getInstrumentID()).toString();
    }

}
