/*
 * Loads real-time channel descriptions, and in one case waveforms, into the inherited channel list
 * from five sources: an index file naming stream files, a SEED dataless volume, an XML station
 * profile, a whitespace ASCII table, or a gzipped Java-serialized header file.
 * writeEventHeadInfoConfigurationFile stores TSN, TCN and then a station-info and response object
 * for each list entry. readEventHeadInfoConfigurationFile reads these back in the same order, so
 * the two methods must change together. generateRtsCfg chains a text reader into that writer to
 * turn a text configuration into the serialized form. The XML and ASCII readers and the serialized
 * reader append to the list rather than clearing it.
 */
package cn.org.ralrivel.seis.evtformat;

import JSci.maths.Complex;

import cn.org.ralrivel.jopens.entity.seed.Blockette050;
import cn.org.ralrivel.jopens.entity.seed.Blockette052;
import cn.org.ralrivel.jopens.entity.seed.Blockette053;
import cn.org.ralrivel.jopens.entity.seed.Blockette058;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.seis.config.StationProfile;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

public class RTEvtData extends EvtData {

    private static final long serialVersionUID = 1L;

    static Logger logger = Logger.getLogger(GeoDevEvtData.class);

    public RTEvtData() {
        // Tags the instance with the real-time format constant kept by EvtData.
        evtFormat = FORMAT_RTEVTDATA;
    }

