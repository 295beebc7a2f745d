/*
 * Extends DataFrameInput with connecting to a network source, a preparation step, and reporting
 * host and port.
 */
package cn.org.ralrivel.liss.port;

import java.io.IOException;

public interface NetworkDataFrameInput extends DataFrameInput {
	
	public boolean connect() throws IOException;
	public boolean prepareProcess() throws IOException;
	public String getHost();
	public int getPort();
}
