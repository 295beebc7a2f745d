package cn.org.ralrivel.chart;

/**
 * Exception class used to report parsing errors.
 */
class ParseMatrixException extends Exception
{
    /**
     * Carries only the message text, with no cause attached.
     */
    public ParseMatrixException(String message)
    {
        super(message);
    }
}