    /*
     * First line must be FORMAT_RTStreamData; each following line names a
     * stream file relative to the directory of this file.
     */
    public boolean readEvtFile(String fileName) {
        // Returns true only when at least one listed stream file loads. An empty file gives false,
        // and a first line that does not match RTEvtData_ID throws UnsupportedEventFormat.
        boolean ret = false;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));

            File file = new File(fileName);
            // Resolving against the absolute path gives a directory even for a bare name, so
            // "evt.txt" resolves to the working directory instead of a null parent.
            String parent = file.getAbsoluteFile().getParent();
            // A trailing separator lets each file name be joined by plain concatenation, so
            // "/data" and "BJ.BHZ" become "/data/BJ.BHZ".
            if (!parent.endsWith(File.separator))
                parent += File.separator;

            RTStreamManager rtStreamManager = new RTStreamManager();
            List aList = new LinkedList();
            String lineStr = null;

            if ((lineStr = reader.readLine()) == null) {
                reader.close();
                return ret;
            }
            if (!lineStr.equals(RTEvtData_ID)) {
                reader.close();
                throw new UnsupportedEventFormat("RTEvtData waveform discription file format error");
            }
            while ((lineStr = reader.readLine()) != null) {
                // Only the first token of each line is used as the file name. A blank line makes
                // nextToken throw NoSuchElementException, which ends the read and returns false.
                StringTokenizer st = new StringTokenizer(lineStr);
                String fullName = parent + st.nextToken();
                // A null result is logged and skipped, so one missing stream file does not stop
                // the rest from loading.
                RTOneChannelData rtOneChannelData = rtStreamManager.readTimeSeries(fullName);

                if (rtOneChannelData != null) {
                    aList.add(rtOneChannelData);
                } else {
                    logger.warn(fullName + "Not Found!");
                }

            }
            // setTimeSeries is only reached when something loaded, so an index whose files are all
            // missing returns false.
            if (aList.size() != 0) {
                setTimeSeries(aList);
                ret = true;
            }
            reader.close();
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
            return ret;
        } catch (NoSuchElementException noEx) {
            logger.warn(noEx.getMessage(), noEx);
            return ret;
        } catch (ClassNotFoundException cnfEx) {
            logger.warn(cnfEx.getMessage(), cnfEx);
            return ret;
        }

        return ret;
    }

    public boolean writeEvtFile(String fileName) {
        return false;
    }

    public boolean readEvtFile(URL urlFile) {
        return false;
    }

    public boolean writeEvtFile(URL urlFile) {
        return false;
    }

    /**
     * The file is a gzip-wrapped object stream holding two ints, then one station-info object and
     * one response object per list entry. The reader loops TCN times, so TCN must equal the list
     * length for the file to read back completely.
     */
    public boolean writeEventHeadInfoConfigurationFile(String fname) {

        try {
            GZIPOutputStream gzipOut = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(fname), 4096));
            ObjectOutputStream oos = new ObjectOutputStream(gzipOut);
            oos.writeInt(getTSN());
            oos.writeInt(getTCN());
            ListIterator itr = list.listIterator();
            while (itr.hasNext()) {
                // Every list element must be an RTOneChannelData. Any other type raises
                // ClassCastException, which is not caught here.
                RTOneChannelData chanData = (RTOneChannelData) (itr.next());
                oos.writeObject(chanData.getStationInfo());
                oos.writeObject(chanData.getResponseInfo());
            }
            oos.flush();
            // Closing the object stream closes the gzip stream beneath it, which writes the gzip
            // trailer. A file left unclosed cannot be decompressed.
            oos.close();
            gzipOut.close();
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
            return false;
        }
        return true;
    }

    /**
     * Works in two passes over the dataless volume. The first adds one entry per station channel
     * carrying only its codes. The second looks up each entry again to fill in location and
     * response. Any missing station or blockette returns false with the list partly filled.
     */
    public boolean readCongiguration(Dataless dataless) throws Exception {

        long now_ms = new Date().getTime();

        // Clearing first means this reader replaces, rather than appends to, whatever an earlier
        // load left in the list.
        list.clear();

        Iterator itr = null;
        RTOneChannelData ocd = null;
        // format PreProcess
        for (Station stn : dataless.getSeedConfig().getStation()) {
            Blockette050 b050 = stn.getBlockette050();
            for (Channel chn : stn.getChannel()) {
                RTOneChannelData oneChannel = new RTOneChannelData();
                oneChannel.setNetworkCode(b050.getNetworkCode());
                oneChannel.setStationCode(b050.getStation());
                oneChannel.setAuxId(chn.getBlockette052().getLocation());
                oneChannel.setChannelCode(chn.getBlockette052().getChannel());
                if (logger.isDebugEnabled()) {
                    logger.debug("PreProcess: " + oneChannel.getNetworkCode() + "/"
                            + oneChannel.getStationCode() + "/" + oneChannel.getAuxId() + "/"
                            + oneChannel.getChannelCode());
                }
                list.add(oneChannel);
            }
        }
        setTimeSeries();
        // Every channel gets the same arrival time: the start time of the volume index's
        // Blockette010.
        long uniSTms = dataless.getVolumeIndex().getBlockette010().getStartTime().getTime();

        itr = list.iterator();
        while (itr.hasNext()) {
            ocd = (RTOneChannelData) (itr.next());

            ocd.setArrivalTime(new Date(uniSTms));
        }

        itr = list.iterator();
        while (itr.hasNext()) {
            ocd = (RTOneChannelData) (itr.next());
            String chanId = ocd.getNetworkCode() + "/" + ocd.getStationCode() + "/"
                    + ocd.getAuxId() + "/" + ocd.getChannelCode();

            if (logger.isDebugEnabled()) {
                logger.debug("Process Station Info: " + chanId);
            }
            Station stn = dataless.findStation(ocd.getNetworkCode(), ocd.getStationCode());
            // A station that cannot be found again by network and station code aborts the whole
            // load.
            if (stn == null) {
                logger.warn("station should not be null, check database for " + chanId);
                return false;
            }
            Blockette050 b050 = stn.getBlockette050();
            // SEED elevation in metres is converted to kilometres for Location, so 1250 becomes
            // 1.25.
            ocd.setStationLocation(new Location(b050.getLatitude(), b050.getLongitude(), b050.getElevation() / 1000.0));
            // Both the component count and the type string come from how many channels the station
            // has, so a station with 3 channels is typed "3C".
            int chn_size = stn.getChannel().size();
            ocd.setChannelComp(chn_size);
            ocd.setStationType(chn_size + "C");

            ocd.setCoordSys("");

            Channel chn = stn.findChannel(ocd.getAuxId(), ocd.getChannelCode());

            Blockette052 b052 = chn.getBlockette052();
            if (b052 == null) {
                logger.warn("Channel should not be null, check database for " + chanId);
                return false;
            }
            // Stage 0 supplies the overall sensitivity and frequency. The sensitivity is scaled
            // down by 1e6, so 2.0e9 becomes 2000.0.
            cn.org.ralrivel.jopens.entity.seed.Response rsp = chn.findResponse(0);
            Blockette058 b058 = rsp.getBlockette058();
            if (b058 == null) {
                logger.warn("Response stage 0 Blockette058 should not be null, check database for " + chanId);
                return false;
            }
            ocd.setCalper(b058.getFreq());
            ocd.setCalibFactor(b058.getSensitivity() / 1.0e6);
            ocd.setHAng(0);
            ocd.setVAng(0);
            ocd.setInstrumentType("");
            // Dataless channels are always marked VELOCITY, whatever their input units.
            ocd.setOriginalType(VELOCITY);
            ocd.setSampleRate(b052.getSampleRate());

            // Stage 1 must carry the poles-and-zeros blockette. Its normalization factor becomes
            // the scale factor.
            rsp = chn.findResponse(1);
            Blockette053 b053 = rsp.getBlockette053();
            if (b053 == null) {
                logger.warn("Response stage 1 Blockette053 should not be null, check database for " + chanId);
                return false;
            }
            ocd.setScaleFactor(b053.getNormalizationFactor());

            // Each SEED zero and pole, given as a real and an imaginary part, is copied into a
            // JSci Complex in the same order.
            Complex zero[] = new Complex[b053.getZeros().size()];
            Complex pole[] = new Complex[b053.getPoles().size()];
            for (int i = 0; i < zero.length; i++) {
                zero[i] = new Complex(b053.getZeros().get(i).getRealPart(),
                        b053.getZeros().get(i).getImPart());
            }
            for (int i = 0; i < pole.length; i++) {
                pole[i] = new Complex(b053.getPoles().get(i).getRealPart(),
                        b053.getPoles().get(i).getImPart());
            }
            ocd.setZero(zero);
            ocd.setPole(pole);
        }
        long n_now_ms = new Date().getTime();
        // A volume with no channels still completes both passes but is reported as a failure.
        if (list.size() == 0) {
            logger.warn("no channel info found");
            return false;
        }
        logger.info("Total Channel :" + list.size() + ",Load station info elapse time: "
                + (n_now_ms - now_ms) + " ms.");
        return true;
    }

    /**
     * Parses the station profile and appends one channel per profile channel, counting them in TCN
     * while TSN takes the profile's station count. Existing list entries are kept.
     */
    public void readXmlConfigurationFile(InputStream is) throws Exception {

        StationProfile sp = new StationProfile();
        sp.parseNetwork(is);
        clat = sp.getClat();
        clon = sp.getClon();
        // The profile altitude is scaled by 1e3, so 0.5 becomes 500.0.
        calt = sp.getCalt() * 1.0e3;

        RTStationInfo rtSI = new RTStationInfo();
        RTResponse rtRsp = new RTResponse();
        TSN = sp.getNStation();
        TCN = 0;
        Vector stnList = sp.getStationList();
        for (int i = 0; i < stnList.size(); i++) {
            String stn = (String) stnList.get(i);
            StationProfile.Station st = sp.getStation(stn);
            StationProfile.Channel chns[] = sp.getAllChannel(stn);

            for (int j = 0; j < chns.length; j++) {
                // Fresh objects are made for every channel, so the pair built before the loop is
                // never stored.
                rtSI = new RTStationInfo();
                rtRsp = new RTResponse();

                rtSI.setNetworkCode(st.getNet());
                rtSI.setStationCode(st.getSta());
                rtSI.setAuxId(chns[j].getLocID());
                rtSI.setChannelCode(chns[j].getCha());
                rtSI.setStationType(st.getStaType());
                rtSI.setCoordSys(st.getCoordsys());
                rtSI.setInstrumentType(st.getMtype());
                rtSI.setStationLocation(new Location(st.getLat(), st.getLon(), st.getElev()));
                rtSI.setSampleRate(chns[j].getSampleRate());
                rtSI.setHAng(chns[j].getHang());
                rtSI.setVAng(chns[j].getVang());
                // The component count is the number of channels at this station, the same value
                // for each of its channels.
                rtSI.setChannelComp(chns.length);

                rtRsp.setCalibFactor(chns[j].getTranFun().getSensitivity());
                rtRsp.setCalper(chns[j].getTranFun().getCalper());
                rtRsp.setScaleFactor(chns[j].getTranFun().getSfactor());
                int zeroNum = chns[j].getTranFun().getNzero();
                int poleNum = chns[j].getTranFun().getNpole();
                Complex zero[] = new Complex[zeroNum];
                Complex pole[] = new Complex[poleNum];
                // Zeros and poles are whitespace-separated real/imaginary pairs whose count comes
                // from Nzero and Npole. With Nzero 2, "0 0 0 0" gives two zeros at the origin. Too
                // few tokens throws NoSuchElementException.
                StringTokenizer strt = new StringTokenizer(chns[j].getTranFun().getZero(), " \t\r\n");
                for (int k = 0; k < zeroNum; k++) {
                    zero[k] = new Complex(Double.parseDouble(strt.nextToken()),
                            Double.parseDouble(strt.nextToken()));
                }
                strt = new StringTokenizer(chns[j].getTranFun().getPole(), " \t\r\n");
                for (int k = 0; k < poleNum; k++) {
                    pole[k] = new Complex(Double.parseDouble(strt.nextToken()),
                            Double.parseDouble(strt.nextToken()));
                }
                rtRsp.setZero(zero);
                rtRsp.setPole(pole);
                // Input units map to the data type: "um/s" gives velocity, "um" gives
                // displacement, and any other string gives acceleration.
                if (chns[j].getTranFun().getIunits().equals("um/s")) {
                    rtRsp.setOriginalType(VELOCITY);
                } else if (chns[j].getTranFun().getIunits().equals("um")) {
                    rtRsp.setOriginalType(DISPLACEMENT);
                } else {
                    rtRsp.setOriginalType(ACCELERATION);
                }
                this.list.add(new RTOneChannelData(rtSI, rtRsp, null, null));
                TCN++;

            }
        }

    }

    /**
     * Opens the file path as a stream and delegates the parsing to the stream overload.
     */
    public void readXmlConfigurationFile(String xmlFile) throws Exception {
        InputStream is = new FileInputStream(xmlFile);
        readXmlConfigurationFile(is);
        is.close();
    }

    /**
     * The first line holds TSN and TCN, both taken as given rather than counted. Each later line
     * is one channel: seven code and type fields, lat, lon, elev, sample rate, hang, vang,
     * component count, calib, calper, scale, the zero count and the pole count. These are followed
     * by the zero pairs, the pole pairs and an integer original type. With one zero and two poles
     * that makes 19 + 2 + 4 + 1 = 26 tokens.
     */
    public void readASCConfigurationFile(String fname) throws Exception {

        BufferedReader reader = new BufferedReader(new FileReader(fname));
        RTStationInfo rtSI = new RTStationInfo();
        RTResponse rtRsp = new RTResponse();

        String lineStr = reader.readLine();
        StringTokenizer st = new StringTokenizer(lineStr);
        TSN = Integer.parseInt(st.nextToken());
        TCN = Integer.parseInt(st.nextToken());

        while ((lineStr = reader.readLine()) != null) {
            rtSI = new RTStationInfo();
            rtRsp = new RTResponse();

            st = new StringTokenizer(lineStr);
            rtSI.setNetworkCode(st.nextToken());
            rtSI.setStationCode(st.nextToken());
            rtSI.setAuxId(st.nextToken());
            rtSI.setChannelCode(st.nextToken());
            rtSI.setStationType(st.nextToken());
            rtSI.setCoordSys(st.nextToken());
            rtSI.setInstrumentType(st.nextToken());
            double lat = Double.parseDouble(st.nextToken());
            double lon = Double.parseDouble(st.nextToken());
            double elv = Double.parseDouble(st.nextToken());
            // Elevation is stored exactly as written, without the kilometre conversion the
            // dataless reader applies.
            rtSI.setStationLocation(new Location(lat, lon, elv));
            rtSI.setSampleRate(Double.parseDouble(st.nextToken()));
            rtSI.setHAng(Double.parseDouble(st.nextToken()));
            rtSI.setVAng(Double.parseDouble(st.nextToken()));
            rtSI.setChannelComp(Integer.parseInt(st.nextToken()));

            rtRsp.setCalibFactor(Double.parseDouble(st.nextToken()));
            rtRsp.setCalper(Double.parseDouble(st.nextToken()));
            rtRsp.setScaleFactor(Double.parseDouble(st.nextToken()));
            int zeroNum = Integer.parseInt(st.nextToken());
            int poleNum = Integer.parseInt(st.nextToken());
            Complex zero[] = new Complex[zeroNum];
            Complex pole[] = new Complex[poleNum];
            for (int i = 0; i < zeroNum; i++) {
                zero[i] = new Complex(Double.parseDouble(st.nextToken()),
                        Double.parseDouble(st.nextToken()));
            }
            for (int i = 0; i < poleNum; i++) {
                pole[i] = new Complex(Double.parseDouble(st.nextToken()),
                        Double.parseDouble(st.nextToken()));
            }
            rtRsp.setZero(zero);
            rtRsp.setPole(pole);
            rtRsp.setOriginalType(Integer.parseInt(st.nextToken()));
            this.list.add(new RTOneChannelData(rtSI, rtRsp, null, null));
        }
    }

    /**
     * Reads what writeEventHeadInfoConfigurationFile wrote, appending TCN channel entries to the
     * list. Any failure, including a wrong object type, is logged and returns false, but entries
     * already read stay in the list.
     */
    public boolean readEventHeadInfoConfigurationFile(String fname) {
        int i;

        try {
            GZIPInputStream gzipIn = new GZIPInputStream(new FileInputStream(fname));
            ObjectInputStream ois = new ObjectInputStream(gzipIn);
            TSN = ois.readInt();
            TCN = ois.readInt();
            for (i = 0; i < TCN; i++) { //read all station(s) info
                list.add(new RTOneChannelData((RTStationInfo) ois.readObject(), (RTResponse) ois.readObject(), null,
                        null));
            }
            ois.close();
            gzipIn.close();
            return true;
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
            return false;
        }
    }

    public void testReadEvtFile(String fname) {
        readEvtFile(fname);
    }

    /**
     * A name ending in ".xml" picks the XML parser and anything else the ASCII parser, so
     * "net.txt" is read as ASCII. A separate instance does the work, so this object's list is left
     * untouched.
     */
    public void generateRtsCfg(String txtFile, String srFile) throws Exception {

        RTEvtData rtEvtData = new RTEvtData();
        if (txtFile.endsWith(".xml")) {
            rtEvtData.readXmlConfigurationFile(txtFile);
        } else {
            rtEvtData.readASCConfigurationFile(txtFile);
        }
        rtEvtData.writeEventHeadInfoConfigurationFile(srFile);
    }

    public static void main(String[] args) throws Exception {

        // Exactly one argument, the index file, is required; anything else exits with status -1.
        if (args.length != 1) {
            System.out.println("Usage: java  cn.gd.seismology.evtformat.RTEvtData wfdisc_file");
            System.exit(-1);
        }

        RTEvtData rtEvtData = new RTEvtData();
        rtEvtData.testReadEvtFile(args[0]);

    }

}
