/*
 * Builds and converts the persistence entities for a seismic event: an EventInfo with its
 * catalogs, phases, magnitudes, dataless header and compressed waveform records, made from
 * in-memory SourceParam, Phase and EvtData objects. buildEventInfo drives the main path: it gets a
 * free event id, picks the catalog and phase subclasses from autoFlag, converts each phase with
 * phase2EntityPhase, fills origin fields and magnitudes with sourceParam2Catalog, then either
 * encodes waveforms with addWaveForm or records an offline file. Event and catalog ids come from a
 * counter that is raised until SeedVolumeService finds no existing row. Magnitude types are looked
 * up through a static cache that all callers share. resetEventInfo and resetDataless set every id
 * in an entity graph to 0.
 */
package cn.org.ralrivel.seis;

import JSci.maths.ArrayMath;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogA;
import cn.org.ralrivel.jopens.entity.CatalogC;
import cn.org.ralrivel.jopens.entity.CatalogI;
import cn.org.ralrivel.jopens.entity.CatalogR;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.MagA;
import cn.org.ralrivel.jopens.entity.MagC;
import cn.org.ralrivel.jopens.entity.MagI;
import cn.org.ralrivel.jopens.entity.MagR;
import cn.org.ralrivel.jopens.entity.MagType;
import cn.org.ralrivel.jopens.entity.OffLineInfo;
import cn.org.ralrivel.jopens.entity.PhaseA;
import cn.org.ralrivel.jopens.entity.PhaseC;
import cn.org.ralrivel.jopens.entity.PhaseI;
import cn.org.ralrivel.jopens.entity.PhaseR;
import cn.org.ralrivel.jopens.entity.ReirInfo;
import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.WaveformEvent;
import cn.org.ralrivel.jopens.entity.seed.Abbreviation;
import cn.org.ralrivel.jopens.entity.seed.Blockette010;
import cn.org.ralrivel.jopens.entity.seed.Blockette030;
import cn.org.ralrivel.jopens.entity.seed.Blockette031;
import cn.org.ralrivel.jopens.entity.seed.Blockette032;
import cn.org.ralrivel.jopens.entity.seed.Blockette033;
import cn.org.ralrivel.jopens.entity.seed.Blockette034;
import cn.org.ralrivel.jopens.entity.seed.Blockette051;
import cn.org.ralrivel.jopens.entity.seed.Blockette072;
import cn.org.ralrivel.jopens.entity.seed.Blockette074;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Corner;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.HistoryValue;
import cn.org.ralrivel.jopens.entity.seed.Magnitude;
import cn.org.ralrivel.jopens.entity.seed.Pair;
import cn.org.ralrivel.jopens.entity.seed.Response;
import cn.org.ralrivel.jopens.entity.seed.Response055;
import cn.org.ralrivel.jopens.entity.seed.Span;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.entity.seed.TimeSpan;
import cn.org.ralrivel.jopens.entity.seed.VolumeIndex;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.TimeSeries;
import cn.org.ralrivel.seis.evtformat.seed.SeedVolume;

import edu.valrotra.miniseedutils.steim.GenericCompressMiniSeedRecord;
import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;
import edu.valrotra.timeutils.TimeStamp;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

public class EventInfoUtils 
{
    static Logger logger = Logger.getLogger(EventInfoUtils.class);

    /**
     * Six-digit zero-padded pattern that addWaveForm writes into the first six bytes of each
     * compressed record as its sequence number, e.g. seq 7 becomes "000007". This one static
     * instance is shared by every call.
     */
    private static DecimalFormat fmt = new DecimalFormat("000000");
    /**
     * Cache of MagType rows keyed by id, filled lazily by findMagTypeById. Only ids that the
     * service resolves are stored, so an unknown id goes back to the service on every lookup.
     */
    private static Hashtable<String, MagType> mtTbl = new Hashtable<String, MagType>(16);
    
    /**
     * Checks the cache first and falls back to the service on a miss. A null result is returned
     * but not cached.
     */
    private static MagType findMagTypeById(SeedVolumeService svs,String id)
    {
        MagType mt = mtTbl.get(id);
        if ( mt == null )
        {
            mt = svs.findMagTypeById(id);
            if ( mt != null )
                mtTbl.put(id, mt);
        }
        return mt;
    }
    
    
    /**
     * Formats eventId.type.sequence with the sequence padded to three digits, e.g.
     * ("XX.202001011230.0001", 'C', 1) gives "XX.202001011230.0001.C.001". Values above 999 simply
     * print with more digits. No database check is made here.
     */
    public static String getCatalogId(String eventId,char type,int cata_seq)
    {
        StringBuilder sb = new StringBuilder();
        Formatter fmt = new Formatter(sb);
        fmt.format("%1$s.%2$c.%3$03d", eventId,type,cata_seq);
        return sb.substring(0);
    }
    
    /**
     * Tries sequence 1, 2, 3 … and returns the first id for which findCatalog returns null, so ids
     * .001 and .002 already stored yield .003. The id is only checked, not stored, so it stays
     * free only until some catalog is saved under it.
     */
    public static String getCatalogId(String eventId,char type,SeedVolumeService svs)
    {
        int n = 1;
        String cataId ="";
        Catalog c=null ;
        do
        {
            StringBuilder sb = new StringBuilder();
            Formatter fmt = new Formatter(sb);
            fmt.format("%1$s.%2$c.%3$03d", eventId,type,n++);
            cataId = sb.substring(0);
            c = svs.findCatalog(cataId);
        } while (c != null);
        return cataId ;
    }
    
