/*
 * Reads cfg/sms.xml once, in the constructor, and uses it to fill in the connection settings, the
 * message texts and the groups of people together with their phone numbers. Every person's phone
 * number is appended to one ";"-separated string. send() splits that string and passes the
 * numbers, together with the title and the message, to the SendSMS set on the client. A sender
 * must be set before send() is called. The SendSMSByGW overload of setSender also copies the
 * current connection fields into that sender.
 */
package cn.org.ralrivel.sms;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 解析sms.xml 得到消息收发中的参数
 */
public class SMSClient
{
	static Logger logger = Logger.getLogger(SMSClient.class);

	/**
	 * The path is relative, so SAXBuilder.build resolves it as a system ID rather than looking it
	 * up on the classpath.
	 */
	private static String SMS_CONF = "cfg/sms.xml";

	private String gateway = "203.0.113.10";

	private int port = 80;

	private String eid = "YOUR_EID";

	private String uid = "YOUR_UID";

	private String pwd = "YOUR_PASSWORD";

	/**
	 * Stays null if parsing fails before the group section is reached.
	 */
	private Group groups[] = null;

	/**
	 * 消息，来自于配置文件
	 */
	private String messages[];

	/**
	 * 消息接收人的手机号码，来自于配置文件
	 */
	private String phonesSMS = "13800000000;";
	/**
	 * 待发送的消息
	 */
	private String messageSMS = "Hello, test";

	private SendSMS sender;// 短信发送具体网关

	private String msgTitle = "自动定位结果：";

	public SendSMS getSender()
	{
		return sender;
	}

	public void setSender(SendSMS sender)
	{
		this.sender = sender;
	}

	/**
	 * Java picks this overload by the argument's static type, which is why main casts before
	 * calling it. The fields are copied at call time, so later calls to setGateway, setPort and
	 * the other setters do not reach this sender.
	 */
	public void setSender(SendSMSByGW sender)
	{
		this.sender = sender;

		sender.setGateway(gateway);
		sender.setPort(port);
		sender.setEid(eid);
		sender.setUid(uid);
		sender.setPassword(pwd);
	}

	public SMSClient()
	{
		init();
	}

