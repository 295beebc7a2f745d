/*
 * Polls a LissClient for station status in repeated windows of timeout minutes, adding up each
 * monitored station's stat values over the window. When at least alarmStationCount stations add up
 * to zero, it sends one alarm text through SendMessage. The client, station list, timeout,
 * threshold and SendMessage are set through setters from a Spring context before run() starts. A
 * failed client.init or any exception while polling causes a five-minute sleep and a new
 * connection attempt, so run() never returns. doSoundAlarm writes fixed bytes to a serial port.
 */
package cn.org.ralrivel.sms;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.port.SerialParameters;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * SSSAlarm 使用配置文件 SSSAlarm.xml，定时检测台站连接状态，
 * 断开的台站数达到 alarmStationCount 时发送报警消息。
 * timeout 为检测时间长度（分钟）。
 */
public class SSSAlarm implements Runnable
{
	static Logger logger = Logger.getLogger(SSSAlarm.class);

	String sound_port;

	byte cancelAlarm;

	byte sound_msg[];

	/** 语音类型 */
	int sound_type;

	/**
	 * 查询台站状态的客户端
	 * 
	 */
	private LissClient client = null;

	/**
	 * 检测时间 默认是3分钟
	 * 
	 */
	private int timeout = 3;

	/**
	 * Compared with ">=", so with 3 an alarm needs three or more broken stations.
	 */
	private int alarmStationCount = 3;

	private List<String> monStation;

	private Hashtable<String, Integer> status;

	private SendMessage sendMessage;

	public SSSAlarm()
	{
		sound_port = "/dev/cuaU0";
		cancelAlarm = 0x08;
		sound_msg = new byte[]
		{
				7,
				7,
				7,
				7,
				7,
				49 };
		sound_type = 13;
	}

	public void run()
	{
		logger.info("SSS Alarm thread start...");

		int bad_cnt = 0;

		while (true)
		{
			try
			{
				// If the connection fails, run() sleeps five minutes and retries indefinitely.
				client.init();
			}
			catch (Exception ex)
			{
				logger.warn(ex.getMessage(), ex);
				try
				{
					Thread.sleep(5 * 60 * 1000);
				}
				catch (Exception e)
				{
				}
				continue;
			}

			try
			{
				while (true)
				{
					bad_cnt = 0;

					// Rebuilt for every window, so sums from the previous window never carry over.
					status = new Hashtable<String, Integer>();
					for (String n : monStation)
					{
						status.put(n, 0);
					}
					// With timeout 3 this makes 6 calls. The loop does not wait between calls
					// itself, so the window's real length depends on how long each stat_monitor
					// call takes.
					for (int j = 0; j < timeout * 60 / 30; j++)
					{
						// send stat -monitor CR to server
						String msg = client.stat_monitor();
						StringTokenizer st = new StringTokenizer(msg);

						// get name_cnt
						int size = st.countTokens() / 2 - 1;
						String name = st.nextToken(); // stat

						for (int i = 0; i < size; i++)
						{
							// put site name and stat to hashtable
							name = st.nextToken();
							String stat = st.nextToken();
							if (logger.isDebugEnabled())
							{
								logger.debug("sta: " + name + "/stat=" + stat);
							}
							// Names outside monStation are skipped. A non-numeric stat throws
							// NumberFormatException, which the outer catch handles by sleeping and
							// reconnecting.
							if (monStation.contains(name) &&
									status.get(name) != null)
							{
								int value = status.get(name) +
										Integer.parseInt(stat);
								status.remove(name);
								status.put(name, value);
							}
						}
					}

					String message = "In " + timeout + " min, broken link station: ";
					Enumeration<String> enu = status.keys();
					while (enu.hasMoreElements())
					{
						String name = enu.nextElement();
						// A zero sum counts the station as broken. For example, with A=0, B=0, C=0
						// and D=6 and a threshold of 3, an alarm is sent naming A, B and C.
						if (status.get(name) == 0)
						{
							message = message + name + " ";
							bad_cnt++;
						}
					}

					if (logger.isDebugEnabled())
					{
						logger.info("bad station number: " + bad_cnt);
						logger.info(message);
					}
					if (bad_cnt >= alarmStationCount)
					{
						logger.warn("bad station number: " + bad_cnt);
						logger.warn(message);
						try
						{
							// A failed send is only logged, and the next window starts at once
							// without the five-minute sleep.
							doBPCall(message);
						}
						catch (Exception ex)
						{
							logger.warn(ex.getMessage(), ex);
						}
					}
				}
			}
			catch (Exception ex)
			{
				// After the sleep, the outer loop calls client.init again before polling resumes.
				logger.warn(ex.getMessage(), ex);
				try
				{
					Thread.sleep(5 * 60 * 1000);
				}
				catch (Exception e)
				{
				}
			}
		} // while(true)
	}

