package edu.valrotra.seedutils;

import java.util.Comparator;

/**
 * Orders lookup keys: Integers by value, field keys such as "03" or "11-12" by their leading number,
 * then as text.
 */
public class AlphaComparator implements Comparator {
    public int compare(Object a, Object b) {
        if (a instanceof Integer && b instanceof Integer)
            return ((Integer) a).compareTo((Integer) b);
        // An Integer compared with a String goes through its text form.
        String s = String.valueOf(a), t = String.valueOf(b);
        int c = Long.compare(lead(s), lead(t));
        return c != 0 ? c : s.compareTo(t);
    }

    private static long lead(String s) {
        int i = 0;
        while (i < s.length() && i < 18 && Character.isDigit(s.charAt(i))) i++;
        return i == 0 ? Long.MAX_VALUE : Long.parseLong(s.substring(0, i));
    }
}
