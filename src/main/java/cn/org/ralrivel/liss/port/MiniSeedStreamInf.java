/*
 * Defines a miniSEED data port whose listeners can be added and removed, which can be opened,
 * closed and connected to a server, and which reads raw miniSEED frames, reports station codes and
 * filters records through accept.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;

public interface MiniSeedStreamInf 
{
	public void addMiniSeedPortEventListener(MiniSeedPortEventListener miniSeedPortEventListener);
	public void removeMiniSeedPortEventListener(MiniSeedPortEventListener miniSeedPortEventListener);
	public void openPort();
	public void closePort();
	public boolean connectServer();
	public boolean connectOK();
	public byte[] readMiniSeedFrame()  throws IOException;
	public String[] getStationCode();
	public boolean accept(GenericMiniSeedRecord miniSeedRecord);
}
