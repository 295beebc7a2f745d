/*
 * Checked exception that carries only a message string.
 */
package cn.org.ralrivel.liss.port.edas;

public class Edas24Exception extends Exception
{
    public Edas24Exception(String msg)
    {
        super(msg);
    }
}
