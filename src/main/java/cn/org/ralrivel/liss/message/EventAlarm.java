/*
 * Wraps a Result whose whole payload is alarm text: the constructor checks the exact subtype and
 * turns every payload byte into msg, and buildEventAlarmInfo gives the reverse bytes.
 */
package cn.org.ralrivel.liss.message;

public class EventAlarm extends Result {

	public EventAlarm(Result res) throws MessageParseException {
		super(res);
		parse();
	}

	String msg = "";

	private void parse() throws MessageParseException {
		if (subType != 131079) {
			throw new MessageParseException("parse Error in MemoryStatus");
		}
		msg = new String(getData());
	}

	public static byte[] buildEventAlarmInfo(String msg) {
		return msg.getBytes();
	}

	public String getMsg() {
		return msg;
	}

	public String toString() {
		String subStr = super.toString();
		return subStr + msg + "\n";
	}
};
