/*
 * Sends a text through the APIClient library. Each send call opens a fresh client with the
 * configured gateway, user, password, apiCode and dbName, and releases it afterwards. A failed
 * init is only logged, so sendSM still runs and reports its own error code. send maps result codes
 * to log messages and returns either the recipient count or the negative code.
 */
package cn.org.ralrivel.sms;

import com.jasson.im.api.APIClient;

import org.apache.log4j.Logger;

public class JassonGW implements SendSMS {

	static Logger logger = Logger.getLogger(JassonGW.class);
	/**
	 * Replaced by every init; release must follow an init, or it dereferences null.
	 */
	private APIClient handler = null;
	private String gateway = "10.44.8.40";
	private String apiCode = "YOUR_API_CODE";
	private String user="mas";
	private String password = "YOUR_PASSWORD";
	private String dbName = "mas";
	private String wapURL = null;

	public void init() {
		handler = new APIClient();

		int connectRe = handler.init(gateway, user, password, apiCode, dbName);
		if (connectRe == 0) {
			logger.info("初始化成功");
		} else if (connectRe == -1) {
			logger.warn("连接失败");
		} else if (connectRe == -7) {
			logger.warn("apiCode不存在");
		} 
		// Any nonzero code also gets this generic warning, so -1 and -7 are logged twice.
		if (connectRe!=0)
			logger.warn("连接失败. 代码：" + connectRe);
	}

	public void release() {
		handler.release();
	}

	/**
	 * 发送消息
	 */
	public int send(String[] phones,String msg) {
		init();

		long smID = 1;
		long sourceID = 1;
		int result = 0;

		// A null or empty wapURL selects the overload without a URL.
		if (wapURL == null || wapURL.length() == 0)
			result = handler.sendSM(phones, msg, smID, sourceID);
		else {
			result = handler.sendSM(phones, msg, smID, sourceID, wapURL);
		}
		release();

		if (result == 0) {
			logger.info("发送成功\n");
			// Success returns the recipient count, so an empty phones array yields 0; failures
			// return the negative code from sendSM.
			return phones.length; 
		} else if (result == -9) {
			logger.warn("未初始化");
		} else if (result == -1) {
			logger.warn("数据库连接失败");
		} else if (result == -6) {
			logger.warn("参数错误");
		} else if (result == -8) {
			logger.warn("消息内容太长");
		} else if (result == -3) {
			logger.warn("数据库插入错误");
		} else {
			logger.warn("出现其他错误: " + result);
		}
		return result;
	}

	public String getApiCode() {
		return apiCode;
	}

	public void setApiCode(String apiCode) {
		this.apiCode = apiCode;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String uid) {
		this.user = uid;
	}

	/**
	 * @return the ip
	 */
	public String getGateway() {
		return gateway;
	}

	/**
	 * @param gateway the ip to set
	 */
	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public void setWapURL(String wapURL) {
		this.wapURL = wapURL;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public static void main(String[] args) throws Exception {
		JassonGW t = new JassonGW();
		// Exactly five arguments override the settings; otherwise the literal defaults are used.
		boolean a = args.length == 5; // host user password apiCode dbName
		t.setGateway(a ? args[0] : "10.44.8.40");
		t.setUser(a ? args[1] : "mas");
		t.setPassword(a ? args[2] : "YOUR_PASSWORD");
		t.setApiCode(a ? args[3] : "YOUR_API_CODE");
		t.setDbName(a ? args[4] : "mas");
		t.send(new String[]{"10000000001","10000000002","10000000003"}, "测试，你好，别理我，一辈子别碰电脑,收到请回我！");
	}

	
}
