/*
 * Parses one C printf-style spec once in the constructor into fields: literal prefix and suffix,
 * flags, width, precision and conversion. Each overloaded format call then applies them to a
 * value. Integers go through format(long); a floating conversion given an integer is passed on to
 * format(double), and format(double) sends integer conversions back to format(long) after
 * truncation. The helpers sign, pad, digits and str share the flag fields for signs and padding.
 */
package edu.valrotra.corejava;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * C printf formatting of one value: text, one %[flags][width][.precision][l|h]conversion, text.
 * Conversions d i u o x X e E f g G s c. Precision on integers is a minimum digit count (zero pad).
 */
public class Format {
    private String pre = "", post = "";
    private boolean left, plus, space, zero, alt;
    private int width = 0, precision = -1;
    private char conv = 's';

    public Format(String s) {
        StringBuffer b = new StringBuffer();
        int i = 0, n = s.length();
        for (; i < n; i++) {
            char c = s.charAt(i);
            if (c != '%') { b.append(c); continue; }
            // A doubled percent sign becomes one literal percent sign in the prefix; the first
            // single percent sign starts the spec.
            if (i + 1 < n && s.charAt(i + 1) == '%') { b.append('%'); i++; continue; }
            break;
        }
        pre = b.toString();
        // conv 0 marks a string with no spec, and then every format call returns just the prefix.
        if (i >= n) { conv = 0; return; }
        i++;
        for (; i < n; i++) {
            char c = s.charAt(i);
            if (c == '-') left = true;
            else if (c == '+') plus = true;
            else if (c == ' ') space = true;
            else if (c == '0') zero = true;
            else if (c == '#') alt = true;
            else break;
        }
        while (i < n && Character.isDigit(s.charAt(i))) width = width * 10 + s.charAt(i++) - '0';
        if (i < n && s.charAt(i) == '.') {
            precision = 0;
            i++;
            while (i < n && Character.isDigit(s.charAt(i))) precision = precision * 10 + s.charAt(i++) - '0';
        }
        while (i < n && "lhL".indexOf(s.charAt(i)) >= 0) i++;
        // The l, h and L size letters are skipped, so "%ld" parses like "%d"; a missing or unknown
        // conversion letter throws here.
        if (i >= n || "diuoxXeEfgGsc".indexOf(s.charAt(i)) < 0) throw new IllegalArgumentException("bad format: " + s);
        conv = s.charAt(i);
        // In the suffix only doubled percent signs are collapsed, and a single percent sign stays
        // literal.
        post = s.substring(i + 1).replace("%%", "%");
    }

    /**
     * Unsigned conversions take the int's 32-bit unsigned value, so -1 prints as ffffffff with %x
     * but as -1 with %d.
     */
    public String format(int x) { return format("uoxX".indexOf(conv) >= 0 ? x & 0xFFFFFFFFL : (long) x); }

    public String format(long x) {
        if (conv == 0) return pre;
        String r;
        switch (conv) {
        case 'd': case 'i': case 'u':
            // Math.abs leaves Long.MIN_VALUE negative, so any minus sign is removed from the
            // digits and sign() adds it back; zero padding applies only when no precision is
            // given, as in C.
            r = sign(x < 0, digits(Long.toString(Math.abs(x)).replace("-", "")), precision < 0); break;
        // With the # flag an octal result gets a leading 0 unless it already starts with one.
        case 'o': r = digits(Long.toOctalString(x)); if (alt && !r.startsWith("0")) r = "0" + r; r = pad(r, precision < 0); break;
        case 'x': case 'X':
            r = digits(Long.toHexString(x));
            if (alt && x != 0) r = "0x" + r;
            if (conv == 'X') r = r.toUpperCase();
            r = pad(r, precision < 0); break;
        case 'c': r = pad(String.valueOf((char) x), false); break;
        case 's': r = str(Long.toString(x)); break;
        // Only e, E, f, g and G reach the default branch.
        default: return format((double) x);
        }
        return pre + r + post;
    }

    public String format(char c) {
        // Under a numeric conversion a char is formatted as its code value.
        return conv == 'c' || conv == 's' ? pre + pad(String.valueOf(c), false) + post : format((long) c);
    }

    public String format(String s) {
        if (conv == 0) return pre;
        if (conv != 's' && conv != 'c') throw new IllegalArgumentException("string given to %" + conv);
        return pre + str(s) + post;
    }