    /**
     * Asks whether the event already holds its first correction catalog, the one with sequence 001
     * and type 'C'. Catalogs with higher C sequences are not considered.
     */
    public static boolean isCatalogCExist(EventInfo evtInfo)
    {
        if (evtInfo == null)
            return false;
        
        return isExist(getCatalogId(evtInfo.getEventId(), 'C', 1) ,evtInfo);
    }
    
    /**
     * Linear scan comparing ids with equals. Returns false for a null event, but
     * evtInfo.getCatalogs() must not be null, and every catalog in it must have a non-null id.
     */
    public static boolean isExist(String cataId,EventInfo evtInfo)
    {
        if (evtInfo == null)
            return false ;
        
        List<Catalog> cls = evtInfo.getCatalogs();
        boolean found = false ;
        for ( Catalog c : cls )
        {
            if ( c.getId().equals(cataId) )
            {
                found = true;
                break ;
            }                
        }
        return found ;
    }
    
    /**
     * Format: network code, then date and time, then longitude width 7, latitude width 6 and
     * magnitude with a leading space, e.g. "XX.2020-01-01 12:30:00 103.50 30.20 4.5". A magnitude
     * at or below -9999, the missing-value sentinel, prints as -9.9.
     */
    public static String getCatalogName(SourceParam s, String netCode, SeedVolumeService svs)
    {
        StringBuilder sb = new StringBuilder();
        Formatter fmt = new Formatter(sb);
        fmt.format("%1$s.%2$tF %2$tT%3$7.2f%4$6.2f%5$ 3.1f",
                netCode,s.getOriginTime(), s.getLon(), s.getLat(), s.getM() > -9999 ? s.getM(): -9.9);
        return sb.substring(0);
    }
    
    /**
     * Event id is netCode.yyyyMMddHHmm.NNNN, e.g. "XX.202001011230.0001". The four-digit counter
     * is raised until findEventInfo returns null, so a second event in the same minute gets .0002.
     */
    public static String getEventId(Date originTime, String netCode, SeedVolumeService svs)
    {
        int n = 1;
        String eventId = null;

        do
        {
            StringBuilder sb = new StringBuilder();
            Formatter fmt = new Formatter(sb);
            fmt.format("%1$s.%2$tY%2$tm%2$td%2$tH%2$tM.%3$04d", netCode,originTime, n++);
            eventId = sb.substring(0);
        } while (svs.findEventInfo(eventId) != null);
        
        return eventId ;   
    }
    
    /**
     * Same probing as getEventId, but the time includes seconds and the counter has two digits,
     * e.g. "XX.20200101123000.01".
     */
    public static String getRtsEventId(Date originTime, String netCode, SeedVolumeService svs)
    {
        int n = 1;
        String eventId = null;

        do
        {
            StringBuilder sb = new StringBuilder();
            Formatter fmt = new Formatter(sb);
            fmt.format("%1$s.%2$tY%2$tm%2$td%2$tH%2$tM%2$tS.%3$02d", netCode,originTime, n++);
            eventId = sb.substring(0);
        } while (svs.findEventInfo(eventId) != null);
        
        return eventId ;   
    }

    /**
     * Copies the same-named properties first, then overwrites the fields whose encodings differ
     * between the two types. Reflection failures are only printed, and the method goes on with
     * whatever was copied. The phase type, record type and time fraction must be non-null, because
     * equals and getTime are called on them directly.
     */
    public static Phase entityPhase2Phase(cn.org.ralrivel.jopens.entity.Phase dbPh,Phase ph)
    {
        try
        {
            BeanUtils.copyProperties(ph, dbPh);
        } 
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }

        // Channel identity is held in a ChannelLocator on the entity, but as four separate codes
        // on Phase.
        cn.org.ralrivel.jopens.entity.ChannelLocator cl = dbPh.getChannelLocator();
        ph.setNetCode(cl.getNetCode());
        ph.setStationCode(cl.getStationCode());
        ph.setLocId(cl.getLocId());
        ph.setChanCode(cl.getChanCode());
        
        // "time" maps to an arrival phase and "amp" to an amplitude phase. The amplitude kind is
        // mapped only for amplitude phases: "half" becomes single amplitude and "full" becomes
        // double. Other strings leave the copied values unchanged.
        if ( dbPh.getPhaseType().equals("time") )
            ph.setPhaType(Phase.AT);
        else if ( dbPh.getPhaseType().equals("amp") )
        {
            ph.setPhaType(Phase.MA);
            
            if ( dbPh.getAmpType().equals("half") )
                ph.setAmpType(Phase.SINGLE_AMP);
            else if ( dbPh.getAmpType().equals("full") )
                ph.setAmpType(Phase.DOUBLE_AMP);
        }

        // The stored fraction is in tenths of a millisecond (phase2EntityPhase writes ms*10). For
        // example, 4567 adds 456 ms, and integer division drops the last digit.
        ph.setPhaseTime( new Date( dbPh.getPhaseTime().getTime() +
                dbPh.getPhaseTimeFrac() / 10) );
        
