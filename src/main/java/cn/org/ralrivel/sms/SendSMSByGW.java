/*
 * Extends SendSMS with setters for gateway, port, eid, uid and password.
 */
package cn.org.ralrivel.sms;

/**
 * 需要网关地址和帐号的短信发送网关，由 SMSClient 按 cfg/sms.xml 设置
 */
public interface SendSMSByGW extends SendSMS
{
	void setGateway(String gateway);

	void setPort(int port);

	void setEid(String eid);

	void setUid(String uid);

	void setPassword(String password);
}
