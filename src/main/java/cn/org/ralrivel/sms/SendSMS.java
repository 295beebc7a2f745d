package cn.org.ralrivel.sms;

/**
 * 短信发送网关
 */
public interface SendSMS
{
	/**
	 * 发送消息给各手机号码
	 * 
	 * @return 发送结果
	 */
	int send(String[] phones, String msg);
}
