/*
 * Serializable holder for one channel's name, number, factor, response step and raw response
 * bytes.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.Serializable;

class CHA_PAR implements Serializable {
	static final long serialVersionUID = 8560827091422677397L;
	public String name;
	public int no;
	public float factor;
	public int respstep;
	public byte[] resp;

	public CHA_PAR() {
		this.name = "";
		// Each new instance allocates a 12288-byte response buffer.
		this.resp = new byte[12288];

	}
}
