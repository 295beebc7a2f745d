/*
 * Carries a generic MiniSEED record to listeners, with the port that produced it as the event
 * source.
 */
package cn.org.ralrivel.liss.port.event;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.util.EventObject;

public class MiniSeedPortEvent extends EventObject {
		 private GenericMiniSeedRecord gmsRec;
       
		 public MiniSeedPortEvent( Object miniSeedPort, GenericMiniSeedRecord gmsRec )
		 {
		    super( miniSeedPort );
		    this.gmsRec = gmsRec;
		 }

		 public GenericMiniSeedRecord getGenericMiniSeedRecord()
		 {
		    return gmsRec ;
		 }

		 public static final int DATA_AVAILABLE = 1;
}
