/*
 * Helpers for fixed-length text fields: zeroing the bytes after a C-style zero terminator, and
 * padding or cutting a string to an exact length.
 */
package cn.org.ralrivel.convert;

public class CStringToJava
{
    private CStringToJava()
    {
    }
    /**
     * 将一串字符串末尾（第一个0x00之后至nEnd）变成0x00
     * @param bStr byte[]
     */
    public static void tailToZero(byte[] bStr,int nEnd)
    {
        // Forcing the last byte to zero makes the scan below stop inside the array; beg ends one
        // past the first zero, so the terminator itself is kept.
        bStr[bStr.length-1] = (byte)0;
        int beg = 0;

        while (bStr[beg++] != 0);
        for (int i = beg; i < nEnd; i++)
            bStr[i] = 0;
    }
    /**
     * pad("ab", 4, '*') gives "ab**"; a longer string is cut to len, since alen is then negative
     * and nothing is appended.
     */
    public static String pad(String aString,int len,char padChar){
        StringBuffer buf = new StringBuffer(aString);
        int alen = len-aString.length();

        for (int i = 0; i < alen; i++)
          buf.append(padChar);
        return buf.substring(0,len);
    }
}
