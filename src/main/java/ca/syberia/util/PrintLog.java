package ca.syberia.util;

/**
 * A log that prints to standard output the messages whose level is within its verbosity.
 */
public class PrintLog extends Log {
    private int verbosity = 1;

    public void setVerbosity(int verbosity) {
        this.verbosity = verbosity;
    }

    protected void write(Object source, int level, int severity, String msg) {
        // Only messages whose level is at most verbosity print, so the default of 1 shows levels 1
        // and below.
        if (level <= verbosity) {
            // A null source prints an empty name. For an unqualified class name lastIndexOf gives
            // -1, so substring keeps the whole name.
            String name = source == null ? "" : source.getClass().getName();
            System.out.println((severity > 0 ? "WARNING " : "") + name.substring(name.lastIndexOf('.') + 1) + ": " + msg);
        }
    }
}
