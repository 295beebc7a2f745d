/*
 * Builds C-style formatted text by cutting the format into pieces that each end at one conversion
 * letter, and formatting the next argument with that piece; printf appends the result to the
 * buffer passed to the constructor.
 */
package cn.org.ralrivel.convert;

import edu.valrotra.corejava.Format;

/**
 * C printf onto a StringBuffer: each conversion of the format takes the next argument, formatted by
 * {@link Format}.
 */
public class cs_printf {
    private StringBuffer buf;

    public cs_printf(StringBuffer buf) {
        this.buf = buf;
    }

    public void printf(String fmt, Object... args) {
        buf.append(vsprintf(fmt, args));
    }

    public static String vsprintf(String fmt, Object[] args) {
        StringBuffer out = new StringBuffer();
        cs_objenum e = new cs_objenum(args == null ? new Object[0] : args);
        int from = 0, n = fmt.length();
        for (int i = 0; i < n; i++) {
            if (fmt.charAt(i) != '%') continue;
            if (i + 1 < n && fmt.charAt(i + 1) == '%') { i++; continue; }
            while (i < n && "diuoxXeEfgGsc".indexOf(fmt.charAt(i)) < 0) i++;
            // A piece starts just after the previous conversion, so literal text travels with it:
            // "x=%5.2f y=%d" splits into "x=%5.2f" and " y=%d".
            Format f = new Format(fmt.substring(from, Math.min(i + 1, n)));
            from = i + 1;
            Object o = e.nextElement();
            // Float and Double go as double, Integer, Short and Byte as int, any other Number as
            // long, Character as char, and anything else, null included, through String.valueOf.
            if (o instanceof Double || o instanceof Float) out.append(f.format(((Number) o).doubleValue()));
            else if (o instanceof Integer || o instanceof Short || o instanceof Byte) out.append(f.format(((Number) o).intValue()));
            else if (o instanceof Number) out.append(f.format(((Number) o).longValue()));
            else if (o instanceof Character) out.append(f.format(((Character) o).charValue()));
            else out.append(f.format(String.valueOf(o)));
        }
        // Text after the last conversion never reaches Format, so doubled percents are reduced to
        // one here.
        if (from < n) out.append(fmt.substring(from).replace("%%", "%"));
        return out.toString();
    }
}
