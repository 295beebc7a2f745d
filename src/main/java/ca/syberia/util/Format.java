package ca.syberia.util;

/**
 * C printf-style formatting of one number, handed on to the project's printf engine.
 */
public class Format {
    private edu.valrotra.corejava.Format fmt;

    public Format(String cfmt) {
        fmt = new edu.valrotra.corejava.Format(cfmt);
    }

    public String form(int val) {
        return fmt.format(val);
    }

    public String form(float val) {
        // Widened to double for the printf engine.
        return fmt.format((double) val);
    }

    public String form(double val) {
        return fmt.format(val);
    }
}
