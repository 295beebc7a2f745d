/*
 * Converts the channels of an EvtData event into SAC seismogram files, one file per channel, in
 * binary little-endian form or as text. The static evtData2SAC methods fill a fresh SAC instance's
 * public header fields and sample array from one channel, build a file name from the reference
 * time and channel codes, and pass the instance to writeBinarySAC or writeAsciiSAC. Every header
 * field starts at an "unused" sentinel, so fields the conversion never sets are still written with
 * a defined value. The main method parses the command line, reads the event file and converts
 * every channel.
 */
package cn.org.ralrivel.seis.evtformat.sac;

import JSci.maths.ArrayMath;

import cn.org.ralrivel.io.LittleEndianOutputStream;
import cn.org.ralrivel.seis.evtformat.EvtData;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Class to write SAC format.
 * 
 */
public class SAC {

    /**
     * Sentinel for float header fields that hold no value; every float field below starts at it,
     * so the writers emit -12345 for anything the conversion leaves unset.
     */
    public static final float F_UNUSED = -12345.0f;

    /**
     * Integer counterpart of F_UNUSED, the starting value of every int header field.
     */
    public static final int I_UNUSED = -12345;

    /**
     * Text counterpart of the sentinels, the starting value of every string header field, written
     * through the same fixed-width paths as real codes.
     */
    public static final String K_UNUSED = "-12345";

    /**
     * Enumerated header codes, numbered consecutively from 1 to 86, stored in the int header
     * fields; this file uses itime for IFTYPE, iunkn for IDEP and ib for IZTYPE.
     */
    public static final int itime = 1;

    public static final int irlim = 2;

    public static final int iamph = 3;

    public static final int ixy = 4;

    public static final int iunkn = 5;

    public static final int idisp = 6;

    public static final int ivel = 7;

    public static final int iacc = 8;

    public static final int ib = 9;

    public static final int iday = 10;

    public static final int io = 11;

    public static final int ia = 12;

    public static final int it0 = 13;

    public static final int it1 = 14;

    public static final int it2 = 15;

    public static final int it3 = 16;

    public static final int it4 = 17;

    public static final int it5 = 18;

    public static final int it6 = 19;

    public static final int it7 = 20;

    public static final int it8 = 21;

    public static final int it9 = 22;

    public static final int iradnv = 23;

    public static final int itannv = 24;

    public static final int iradev = 25;

    public static final int itanev = 26;

    public static final int inorth = 27;

    public static final int ieast = 28;

    public static final int ihorza = 29;

    public static final int idown = 30;

    public static final int iup = 31;

    public static final int illlbb = 32;

    public static final int iwwsn1 = 33;

    public static final int iwwsn2 = 34;

    public static final int ihglp = 35;

    public static final int isro = 36;

    public static final int inucl = 37;

    public static final int ipren = 38;

    public static final int ipostn = 39;

    public static final int iquake = 40;

    public static final int ipreq = 41;

    public static final int ipostq = 42;

    public static final int ichem = 43;

    public static final int iother = 44;

    public static final int igood = 45;

    public static final int iglch = 46;

    public static final int idrop = 47;

    public static final int ilowsn = 48;

    public static final int irldta = 49;

    public static final int ivolts = 50;

    public static final int ixyz = 51;

    public static final int imb = 52;

    public static final int ims = 53;

    public static final int iml = 54;

    public static final int imw = 55;

    public static final int imd = 56;

    public static final int imx = 57;

    public static final int ineic = 58;

    public static final int ipde = 59;

    public static final int iisc = 60;

    public static final int ireb = 61;

    public static final int iusgs = 62;

    public static final int ibrk = 63;

    public static final int icaltech = 64;

    public static final int illnl = 65;

    public static final int ievloc = 66;

    public static final int ijsop = 67;

    public static final int iuser = 68;

    public static final int iunknown = 69;

    public static final int iqb = 70;

    public static final int iqb1 = 71;

    public static final int iqb2 = 72;

    public static final int iqbx = 73;

    public static final int iqmt = 74;

    public static final int ieq = 75;

    public static final int ieq1 = 76;

    public static final int ieq2 = 77;

    public static final int ime = 78;

    public static final int iex = 79;

    public static final int inu = 80;

    public static final int inc = 81;

    /**
     * Holds 82 and is distinct from io, which holds 11; the two must not be swapped when setting a
     * header code.
     */
    public static final int io_ = 82;

    public static final int il = 83;

    public static final int ir = 84;

    public static final int it = 85;

    public static final int iu = 86;