    public String format(double x) {
        char c = Character.toLowerCase(conv);
        if (conv == 0) return pre;
        if (c == 's') return pre + str(Double.toString(x)) + post;
        if (c != 'e' && c != 'f' && c != 'g') return format((long) x);
        // 1 / x is negative infinity only for negative zero, so -0.0 still prints its minus sign.
        boolean neg = x < 0 || (x == 0 && 1 / x < 0);
        String r;
        if (Double.isNaN(x) || Double.isInfinite(x)) {
            r = Double.isNaN(x) ? "nan" : "inf";
            if (Character.isUpperCase(conv)) r = r.toUpperCase();
            // NaN never gets a minus sign, and inf and nan are space-padded, never zero-padded.
            return pre + sign(neg && !Double.isNaN(x), r, false) + post;
        }
        int p = precision < 0 ? 6 : precision;
        // new BigDecimal(x) holds the double's exact binary value, so HALF_EVEN rounding acts on
        // that value: 0.125 with %.2f gives 0.12.
        BigDecimal v = new BigDecimal(x).abs();
        if (c == 'f') r = fixed(v, p);
        else if (c == 'e') r = exp(v, p);
        else {
            if (p == 0) p = 1;
            // The exponent is taken after rounding to p digits: 123456.7 with %g rounds to 123457,
            // e = 5 < 6, so it prints fixed as 123457, while 1234567 gives e = 6 and prints
            // 1.23457e+06.
            int e = v.signum() == 0 ? 0 : expOf(v.round(new MathContext(p, RoundingMode.HALF_EVEN)));
            r = (e < -4 || e >= p) ? exp(v, p - 1) : fixed(v, p - 1 - e);
            if (!alt) {
                int k = r.indexOf('e');
                String m = k < 0 ? r : r.substring(0, k), t = k < 0 ? "" : r.substring(k);
                // Trailing zeros are stripped only from the mantissa, leaving the exponent alone:
                // 0.0001 with %g becomes 0.000100000 and then 0.0001.
                if (m.indexOf('.') >= 0) m = m.replaceAll("0+$", "").replaceAll("\\.$", "");
                r = m + t;
            }
        }
        if (Character.isUpperCase(conv)) r = r.toUpperCase();
        return pre + sign(neg, r, true) + post;
    }

    /**
     * precision minus scale minus one is the power of ten of the leading digit: 123457 gives 6 - 0
     * - 1 = 5.
     */
    private static int expOf(BigDecimal v) { return v.precision() - v.scale() - 1; }

    private String fixed(BigDecimal v, int p) {
        String r = v.setScale(p, RoundingMode.HALF_EVEN).toPlainString();
        return alt && p == 0 ? r + "." : r;
    }

    private String exp(BigDecimal v, int p) {
        int e = 0;
        if (v.signum() != 0) {
            // Rounding to p + 1 digits comes before reading the exponent so that a carry moves it:
            // 9.99 with %.1e rounds to 10, e = 1, and prints 1.0e+01.
            v = v.round(new MathContext(p + 1, RoundingMode.HALF_EVEN));
            e = expOf(v);
            v = v.movePointLeft(e);
        }
        String m = v.setScale(p, RoundingMode.HALF_EVEN).toPlainString();
        if (alt && p == 0) m += ".";
        String es = Integer.toString(Math.abs(e));
        // The exponent always has at least two digits, as C prints it.
        return m + "e" + (e < 0 ? "-" : "+") + (es.length() < 2 ? "0" + es : es);
    }

    /** Integer digits with the precision as minimum count (precision 0 and value 0 give nothing). */
    private String digits(String d) {
        // Matches C: %.0d with the value 0 prints no digits at all.
        if (precision == 0 && d.equals("0")) return "";
        StringBuffer b = new StringBuffer();
        for (int k = d.length(); k < precision; k++) b.append('0');
        return b.append(d).toString();
    }

    private String sign(boolean neg, String body, boolean zeroOk) {
        String s = neg ? "-" : plus ? "+" : space ? " " : "";
        // Zero padding goes between the sign and the digits: -5 with %05d gives -0005; the - flag
        // turns zero padding off.
        if (zero && zeroOk && !left) {
            StringBuffer b = new StringBuffer(s);
            for (int k = s.length() + body.length(); k < width; k++) b.append('0');
            return b.append(body).toString();
        }
        return pad(s + body, false);
    }

    private String str(String s) {
        // A precision cuts strings to that many characters.
        if (precision >= 0 && s.length() > precision) s = s.substring(0, precision);
        return pad(s, false);
    }

    private String pad(String s, boolean zeroOk) {
        if (s.length() >= width) return s;
        StringBuffer b = new StringBuffer();
        // With the - flag the padding goes on the right and is always spaces.
        for (int k = s.length(); k < width; k++) b.append(zero && zeroOk && !left ? '0' : ' ');
        return left ? s + b : b + s;
    }

    /** Leading integer of s as C atoi reads it (white space, sign, digits); 0 when none. */
    public static int atoi(String s) { return (int) atol(s); }

    public static long atol(String s) {
        // Only an optional sign and decimal digits after leading white space are read, so "
        // -12abc" gives -12; digits beyond the long range make Long.parseLong throw
        // NumberFormatException.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*([+-]?\\d+)").matcher(s);
        return m.find() ? Long.parseLong(m.group(1).replace("+", "")) : 0;
    }

    /** Leading floating point number of s as C atof reads it; 0 when none. */
    public static double atof(String s) {
        // Accepts forms such as "5.", ".5" and "1e3" after optional white space; "e5" or an empty
        // string gives 0.
        java.util.regex.Matcher m = java.util.regex.Pattern
            .compile("^\\s*([+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)").matcher(s);
        return m.find() ? Double.parseDouble(m.group(1)) : 0;
    }
}