        // Record type codes map as V→1, D→0, A→2, SD→3. Any other code keeps whatever the bean
        // copy set.
        if ( dbPh.getRecType().equals("V") )
            ph.setRecType(1);
        else if ( dbPh.getRecType().equals("D") )
            ph.setRecType(0);
        else if ( dbPh.getRecType().equals("A") )
            ph.setRecType(2);
        else if ( dbPh.getRecType().equals("SD") )
            ph.setRecType(3);
        
        // The process type letter comes from the entity subclass. A plain entity Phase leaves it
        // unchanged.
        if ( dbPh instanceof PhaseA)
            ph.setProcessType('A');
        else if ( dbPh instanceof PhaseI)
            ph.setProcessType('I');
        else if ( dbPh instanceof PhaseC)
            ph.setProcessType('C');
        else if ( dbPh instanceof PhaseR)
            ph.setProcessType('R');
        
        return ph ;
    }
    
    /**
     * Groups a catalog's phases by ChannelLocator.toString(), so all phases of one channel share a
     * vector and keep their catalog order. The order of the vectors in the returned array follows
     * Hashtable iteration, not station or arrival order. An empty catalog gives a zero-length
     * array.
     */
    public static Vector<Phase>[] buildAllStationPhases( Catalog cata )
    {
        Hashtable<String,Vector<Phase>> tbl = new Hashtable<String,Vector<Phase>>();
        
        for ( cn.org.ralrivel.jopens.entity.Phase dbPh : cata.getPhases() )
        {
            String key = dbPh.getChannelLocator().toString();
            Vector<Phase> vec = tbl.get(key);
            
            if ( vec == null )
            {
                vec = new Vector<Phase>();
                tbl.put(key, vec);
            }
            
            Phase ph = new Phase();
            entityPhase2Phase(dbPh, ph);            
            vec.add( ph );
        }
        
        Vector[] vecs = new Vector[tbl.values().size()];
        tbl.values().toArray(vecs);
        
        return vecs ;
    }
    
    /**
     * Copies the top-level properties of the event into a new EventInfo and drops the dataless
     * header from the copy. Every catalog reached through the copy is then pointed at the new
     * event, and the ids of its magnitudes and phases are set to 0 with their back-references
     * repaired. Copy failures are printed and the partly filled object is still returned.
     */
    public static EventInfo copyEventInfo(EventInfo from)
    {
        EventInfo to = new EventInfo();
        try
        {
            BeanUtils.copyProperties(to, from);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        to.setDataless(null);
        
        for ( Catalog c : to.getCatalogs() )
        {
            c.setEventInfo(to);
            for ( Mag m: c.getMags() )
            {
                m.setId(0L);
                m.setCatalog(c);
            }
            
            for( cn.org.ralrivel.jopens.entity.Phase p : c.getPhases() )
            {
                p.setId(0L);
                p.setCatalog(c);
            }
        }
        
        return to ;
    }
    
    /**
     * Chooses a magnitude type from the amplitude name's prefix, e.g. "SMN" gives ML, "LE" gives
     * Ms and "PMZ" gives mb; any other name gives "M". "SM" is tested before "L". The result is
     * never null, but ampName must not be null.
     */
    public static String getMagType(String ampName)
    {
        if ( ampName.startsWith("SM") )
            return "ML";
        if ( ampName.startsWith("L") )
            return "Ms";
        if ( ampName.startsWith("PM") )
            return "mb";
        
        return "M";
    }
    
    /**
     * Inverse of entityPhase2Phase: a bean copy followed by explicit re-encoding of channel, time
     * fraction, phase type, amplitude type, record type and magnitude type. When svs is null,
     * magnitude types are built in memory with only an id, so no lookup is made. The phase time
     * must be non-null.
     */
    public static cn.org.ralrivel.jopens.entity.Phase phase2EntityPhase(Phase ph, cn.org.ralrivel.jopens.entity.Phase dbPh,SeedVolumeService svs)
    {
        try
        {
            BeanUtils.copyProperties(dbPh, ph);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        
        dbPh.setChannelLocator(new cn.org.ralrivel.jopens.entity.ChannelLocator(ph.getNetCode(),
                ph.getStationCode(), ph.getLocId(), ph.getChanCode()));
        // Keeps the sub-second part in tenths of a millisecond, e.g. a time ending in .456 s
        // stores 4560. The last digit is therefore always 0.
        dbPh.setPhaseTimeFrac((int) (ph.getPhaseTime().getTime() % 1000) * 10);
        if ( ph.getPhaType() == Phase.AT )
        {
            dbPh.setPhaseType("time");
            // Arrival phases carry no amplitude kind.
            dbPh.setAmpType(null);
        }
        else if ( ph.getPhaType() == Phase.MA  )
        {
            dbPh.setPhaseType("amp");
            
            if ( ph.getAmpType() == Phase.SINGLE_AMP)
                dbPh.setAmpType("half");
            else if ( ph.getAmpType() == Phase.DOUBLE_AMP)
                dbPh.setAmpType("full");
            
            // An explicit magnitude name wins; otherwise the name is derived from the phase name's
            // prefix.
            String mn = ph.getMagName();
            if ( mn == null )
                mn = getMagType(ph.getPhaseName());
            
            
            if ( mn != null )
            {
                if ( svs != null )
                    dbPh.setMagType(findMagTypeById(svs,mn));
                else
                {
                    MagType mt = new MagType();
                    mt.setId(mn);
                    dbPh.setMagType(mt);
                }
            }
        }
        
        // Only 1, 0 and 2 have their own codes. Any other record type, including 3, is stored as
        // "SD".
        if ( ph.getRecType() == 1 )
            dbPh.setRecType("V");
        else if ( ph.getRecType() == 0 )
            dbPh.setRecType("D");
        else if ( ph.getRecType() == 2 )
            dbPh.setRecType("A");
        else
            dbPh.setRecType("SD");
        
        // NaN coming through the bean copy is stored as the -99999 sentinel, so the > -9999 test
        // below treats it as "no magnitude value".
        if ( Float.isNaN(dbPh.getMagVal()) )
            dbPh.setMagVal(-99999f);
        
        String mn = ph.getMagName();
        if ( mn == null )
            mn = getMagType(ph.getPhaseName());
    
        // A real magnitude value attaches a magnitude type to any phase, including arrival phases.
        // For an amplitude phase this repeats the lookup above with the same name.
        if ( mn != null && dbPh.getMagVal() > -9999 )
        {
            if ( svs != null )
                dbPh.setMagType(findMagTypeById(svs,mn));
            else
            {
                MagType mt = new MagType();
                mt.setId(mn);
                dbPh.setMagType(mt);
            }
        }
        
        return dbPh ;
    }
    
    /**
     * Be careful...setCatalog() is not set
     */
    private static Mag buildMag(Catalog catalog)
    {
        if ( catalog instanceof CatalogA )
            return new MagA();

        if ( catalog instanceof CatalogI )
            return new MagI();

        if ( catalog instanceof CatalogR )
            return new MagR();

        if ( catalog instanceof CatalogC )
            return new MagC();

        return new Mag();
    }

    
    /**
     * Fills one magnitude row. A NaN standard deviation becomes a null error, a NaN value becomes
     * -99999, and the gap is always the -99999 sentinel. With a service, an unknown type name is
     * logged and stored as a null type; without one, an in-memory type carrying only the name is
     * used.
     */
    private static void fillMag(Mag mag, Catalog c, float magVal, String magName, int magNum, float std,SeedVolumeService svs)
    {
        mag.setCatalog(c);
        mag.setMagStn(magNum);        
        if ( Float.isNaN(std) )
            mag.setMagError(null);
        else
            mag.setMagError(std);
        if ( Float.isNaN(magVal) )
            mag.setMagVal(-99999f);
        else
            mag.setMagVal(magVal);
        mag.setMagGap(-99999f);
        if ( svs != null ) {
            MagType mt = findMagTypeById(svs,magName);
            if (mt == null)
                logger.warn("CAN NOT found in DB: " + magName);
            mag.setMagType(mt);
        }
        else
        {
            MagType mt = new MagType();
            mt.setId(magName);
            mag.setMagType(mt);
        }
    }
    /**
     * Copies the catalog's same-named properties onto the source. Conversion failures are printed
     * and the partly filled source is returned.
     */
    public static SourceParam catalog2SourceParam(SourceParam source,Catalog c)
    {
        try
        {            
            BeanUtils.copyProperties(source, c);                
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return source ;
    }
    
    /**
     * Copies origin parameters onto the catalog, then replaces the catalog's magnitude set with a
     * new one. It holds one row for each magnitude in the source that is neither NaN nor at or
     * below -9999. Where per-station values exist, the station count is their number and the error
     * is their standard deviation; otherwise the count is -1 and the error is 0.
     */
    public static Catalog sourceParam2Catalog(SourceParam source,Catalog c,SeedVolumeService svs)
    {
        try
        {
            BeanUtils.copyProperties(c, source);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        c.setOriginTimeFrac( (int)(source.getOriginTime().getTime() % 1000 ) * 10);                
        // A negative vertical error marks the depth as fixed. This runs before the NaN replacement
        // below, so a NaN error does not set the flag and is later stored as -99999.
        if ( c.getErz() < 0) c.setDepfixFlag(1);
        
        Set<Mag> mags = new HashSet<Mag>();
        c.setMags(mags);
        
        // Ms never has per-station values here, so its count is always -1 and its error 0.
        if ( ! Double.isNaN(source.getMs()) &&
                source.getMs() > -9999 )
        {
            Mag mag = buildMag(c) ;
            int n = -1 ;
            fillMag(mag, c, (float)source.getMs(), "Ms",n,0f,svs);
            mags.add(mag);
        }
        
        if ( ! Double.isNaN(source.getMl()) &&
                source.getMl() > -9999 )
        {
            Mag mag = buildMag(c) ;

            int n = -1 ;
            float std = 0f;
            // With three station ML values, for example, n becomes 3 and std is
            // ArrayMath.standardDeviation of those three numbers.
            if (source.mag_ml != null && source.mag_ml.size() > 0 )
            {
                n = source.mag_ml.size() ;
                int i = 0;
                double[] mm = new double[source.mag_ml.size()];
                for ( Double f : source.mag_ml.values())
                    mm[i++] = f ;                
                std = (float) ArrayMath.standardDeviation(mm) ;
            }
            fillMag(mag, c, (float)source.getMl(), "ML",n,std,svs);
            mags.add(mag);
        }
        
        if ( ! Double.isNaN(source.getMwp()) &&
                source.getMwp() > -9999 )
        {
            Mag mag = buildMag(c) ;

            int n = -1 ;
            float std = 0f;
            if (source.mag_mwp_tsuboi != null && source.mag_mwp_tsuboi.size() > 0 )
            {
                n = source.mag_mwp_tsuboi.size() ;
                int i = 0;
                double[] mm = new double[source.mag_mwp_tsuboi.size()];
                for ( Double f : source.mag_mwp_tsuboi.values())
                    mm[i++] = f ;                
                std = (float) ArrayMath.standardDeviation(mm) ;
            }
            fillMag(mag, c, (float)source.getMwp(), "Mwp",n,std,svs);
            mags.add(mag);
        }
        
        if ( ! Double.isNaN(source.getMw()) &&
                source.getMw() > -9999 )
        {
            Mag mag = buildMag(c) ;

            int n = -1 ;
            float std = 0f;
            if (source.mag_mw != null && source.mag_mw.size() > 0 )
            {
                n = source.mag_mw.size() ;
                int i = 0;
                double[] mm = new double[source.mag_mw.size()];
                for ( Double f : source.mag_mw.values())
                    mm[i++] = f ;                
                std = (float) ArrayMath.standardDeviation(mm) ;
            }
            fillMag(mag, c, (float)source.getMw(), "Mw",n,std,svs);
            mags.add(mag);
        }
        
        
        if ( ! Double.isNaN(source.getMb()) &&
                source.getMb() > -9999 )
        {
            Mag mag = buildMag(c) ;

            int n = -1 ;
            float std = 0f;
            if (source.mag_mb != null && source.mag_mb.size() > 0 )
            {
                n = source.mag_mb.size() ;
                int i = 0;
                double[] mm = new double[source.mag_mb.size()];
                for ( Double f : source.mag_mb.values())
                    mm[i++] = f ;                
                std = (float) ArrayMath.standardDeviation(mm) ;
            }
            fillMag(mag, c, (float)source.getMb(), "Mb",n,std,svs);
            mags.add(mag);
        }
        
        if ( ! Double.isNaN(source.getMd()) &&
                source.getMd() > -9999 )
        {
            Mag mag = buildMag(c) ;
            // Md is stored without station statistics.
            fillMag(mag, c, (float)source.getMd(), "Md",-1,0f,svs);
            mags.add(mag);
        }
        
        if ( ! Double.isNaN(source.getMB()) &&
                source.getMB() > -9999 )
        {
            Mag mag = buildMag(c) ;

            int n = -1 ;
            float std = 0f;
            if (source.mag_mB != null && source.mag_mB.size() > 0 )
            {
                n = source.mag_mB.size() ;
                int i = 0;
                double[] mm = new double[source.mag_mB.size()];
                for ( Double f : source.mag_mB.values())
                    mm[i++] = f ;                
                std = (float) ArrayMath.standardDeviation(mm) ;
            }
            // The source's MB value is stored under the type name "mBB".
            fillMag(mag, c, (float)source.getMB(), "mBB",n,std,svs);
            mags.add(mag);
        }
        
        // NaN is replaced with the same -99999 sentinel used for magnitudes, so readers can use
        // one threshold test.
        if ( Float.isNaN(c.getM()))
            c.setM(-99999f);
        if ( Float.isNaN(c.getErh()))
            c.setErh(-99999f);
        if ( Float.isNaN(c.getErz()))
            c.setErz(-99999f);
                    
        return c ;
    }
    
    /**
     * Fills an existing catalog in place. If the catalog has no id, one is generated from its
     * subclass letter. The phase list is replaced by freshly converted phases, and the origin
     * fields, magnitudes and a name cut to 40 characters are then set. When phases is non-empty, c
     * must be one of the four subclasses: for any other type no phase entity is created and the
     * conversion gets a null target.
     */
    public static void buildCatalog(Catalog c, String eventId, SourceParam source, 
            Phase[] phases, SeedVolumeService svs)
    {
        long now = System.currentTimeMillis();
        
        if (c.getId() == null)
        {
            if ( c instanceof CatalogI )
                c.setId(EventInfoUtils.getCatalogId(eventId, 'I',svs));
            else if ( c instanceof CatalogA )        
                c.setId(EventInfoUtils.getCatalogId(eventId, 'A',svs));
            else if ( c instanceof CatalogR )        
                c.setId(EventInfoUtils.getCatalogId(eventId, 'R',svs));
            else if ( c instanceof CatalogC )        
                c.setId(EventInfoUtils.getCatalogId(eventId, 'C',svs));
        }
        
        List<cn.org.ralrivel.jopens.entity.Phase> dbPhs = new LinkedList<cn.org.ralrivel.jopens.entity.Phase>();
        c.setPhases(dbPhs);
        
        for ( Phase ph : phases )
        {
            cn.org.ralrivel.jopens.entity.Phase dbPh = null;
            if ( c instanceof CatalogI )
                dbPh = new PhaseI();
            else if ( c instanceof CatalogA )        
                dbPh = new PhaseA();
            else if ( c instanceof CatalogR )        
                dbPh = new PhaseR();
            else if ( c instanceof CatalogC )        
                dbPh = new PhaseC();
            
            phase2EntityPhase(ph, dbPh,svs);
            dbPhs.add(dbPh);
            dbPh.setCatalog(c);
        }
        
        // Runs after the phases are attached, so the catalog already has its id and phases when
        // origin fields and magnitudes are copied in.
        sourceParam2Catalog(source, c, svs);
        String catalogName = EventInfoUtils.getCatalogName(source, source.getNetCode(), svs);
        logger.info("catalog name: " + catalogName);
        // The name is cut to 40 characters before it is stored, e.g. a 41-character name loses its
        // last character.
        if ( catalogName.length() > 40)
            catalogName = catalogName.substring(0,40);
        c.setCataName(catalogName);
        
        // Logs the elapsed time of this call in milliseconds.
        logger.info("buildCatalog: " + (System.currentTimeMillis()-now));
        
    }
    
    /**
     * Builds a standalone 'R' catalog with the next free R id and wraps it in a ReirInfo whose
     * send and receive times are both now. Unlike buildCatalog, the catalog name is stored without
     * the 40-character cut.
     */
    public static ReirInfo buildReirInfo(String eventId, SourceParam source, 
            Phase[] phases, SeedVolumeService svs)
    {
        Catalog c = new CatalogR();
        c.setId(EventInfoUtils.getCatalogId(eventId, 'R',svs));
        logger.info("Gernerate Catalog Id: " + c.getId());
                
        List<cn.org.ralrivel.jopens.entity.Phase> dbPhs = new LinkedList<cn.org.ralrivel.jopens.entity.Phase>();
        ReirInfo info = new ReirInfo();
        info.setSendTime(new Date());
        info.setRecvTime(new Date());
        c.setPhases(dbPhs);
        info.setCatalog(c);
        
        for ( Phase ph : phases )
        {
            cn.org.ralrivel.jopens.entity.Phase dbPh = null;
            dbPh = new PhaseR();
            phase2EntityPhase(ph, dbPh, svs);
            dbPhs.add(dbPh);
            dbPh.setCatalog(c);
        }
        
        sourceParam2Catalog(source, c, svs);
        c.setCataName(EventInfoUtils.getCatalogName(source, source.getNetCode(), svs));
        return info ;
    }
    
    /**
     * Creates the event when info is null, or adds a new catalog to the given one. When offLine is
     * false, evt must be a SeedVolume because it is cast directly, and its dataless header is
     * used. The catalog kind comes from autoFlag: 'C', 'A' and 'R' choose their own subclasses,
     * and any other value gives 'I'. The waveform set is always replaced, by encoded records
     * online or by an OffLineInfo for offFile offline.
     */
    public static EventInfo buildEventInfo(EventInfo info, SourceParam source, 
            Phase[] phases, char autoFlag, EvtData evt,
            boolean offLine,File offFile,
            boolean bWF,int begSec,int cutSec,SeedVolumeService svs)
    {
        SeedVolume seed = null;
        
        if (!offLine)
            seed = (SeedVolume)evt;
 
        if ( info== null)
        {
            info = new EventInfo();
            info.setEventId( EventInfoUtils.getEventId(source.getOriginTime(),source.getNetCode(),svs));
            List<Catalog> catalogs = new LinkedList<Catalog>();
            info.setCatalogs(catalogs);
        }
        if ( !offLine )
        {
            Dataless dl = seed.getDataless();
            // The new header takes its seed configuration from the volume and a fresh volume
            // index, and has no time spans.
            Dataless myDl = new Dataless();
            myDl.setSeedConfig( dl.getSeedConfig());
            VolumeIndex vi = new VolumeIndex();
            Blockette010 b010 = new Blockette010();
            b010.setLogicalRecordLength(12);
            // The window starts begSec after the first channel's arrival time and lasts cutSec,
            // e.g. arrival 12:00:00, begSec 10 and cutSec 60 give 12:00:10 to 12:01:10. The
            // event's start and end are set to the same window.
            b010.setStartTime(new Timestamp( seed.getArrivalTime(0).getTime() + begSec * 1000 ));
            b010.setEndTime( new Timestamp( seed.getArrivalTime(0).getTime() + begSec * 1000L +
                    cutSec * 1000L) );
            vi.setBlockette010(b010);
            info.setStartTime( b010.getStartTime() );
            info.setEndTime( b010.getEndTime() );
            
            myDl.setVolumeIndex( vi );
            myDl.setTimeSpan(null);
            info.setDataless(myDl);
        }
        
        Set<WaveformEvent> wfs = new HashSet<WaveformEvent>();
            Catalog catalog = new CatalogI();
     
            if ( autoFlag == 'C' ) {
                catalog = new CatalogC();
                // Each branch asks the service for the next free sequence of its letter under this
                // event id.
                catalog.setId( EventInfoUtils.getCatalogId(info.getEventId(), 'C', svs));
            }
            else if ( autoFlag == 'A' ){
                catalog = new CatalogA();
                catalog.setId( EventInfoUtils.getCatalogId(info.getEventId(), 'A', svs));
            }
            else if ( autoFlag == 'R' ){

                catalog = new CatalogR();
                catalog.setId( EventInfoUtils.getCatalogId(info.getEventId(), 'R', svs));
            } else {
                catalog.setId( EventInfoUtils.getCatalogId(info.getEventId(), 'I', svs));
            }
            

            List<cn.org.ralrivel.jopens.entity.Phase> dbPhs = new LinkedList<cn.org.ralrivel.jopens.entity.Phase>();
            // Any link to a unified event is cleared on every call, including when an existing
            // info is passed in.
            info.setUniEventId(null);

            // The catalog is appended, so earlier catalogs of an existing info are kept.
            info.getCatalogs().add(catalog);
            catalog.setPhases(dbPhs);
            
            for ( Phase ph : phases )
            {
                // The phase subclass follows the same autoFlag rule as the catalog, so phases
                // always match their catalog's kind.
                cn.org.ralrivel.jopens.entity.Phase dbPh = new PhaseI();
                if ( autoFlag == 'C' )
                    dbPh = new PhaseC();
                else if ( autoFlag == 'A' )
                    dbPh = new PhaseA();
                else if ( autoFlag == 'R' )
                    dbPh = new PhaseR();
                phase2EntityPhase(ph, dbPh, svs);
                dbPhs.add(dbPh);
                dbPh.setCatalog(catalog);
            }
            
            sourceParam2Catalog(source, catalog, svs);
            catalog.setCataName(EventInfoUtils.getCatalogName(source, source.getNetCode(), svs));
        
        // Replaces any existing waveform set. addWaveForm then fills this new set.
        info.setWaveformEvents(wfs);      
        if (!offLine)
        {
            addWaveForm(info,seed,begSec,cutSec);
            info.setOffLineInfo(null);
        }
        else
        {
            OffLineInfo oli = new OffLineInfo();
            // Offline events keep only the file's absolute path and name; no waveform records are
            // attached.
            oli.setPath(offFile.getAbsolutePath());
            oli.setFileName(offFile.getName());
            info.setOffLineInfo(oli);
        }
                      
        return info ;
    }
    
    /**
     * For each channel, cuts cutSec seconds starting begSec into the trace and encodes them into
     * Steim level 2 compressed miniSEED records. Each record is wrapped as a WaveformEvent on
     * info. info.getWaveformEvents() must not be null. A null evtData adds nothing.
     */
    public static void addWaveForm( EventInfo info, EvtData evtData,int begSec,int cutSec)
    {           
        if ( evtData == null )
            return ;
        
        TimeSeries TS;
        short steimLevel = 2;
        short dframes = 63;
        // One encoder is reused for all channels. Its start time, rate and station codes are set
        // again for each channel before encoding.
        GenericCompressMiniSeedRecord cmsr = new GenericCompressMiniSeedRecord(steimLevel, dframes);
        int tcn = evtData.getTCN();
        
        for(int chn=0; chn < tcn; chn++) 
        {
            TS = evtData.getTimeSeries(chn);      
            cmsr.setStartTime(new TimeStamp(TS.getArrivalTime().getTime()+begSec*1000));  
            // The sample rate is cut to an integer, e.g. 19.5 Hz is treated as 19. That value
            // sizes the buffer and sets the offset.
            cmsr.setSampleRate((int)TS.getSampleRate());
            cmsr.setStationInfo(TS.getNetworkCode(),TS.getStationCode(),TS.getAuxId(),TS.getChannelCode());
            cmsr.setActivityFlag(0);
            double[] sdata = TS.getSampData();
            // At 100 Hz with begSec 10 and cutSec 60, begPnt is 1000 and buf holds 6000 samples
            // taken from indices 1000 to 6999. The trace must have at least begPnt plus buf.length
            // samples, or the copy fails. Samples are cast to int, which drops fractions.
            int[] buf = new int[cutSec*(int)TS.getSampleRate()];
            int begPnt = begSec*(int)TS.getSampleRate();
            for (int j=0; j<buf.length; j++)
            {
                buf[j] = (int) sdata[begPnt+j];
            }
            int nSamps = cmsr.encodeMiniSeedRecord(buf, buf.length);
            // A short encode is only logged; the records produced are still stored.
            if(nSamps != buf.length) 
            {
                logger.warn("Error in handle gaps data in addWaveForm()");              
            }
            Vector vec = cmsr.getComressFrame();
            Enumeration Enum=vec.elements();
            int seq = 0;
            while (Enum.hasMoreElements()) 
            {
                byte[] msBytes = (byte[])Enum.nextElement();
                // The first six bytes of each record are overwritten with its sequence number.
                // Numbering restarts at 000000 for every channel.
                System.arraycopy(fmt.format(seq++).getBytes(), 0, msBytes, 0, 6);
                GenericMiniSeedRecord g =GenericMiniSeedRecord.buildMiniSeedRecord(msBytes); 
                WaveformEvent wfe = new WaveformEvent(g);
                wfe.setEventInfo(info);
                info.getWaveformEvents().add( wfe);
            }
        }
    }
    
    /**
     * Sets to 0 the ids of the dataless header, every waveform record, and each catalog's phases
     * and magnitudes. Catalog ids themselves are left as they are. The event must have a dataless
     * header and non-null waveform, phase and magnitude collections.
     */
    public static void resetEventInfo( EventInfo ei )
    {
        resetDataless(ei.getDataless());
        
        for ( Waveform w : ei.getWaveformEvents() )
        {
            w.setId(0L);
        }
        for ( Catalog c : ei.getCatalogs())
        {
            for (cn.org.ralrivel.jopens.entity.Phase p : c.getPhases())
                p.setId(0L);
            for (Mag m : c.getMags())
                m.setId(0L);
        }        
    }
    
    /**
     * Walks the whole dataless tree and sets every nested id to 0. Optional blockettes are
     * null-checked. The volume index, seed configuration, abbreviation, time span list, each
     * span's blockette 070, each channel's blockette 052 and the blob objects of blockettes 053,
     * 054 and 061 are dereferenced directly, so they must be present.
     */
    public static void resetDataless( Dataless dl )
    {
        dl.setId(0L);
        
        dl.getVolumeIndex().setId(0L);
        if ( dl.getVolumeIndex().getBlockette010() != null )
            dl.getVolumeIndex().getBlockette010().setId(0L);
        if ( dl.getVolumeIndex().getBlockette011() != null )
        {
            dl.getVolumeIndex().getBlockette011().setId(0L);
            for ( Pair p : dl.getVolumeIndex().getBlockette011().getPairs() )
                p.setId(0L);
        }
        if ( dl.getVolumeIndex().getBlockette012() != null )
        {
            dl.getVolumeIndex().getBlockette012().setId(0L);
            for( Span sp : dl.getVolumeIndex().getBlockette012().getSpans() )
                sp.setId(0L);
        }

        dl.getSeedConfig().setId(0L);

        Abbreviation abbr = dl.getSeedConfig().getAbbreviation();
        abbr.setId(0L);
        for ( Blockette030 b : abbr.getBlockette030() )
            b.setId(0L);
        for ( Blockette031 b : abbr.getBlockette031() )
            b.setId(0L);
        for ( Blockette032 b : abbr.getBlockette032() )
            b.setId(0L);
        for ( Blockette033 b : abbr.getBlockette033() )
            b.setId(0L);
        for ( Blockette034 b : abbr.getBlockette034() )
            b.setId(0L);
        
        // For each time span, blockette 070 is required, and 071 is optional along with its
        // magnitudes.
        for ( TimeSpan ts : dl.getTimeSpan() )
        {
            ts.setId(0L);
            ts.getBlockette070().setId(0L);
            if ( ts.getBlockette071() != null )
            {
                ts.getBlockette071().setId(0L);
                for ( Magnitude m: ts.getBlockette071().getMagnitudes() )
                    m.setId(0L);
            }
            for ( Blockette072 b : ts.getBlockette072())
                b.setId(0L);
            for ( Blockette074 b : ts.getBlockette074() )
                b.setId(0L);
        }
        
        // Each station's optional parts are checked for null. Its blockette 051 list and channels
        // are walked down to every response stage.
        for ( Station sta: dl.getSeedConfig().getStation())
        {
            sta.setId(0L);
            if (sta.getBlockette050() != null )
                sta.getBlockette050().setId(0L);
            if ( sta.getStationCorr() != null )
                sta.getStationCorr().setId(0L);
            if ( sta.getStationInfo() != null )
                sta.getStationInfo().setId(0L);
            if ( sta.getStationSite() != null )
                sta.getStationSite().setId(0L);
            for ( Blockette051 b: sta.getBlockette051() )
                b.setId(0L);
            for ( Channel chn : sta.getChannel() )
            {
                chn.setId(0L);
                if ( chn.getChannelInfo() != null )
                    chn.getChannelInfo().setId(0L);
                chn.getBlockette052().setId(0L);
                // Each response stage may carry any mix of blockettes 053 to 061. Only the ones
                // present are reset, including their child rows and blobs.
                for ( Response rsp : chn.getResponse() )
                {
                    rsp.setId(0L);
                    if ( rsp.getBlockette053() != null )
                    {
                        rsp.getBlockette053().setId(0L);
                        rsp.getBlockette053().getZeroBlob().setId(0L);
                        rsp.getBlockette053().getPoleBlob().setId(0L);
                    }
                    if ( rsp.getBlockette054() != null )
                    {
                        rsp.getBlockette054().setId(0L);
                        rsp.getBlockette054().getDenBlob().setId(0L);
                        rsp.getBlockette054().getNumBlob().setId(0L);
                    }
                    if ( rsp.getBlockette055() != null )
                    {
                        rsp.getBlockette055().setId(0L);
                        for ( Response055 b: rsp.getBlockette055().getResponses() )
                            b.setId(0L);
                    }
                    if ( rsp.getBlockette056() != null )
                    {
                        rsp.getBlockette056().setId(0L);
                        for ( Corner b : rsp.getBlockette056().getCorners() )
                            b.setId(0L);
                    }
                    if ( rsp.getBlockette057() != null )
                    {
                        rsp.getBlockette057().setId(0L);
                    }
                    if ( rsp.getBlockette058() != null )
                    {
                        rsp.getBlockette058().setId(0L);
                        for ( HistoryValue h: rsp.getBlockette058().getHistoryValues())
                            h.setId(0L);
                    }
                    if ( rsp.getBlockette061() != null )
                    {
                        rsp.getBlockette061().setId(0L);
                        rsp.getBlockette061().getFirCoeffBlob().setId(0L);
                    }
                }
            }            
        }
    }
}