    /**
     * Real header variables. The float variabels have magic value of -12345 for undefined
     */
     

     /* Data Sample Interval (delta) in s */
    public float DELTA = F_UNUSED;

    /*
     * Minimum value of dependent variable (depmin)
     */
    public float DEPMIN = F_UNUSED;

    /*
     * Maximum value of dependent variable (depmax)
     */
    public float DEPMAX = F_UNUSED;

    /* Seismogram value scale factor (scale) */
    public float SCALE = F_UNUSED;

    /* Orignal sampling Interval (odelta) in s */
    public float ODELTA = F_UNUSED;

    /* Initial time of seismogram (b) */
    public float B = F_UNUSED;

    /* Ending time of seismogram (e) */
    public float E = F_UNUSED;

    /*
     * Event Origin time (o)
     */
    public float O = F_UNUSED;

    /*
     * First arrival time (a)
     */
    public float A = F_UNUSED;

    /**
     * Written between A and T0 in both output forms; its position, not its value, keeps the later
     * float fields in their slots.
     */
    public float INTERNAL0 = F_UNUSED;

    /*
     * Time 0 mark (t0)
     */
    public float T0 = F_UNUSED;

    /* Variable time mark */
    public float T1 = F_UNUSED;

    /* Variable time mark */
    public float T2 = F_UNUSED;

    /* Variable time mark */
    public float T3 = F_UNUSED;

    /* Variable time mark */
    public float T4 = F_UNUSED;

    /* Variable time mark */
    public float T5 = F_UNUSED;

    /* Variable time mark */
    public float T6 = F_UNUSED;

    /* Variable time mark */
    public float T7 = F_UNUSED;

    /* Variable time mark */
    public float T8 = F_UNUSED;

    /* Variable time mark */
    public float T9 = F_UNUSED;

    /*
     * F: Ending time of a segmented portion or an event of interesting in a large time series (f).
     */
    public float F = F_UNUSED;

    /* Instrument Response parameters (resp0-resp9) */
    public float RESP0 = F_UNUSED;

    public float RESP1 = F_UNUSED;

    public float RESP2 = F_UNUSED;

    public float RESP3 = F_UNUSED;

    public float RESP4 = F_UNUSED;

    public float RESP5 = F_UNUSED;

    public float RESP6 = F_UNUSED;

    public float RESP7 = F_UNUSED;

    public float RESP8 = F_UNUSED;

    public float RESP9 = F_UNUSED;

    /*
     * Station latitude (stla, degree, postive is North), station longitude (stlo, degree, postive is East),
     * station elevation (stel) and station depth below surface (stdp)
     */
    public float STLA = F_UNUSED; 

    public float STLO = F_UNUSED; 

    public float STEL = F_UNUSED; 

    public float STDP = F_UNUSED; 

    /*
     * Event Latitude: Epicenter latitude (evla) positive is north (degrees)
     */
    public float EVLA = F_UNUSED; 

    /*
     * Eventt Longtitude: Epicenter longtitude: positive is east (degrees) (evlo)
     */
    public float EVLO = F_UNUSED;

    /* Event elevation (evel) */
    public float EVEL = F_UNUSED;

    /* Event depth (evdp) below surface */
    public float EVDP = F_UNUSED;

    /*
     * MAGNITUDE Information: The magnitude of an event (mag)
     */
    public float MAG = F_UNUSED; 

    /*
     * USERx User defined variable storage area: float value preffered
     */
    public float USER0 = F_UNUSED; 

    public float USER1 = F_UNUSED; 

    public float USER2 = F_UNUSED; 

    public float USER3 = F_UNUSED; 

    public float USER4 = F_UNUSED; 

    public float USER5 = F_UNUSED; 

    public float USER6 = F_UNUSED; 

    public float USER7 = F_UNUSED; 

    public float USER8 = F_UNUSED; 

    public float USER9 = F_UNUSED; 

    /*
     * Event to Station Distance (km) (dist)
     */
    public float DIST = F_UNUSED; 

    /* Event to Station Azimuth (azimuth) in degrees, 0 is North */
    public float AZ = F_UNUSED;

    /*
     * Station to Event Azimuth (back azimuth) in degrees (baz)
     */
    public float BAZ = F_UNUSED; 

    /* Great Circle Arc (degrees) */
    public float GCARC = F_UNUSED;

    /**
     * Written after GCARC, together with INTERNAL2, to keep the following fields in their header
     * positions.
     */
    public float INTERNAL1 = F_UNUSED;

