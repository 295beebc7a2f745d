/*
 * Reversibly scrambles bytes: ecode adds 18 then flips all bits, decode flips then subtracts 18.
 */
package com.alteto.meip2.beans;

class BaseCode {
    //转码
    public static byte[] ecode(byte[] b) {
        byte[] rtn = new byte[b.length];
        for (int i = 0 ; i < b.length ; i ++)  {
            // Example: 97 becomes 115, then 115^0xFF = 140, stored as (byte)-116; decode gives
            // -141-18 = -159, which wraps back to 97.
            rtn[i] = (byte)((b[i] + 18) ^ 0xFF);
        }
        return rtn;
    }
    //解码
    public static byte[] decode(byte[] b) {
        byte[] rtn = new byte[b.length];
        for (int i = 0 ; i < b.length ; i ++)  {
            rtn[i] = (byte)((b[i] ^ 0xFF) - 18);
        }
        return rtn;
    }
}
