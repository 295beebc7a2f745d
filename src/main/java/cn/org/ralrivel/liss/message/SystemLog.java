/*
 * Wraps a Result of subtype 0x00020100 and decodes its whole payload into a log string using the
 * platform default charset; buildSystemLogInfo turns a string back into payload bytes the same
 * way.
 */
package cn.org.ralrivel.liss.message;

public class SystemLog
extends Result
{
        String log;

        public SystemLog(Result res)
	throws MessageParseException
	{
		super(res);
                log = "";
                // parse reads subType and getData(), so it has to run after super(res) has built
                // the base Result.
                parse();
	}

        private void parse() throws MessageParseException
        {
                if( subType != 0x00020100 )
                     throw new MessageParseException("parse Error in MemoryStatus");
                log = new String(getData());
        }

        public static byte[] buildSystemLogInfo(String log)
        {
              return log.getBytes();
        }

        /* getter methods */
        public String getLog()
        {
                return log;
        }

	public String toString()
	{
		String subStr = super.toString();
                return new StringBuffer(String.valueOf(subStr)).append(log).append("\n").toString();
        }
}