    public float INTERNAL2 = F_UNUSED;

    /*
     * Additional Parameters
     */
    public float DEPMEN = F_UNUSED;

    public float CMPAZ = F_UNUSED;

    public float CMPINC = F_UNUSED;

    public float XMINIMUM = F_UNUSED;

    public float XMAXIMUM = F_UNUSED;

    public float YMINIMUM = F_UNUSED;

    public float YMAXIMUM = F_UNUSED;

    public float ADJTM = F_UNUSED;

    public float UNUSED0 = F_UNUSED;

    public float UNUSED1 = F_UNUSED;

    public float UNUSED2 = F_UNUSED;

    public float UNUSED3 = F_UNUSED;

    public float UNUSED4 = F_UNUSED;

    public float UNUSED5 = F_UNUSED;

    public float UNUSED6 = F_UNUSED;

    /* Integer Header Variables */
    /*
     * Year of the Reference time(IZTYPE say)
     */
    public int NZYEAR = I_UNUSED;

    /*
     * Julian of day of the Reference time (IZTYPE say)
     */
    public int NZJDAY = I_UNUSED;

    /*
     * Hour of Reference time (IZTYPE say)
     */
    public int NZHOUR = I_UNUSED;

    /*
     * Minute of Reference time (IZTYPE say)
     */
    public int NZMIN = I_UNUSED;

    /*
     * Second Reference time (IZTYPE say)
     */
    public int NZSEC = I_UNUSED;

    /*
     * Millisecond of Reference time (IZTYPE say)
     */
    public int NZMSEC = I_UNUSED;

    /*
     * header version (nvhdr)
     */
    public int NVHDR = I_UNUSED;

    /*
     * Optional origin ID (norid)
     */
    public int NORID = I_UNUSED;

    /*
     * Event ID (nevid)
     */
    public int NEVID = I_UNUSED;

    /*
     * Number of points per data component. (npts)
     */
    public int NPTS = I_UNUSED;

    /**
     * Occupies the int slot right after NPTS in both writers.
     */
    public int INTERNAL3 = I_UNUSED;

    public int NWFID = I_UNUSED;

    public int NXSIZE = I_UNUSED;

    public int NYSIZE = I_UNUSED;

    public int UNUSED7 = I_UNUSED;

    /*
     * Type of file (iftype)
     */
    public int IFTYPE = I_UNUSED;

    /*
     * Type of Dependent Variable (idep)
     */
    public int IDEP = I_UNUSED;

    /*
     * Reference time equivalence (iztype)
     */
    public int IZTYPE = I_UNUSED;

    public int UNUSED8 = I_UNUSED;

    /*
     * Instrument Type (iinst)
     */
    public int IINST = I_UNUSED;

    /*
     * Station region (istreg)
     */
    public int ISTREG = I_UNUSED;

    /*
     * Event region (ievreg)
     */
    public int IEVREG = I_UNUSED;

    /*
     * Seismic Event Type (ievtyp)
     */
    public int IEVTYP = I_UNUSED;

    /*
     * Data Quality (iqual)
     */
    public int IQUAL = I_UNUSED;

    /*
     * Synthetic data generation method (isynth)
     */
    public int ISYNTH = I_UNUSED;

    public int IMAGTYP = I_UNUSED;

    public int IMAGSRC = I_UNUSED;

    public int UNUSED9 = I_UNUSED;

    public int UNUSED10 = I_UNUSED;

    public int UNUSED11 = I_UNUSED;

    public int UNUSED12 = I_UNUSED;

    public int UNUSED13 = I_UNUSED;

    public int UNUSED14 = I_UNUSED;

    public int UNUSED15 = I_UNUSED;

    public int UNUSED16 = I_UNUSED;

    /**
     * Logical fields are written as int 1 for true and 0 for false; evtData2SAC sets LEVEN to true
     * because it supplies a fixed DELTA.
     */
    public boolean LEVEN = false;

    public boolean LPSPOL = false;

    /**
     * The only logical header field that starts as true, so it is written as 1 unless a caller
     * clears it.
     */
    public boolean LOVROK = true;

    public boolean LCALDA = false;

    public boolean UNUSED17 = false;

    /* String header Variables */
    /* Station Name: (kstnm) */
    public String KSTNM = K_UNUSED;

    /* Event Name: (kevnm) */
    public String KEVNM = K_UNUSED;

    /* Hole identification: (khole) */
    public String KHOLE = K_UNUSED;

    /* Event origin time identification (ko) */
    public String KO = K_UNUSED;

