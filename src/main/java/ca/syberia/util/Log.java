package ca.syberia.util;

/**
 * The library's log: messages go to the installed log, or nowhere while none is installed.
 */
public abstract class Log {
    private static Log log;

    public static void installLog(Log aLog) {
        // Installing null turns logging off.
        log = aLog;
    }

    /**
     * @param source the reporting object
     * @param level verbosity the log needs to show the message
     * @param severity 0 for information, higher for warnings and errors
     */
    public static void report(Object source, int level, int severity, String msg) {
        // Reading the field once means a concurrent installLog(null) cannot set it to null between
        // the check and the call.
        Log l = log;
        if (l != null) l.write(source, level, severity, msg);
    }

    protected abstract void write(Object source, int level, int severity, String msg);
}
