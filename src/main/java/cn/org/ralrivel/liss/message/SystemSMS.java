/*
 * Wraps a Result of subtype 0x00020006 and decodes its whole payload into SMS text using the
 * platform default charset; buildSystemSMSData encodes text into payload bytes the same way.
 */
package cn.org.ralrivel.liss.message;

public class SystemSMS
extends Result
{
        String sms;

        public SystemSMS(Result res)
	throws MessageParseException
	{
		super(res);
                sms = "";
                parse();
	}

        private void parse() throws MessageParseException
        {
                // Any other subtype makes construction fail, so a SystemSMS object always holds
                // decoded SMS text.
                if( subType != 0x00020006 )
                     throw new MessageParseException("parse Error in MemoryStatus");
                sms = new String(getData());
        }

        public static byte[] buildSystemSMSData(String sms)
        {
              return sms.getBytes();
        }

        /* getter methods */
        public String getSMS()
        {
                return sms;
        }

	public String toString()
	{
		String subStr = super.toString();
                return new StringBuffer(String.valueOf(subStr)).append(sms).append("\n").toString();
        }
}