	void doBPCall(String message)
	{
		// send message to BP
		sendMessage.send(message);
	}

	/**
	 * Opens the port at 4800 baud with 8 data bits, 1 stop bit and no parity, waiting up to 3000
	 * ms to open it. It writes cancelAlarm, then sound_msg, then closes. Port lookup and open
	 * errors are rethrown as plain Exceptions carrying the original message.
	 */
	void doSoundAlarm() throws Exception
	{
		SerialParameters sp = new SerialParameters();
		sp.setPortName(sound_port);
		sp.setBaudRate(4800);
		CommPortIdentifier portId;
		SerialPort sPort;
		OutputStream os;

		// open a serial port
		try
		{
			portId = CommPortIdentifier.getPortIdentifier(sp.getPortName());
		}
		catch (NoSuchPortException e)
		{
			throw new Exception(e.getMessage());
		}

		try
		{
			sPort = (SerialPort) portId.open("IPServerAlarm", 3000);
		}
		catch (PortInUseException e)
		{
			throw new Exception(e.getMessage());
		}

		try
		{
			// If these settings are unsupported, the error is ignored and writing goes ahead with
			// the port's existing settings.
			sPort.setSerialPortParams(4800, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		}
		catch (UnsupportedCommOperationException e)
		{
		}

		try
		{
			os = sPort.getOutputStream();
			os.write(cancelAlarm);
			os.flush();
			os.write(sound_msg);
			os.flush();

			os.close();
			sPort.close();

		}
		catch (IOException e)
		{
			// The port is closed before rethrowing, so it is not left open.
			sPort.close();
			throw new Exception("Error opening I/O streams");
		}
	}

	public SendMessage getSendMessage()
	{
		return sendMessage;
	}

	public void setSendMessage(SendMessage sendMessage)
	{
		this.sendMessage = sendMessage;
	}

	public int getAlarmStationCount()
	{
		return alarmStationCount;
	}

	public void setAlarmStationCount(int alarmStationCount)
	{
		this.alarmStationCount = alarmStationCount;
	}

	public LissClient getClient()
	{
		return client;
	}

	public void setClient(LissClient client)
	{
		this.client = client;
	}

	public List<String> getMonStation()
	{
		return monStation;
	}

	public void setMonStation(List<String> monStation)
	{
		this.monStation = monStation;
		// Seeds every monitored name with 0; the list must not be null.
		status = new Hashtable<String, Integer>();
		for (String name : monStation)
		{
			logger.info(name);
			status.put(name, 0);
		}
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
		// Values below 1 are raised to 1, so each window makes at least 2 polls.
		if (timeout < 1)
			this.timeout = 1;

	}

	public static void main(String args[])
	{
		Log4jConfig.loadForMain("SSSAlarm.properties");
		ApplicationContext ctx = new FileSystemXmlApplicationContext(new String[]
		{
				"SSSAlarm.xml" });
		SSSAlarm sssAlarm = (SSSAlarm) ctx.getBean("sssAlarm");
		// Runs the endless run() loop on a new thread.
		new Thread(sssAlarm).start();
	}
}
