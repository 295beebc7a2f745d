/*
 * Reads and writes a little-endian binary seismic event format: a network header, then one station
 * header per station, each followed by one header per channel that carries an encoded instrument
 * response, then one record per second. Each per-second record holds, for every station, a flag
 * word followed by that station's samples. readEvtFile parses the headers into evt_head and SI,
 * decodes each channel's response bytes into Rspns, and then fills WDat and Flag one second at a
 * time before calling convertToTimeSeries. Writing mirrors this: writeEvtHeadInfo re-encodes the
 * headers and responses, and writeOneSecondData emits the per-second records, optionally for a
 * subset of stations and a window of seconds. The EvtData constructor instead builds SI, Rspns and
 * WDat from source channels, so the same writers can emit the converted data. Headers must be
 * parsed before samples, because sample rates, word widths and component counts all come from the
 * station headers.
 */
package cn.org.ralrivel.seis.evtformat;

import JSci.maths.Complex;

import cn.org.ralrivel.convert.CStringToJava;
import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.io.LittleEndianOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Relies on inherited fields (TSN, TCN, TRL, SI, Rspns, WDat, Flag, aEventDate, aTRL, clat, clon,
 * calt) that the read, conversion and write paths fill or consume. TSN is the station count each
 * station loop runs over.
 */
public class GeoDevEvent extends GeoDevEvtData implements Cloneable {

    static Logger logger = Logger.getLogger(GeoDevEvent.class);
    /**
     * Holds the network header fields in file order, filled by getEvtHeadInfo or ts2GeoDev.
     * writeEvtHeadInfo does not read it back; it writes fixed values plus clat, clon and calt
     * instead.
     */
    EVT_HEAD evt_head = new EVT_HEAD();
    /**
     * After a read this equals data_begin seconds expressed in milliseconds. writeEvtHeadInfo
     * derives the written data_begin from it.
     */
    private Date EventDate = null;
    // component index -> source channel offset
    private static final int[] toEdas = { 2, 1, 0, 5, 4, 3 };
    // bytes of one station header and of one channel header in an event file
    private static final int STATION_HEAD_SIZE = 120;
    /**
     * 120 is the sum of the station fields getEvtHeadInfo reads
     * (4+20+10+2+4+4+4+2+12+2+12+4×6+2+2+4+8+4). 12312 is 12+4+4+4 bytes of channel fields plus
     * the 12288-byte response block. Both sizes are used only to reject counts that cannot fit in
     * the remaining input.
     */
    private static final int CHANNEL_HEAD_SIZE = 12312;

    /**
     * Only tags the format; SI, WDat and the rest stay unset until readEvtFile fills them.
     */
    public GeoDevEvent() {
        this.evtFormat = FORMAT_EDAS_NEW;
    }

    /**
     * Converts through ts2GeoDev, so evtData must already hold arrival time, samples, location and
     * calibration for every channel the conversion touches.
     */
    public GeoDevEvent(EvtData evtData) {
        this.evtFormat = FORMAT_EDAS_NEW;
        ts2GeoDev(evtData);
    }