	/**
	 * 发送短信通知，标题加内容发送给所有配置的手机号码
	 * 
	 * @return 发送结果
	 */
	public int send()
	{
		// Empty tokens are skipped, so "13800000000;13900000000;" gives two numbers and no
		// trailing empty entry. An empty string gives a zero-length array.
		StringTokenizer st = new StringTokenizer(phonesSMS, ";");
		String phones[] = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens())
		{
			phones[i++] = st.nextToken();
		}
		// The title is joined to the message with no separator.
		return sender.send(phones, msgTitle + messageSMS);
	}

	public static void main(String args[]) throws Exception
	{
		SMSClient c = new SMSClient();
		// the gateway: bean args[0] (meipGW, cqsmsGW, jassonGW) of SMSClient.xml
		SendSMS s = (SendSMS) new FileSystemXmlApplicationContext("SMSClient.xml")
				.getBean(args.length > 0 ? args[0] : "jassonGW");
		// A SendSMSByGW is routed to the overload that also passes it the connection settings read
		// from the file.
		if (s instanceof SendSMSByGW)
			c.setSender((SendSMSByGW) s);
		else
			c.setSender(s);
		c.setMsgTitle("国家备份中心自动：");
		c.setMessageSMS("测试，你好，别理我，一辈子别碰电脑,收到请回我。");
		c.send();
	}

	private void init()
	{
		try
		{
			SAXBuilder sb = new SAXBuilder();
			// A JDOMException or IOException from here on is only logged. Fields assigned before
			// the failure keep their new values, and the rest keep their defaults.
			Document doc = sb.build(SMS_CONF);
			Element root = doc.getRootElement();
			Namespace tns = Namespace.getNamespace("tns",
					"http://ralrivel.org.cn/sms");

			XPath xpath = XPath.newInstance("//tns:connection");
			xpath.addNamespace(tns);
			List list = xpath.selectNodes(root);
			if (list.size() == 0)
			{
				logger.warn("Warning: " + SMS_CONF +
						" should include connection tag!");
			}
			else
			{
				// "//" searches the whole document, and only the first connection element is used.
				Element connection = (Element) list.get(0);

				gateway = connection.getAttributeValue("gateway");
				try
				{
					// A missing or non-numeric port attribute makes parseInt throw
					// NumberFormatException, which falls back to 80.
					port = Integer.parseInt(connection.getAttributeValue("port"));
				}
				catch (NumberFormatException nfEx)
				{
					port = 80;
				}
				// getAttributeValue returns null for a missing attribute, so these fields can
				// become null.
				eid = connection.getAttributeValue("eid");
				uid = connection.getAttributeValue("uid");
				pwd = connection.getAttributeValue("pwd");
			}

			xpath = XPath.newInstance("//tns:message");
			xpath.addNamespace(tns);
			list = xpath.selectNodes(root);
			list = xpath.selectNodes(root);
			int size = list.size();
			// With no message elements this is an empty array, not null.
			messages = new String[size];
			for (int i = 0; i < messages.length; i++)
			{
				Element message = (Element) list.get(i);
				messages[i] = message.getAttributeValue("content");
			}

			xpath = XPath.newInstance("//tns:group");
			xpath.addNamespace(tns);
			list = xpath.selectNodes(root);
			size = list.size();
			groups = new Group[size];
			// Each phone number is followed by ";". For example, two persons give "a;b;", which is
			// the format send() splits.
			StringBuffer ph = new StringBuffer();
			for (int i = 0; i < size; i++)
			{
				Element group = (Element) list.get(i);
				groups[i] = new Group();
				groups[i].name = group.getAttributeValue("name");
				// Only direct children in the tns namespace count as persons.
				List personList = group.getChildren("person", tns);
				int size_person = personList.size();
				groups[i].persons = new Person[size_person];
				for (int j = 0; j < size_person; j++)
				{
					Element person = (Element) personList.get(j);
					groups[i].persons[j] = new Person();
					groups[i].persons[j].phone = person
							.getAttributeValue("phone");
					ph.append(groups[i].persons[j].phone + ";");

					groups[i].persons[j].name = person.getAttributeValue("name");
				}
			}
			// If there are no groups, this sets an empty string, and send() then passes zero
			// numbers.
			this.setPhonesSMS(ph.substring(0));
			logger.info("phones : " + phonesSMS);
		}
		catch (JDOMException ex)
		{
			logger.warn(ex.getMessage(), ex);
		}
		catch (IOException ioEx)
		{
			logger.warn(ioEx.getMessage(), ioEx);
		}
	}

	public static class Group
	{
		public String name;

		public Person persons[];
	}

	public static class Person
	{
		public String phone;

		public String name;

		@Override
		public String toString()
		{
			return name;
		}
	}

	public Group[] getGroups()
	{
		return groups;
	}

	public String getEid()
	{
		return eid;
	}

	public String getGateway()
	{
		return gateway;
	}

	public int getPort()
	{
		return port;
	}

	public String getPwd()
	{
		return pwd;
	}

	public String getUid()
	{
		return uid;
	}

	/**
	 * get message
	 * 
	 * @return message 内容
	 */
	public String getMessageSMS()
	{
		return messageSMS;
	}

	/**
	 * get phones
	 * 
	 * @return phones phones
	 */
	public String getPhonesSMS()
	{
		return phonesSMS;
	}

	public String[] getMessages()
	{
		return messages;
	}

	public void setEid(String eid)
	{
		this.eid = eid;
	}

	public void setGateway(String gateway)
	{
		this.gateway = gateway;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public void setPwd(String pwd)
	{
		this.pwd = pwd;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public void setMessageSMS(String messageSMS)
	{
		this.messageSMS = messageSMS;
	}

	public void setPhonesSMS(String phonesSMS)
	{
		this.phonesSMS = phonesSMS;
	}

	public void setMessages(String[] messages)
	{
		this.messages = messages;
	}

	public String getMsgTitle()
	{
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle)
	{
		this.msgTitle = msgTitle;
	}
}