    /* First arrival time identification (ka) */
    public String KA = K_UNUSED;

    /*
     * Variable Time marker identifications: (kt0 - kt9)
     */
    public String KT0 = K_UNUSED;

    public String KT1 = K_UNUSED;

    public String KT2 = K_UNUSED;

    public String KT3 = K_UNUSED;

    public String KT4 = K_UNUSED;

    public String KT5 = K_UNUSED;

    public String KT6 = K_UNUSED;

    public String KT7 = K_UNUSED;

    public String KT8 = K_UNUSED;

    public String KT9 = K_UNUSED;

    /**
     * Written after KT9 in both writers with the same 8-character width as the time-mark
     * identifiers.
     */
    public String KF = K_UNUSED;

    /* User defined variable storage area: (kuser0) */
    public String KUSER0 = K_UNUSED;

    /* User defined variable storage area: (kuser1) */
    public String KUSER1 = K_UNUSED;

    /* User defined variable storage area: (kuser2) */
    public String KUSER2 = K_UNUSED;

    /* Component name: (kcmpnm) */
    public String KCMPNM = K_UNUSED;

    /* Network name: (knetwk) */
    public String KNETWK = K_UNUSED;

    /* Date data was read onto computer: (kdatrd) */
    public String KDATRD = K_UNUSED;

    /* Instrument name: (kinst) */
    public String KINST = K_UNUSED;

    /* data arrays */
    public float[] data1; // or y

    public float[] data2; // or x

    /**
     * Converts channels 0 to getTCN()-1 in order, one output file each; an IOException on any
     * channel ends the loop, and files already written for earlier channels stay on disk.
     */
    public static void evtData2SAC(EvtData evt, File outDir, boolean binary) throws IOException {
        for(int i = 0; i < evt.getTCN(); i++) {
            evtData2SAC(evt, i, outDir, binary);
        }
    }

    /**
     * Builds a SAC header for channel chn and writes it into outDir, which must already exist
     * because FileOutputStream and FileWriter do not create directories. The file name depends
     * only on the reference time and the codes, so two channels with the same time and codes
     * overwrite each other's file.
     */
    public static void evtData2SAC(EvtData evt, int chn, File outDir, boolean binary) throws IOException {
        SAC sac = new SAC();
        String fname = null;
        // NPTS is taken from the length of the channel's sample array and then bounds the copy
        // loop and both writers.
        sac.NPTS = evt.getSampData(chn).length;
        double[] sd = evt.getSampData(chn);
        // Samples are narrowed from double to float one by one; they are not multiplied by the
        // calibration gain, which goes only into SCALE.
        sac.data1 = new float[sac.NPTS];
        double gain = evt.getCalibFactor(chn);
        for(int i = 0; i < sac.NPTS; i++) {
            sac.data1[i] = (float)sd[i];
        }
        // Marks the header as version 6.
        sac.NVHDR = 6;
        // With B at 0 the first sample lies exactly at the reference time set from the calendar
        // fields below.
        sac.B = 0.0f;
        // E is copied from getTRL without any computation from NPTS and DELTA.
        sac.E = (float)evt.getTRL(chn);
        sac.IFTYPE = itime; // ITIME time series file
        sac.LEVEN = true;
        // DELTA is the reciprocal of the sample rate, for example 100 samples per second gives
        // 0.01 s; the division is done in double, so a rate of 0 gives Infinity instead of an
        // exception.
        sac.DELTA = (float)(1.0/evt.getSampleRate(chn));
        sac.IDEP = iunkn; // unknown
        sac.SCALE = (float)gain;
        // Minimum, maximum and mean come from the original double samples before the narrowing to
        // float.
        sac.DEPMIN = (float)ArrayMath.min(sd);
        sac.DEPMAX = (float)ArrayMath.max(sd);
        sac.DEPMEN = (float)ArrayMath.mean(sd);
        // The time is set first and the zone switched afterwards, which keeps the same instant;
        // the fields read below are then computed in UTC, not in the default zone.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(evt.getArrivalTime(chn));
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        // NZJDAY is the 1-based day of the year, so the first of February becomes 32.
        sac.NZYEAR = cal.get(GregorianCalendar.YEAR);
        sac.NZJDAY = cal.get(GregorianCalendar.DAY_OF_YEAR);
        sac.NZHOUR = cal.get(GregorianCalendar.HOUR_OF_DAY);
        sac.NZMIN = cal.get(GregorianCalendar.MINUTE);
        sac.NZSEC = cal.get(GregorianCalendar.SECOND);
        sac.NZMSEC = cal.get(GregorianCalendar.MILLISECOND);
        // The code ib marks the reference time as the begin time B.
        sac.IZTYPE = ib; // IB -> begin time
        // The network, station and component codes fill KNETWK, KSTNM and KCMPNM and also make up
        // part of the file name.
        sac.KNETWK = evt.getNetworkCode(chn);
        sac.KSTNM = evt.getStationCode(chn);
        // getStationLocation is called once for each of the three coordinates; STDP keeps its
        // sentinel because no depth is copied.
        sac.STLA = (float)evt.getStationLocation(chn).getLatitude();
        sac.STLO = (float)evt.getStationLocation(chn).getLongtitude();
        sac.STEL = (float)evt.getStationLocation(chn).getAltitude();
        // Component azimuth comes straight from getHAng, while the inclination from getVAng is
        // stored with its sign flipped.
        sac.CMPAZ = (float)evt.getHAng(chn);
        sac.CMPINC = -(float)evt.getVAng(chn);
        sac.KCMPNM = evt.getChannelCode(chn);
        sac.LPSPOL = false; // true => counterclockwise, false =>Clockwise
        sac.LCALDA = true; // true => DIST,AZ,BAZ,GCARC are calculated ; false =>do
        // not calculate them
        
        fname = String.format("%04d.%03d.%02d.%02d.%02d.%04d.%2s.%s.%s.%s.D.SAC", sac.NZYEAR, sac.NZJDAY, sac.NZHOUR,
                sac.NZMIN, sac.NZSEC, sac.NZMSEC * 10, sac.KNETWK, sac.KSTNM, evt.getAuxId(chn),sac.KCMPNM);
        // The file name joins year, day, hour, minute, second, milliseconds times 10, network,
        // station, aux id and component with dots; for example day 5 appears as 005 and a
        // millisecond value of 67 appears as 0670, and a network code shorter than two characters
        // is padded to width 2.
        if(binary) {
            // The binary file is written through an 8192-byte buffer; closing the outer stream
            // flushes that buffer, so the file is complete only after close returns.
            LittleEndianOutputStream leOut = new LittleEndianOutputStream(new BufferedOutputStream(new FileOutputStream(new File(outDir,
                    fname)), 8192));
            writeBinarySAC(leOut, sac);
            leOut.close();
        } else {
            // The text variant reuses the binary name with "_ASC" appended and writes through
            // FileWriter, which uses the platform's default character set.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(new File(outDir, fname+"_ASC")), 8192));
            writeAsciiSAC(pw, sac);
            pw.close();
        }
    }

