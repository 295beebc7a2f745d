// Stand-in for com.haibo.util.common.JString from the maker's haiboutil.jar (not published).
package com.haibo.util.common;

public class JString {
    /** Null-safe string conversion; mode 0 (the only one used) returns the text as it is. */
    public static String GetString(String s, int mode) {
        return s;
    }
}
