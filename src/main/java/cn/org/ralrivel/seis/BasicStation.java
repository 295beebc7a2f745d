package cn.org.ralrivel.seis;

/**
 * A station named by its network and station codes.
 */
public class BasicStation {
	private String net;
	private String sta;

	/**
	 * The codes are stored as given, with no trimming or null check.
	 */
	public BasicStation(String net, String sta) {
		this.net = net;
		this.sta = sta;
	}

	public String getNet() { return net; }
	public String getSta() { return sta; }
}