    /**
     * Writes the header in a fixed order that forms the file layout: 70 floats, then 35 ints, then
     * 5 logicals as ints, then 23 strings, then the samples. Reordering, adding or dropping any
     * write shifts every later field. The stream is neither flushed nor closed here, so the caller
     * owns it.
     */
    public static void writeBinarySAC(LittleEndianOutputStream leOut, SAC sac) throws IOException {
        leOut.writeFloat(sac.DELTA);
        leOut.writeFloat(sac.DEPMIN);
        leOut.writeFloat(sac.DEPMAX);
        leOut.writeFloat(sac.SCALE);
        leOut.writeFloat(sac.ODELTA);
        leOut.writeFloat(sac.B);
        leOut.writeFloat(sac.E);
        leOut.writeFloat(sac.O);
        leOut.writeFloat(sac.A);
        leOut.writeFloat(sac.INTERNAL0);
        leOut.writeFloat(sac.T0);
        leOut.writeFloat(sac.T1);
        leOut.writeFloat(sac.T2);
        leOut.writeFloat(sac.T3);
        leOut.writeFloat(sac.T4);
        leOut.writeFloat(sac.T5);
        leOut.writeFloat(sac.T6);
        leOut.writeFloat(sac.T7);
        leOut.writeFloat(sac.T8);
        leOut.writeFloat(sac.T9);
        leOut.writeFloat(sac.F);
        leOut.writeFloat(sac.RESP0);
        leOut.writeFloat(sac.RESP1);
        leOut.writeFloat(sac.RESP2);
        leOut.writeFloat(sac.RESP3);
        leOut.writeFloat(sac.RESP4);
        leOut.writeFloat(sac.RESP5);
        leOut.writeFloat(sac.RESP6);
        leOut.writeFloat(sac.RESP7);
        leOut.writeFloat(sac.RESP8);
        leOut.writeFloat(sac.RESP9);
        leOut.writeFloat(sac.STLA);
        leOut.writeFloat(sac.STLO);
        leOut.writeFloat(sac.STEL);
        leOut.writeFloat(sac.STDP);
        leOut.writeFloat(sac.EVLA);
        leOut.writeFloat(sac.EVLO);
        leOut.writeFloat(sac.EVEL);
        leOut.writeFloat(sac.EVDP);
        leOut.writeFloat(sac.MAG);
        leOut.writeFloat(sac.USER0);
        leOut.writeFloat(sac.USER1);
        leOut.writeFloat(sac.USER2);
        leOut.writeFloat(sac.USER3);
        leOut.writeFloat(sac.USER4);
        leOut.writeFloat(sac.USER5);
        leOut.writeFloat(sac.USER6);
        leOut.writeFloat(sac.USER7);
        leOut.writeFloat(sac.USER8);
        leOut.writeFloat(sac.USER9);
        leOut.writeFloat(sac.DIST);
        leOut.writeFloat(sac.AZ);
        leOut.writeFloat(sac.BAZ);
        leOut.writeFloat(sac.GCARC);
        leOut.writeFloat(sac.INTERNAL1);
        leOut.writeFloat(sac.INTERNAL2);
        leOut.writeFloat(sac.DEPMEN);
        leOut.writeFloat(sac.CMPAZ);
        leOut.writeFloat(sac.CMPINC);
        leOut.writeFloat(sac.XMINIMUM);
        leOut.writeFloat(sac.XMAXIMUM);
        leOut.writeFloat(sac.YMINIMUM);
        leOut.writeFloat(sac.YMAXIMUM);
        leOut.writeFloat(sac.UNUSED0);
        leOut.writeFloat(sac.UNUSED1);
        leOut.writeFloat(sac.UNUSED2);
        leOut.writeFloat(sac.UNUSED3);
        leOut.writeFloat(sac.UNUSED4);
        leOut.writeFloat(sac.UNUSED5);
        leOut.writeFloat(sac.UNUSED6);
        // Integer block begins with the six reference-time fields from NZYEAR to NZMSEC, followed
        // by the version and NPTS.
        leOut.writeInt(sac.NZYEAR);
        leOut.writeInt(sac.NZJDAY);
        leOut.writeInt(sac.NZHOUR);
        leOut.writeInt(sac.NZMIN);
        leOut.writeInt(sac.NZSEC);
        leOut.writeInt(sac.NZMSEC);
        leOut.writeInt(sac.NVHDR);
        leOut.writeInt(sac.NORID);
        leOut.writeInt(sac.NEVID);
        leOut.writeInt(sac.NPTS);
        leOut.writeInt(sac.INTERNAL3);
        leOut.writeInt(sac.NWFID);
        leOut.writeInt(sac.NXSIZE);
        leOut.writeInt(sac.NYSIZE);
        leOut.writeInt(sac.UNUSED7);
        leOut.writeInt(sac.IFTYPE);
        leOut.writeInt(sac.IDEP);
        leOut.writeInt(sac.IZTYPE);
        leOut.writeInt(sac.UNUSED8);
        leOut.writeInt(sac.IINST);
        leOut.writeInt(sac.ISTREG);
        leOut.writeInt(sac.IEVREG);
        leOut.writeInt(sac.IEVTYP);
        leOut.writeInt(sac.IQUAL);
        leOut.writeInt(sac.ISYNTH);
        leOut.writeInt(sac.IMAGTYP);
        leOut.writeInt(sac.IMAGSRC);
        leOut.writeInt(sac.UNUSED8);
        leOut.writeInt(sac.UNUSED10);
        leOut.writeInt(sac.UNUSED11);
        leOut.writeInt(sac.UNUSED12);
        leOut.writeInt(sac.UNUSED13);
        leOut.writeInt(sac.UNUSED14);
        leOut.writeInt(sac.UNUSED15);
        leOut.writeInt(sac.UNUSED16);
        // Each logical becomes an int so that the five flags occupy integer slots right after the
        // other ints.
        leOut.writeInt(sac.LEVEN?1:0);
        leOut.writeInt(sac.LPSPOL?1:0);
        leOut.writeInt(sac.LOVROK?1:0);
        leOut.writeInt(sac.LCALDA?1:0);
        leOut.writeInt(sac.UNUSED17?1:0);
        // Strings are written with a fixed width argument of 8, except KEVNM, which gets 16.
        leOut.writeBytes(sac.KSTNM, 8);
        leOut.writeBytes(sac.KEVNM, 16);
        leOut.writeBytes(sac.KHOLE, 8);
        leOut.writeBytes(sac.KO, 8);
        leOut.writeBytes(sac.KA, 8);
        leOut.writeBytes(sac.KT0, 8);
        leOut.writeBytes(sac.KT1, 8);
        leOut.writeBytes(sac.KT2, 8);
        leOut.writeBytes(sac.KT3, 8);
        leOut.writeBytes(sac.KT4, 8);
        leOut.writeBytes(sac.KT5, 8);
        leOut.writeBytes(sac.KT6, 8);
        leOut.writeBytes(sac.KT7, 8);
        leOut.writeBytes(sac.KT8, 8);
        leOut.writeBytes(sac.KT9, 8);
        leOut.writeBytes(sac.KF, 8);
        leOut.writeBytes(sac.KUSER0, 8);
        leOut.writeBytes(sac.KUSER1, 8);
        leOut.writeBytes(sac.KUSER2, 8);
        leOut.writeBytes(sac.KCMPNM, 8);
        leOut.writeBytes(sac.KNETWK, 8);
        leOut.writeBytes(sac.KDATRD, 8);
        leOut.writeBytes(sac.KINST, 8);
        // Samples follow the header directly; data1 must hold at least NPTS values or the loop
        // throws ArrayIndexOutOfBoundsException.
        for(int i = 0; i < sac.NPTS; i++) {
            leOut.writeFloat(sac.data1[i]);
        }
    }

