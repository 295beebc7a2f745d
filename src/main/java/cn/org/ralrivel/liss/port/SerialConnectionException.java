/*
 * Checked exception that SerialConnection throws when finding, opening or configuring its serial
 * port fails.
 */
package cn.org.ralrivel.liss.port;

public class SerialConnectionException extends Exception
{
    public SerialConnectionException(String s)
    {
        super(s);
    }
    public SerialConnectionException()
    {
        super();
    }
}
