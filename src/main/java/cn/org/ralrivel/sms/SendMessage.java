/*
 * Wraps one SMSClient: the constructor gives it the sender, using the SendSMSByGW setter when the
 * sender has that type, and send sets the message and returns the client's result.
 */
package cn.org.ralrivel.sms;

/**
 * 把报警消息经 SMSClient（cfg/sms.xml 中的网关与接收人）发送出去
 */
public class SendMessage
{
	private SMSClient client = new SMSClient();

	public SendMessage(SendSMS sender)
	{
		if (sender instanceof SendSMSByGW)
			client.setSender((SendSMSByGW) sender);
		else
			client.setSender(sender);
	}

	public int send(String msg)
	{
		client.setMessageSMS(msg);
		return client.send();
	}
}
