/*
 * Reverses the byte order of a short, int, long, float or double held in one of five fields,
 * converting between big-endian and little-endian layouts. Each constructor or setter fills only
 * its own field, leaving the others zero, and each conversion reads only the matching field.
 * Floats and doubles are reversed through their raw IEEE bit patterns. Because swapping bytes
 * twice restores the value, the IToM methods just call the MToI ones.
 */
package cn.org.ralrivel.convert;

public class ConvertNumber
{
    private short sOrg;
    private int iOrg;
    private long lOrg;
    private float fOrg;
    private double dOrg;
    public ConvertNumber()
    {
    }
    public ConvertNumber(short aOrg)
    {
        sOrg = aOrg;
    }
    public ConvertNumber(int aOrg)
    {
        iOrg = aOrg;
    }
    public ConvertNumber(long aOrg)
    {
        lOrg = aOrg;
    }
    public ConvertNumber(float aOrg)
    {
        fOrg = aOrg;
    }
    public ConvertNumber(double aOrg)
    {
        dOrg = aOrg;
    }
    public short getsOrg()
    {
        return sOrg;
    }
    public int getiOrg()
    {
        return iOrg;
    }
    public long getlOrg()
    {
        return lOrg;
    }
    public float getfOrg()
    {
        return fOrg;
    }
    public double getdOrg()
    {
        return dOrg;
    }
    public void setsOrg(short aOrg)
    {
        sOrg = aOrg;
    }
    public void setiOrg(int aOrg)
    {
        iOrg = aOrg;
    }
    public void setlOrg(long aOrg)
    {
        lOrg = aOrg;
    }
    public void setfOrg(float aOrg)
    {
        fOrg = aOrg;
    }
    public void setdOrg(double aOrg)
    {
        dOrg = aOrg;
    }
    public short ShortMToI()
    {
        // Masking drops the sign extension of a negative short, so the shift below yields only the
        // high byte.
        int temp = sOrg & 0xffff;

        // For 0x1234, a1 = 0x12 and a2 = 0x3400, giving 0x3412; the cast to short keeps only the
        // low 16 bits, so the result is the swapped pair whatever the sign.
        int a1 = temp >>> 8;
        int a2 = (temp & 255) << 8;
        if (a2 > 32768)
        {
            a2 = a2 | 0xffff0000;
        }
        short ret = (short) (a1 + a2);
        return ret;
    }
    public int IntMToI()
    {
        // Each bN holds one byte, b1 the most significant: the left shift drops the higher bytes
        // and the unsigned right shift by 24 drops the lower ones.
        int b1 = (iOrg >>> 24);
        int b2 = ( (iOrg << 8) >>> 24);
        int b3 = ( (iOrg << 16) >>> 24);
        int b4 = ( (iOrg << 24) >>> 24);
        // For 0x11223344 this gives 0x44332211; the bytes never overlap, so the additions act as
        // bitwise OR even when b4 << 24 is negative.
        int ret = (b4 << 24) + (b3 << 16) + (b2 << 8) + b1;
        return ret;

    }
    public long LongMToI()
    {
        // Same extraction as IntMToI, with eight bytes taken by shifts of 56.
        long b1 = lOrg >>> 56;
        long b2 = (lOrg << 8) >>> 56;
        long b3 = (lOrg << 16) >>> 56;
        long b4 = (lOrg << 24) >>> 56;
        long b5 = (lOrg << 32) >>> 56;
        long b6 = (lOrg << 40) >>> 56;
        long b7 = (lOrg << 48) >>> 56;
        long b8 = (lOrg << 56) >>> 56;

        long ret = (b8 << 56) + (b7 << 48) + (b6 << 40) + (b5 << 32) + (b4 <<
                                                                         24) +
            (b3 << 16) + (b2 << 8) + b1;
        return ret;
    }

    public float FloatMToI()
    {
        // The float's bits are reversed as an int and the new pattern is read back as a float.
        int Bits = Float.floatToIntBits(fOrg);
        int b1 = (Bits >>> 24);
        int b2 = ( (Bits << 8) >>> 24);
        int b3 = ( (Bits << 16) >>> 24);
        int b4 = ( (Bits << 24) >>> 24);

        int ret = (b4 << 24) + (b3 << 16) + (b2 << 8) + b1;
        return Float.intBitsToFloat(ret);
    }

    public double DoubleMToI()
    {
        long Bits = Double.doubleToLongBits(dOrg);
        long b1 = Bits >>> 56;
        long b2 = (Bits << 8) >>> 56;
        long b3 = (Bits << 16) >>> 56;
        long b4 = (Bits << 24) >>> 56;
        long b5 = (Bits << 32) >>> 56;
        long b6 = (Bits << 40) >>> 56;
        long b7 = (Bits << 48) >>> 56;
        long b8 = (Bits << 56) >>> 56;

        long ret = (b8 << 56) + (b7 << 48) + (b6 << 40) + (b5 << 32) + (b4 <<
                                                                         24) +
            (b3 << 16) + (b2 << 8) + b1;
        return Double.longBitsToDouble(ret);
    }

    /**
     * Swapping twice is the identity, so the reverse direction uses the same routine.
     */
    public short ShortIToM()
    {
        return ShortMToI();
    }

    public int IntIToM()
    {
        return IntMToI();
    }

    public long LongIToM()
    {
        return LongMToI();
    }

    public float FloatIToM()
    {
        return FloatMToI();
    }

    public double DoubleIToM()
    {
        return DoubleMToI();
    }

}
