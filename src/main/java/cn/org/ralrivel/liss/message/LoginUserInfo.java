/*
 * Holds one logged-in user's session record, with getters that ConnectionStatus uses to serialize
 * it, an ordering by rank and two fixed-column text views. A seconds value of -1 marks a session
 * that is still open; the short constructor sets it, and toString shows it as such.
 */
package cn.org.ralrivel.liss.message;

import cn.org.ralrivel.convert.cs_printf;

public class LoginUserInfo implements Comparable, Cloneable {
	public String user, ipAddress, port;
	public int permission, priority;
	public java.util.Date loginTime;
	public long seconds;
	public String lastCommand = "";
	public boolean rtDataPortWorking = false;
	public java.util.Date rtDataPortBrokenTime = new java.util.Date();
	public boolean forceToQuit = false;

	/**
	 * One instance is shared by all records, and the pattern has no year.
	 */
	static java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
			"EEE MMM dd HH:mm:ss");

	public LoginUserInfo() {
	}

	public LoginUserInfo(String user, String ipAddress, String port,
			int permission, int priority) {
		// Login time and broken time default to the current time, and seconds defaults to -1.
		this(user, ipAddress, port, permission, priority, new java.util.Date(),
				-1, "", false, new java.util.Date());
	}

	public LoginUserInfo(String user, String ipAddress, String port,
			int permission, int priority, java.util.Date loginTime, long seconds,
			String lastCommand, boolean rtDataPortWorking,
			java.util.Date rtDataPortBrokenTime) {
		this.user = user;
		this.ipAddress = ipAddress;
		this.port = port;
		this.permission = permission;
		this.priority = priority;
		this.loginTime = loginTime;
		this.seconds = seconds;
		this.lastCommand = lastCommand;
		this.rtDataPortWorking = rtDataPortWorking;
		this.rtDataPortBrokenTime = rtDataPortBrokenTime;
	}

	/**
	 * Shallow copy: the clone shares both Date objects with the original. Because Cloneable is
	 * declared, the null branch is not reached.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public String getFullUserName() {
		return user + "@" + ipAddress;
	}

	public String getUser() {
		return user;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public String getPort() {
		return port;
	}

	public int getPermission() {
		return permission;
	}

	public int getPriority() {
		return priority;
	}

	public java.util.Date getLoginTime() {
		return loginTime;
	}

	public long getSeconds() {
		return seconds;
	}

	public String getLastCommand() {
		return lastCommand;
	}

	public boolean IsRtDataPortWorking() {
		return rtDataPortWorking;
	}

	public java.util.Date getRtDataPortBrokenTime() {
		return rtDataPortBrokenTime;
	}

	/**
	 * Higher permission sorts first, then higher priority: permission 3 against 1 returns -1.
	 * Records equal in both values compare as 0 even for different users.
	 */
	public int compareTo(Object o) {
		LoginUserInfo obj = (LoginUserInfo) o;
		if (permission < obj.permission)
			return 1;
		if (permission > obj.permission)
			return -1;

		// when permission is same, by priority
		if (priority < obj.priority)
			return 1;
		if (priority > obj.priority)
			return -1;
		return 0;
	}

	/**
	 * Same user and address columns as toString, followed by the last command instead of times.
	 */
	public String printLastCommand() {
		StringBuffer buf = new StringBuffer(60);
		cs_printf cp = new cs_printf(buf);
		cp.printf("%-8s", user);
		cp.printf("%-24s", ipAddress + ":" + port);
		cp.printf("%-s", lastCommand);
		return buf.substring(0);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer(60);
		cs_printf cp = new cs_printf(buf);
		cp.printf("%-8s", user);
		cp.printf("%-24s", ipAddress + ":" + port);
		cp.printf("%-22s", sdf.format(loginTime));
		if (seconds == -1) {
			cp.printf("%-16s", "still logged in");
		} else {
			// Example: 93784 seconds gives day 1, left 7384, hour 2, left 184 and min 3, printed
			// as "1+2:3". Leftover seconds are dropped, and minutes are not zero-padded.
			int day = (int) (seconds / (24 * 3600));
			int left = (int) (seconds % (24 * 3600));
			int hour = left / 3600;
			left %= 3600;
			int min = left / 60;
			cp.printf("%-16s", "" + day + "+" + hour + ":" + min);
		}
		return buf.substring(0);
	}
}
