package cn.org.ralrivel.liss.client;

/**
 * Representation type of the transfers, sent with TYPE; record streams need BINARY.
 */
public enum LissTransferType {
	/**
	 * The code is the letter sent with TYPE, so BINARY is sent as "I".
	 */
	ASCII("A"), BINARY("I");

	private final String code;

	LissTransferType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
