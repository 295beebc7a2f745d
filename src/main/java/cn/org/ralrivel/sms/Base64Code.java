/*
 * Encodes bytes with the basic java.util.Base64 encoder, with no line breaks.
 */
package cn.org.ralrivel.sms;

import java.util.Base64;

/**
 * Base64 编码
 */
public class Base64Code
{
	public static byte[] encode(byte[] b)
	{
		return Base64.getEncoder().encode(b);
	}
}
