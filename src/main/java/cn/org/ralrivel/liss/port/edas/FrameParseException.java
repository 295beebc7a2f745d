/*
 * Checked exception with only a message, thrown when frame parsing fails.
 */
package cn.org.ralrivel.liss.port.edas;

public class FrameParseException extends Exception
{
	public FrameParseException(String msg)
	{
		super(msg);
	}
}
