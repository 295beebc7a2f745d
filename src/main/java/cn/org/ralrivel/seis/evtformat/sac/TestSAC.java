/*
 * Reads one event file from a fixed path under /tmp and passes it to SAC.evtData2SAC, which writes
 * under /tmp.
 */
package cn.org.ralrivel.seis.evtformat.sac;

import cn.org.ralrivel.seis.evtformat.EvtData;

import java.io.File;
import java.io.IOException;

public class TestSAC {

public static void main(String[] args) throws IOException{
	EvtData evt = EvtData.readEvtData("/tmp/d/CAZ.20061003.CTN");
	SAC.evtData2SAC(evt,1,new File("/tmp"), false);
	
}
}