    /**
     * Writes the same fields in the same order as writeBinarySAC, as text: 14 lines of five
     * floats, 8 lines of five ints, 8 lines of strings, then the samples. Floats use %15.7g, so
     * the sentinel prints as -12345.00, and the ints use width 10. Header lines end with "\n"
     * while sample lines end through println, which uses the platform line separator. The writer
     * is not closed here.
     */
    public static void writeAsciiSAC(PrintWriter pw, SAC sac) throws IOException {
        pw.printf("%15.7g %15.7g %15.7g %15.7g %15.7g\n", sac.DELTA, sac.DEPMIN, sac.DEPMAX, sac.SCALE, sac.ODELTA);
        pw.printf("%15.7g %15.7g %15.7g %15.7g %15.7g\n", sac.B, sac.E, sac.O, sac.A, sac.INTERNAL0);
        pw.printf("%15.7g %15.7g %15.7g %15.7g %15.7g\n", sac.T0, sac.T1, sac.T2, sac.T3, sac.T4);
        pw.printf("%15.7g %15.7g %15.7g %15.7g %15.7g\n", sac.T5, sac.T6, sac.T7, sac.T8, sac.T9);
        pw.printf("%15.7g %15.7g %15.7g %15.7g %15.7g\n", sac.F, sac.RESP0, sac.RESP1, sac.RESP2, sac.RESP3);
        pw.printf("%15.7g %15.7g %15.7g %15.7g %15.7g\n", sac.RESP4, sac.RESP5, sac.RESP6, sac.RESP7, sac.RESP8);
        pw.printf("%15.7g %15.7g %15.7g %15.7g %15.7g\n", sac.RESP9, sac.STLA, sac.STLO, sac.STEL, sac.STDP);
        pw.printf("%15.7g %15.7g %15.7g %15.7g %15.7g\n", sac.EVLA, sac.EVLO, sac.EVEL, sac.EVDP, sac.MAG);
        pw.printf("%15.7g %15.7g %15.7g %15.7g %15.7g\n", sac.USER0, sac.USER1, sac.USER2, sac.USER3, sac.USER4);
        pw.printf("%15.7g %15.7g %15.7g %15.7g %15.7g\n", sac.USER5, sac.USER6, sac.USER7, sac.USER8, sac.USER9);
        pw.printf("%15.7g %15.7g %15.7g %15.7g %15.7g\n", sac.DIST, sac.AZ, sac.BAZ, sac.GCARC, sac.INTERNAL1);
        pw.printf("%15.7g %15.7g %15.7g %15.7g %15.7g\n", sac.INTERNAL2, sac.DEPMEN, sac.CMPAZ, sac.CMPINC, sac.XMINIMUM);
        pw.printf("%15.7g %15.7g %15.7g %15.7g %15.7g\n", sac.XMAXIMUM, sac.YMINIMUM, sac.YMAXIMUM, sac.UNUSED0, sac.UNUSED1);
        pw.printf("%15.7g %15.7g %15.7g %15.7g %15.7g\n", sac.UNUSED2, sac.UNUSED3, sac.UNUSED4, sac.UNUSED5, sac.UNUSED6);
        pw.printf("%10d %10d %10d %10d %10d\n", sac.NZYEAR, sac.NZJDAY, sac.NZHOUR, sac.NZMIN, sac.NZSEC);
        pw.printf("%10d %10d %10d %10d %10d\n", sac.NZMSEC, sac.NVHDR, sac.NORID, sac.NEVID, sac.NPTS);
        pw.printf("%10d %10d %10d %10d %10d\n", sac.INTERNAL3, sac.NWFID, sac.NXSIZE, sac.NYSIZE, sac.UNUSED7);
        pw.printf("%10d %10d %10d %10d %10d\n", sac.IFTYPE, sac.IDEP, sac.IZTYPE, sac.UNUSED8, sac.IINST);
        pw.printf("%10d %10d %10d %10d %10d\n", sac.ISTREG, sac.IEVREG, sac.IEVTYP, sac.IQUAL, sac.ISYNTH);
        pw.printf("%10d %10d %10d %10d %10d\n", sac.IMAGTYP, sac.IMAGSRC, sac.UNUSED9, sac.UNUSED10, sac.UNUSED11);
        pw.printf("%10d %10d %10d %10d %10d\n", sac.UNUSED12, sac.UNUSED13, sac.UNUSED14, sac.UNUSED15, sac.UNUSED16);
        pw.printf("%10d %10d %10d %10d %10d\n", sac.LEVEN?1:0, sac.LPSPOL?1:0, sac.LOVROK?1:0, sac.LCALDA?1:0, sac.UNUSED17?1:0);
        // KEVNM shares the first string line with KSTNM, and each later line holds three strings,
        // so the 23 strings end with KINST on the last line.
        pw.printf("%8s %8s\n", sac.KSTNM, sac.KEVNM);
        pw.printf("%8s %8s %8s\n", sac.KHOLE, sac.KO, sac.KA);
        pw.printf("%8s %8s %8s\n", sac.KT0, sac.KT1, sac.KT2);
        pw.printf("%8s %8s %8s\n", sac.KT3, sac.KT4, sac.KT5);
        pw.printf("%8s %8s %8s\n", sac.KT6, sac.KT7, sac.KT8);
        pw.printf("%8s %8s %8s\n", sac.KT9, sac.KF, sac.KUSER0);
        pw.printf("%8s %8s %8s\n", sac.KUSER1, sac.KUSER2, sac.KCMPNM);
        pw.printf("%8s %8s %8s\n", sac.KNETWK, sac.KDATRD, sac.KINST);
        // Samples go five to a line: n is the number of full lines and L the number of leftovers,
        // so NPTS of 12 gives n = 2 covering indices 0 to 9 and L = 2 for indices 10 and 11.
        int n = sac.NPTS/5;
        int L = sac.NPTS%5;
        for(int i = 0; i < n; i++) {
            for(int j = 0; j < 5; j++) {
                pw.printf("%15.7g ", sac.data1[i*5+j]);
            }
            pw.println();
        }
        // The leftover values are printed from index n*5 onward; when NPTS is a multiple of 5, L
        // is 0 and the final println adds one empty line.
        for(int j = 0; j < L; j++) {
            pw.printf("%15.7g ", sac.data1[n*5+j]);
        }
        pw.println();
    }

    /**
     * Command-line entry point that takes an optional -b or -a flag, an event file and an output
     * directory, then converts every channel of the event.
     */
    public static void main(String[] args) throws IOException {
        // With fewer than two arguments the usage text goes to standard error and the process
        // exits with status -1.
        if(args.length < 2) {
            System.err.println("Usage: SAC [-b|-a] eventFile outDir");
            System.exit(-1);
        }
        boolean binary = true;// default to binary SAC
        String fname=null;
        String outDir=null;
        String arg0 = args[0];
        
        // The flag is honored only when more than two arguments are given; with exactly two the
        // flag branch is skipped and the first argument is taken as the event file.
        if(arg0.equals("-b")&&args.length>2) {
            binary = true;
            fname = args[1];
            outDir= args[2];
        } else  if(arg0.equals("-a")&&args.length>2){
            binary = false;
            fname = args[1];
            outDir= args[2];
        } else {
            binary = true;
            fname = args[0];
            outDir= args[1];
        }
        // Reads the whole event first and then writes one file per channel into outDir.
        EvtData evt = EvtData.readEvtData(fname);
        evtData2SAC(evt, new File(outDir), binary);
    }
}