    /**
     * Builds one SI entry per station of evtData, using the channel index that getCN returns for
     * the station as its base. Station fields are copied from that base channel, components are
     * taken in the order given by toEdas, each channel gets a flat unit response, and WDat
     * receives the sample arrays.
     */
    private void ts2GeoDev(EvtData evtData) {

        evt_head.rectype = 1;
        evt_head.process = 0;
        evt_head.netpar.centalt = -1;
        evt_head.netpar.centlat = -1;
        evt_head.netpar.centlon = -1;
        evt_head.netpar.stn_sum = evtData.getTSN();

        // Arrival time is truncated to whole seconds. For example, 1234567 ms gives data_begin
        // 1234, and the Date on the next line is 1234000 ms, so the calendar fields agree with
        // data_begin.
        evt_head.data_begin = (int) (evtData.getArrivalTime(0).getTime()/1000);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(evtData.getArrivalTime(0).getTime()/1000*1000));
        evt_head.data_start.year = (short) calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), whereas writeEvtHeadInfo writes MONTH+1.
        evt_head.data_start.mon = (short) calendar.get(Calendar.MONTH);
        evt_head.data_start.day = (short) calendar.get(Calendar.DAY_OF_MONTH);
        evt_head.data_start.hour = (short) calendar.get(Calendar.HOUR_OF_DAY);
        evt_head.data_start.min = (short) calendar.get(Calendar.MINUTE);
        evt_head.data_start.sec = (short) calendar.get(Calendar.SECOND);
        evt_head.rec_length = evtData.getMaxTRL();

        TRL = evt_head.rec_length;
        TCN = evtData.TCN;
        TSN = evtData.TSN;

        logger.info("Total Chanels=" + TCN);
        logger.info("Total Station=" + TSN);

        // Every station gets the first channel's arrival time and the inherited maxTRL as its
        // length.
        aEventDate = new Date[TSN];
        aTRL = new int[TSN];
        for (int i = 0; i < TSN; i++) {
            aEventDate[i] = evtData.getArrivalTime(0);
            aTRL[i] = maxTRL;
        }

        this.EventDate = evtData.getArrivalTime(0);

        SI = new StationInfo[TSN];
        Rspns = new Response[TCN];

        for (int i = 0; i < TSN; i++) {
            SI[i] = new StationInfo();
            int chn = getCN(i);

            logger.info("Process Station info of "
                            + evtData.getStationCode(chn));
            SI[i].stn_par.no = i;
            SI[i].stn_par.name = evtData.getStationCode(chn)
                            .getBytes();
            SI[i].stn_par.DASType = "EDAS".getBytes();
            SI[i].stn_par.wlen = 24;
            SI[i].stn_par.VLtd = 5f;
            // The sample rate is truncated to an int, so 99.9 Hz is stored as 99.
            SI[i].stn_par.samp = (int) evtData.getSampleRate(chn);
            SI[i].stn_par.comp = evtData.getChanOrder(chn).length;
            SI[i].stn_par.TranMode = 10;
            SI[i].stn_par.TranIns = "IP".getBytes();
            SI[i].stn_par.TimerMode = 0;
            SI[i].stn_par.ClkType = "GPS".getBytes();
            SI[i].stn_par.ClkErr = 0f;
            SI[i].stn_par.latitude = (float) evtData.getStationLocation(chn)
                            .getLatitude();
            SI[i].stn_par.longitude = (float) evtData.getStationLocation(chn)
                            .getLongtitude();
            SI[i].stn_par.altitude = (float) evtData.getStationLocation(chn)
                            .getAltitude();
            SI[i].stn_par.azimuth = 0f;
            SI[i].stn_par.incident = 0f;
            SI[i].stn_par.weight = 1;
            SI[i].stn_par.veloc = 2;
            SI[i].stn_par.oritype = VELOCITY;
            SI[i].stn_par.seismometer = evtData.getInstrumentType(chn)
                            .getBytes();

            String chnCode = evtData.getChannelCode(chn);
            // SMMode comes from the first letter of the base channel's code: S gives 0, B gives 1,
            // and anything else gives 2.
            if (chnCode.startsWith("S")) {
                SI[i].stn_par.SMMode = 0;
            } else if (chnCode.startsWith("B")) {
                SI[i].stn_par.SMMode = 1;
            } else {
                SI[i].stn_par.SMMode = 2;
            }
            int comp = SI[i].stn_par.comp;
            logger.info("comp=" + comp);
            SI[i].cha_par = new CHA_PAR[comp];
            // ch reverses each group of three relative to the base. With base 3 and comp 3,
            // j=0,1,2 reads source channels 5, 4 and 3. comp must not exceed the six entries of
            // toEdas.
            for (int j = 0; j < comp; j++) {
                int ch = chn + toEdas[j];
                logger.info("ch=" + ch);
                SI[i].cha_par[j] = new CHA_PAR();
                SI[i].cha_par[j].factor = (float) evtData.getCalibFactor(ch);
                // The switch tests the absolute channel index, so only source channels 0 to 2
                // receive a name; every other channel keeps the name CHA_PAR starts with.
                switch (ch) {
                case 0:
                    SI[i].cha_par[j].name = "U-D";
                    break;
                case 1:
                    SI[i].cha_par[j].name = "E-W";
                    break;
                case 2:
                    SI[i].cha_par[j].name = "N-S";
                    break;
                default:
                }
                SI[i].cha_par[j].no = j;
                SI[i].cha_par[j].respstep = 1;

                // Rspns is indexed by the source channel ch, not by the output position. Each
                // entry is a five-point FAP table with amplitude 1 and phase 0, i.e. flat.
                Rspns[ch] = new Response();
                Rspns[ch].type = Response.FAPTYPE;
                Rspns[ch].ntrip = 5;
                Rspns[ch].Factor = SI[i].cha_par[j].factor;

                Rspns[ch].Freq = new double[Rspns[ch].ntrip];
                Rspns[ch].Amp = new double[Rspns[ch].ntrip];
                Rspns[ch].Phase = new double[Rspns[ch].ntrip];

                for (int k = 0; k < Rspns[ch].ntrip; k++) {
                    Rspns[ch].Freq[k] = 1.0;
                    Rspns[ch].Amp[k] = 1.0;
                    Rspns[ch].Phase[k] = 0.0;
                }

                // Frequencies are spaced one decade apart, from 0.01 to 100 Hz.
                Rspns[ch].Freq[0] = 0.01;
                Rspns[ch].Freq[1] = 0.1;
                Rspns[ch].Freq[2] = 1.0;
                Rspns[ch].Freq[3] = 10.0;
                Rspns[ch].Freq[4] = 100.0;

            }// end for (int j = 0; j < comp; j++)
        }// end for (int i = 0; i < TSN; i++)

        // Flag starts all zero, so no second is marked 1, the value getEvtData treats as "store
        // zeros".
        Flag = new int[TSN][TRL];
        WDat = new double[TCN][];
        int ch;
        // Destination and source differ here. WDat[ch + c] takes source channel ch + toEdas[c], so
        // with base 0 and comp 3, WDat[0], WDat[1] and WDat[2] receive source channels 2, 1 and 0.
        for (int s = 0; s < TSN; s++) {
            ch = this.getCN(s);
            int comp = SI[s].stn_par.comp;
            for (int c = 0; c < comp; c++) {
                WDat[ch + c] = evtData.getSampData(ch
                                + toEdas[c]);
            }
        }

    }

    /**
     * Alternative conversion that groups channels by network/station/location/two-letter band via
     * fillChanMap and treats each group as one station. It writes channels to consecutive output
     * positions with pole-zero responses taken from evtData.
     */
    private void ts2GeoDev_new(EvtData evtData) {
        Hashtable<String, ChanMap> tbl = fillChanMap(evtData);
        // The station count is the number of distinct groups, not a value evtData reports.
        TSN = tbl.size();
        TCN = evtData.TCN;
        evt_head.rectype = 1;
        evt_head.process = 0;
        evt_head.netpar.centalt = -1;
        evt_head.netpar.centlat = -1;
        evt_head.netpar.centlon = -1;
        evt_head.netpar.stn_sum = TSN;

        evt_head.data_begin = (int) (evtData.getArrivalTime(0).getTime()/1000);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(evtData.getArrivalTime(0).getTime()/1000*1000));
        evt_head.data_start.year = (short) calendar.get(Calendar.YEAR);
        evt_head.data_start.mon = (short) calendar.get(Calendar.MONTH);
        evt_head.data_start.day = (short) calendar.get(Calendar.DAY_OF_MONTH);
        evt_head.data_start.hour = (short) calendar.get(Calendar.HOUR_OF_DAY);
        evt_head.data_start.min = (short) calendar.get(Calendar.MINUTE);
        evt_head.data_start.sec = (short) calendar.get(Calendar.SECOND);
        evt_head.rec_length = evtData.getMaxTRL();

        TRL = evt_head.rec_length;

        logger.info("Total Chanels=" + TCN);
        logger.info("Total Station=" + TSN);

        aEventDate = new Date[TSN];
        aTRL = new int[TSN];
        for (int i = 0; i < TSN; i++) {
            aEventDate[i] = evtData.getArrivalTime(0);
            aTRL[i] = maxTRL;
        }
        EventDate = evtData.getArrivalTime(0);
        SI = new StationInfo[TSN];
        Rspns = new Response[TCN];

        Flag = new int[TSN][TRL];
        WDat = new double[TCN][];

        ChanMap chanMap;
        Enumeration<String> enu = tbl.keys();
        // Stations are numbered in the order the Hashtable enumerates its keys, which need not
        // match the order channels appear in evtData. i counts stations and ch counts output
        // channels across all stations.
        for (int i = 0, ch = 0; enu.hasMoreElements();) {
            String key = enu.nextElement();
            if(logger.isDebugEnabled()){
              logger.debug("key=" + key);
            }
            chanMap = tbl.get(key);

            SI[i] = new StationInfo();
            // The first channel of the group supplies every station-level field: rate, location,
            // instrument and SMMode.
            int chn = chanMap.chanOrder[0];
            logger.info("Process Station info of " + key);

            SI[i].stn_par.no = i;
            SI[i].stn_par.name = key.getBytes();
            SI[i].stn_par.DASType = "EDAS".getBytes();
            SI[i].stn_par.wlen = 24;
            SI[i].stn_par.VLtd = 5f;
            SI[i].stn_par.samp = (int) evtData.getSampleRate(chn);
            SI[i].stn_par.comp = chanMap.chanOrder.length;
            SI[i].stn_par.TranMode = 10;
            SI[i].stn_par.TranIns = "IP".getBytes();
            SI[i].stn_par.TimerMode = 0;
            SI[i].stn_par.ClkType = "GPS".getBytes();
            SI[i].stn_par.ClkErr = 0f;
            SI[i].stn_par.latitude = (float) evtData.getStationLocation(chn)
                    .getLatitude();
            SI[i].stn_par.longitude = (float) evtData.getStationLocation(chn)
                    .getLongtitude();
            SI[i].stn_par.altitude = (float) evtData.getStationLocation(chn)
                    .getAltitude();
            SI[i].stn_par.azimuth = 0f;
            SI[i].stn_par.incident = 0f;
            SI[i].stn_par.weight = 1;
            SI[i].stn_par.veloc = 2;
            SI[i].stn_par.oritype = VELOCITY;
            SI[i].stn_par.seismometer = evtData.getInstrumentType(chn)
                    .getBytes();

            String chnCode = evtData.getChannelCode(chn);
            if (chnCode.startsWith("S")) {
                SI[i].stn_par.SMMode = 0;
            } else if (chnCode.startsWith("B")) {
                SI[i].stn_par.SMMode = 1;
            } else {
                SI[i].stn_par.SMMode = 2;
            }
            int comp = SI[i].stn_par.comp;
            int tmp;
            SI[i].cha_par = new CHA_PAR[comp];
            for (int j = 0; j < comp; j++) {
                // Groups of more than one channel are read in reverse from index 2. With three
                // channels, j=0,1,2 takes chanOrder[2], [1] and [0]. Multi-channel groups
                // therefore must have at most three entries, or 2 - j goes negative.
                if(comp==1)tmp = chanMap.chanOrder[j];
                else{
                tmp = chanMap.chanOrder[2 - j];
                }
                SI[i].cha_par[j] = new CHA_PAR();
                SI[i].cha_par[j].factor = (float) evtData.getCalibFactor(tmp);
                SI[i].cha_par[j].name = evtData.getChannelCode(tmp);
                SI[i].cha_par[j].no = j;
                SI[i].cha_par[j].respstep = 1;
                // Rspns and WDat share the running output index ch, so the response and samples of
                // one channel stay aligned for writeEvtHeadInfo and writeOneSecondData.
                Rspns[ch] = new Response();
                Rspns[ch].type = Response.PAZTYPE;
                Rspns[ch].setFactor(SI[i].cha_par[j].factor);
                Rspns[ch].setF0(evtData.getCalper(tmp));
                Rspns[ch].setTfGain(evtData.getScaleFactor(tmp));
                Rspns[ch].setZeroNum(evtData.getZeroNum(tmp));
                Rspns[ch].setZero(evtData.getZero(tmp));
                Rspns[ch].setPoleNum(evtData.getPoleNum(tmp));
                Rspns[ch].setPole(evtData.getPole(tmp));
                WDat[ch] = evtData.getSampData(tmp);
                ch++;
            }// end for (int j = 0; j < comp; j++)
        // Advances the station index once per group, after all of that group's channels.
        i++; // Sta Num Iterator
        }// end for StaSet Num
    }

    /**
     * A directory path skips reading, yet still runs convertToTimeSeries and returns true.
     * getEvtData logs its own read errors, so false comes only from exceptions outside it, such as
     * failing to open or close the file.
     */
    @Override
    public boolean readEvtFile(String fileName) {
        try {
            File file = new File(fileName);
            if (!file.isDirectory()) {
                FileInputStream FileIn = new FileInputStream(fileName);
                BufferedInputStream BufferedIn = new BufferedInputStream(
                        FileIn, 4096);
                LittleEndianInputStream DatIn = new LittleEndianInputStream(
                        BufferedIn);
                getEvtData(DatIn);
                DatIn.close();
                BufferedIn.close();
                FileIn.close();
            }
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
            return false;
        }

        // Runs after parsing so that whatever WDat, TRL and SI now hold, complete or truncated, is
        // converted.
        convertToTimeSeries();

        return true;
    }

    @Override
    public boolean writeEvtFile(String fileName) {
        // Writes every station in its original order, from second 0 for TRL seconds.
        int[] stn = new int[TSN];
        for (int i = 0; i < TSN; i++)
            stn[i] = i;
        return writeEvtFile(fileName, stn, 0, TRL);
    }
    
    /**
     * URL input is not supported here; this always returns false.
     */
    @Override
    public boolean readEvtFile(URL urlFile){
    	return false;
    }

    /**
     * URL output is not supported here; this always returns false.
     */
    @Override
    public boolean writeEvtFile(URL urlFile){
    	return false;
    }

    /**
     * stn lists station indices in the order they are written, and may select a subset. begTime
     * and cutLen are in seconds: begTime 10 with cutLen 5 writes seconds 10 to 14. begTime +
     * cutLen must not exceed the seconds held in Flag and WDat.
     */
    public boolean writeEvtFile(String fileName, int[] stn, int begTime,
            int cutLen) {
        try {
            File file = new File(fileName);
            LittleEndianOutputStream leOut = new LittleEndianOutputStream(
                    new BufferedOutputStream(new FileOutputStream(file), 4096));
            writeEvtHeadInfo(leOut, stn, begTime, cutLen);

            for (int sec = begTime; sec < begTime + cutLen; sec++) {
                writeOneSecondData(leOut, stn, sec);
            }

            leOut.flush();
            leOut.close();
            return true;
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
            return false;
        }
    }

    /**
     * Reads the headers, sizes the sample arrays, then reads TRL one-second frames. Each frame
     * holds, for each station, a flag int followed by comp × samp samples, component by component.
     */
    private void getEvtData(LittleEndianInputStream DatIn) {
        int zeroTRL = 0;
        // write evtfile and loaddata must be same WORD width.
        try {
            getEvtHeadInfo(DatIn);

            long dataFrameSize = 0;
            for (int i = 0; i < TSN; i++) {
                // Bytes per one-second frame. One station with samp 100, comp 3 and wlen 24 needs
                // (1 + 300) × 4 = 1204 bytes; with wlen 16 it needs 602.
                dataFrameSize += (1 + (long) SI[i].stn_par.samp * SI[i].stn_par.comp)
                        * (SI[i].stn_par.wlen == 16 ? 2 : 4);
            }
            // A header length below 10, or one larger than the remaining bytes can hold, is
            // replaced by the count of whole frames available. For example, 12040 bytes at 1204
            // per frame gives TRL 10. A zero frame size gives TRL 0.
            if (TRL < 10 || (dataFrameSize > 0 && TRL > DatIn.available() / dataFrameSize)) {
                TRL = dataFrameSize > 0 ? (int) (DatIn.available() / dataFrameSize) : 0;
            }

            // The channel count is recomputed from the station headers rather than trusted from
            // earlier values.
            TCN = getCN(TSN);

            Flag = new int[TSN][TRL];
            WDat = new double[TCN][];
            for (int i = 0; i < TCN; i++) {
                // Each channel array holds samp × TRL samples, using the rate of the station that
                // toStn maps the channel to.
                double[] ArraryTemp = new double[SI[toStn(i)].stn_par.samp * TRL];
                WDat[i] = ArraryTemp;
            }
            for (int L = 0; L < TRL; L++) {
                // zeroTRL counts seconds started. On EOF the catch sets TRL to zeroTRL - 1: if the
                // end arrives inside the fourth second (L = 3), TRL becomes 3, dropping the
                // partial second.
                zeroTRL++;
                for (int k = 0; k < TSN; k++) {
                    // A flag of 1 means the samples are still consumed from the stream but stored
                    // as 0. Any other value keeps the read samples.
                    Flag[k][L] = DatIn.readInt();
                    for (int j = 0; j < SI[k].stn_par.comp; j++)
                        for (int i = 0; i < SI[k].stn_par.samp; i++) {
                            // A word width of 16 uses 2-byte shorts. Any other width, such as 24,
                            // uses 4-byte ints, matching writeOneSecondData.
                            if (SI[k].stn_par.wlen != 16) {
                                int dat = DatIn.readInt();
                                if (Flag[k][L] != 1) {
                                    // Samples of second L start at samp × L. With samp 100, L = 2
                                    // and i = 5, the index is 205.
                                    WDat[getCN(k) + j][SI[k].stn_par.samp * L + i] = dat;
                                } else {
                                    WDat[getCN(k) + j][SI[k].stn_par.samp * L + i] = 0D;
                                }
                            } else {
                                int dat = DatIn.readShort();
                                if (Flag[k][L] != 1) {
                                    WDat[getCN(k) + j][SI[k].stn_par.samp * L + i] = dat;
                                } else {
                                    WDat[getCN(k) + j][SI[k].stn_par.samp * L + i] = 0D;
                                }
                            }
                        }// end for samp
                }// end k for TSN
            }// end L for TRL

        } catch (EOFException eofE) {
            // maybe Writing Data !
            TRL = --zeroTRL;
        } catch (IOException e) {
            // Other read errors are only logged; arrays keep whatever was filled and TRL is left
            // unchanged.
            logger.warn(e.getMessage(), e);
        }

    }

    /**
     * Parses the network header and then every station and channel header in file order. It
     * derives TSN, TRL, EventDate and the centre coordinates, then calls fillResponse to decode
     * the raw response blocks.
     */
    void getEvtHeadInfo(LittleEndianInputStream DatIn) {
        try {
            // Text fields have fixed widths. tailToZero is applied to each one after reading,
            // before the bytes are used.
            DatIn.readFully(evt_head.EvtFlag, 0, 16);
            CStringToJava.tailToZero(evt_head.EvtFlag,16);
            DatIn.readFully(evt_head.hostype, 0, 16);
            CStringToJava.tailToZero(evt_head.hostype ,16);
            evt_head.rectype = DatIn.readInt();
            evt_head.process = DatIn.readInt();
            DatIn.readFully(evt_head.netpar.NetName, 0, 80);
            CStringToJava.tailToZero(evt_head.netpar.NetName,80);
            evt_head.netpar.stn_sum = DatIn.readInt();
            TSN = evt_head.netpar.stn_sum;
            evt_head.netpar.centlat = DatIn.readFloat();
            clat = evt_head.netpar.centlat;
            evt_head.netpar.centlon = DatIn.readFloat();
            clon = evt_head.netpar.centlon;
            evt_head.netpar.centalt = DatIn.readFloat();
            calt = evt_head.netpar.centalt;
            DatIn.readFully(evt_head.netpar.remark, 0, 120);
            CStringToJava.tailToZero(evt_head.netpar.remark,120);
            evt_head.data_begin = DatIn.readInt();
            evt_head.data_start.year = DatIn.readShort();
            // Years below 1900 are taken as offsets from 1900, so 105 becomes 2005.
            if( evt_head.data_start.year <1900) evt_head.data_start.year += 1900;
            evt_head.data_start.mon = DatIn.readShort();
            evt_head.data_start.day = DatIn.readShort();
            evt_head.data_start.hour = DatIn.readShort();
            evt_head.data_start.min = DatIn.readShort();
            evt_head.data_start.sec = DatIn.readShort();
            GregorianCalendar calendar = new GregorianCalendar();
            // The stored month goes straight to Calendar, which counts January as 0.
            calendar.set(evt_head.data_start.year, evt_head.data_start.mon, evt_head.data_start.day
                    , evt_head.data_start.hour, evt_head.data_start.min, evt_head.data_start.sec);
            EventDate =  calendar.getTime();
            // The calendar result is discarded: EventDate is reset from data_begin. The long cast
            // stops seconds × 1000 overflowing int for values above about 2,147,483.
            long ms = (long) evt_head.data_begin * 1000;
            EventDate.setTime(ms);
            evt_head.rec_length = DatIn.readInt();
            TRL = evt_head.rec_length;

            // Each station needs at least 120 header bytes, so 600 available bytes allow at most 5
            // stations. TSN is zeroed before throwing so the code after the catch sees no
            // stations.
            if (TSN < 0 || TSN > DatIn.available() / STATION_HEAD_SIZE) {
                int count = TSN;
                TSN = 0;
                throw new IOException("invalid station count " + count);
            }
            SI = new StationInfo[TSN];
            for (int i = 0; i < TSN; i++) {
                SI[i] = new StationInfo();

                SI[i].stn_par.no = DatIn.readInt();
                DatIn.readFully(SI[i].stn_par.name, 0, 20);
                CStringToJava.tailToZero(SI[i].stn_par.name,20);
                DatIn.readFully(SI[i].stn_par.DASType, 0, 10);
                CStringToJava.tailToZero(SI[i].stn_par.DASType,10);
                SI[i].stn_par.wlen = DatIn.readShort();
                SI[i].stn_par.VLtd = DatIn.readFloat();
                SI[i].stn_par.samp = DatIn.readInt();
                SI[i].stn_par.comp = DatIn.readInt();
                // Rejects negative counts, and any comp whose channel headers cannot fit: comp 3
                // needs 3 × 12312 = 36936 bytes.
                if (SI[i].stn_par.samp < 0 || SI[i].stn_par.comp < 0
                        || (long) SI[i].stn_par.comp * CHANNEL_HEAD_SIZE > DatIn.available()) {
                    // Keeps only the stations already read completely; the code after the catch
                    // works with this reduced count.
                    TSN = i;
                    throw new IOException("invalid station header of station " + i);
                }
                SI[i].stn_par.TranMode = DatIn.readShort();
                DatIn.readFully(SI[i].stn_par.TranIns, 0, 12);
                CStringToJava.tailToZero(SI[i].stn_par.TranIns,12);
                SI[i].stn_par.TimerMode = DatIn.readShort();
                DatIn.readFully(SI[i].stn_par.ClkType, 0, 12);
                CStringToJava.tailToZero(SI[i].stn_par.ClkType,12);
                SI[i].stn_par.ClkErr = DatIn.readFloat();
                SI[i].stn_par.latitude = DatIn.readFloat();
                SI[i].stn_par.longitude = DatIn.readFloat();
                SI[i].stn_par.altitude = DatIn.readFloat();
                SI[i].stn_par.azimuth = DatIn.readFloat();
                SI[i].stn_par.incident = DatIn.readFloat();
                SI[i].stn_par.weight = DatIn.readShort();
                SI[i].stn_par.veloc = DatIn.readShort();
                SI[i].stn_par.oritype = DatIn.readInt();
                DatIn.readFully(SI[i].stn_par.seismometer, 0, 8);
                CStringToJava.tailToZero(SI[i].stn_par.seismometer,8);
                SI[i].stn_par.SMMode = DatIn.readInt();

                SI[i].cha_par = new CHA_PAR[SI[i].stn_par.comp];
                for (int j = 0; j < SI[i].stn_par.comp; j++) {
                    SI[i].cha_par[j] = new CHA_PAR();
                    byte[] byName = new byte[12];
                    DatIn.readFully(byName, 0, 12);
                    CStringToJava.tailToZero(byName,12);
                    SI[i].cha_par[j].name = new String(byName);
                    SI[i].cha_par[j].no = DatIn.readInt();
                    SI[i].cha_par[j].factor = DatIn.readFloat();
                    SI[i].cha_par[j].respstep = DatIn.readInt();
                    // The raw 12288-byte response is kept until fillResponse decodes it.
                    DatIn.readFully(SI[i].cha_par[j].resp, 0, 12288);
                }

            }
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }// end try

        // This runs even after a logged header error, so channel count, dates, lengths and
        // responses always match the current TSN.
        TCN = getCN(TSN);
        aEventDate = new Date[TCN];
        aTRL = new int[TCN];
        for (int i = 0; i < TCN; i++) {
            aTRL[i] = TRL;
            // Each channel gets its own Date, so changing one channel's start does not affect the
            // others.
            aEventDate[i] = new Date(EventDate.getTime());
        }

        fillResponse();

    }

    /**
     * Loads tfGain, f0, zeros and poles for channel chn from a text file named per station. The
     * name is looked up in cfg/pz.cfg, which is resolved against the working directory.
     */
    private void fillPoleAndZero(int chn) {
        String fname = "";
        String LineStr = null;
        try {
            Properties attrib = new Properties();
            attrib.load(new FileInputStream("cfg/pz.cfg"));
            int stn = toStn(chn);
            String sta = new String(SI[stn].stn_par.name).trim();
            fname = attrib.getProperty(sta);
            // With no entry the method only warns and continues. The null name concatenates to
            // "null", so it then tries to open that file under cfg.
            if (fname == null)
                logger.warn("\"Main.cfg\" did not include  station " + sta
                        + " section !");
            fname = "cfg" + File.separator + fname;
            FileReader fs = new FileReader(fname);
            BufferedReader ds = new BufferedReader(fs);
            LineStr = ds.readLine();
            // Expected layout: the first line is "tfGain f0", the second is "zeroCount poleCount",
            // then one "real imag" line per zero, followed by one per pole. Zeros come before
            // poles here, the reverse of the binary block.
            StringTokenizer st = new StringTokenizer(LineStr);

            Rspns[chn].tfGain = Double.valueOf(st.nextToken()).doubleValue();
            Rspns[chn].f0 = Double.valueOf(st.nextToken()).doubleValue();
            LineStr = ds.readLine();
            st = new StringTokenizer(LineStr);
            int zn = Integer.parseInt(st.nextToken());
            int pn = Integer.parseInt(st.nextToken());

            Rspns[chn].zero = new Complex[zn];
            Rspns[chn].nz = zn;
            Rspns[chn].pole = new Complex[pn];
            Rspns[chn].np = pn;
            for (int i = 0; i < zn; i++) {
                LineStr = ds.readLine();
                st = new StringTokenizer(LineStr);
                Rspns[chn].zero[i] = new Complex(Double.parseDouble(st
                        .nextToken()), Double.parseDouble(st.nextToken()));
            }
            for (int i = 0; i < pn; i++) {
                LineStr = ds.readLine();
                st = new StringTokenizer(LineStr);
                Rspns[chn].pole[i] = new Complex(Double.parseDouble(st
                        .nextToken()), Double.parseDouble(st.nextToken()));
            }
            ds.close();
            fs.close();
            return;
        } catch (IOException e) {
            // Only IOException, including a missing file, is caught. Bad numbers, missing tokens
            // or a short file raise unchecked exceptions that reach the caller.
            logger.warn(fname + " file data format ERROR!");
        }
    }

    /**
     * Decodes each channel's response block into a fresh Rspns array. Channels are numbered by a
     * running counter n over stations and components in file order.
     */
    private void fillResponse() {
        Rspns = new Response[TCN];
        for (int i = 0; i < TCN; i++)
            Rspns[i] = new Response();

        int n = 0;
        for (int i = 0; i < TSN; i++) {
            for (int k = 0; k < SI[i].stn_par.comp; k++, n++) {
                Rspns[n].Factor = SI[i].cha_par[k].factor;
                byte[] rsp = SI[i].cha_par[k].resp;
                ByteArrayInputStream BIn = new ByteArrayInputStream(rsp);
                LittleEndianInputStream DatIn = new LittleEndianInputStream(
                        BIn);
                try {
                    Rspns[n].type = DatIn.readInt();
                    if (Rspns[n].type == Response.FAPTYPE) {
                        int ntrip = DatIn.readInt();
                        // Each FAP triple is three 4-byte floats. After the two leading ints,
                        // 12280 bytes remain, so ntrip can be at most 1023.
                        if (ntrip < 0 || ntrip > DatIn.available() / 12) {
                            throw new IOException("invalid response size " + ntrip);
                        }
                        Rspns[n].ntrip = ntrip;
                        Rspns[n].Freq = new double[Rspns[n].ntrip];
                        Rspns[n].Amp = new double[Rspns[n].ntrip];
                        Rspns[n].Phase = new double[Rspns[n].ntrip];
                        for (int L = 0; L < Rspns[n].ntrip; L++) {
                            Rspns[n].Freq[L] = DatIn.readFloat();
                            Rspns[n].Amp[L] = DatIn.readFloat();
                            Rspns[n].Phase[L] = DatIn.readFloat();
                        }
                        // FAP channels additionally take poles and zeros from the station's
                        // configuration file.
                        fillPoleAndZero(n);
                    } else if(Rspns[n].type == Response.PAZTYPE) {
                        Rspns[n].tfGain = DatIn.readFloat();
                        // The binary block carries no f0, so 1.0 is assumed; getResponseBytes
                        // likewise does not write it.
                        Rspns[n].f0 = 1.0; // default
                        int pn = DatIn.readInt();
                        // Each pole or zero is two 4-byte floats, so the count may not exceed the
                        // remaining bytes divided by 8.
                        if (pn < 0 || pn > DatIn.available() / 8) {
                            throw new IOException("invalid pole count " + pn);
                        }
                        Rspns[n].pole = new Complex[pn];
                        Rspns[n].np = pn;
                        for (int j = 0; j < pn; j++) {
                            Rspns[n].pole[j] = new Complex(DatIn.readFloat(),
                                    DatIn.readFloat());
                        }
                        int zn = DatIn.readInt();
                        if (zn < 0 || zn > DatIn.available() / 8) {
                            throw new IOException("invalid zero count " + zn);
                        }
                        Rspns[n].zero = new Complex[zn];
                        Rspns[n].nz = zn;
                        for (int j = 0; j < zn; j++) {
                            Rspns[n].zero[j] = new Complex(DatIn.readFloat(),
                                    DatIn.readFloat());
                        }
                    }else{
                        // Other types are only logged; such channels keep just the type and
                        // Factor.
                        logger.warn("Response data format ERROR! Not support Response.FIRTYPE ");
                    }
                } catch (IOException ex) {
                    logger.warn(ex.getMessage(), ex);
                }
            }// end k
        }// end i
        // Raw blocks are dropped after decoding, so fillResponse cannot be run again on the same
        // SI. Later writes re-encode from Rspns instead.
        for (int i = 0; i < TSN; i++) {
            for (int j = 0; j < SI[i].stn_par.comp; j++) {
                SI[i].cha_par[j].resp = null;
            }
        }
    }

    /**
     * Writes the network header with fixed identity text and the station headers for the stations
     * listed in stn. data_begin, the date fields and the record length are shifted to the window
     * that starts begTime seconds in and lasts cutLen seconds.
     */
    public void writeEvtHeadInfo(LittleEndianOutputStream leOut, int[] stn,
            int begTime, int cutLen) throws IOException {
        leOut.writeBytes("digital event", 16);
        leOut.writeBytes("PC", 16);
        leOut.writeInt(1);
        leOut.writeInt(0);
        leOut.writeBytes("NetName", 80);
        // The station count is the length of the selection, not TSN, so the file stays consistent
        // with what writeOneSecondData emits.
        leOut.writeInt(stn.length);
        leOut.writeFloat((float) clat);
        leOut.writeFloat((float) clon);
        leOut.writeFloat((float) calt);
        leOut.writeBytes("", 120);
        // The start moves by the window offset: EventDate at 1000 s with begTime 30 writes 1030.
        leOut.writeInt(((int) (EventDate.getTime()/1000)) + begTime);
        GregorianCalendar calendar = new GregorianCalendar();
        // The date fields come from aEventDate[0], not EventDate. The month is written one-based
        // by adding 1 to Calendar.MONTH.
        calendar.setTime(new Date(aEventDate[0].getTime() + begTime * 1000L));
        leOut.writeShort(calendar.get(Calendar.YEAR));
        leOut.writeShort(calendar.get(Calendar.MONTH)+1);
        leOut.writeShort(calendar.get(Calendar.DAY_OF_MONTH));
        leOut.writeShort(calendar.get(Calendar.HOUR_OF_DAY));
        leOut.writeShort(calendar.get(Calendar.MINUTE));
        leOut.writeShort(calendar.get(Calendar.SECOND));
        leOut.writeInt(cutLen);

        for (int i = 0; i < stn.length; i++) {
            // n is the index in the full station set; channel responses are located by getCN(n) +
            // j in that numbering.
            int n = stn[i];
            logger.info("write Station info of " + new String(SI[n].stn_par.name).trim());
            leOut.writeInt(SI[n].stn_par.no);
            leOut.writeBytes(SI[n].stn_par.name, 20);
            leOut.writeBytes(SI[n].stn_par.DASType, 10);
            leOut.writeShort(SI[n].stn_par.wlen);
            leOut.writeFloat(SI[n].stn_par.VLtd);
            leOut.writeInt(SI[n].stn_par.samp);
            leOut.writeInt(SI[n].stn_par.comp);
            leOut.writeShort(SI[n].stn_par.TranMode);
            leOut.writeBytes(SI[n].stn_par.TranIns, 12);
            leOut.writeShort(SI[n].stn_par.TimerMode);
            leOut.writeBytes(SI[n].stn_par.ClkType, 12);
            leOut.writeFloat(SI[n].stn_par.ClkErr);
            leOut.writeFloat(SI[n].stn_par.latitude);
            leOut.writeFloat(SI[n].stn_par.longitude);
            leOut.writeFloat(SI[n].stn_par.altitude);
            leOut.writeFloat(SI[n].stn_par.azimuth);
            leOut.writeFloat(SI[n].stn_par.incident);
            leOut.writeShort(SI[n].stn_par.weight);
            leOut.writeShort(SI[n].stn_par.veloc);
            leOut.writeInt(SI[n].stn_par.oritype);
            leOut.writeBytes(SI[n].stn_par.seismometer, 8);
            leOut.writeInt(SI[n].stn_par.SMMode);

            for (int j = 0; j < SI[n].stn_par.comp; j++) {
                leOut.writeBytes(SI[n].cha_par[j].name, 12);
                leOut.writeInt(SI[n].cha_par[j].no);
                leOut.writeFloat(SI[n].cha_par[j].factor);
                leOut.writeInt(SI[n].cha_par[j].respstep);
                // Each response is written into the same 12288-byte field that getEvtHeadInfo
                // reads back.
                leOut.writeBytes(getResponseBytes(getCN(n) + j), 12288);
            }
        }
    }

    /**
     * Writes the header for all stations and the full TRL length.
     */
    public void writeEvtHeadInfo(LittleEndianOutputStream leOut)
            throws IOException {
        int[] stn = new int[TSN];
        for (int i = 0; i < TSN; i++)
            stn[i] = i;
        writeEvtHeadInfo(leOut, stn, 0, TRL);
    }

    /**
     * Encodes Rspns[chn] in the layout fillResponse decodes. FAP writes type, ntrip and
     * Freq/Amp/Phase triples. PAZ writes type, tfGain, pole count, poles, zero count and zeros.
     * Any other type yields an empty array.
     */
    private byte[] getResponseBytes(int chn) throws IOException {
        ByteArrayOutputStream bOutStream = new ByteArrayOutputStream(1024);
        LittleEndianOutputStream leOut = new LittleEndianOutputStream(bOutStream);
        logger.info("chn=" + chn);
        if (Rspns[chn].type == Response.FAPTYPE) {
            leOut.writeInt(Rspns[chn].type);
            leOut.writeInt(Rspns[chn].ntrip);
            for (int i = 0; i < Rspns[chn].ntrip; i++) {
                leOut.writeFloat((float) Rspns[chn].Freq[i]);
                leOut.writeFloat((float) Rspns[chn].Amp[i]);
                leOut.writeFloat((float) Rspns[chn].Phase[i]);
            }
        } else if (Rspns[chn].type == Response.PAZTYPE) {
            leOut.writeInt(Rspns[chn].type);
            leOut.writeFloat((float) Rspns[chn].getTfGain());
            leOut.writeInt(Rspns[chn].getPoleNum());
            for (int i = 0; i < Rspns[chn].getPoleNum(); i++) {
                leOut.writeFloat((float) Rspns[chn].getPole()[i].real());
                leOut.writeFloat((float) Rspns[chn].getPole()[i].imag());
            }// end for
            leOut.writeInt(Rspns[chn].getZeroNum());
            for (int i = 0; i < Rspns[chn].getZeroNum(); i++) {
                leOut.writeFloat((float) Rspns[chn].getZero()[i].real());
                leOut.writeFloat((float) Rspns[chn].getZero()[i].imag());
            }// end for
        }
        leOut.flush();
        leOut.close();
        bOutStream.flush();
        return bOutStream.toByteArray();
    }

    /**
     * Writes one second for the selected stations in the same layout getEvtData reads: a flag,
     * then samples component by component. The (int) cast truncates fractional sample values
     * toward zero.
     */
    private void writeOneSecondData(LittleEndianOutputStream leOut,
            int[] stn, int sec) throws IOException {
        for (int k = 0; k < stn.length; k++) {
            int n = stn[k];
            leOut.writeInt(Flag[n][sec]);
            for (int j = 0; j < SI[n].stn_par.comp; j++)
                for (int i = 0; i < SI[n].stn_par.samp; i++)
                    if (SI[n].stn_par.wlen != 16)
                        leOut.writeInt((int) WDat[getCN(n) + j][SI[n].stn_par.samp
                                * sec + i]);
                    else
                        leOut.writeShort((int) WDat[getCN(n) + j][SI[n].stn_par.samp
                                * sec + i]);
        }
    }

    /**
     * Same record layout as the selective overload, but for all TSN stations in their original
     * order.
     */
    private void writeOneSecondData(LittleEndianOutputStream leOut, int sec)
            throws IOException {
        for (int k = 0; k < TSN; k++) {
            leOut.writeInt(Flag[k][sec]);
            for (int j = 0; j < SI[k].stn_par.comp; j++)
                for (int i = 0; i < SI[k].stn_par.samp; i++)
                    if (SI[k].stn_par.wlen != 16)
                        leOut.writeInt((int) WDat[getCN(k) + j][SI[k].stn_par.samp
                                * sec + i]);
                    else
                        leOut.writeShort((int) WDat[getCN(k) + j][SI[k].stn_par.samp
                                * sec + i]);
        }
    }

    /**
     * Returns null instead of throwing if the superclass clone reports CloneNotSupportedException.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Groups channel indices by the key network/station/location/first two letters of the channel
     * code. For example, channel codes BHZ, BHN and BHE of one station and location share the key
     * ending "/BH".
     */
    private Hashtable<String, ChanMap> fillChanMap(EvtData evtData) {
        Hashtable<String, ChanMap> tbl = new Hashtable<String, ChanMap>();
        int tcn = evtData.getTCN();
        for (int i = 0; i < tcn; i++) {
            String network = evtData.getNetworkCode(i);
            String stationCode = evtData.getStationCode(i);
            String locId = evtData.getAuxId(i);
            // The substring call needs channel codes of at least two characters.
            String chan2 = evtData.getChannelCode(i).substring(0, 2);

            String key = network + "/" + stationCode + "/" + locId + "/"
                    + chan2;
            ChanMap chanMap = tbl.get(key);
            // Only the first channel of a group creates its entry; the group's full channel order
            // is then asked of evtData once, and later channels with the same key are skipped.
            if (chanMap == null) {
                chanMap = new ChanMap();
                chanMap.network = network;
                chanMap.stationCode = stationCode;
                chanMap.locId = locId;
                chanMap.chan2 = chan2;
                chanMap.chanOrder = evtData.getChanOrder(network, stationCode,
                        locId, chan2);
                tbl.put(key, chanMap);
            }
        }
        return tbl;
    }

    /**
     * Identifies one channel group and holds the evtData channel indices that make up the station
     * in ts2GeoDev_new.
     */
    private static class ChanMap {
        public String network;
        public String stationCode;
        public String locId;
        public String chan2;
        public int[] chanOrder;
    }
    
    /**
     * Expects an event file path as the first argument and discards the read result.
     */
    public static void main(String[] args) {
        EvtData.readEvtData(args[0]);
    }

}
