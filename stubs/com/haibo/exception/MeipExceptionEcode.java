// Stand-in for com.haibo.exception.MeipExceptionEcode from the maker's haiboutil.jar (not published).
package com.haibo.exception;

public class MeipExceptionEcode {
    /** The platform's error code at the start of a message such as "601" or "601: session"; -1 when there is none. */
    public static int getErrorCode(String msg) {
        if (msg == null)
            return -1;
        String s = msg.trim();
        int n = 0;
        while (n < s.length() && Character.isDigit(s.charAt(n)))
            n++;
        return n == 0 ? -1 : Integer.parseInt(s.substring(0, Math.min(n, 9)));
    }
}
