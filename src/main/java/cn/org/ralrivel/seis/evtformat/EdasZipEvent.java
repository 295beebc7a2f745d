/*
 * Reads a little-endian event file of seismic network recordings into per-channel integer sample
 * arrays, then hands them to the base event type as time series. The file layout is a fixed header
 * with a network record, then each station's record followed by its channel records with their
 * 512-byte pole-zero blocks, then a 2048-byte index block, then one group per second holding a
 * DataBlock and a Steim2-compressed payload per station. read fills the Layout tree plus the
 * inherited station and channel counts, and convertToTimeSeries turns that tree into station info,
 * response and waveform objects. readEvtFile runs the two in that order.
 */
package cn.org.ralrivel.seis.evtformat;

import cn.org.ralrivel.liss.util.StructUtil;
import cn.org.ralrivel.util.EdasSteim2;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javolution.io.Struct;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * The whole parsed file lives in layout; read also sets the inherited TSN to the station count and
 * TCN to the total channel count, and convertToTimeSeries relies on both.
 */
public class EdasZipEvent extends cn.org.ralrivel.seis.evtformat.EvtData
{
    static Logger logger = Logger.getLogger(EdasZipEvent.class);

    /**
     * Thrown by read for counts, lengths or sizes that are negative or do not fit an int array.
     */
    public static class EdasZipEventException extends Exception
    {
        public EdasZipEventException()
        {
            super();
        }

        public EdasZipEventException(String s)
        {
            super(s);
        }
    }

    /**
     * Keep this order, since an Enum32 field picks a constant by its position in the list it was
     * given.
     */
    public enum RECORD_TYPE {
        DISPLACEMENT,
            VELOCITY,
            ACCELERATION
    };

    /**
     * Fixed 36-byte header: a 16-byte text flag followed by five 4-byte fields.
     */
    public static class Header extends Struct
    {
        public enum FORMAT {
            UNKNOW1, UNKNOW2, UNKNOW3
        };

        public enum ZIP_METHOD {
            UNKNOW1, UNKNOW2, UNKNOW3
        };

        public final UTF8String flag = new UTF8String(16);
        /**
         * Each Enum32 gets the enum's constants in declaration order, so a stored 0 selects the
         * first constant, 1 the second, and so on.
         */
        public final Enum32 format = new Enum32(EdasZipEvent.toVector(FORMAT
                .values()));
        public final Enum32 zipMethod = new Enum32(EdasZipEvent
                .toVector(ZIP_METHOD.values()));
        /**
         * Kept only as a raw value that toString prints in hex; decoding does not depend on it.
         */
        public final Unsigned32 edian = new Unsigned32();
        public final Enum32 recordType = new Enum32(EdasZipEvent.toVector(RECORD_TYPE
                .values()));
        public final Signed32 process = new Signed32();

        /**
         * Every struct here fixes little-endian order, so multi-byte fields are read low byte
         * first.
         */
        public java.nio.ByteOrder byteOrder()
        {
            return java.nio.ByteOrder.LITTLE_ENDIAN;
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("/flag=");
            buf.append(flag.get());
            buf.append("/format=");
            buf.append(format.get());
            buf.append("/zipMethod=");
            buf.append(zipMethod.get());
            buf.append("/edian=");
            buf.append(Long.toHexString(edian.get()));
            buf.append("/recordType=");
            buf.append(recordType.get());
            buf.append("/process=");
            buf.append(process.get());
            buf.append("/");
            return buf.toString();
        }
    };

    /**
     * 96-byte network record; numSta sets how many station blocks read expects, and the centre
     * coordinates become the event's clat, clon and calt.
     */
    public static class Network extends Struct
    {
        public final UTF8String name = new UTF8String(80);
        public final Signed32 numSta = new Signed32();
        public final Float32 centerLat = new Float32();
        public final Float32 centerLon = new Float32();
        public final Float32 centerAlt = new Float32();

        public java.nio.ByteOrder byteOrder()
        {
            return java.nio.ByteOrder.LITTLE_ENDIAN;
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("/name=");
            buf.append(name.get());
            buf.append("/numSta=");
            buf.append(numSta.get());
            buf.append("/centerLat=");
            buf.append(centerLat.get());
            buf.append("/centerLon=");
            buf.append(centerLon.get());
            buf.append("/centerAlt=");
            buf.append(centerAlt.get());
            buf.append("/");
            return buf.toString();
        }
    };

    /**
     * Per-station record; comp is the number of channel records that follow it and samp is the
     * samples per second per channel, and read rejects negative values of either.
     */
    public static class Station extends Struct
    {
        public enum SMMODE {
            SHORT, BROAD, VERY_BROAD
        };

        public final Signed32 order = new Signed32();
        public final UTF8String name = new UTF8String(16);
        public final UTF8String shortName = new UTF8String(4);
        public final UTF8String dasType = new UTF8String(10);
        public final Signed16 wlen = new Signed16();
        public final Float32 maxVolt = new Float32();
        public final Signed32 samp = new Signed32();
        public final Signed32 comp = new Signed32();
        public final Signed16 transType = new Signed16();
        public final UTF8String transDevice = new UTF8String(12);
        public final Signed16 clockType = new Signed16();
        public final UTF8String clockDevice = new UTF8String(12);
        public final Float32 clockErr = new Float32();
        public final Float32 lat = new Float32();
        public final Float32 lon = new Float32();
        public final Float32 alt = new Float32();
        public final Float32 azimuth = new Float32();
        public final Float32 incident = new Float32();
        public final Signed16 weight = new Signed16();
        public final Signed16 veloc = new Signed16();
        /**
         * Uses the same RECORD_TYPE constants as the header's recordType.
         */
        public final Enum32 sourceType = new Enum32(EdasZipEvent
                .toVector(RECORD_TYPE.values()));
        public final UTF8String seismometer = new UTF8String(8);
        public final Enum32 smmode = new Enum32(EdasZipEvent.toVector(SMMODE
                .values()));

        public java.nio.ByteOrder byteOrder()
        {
            return java.nio.ByteOrder.LITTLE_ENDIAN;
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("/order=");
            buf.append(order.get());
            buf.append("/name=");
            buf.append(name.get());
            buf.append("/shortName=");
            buf.append(shortName.get());
            buf.append("/dasType=");
            buf.append(dasType.get());
            buf.append("/wlen=");
            buf.append(wlen.get());
            buf.append("/maxVlot=");
            buf.append(maxVolt.get());
            buf.append("/samp=");
            buf.append(samp.get());
            buf.append("/comp=");
            buf.append(comp.get());
            buf.append("/transType=");
            buf.append(transType.get());
            buf.append("/transDevice=");
            buf.append(transDevice.get());
            buf.append("/clockType=");
            buf.append(clockType.get());
            buf.append("/clockDevice=");
            buf.append(clockDevice.get());
            buf.append("/clockErr=");
            buf.append(clockErr.get());
            buf.append("/lat=");
            buf.append(lat.get());
            buf.append("/lon=");
            buf.append(lon.get());
            buf.append("/alt=");
            buf.append(alt.get());
            buf.append("/azimuth=");
            buf.append(azimuth.get());
            buf.append("/incident=");
            buf.append(incident.get());
            buf.append("/weight=");
            buf.append(weight.get());
            buf.append("/veloc=");
            buf.append(veloc.get());
            buf.append("/sourceType=");
            buf.append(sourceType.get());
            buf.append("/seismometer=");
            buf.append(seismometer.get());
            buf.append("/smmode=");
            buf.append(smmode.get());
            buf.append("/");
            return buf.toString();
        }
    };

    /**
     * Eight-byte pair read once per pole or zero.
     */
    public static class Complex extends Struct
    {
        public final Float32 re = new Float32();
        public final Float32 im = new Float32();
    };

    /**
     * The fixed fields take 72 bytes; on disk they are followed by poleNum poles, then zeroNum
     * zeros, of 8 bytes each, with the block padded to 512 bytes in total.
     */
    public static class ZeroPoleResp extends Struct
    {
        public final Signed32 order = new Signed32();
        public final Signed32 type = new Signed32();
        public final UTF8String name = new UTF8String(4);
        public final UTF8String inputUnit = new UTF8String(12);
        public final UTF8String outputUnit = new UTF8String(12);
        public final Float32 ao_value = new Float32();
        public final Signed32 is_sen = new Signed32();
        public final Float32 sg_value = new Float32();
        public final Float32 sg_fre = new Float32();
        public final UTF8String sg_unit = new UTF8String(12);
        public final Signed32 poleNum = new Signed32();
        public final Signed32 zeroNum = new Signed32();
        public JSci.maths.Complex[] pole;
        public JSci.maths.Complex[] zero;

        /**
         * Must be called right after the fixed fields have been read, with the stream at the first
         * pole, and leaves the stream at the end of the 512-byte block.
         */
        public void parse(DataInputStream in) throws IOException
        {
            int np = poleNum.get();
            int nz = zeroNum.get();
            // the response block is padded to 512 bytes
            if (np < 0 || nz < 0 || size() + ((long) np + nz) * 8 > 512)
                throw new IOException("Invalid pole/zero count: " + np + "/" + nz);
            // One buffer struct is reused for every read because its values are copied into a new
            // JSci complex number each time.
            Complex c = new Complex();
            pole = new JSci.maths.Complex[np];
            for (int i = 0; i < pole.length; i++)
                {
                    StructUtil.readFully(c, in);
                    pole[i] = new JSci.maths.Complex(c.re.get(), c.im.get());
                }

            zero = new JSci.maths.Complex[nz];
            for (int i = 0; i < zero.length; i++)
                {
                    StructUtil.readFully(c, in);
                    zero[i] = new JSci.maths.Complex(c.re.get(), c.im.get());
                }
            
            // the response block is padded to 512 bytes
            int nskip = 512 - (size() + (pole.length + zero.length) * 8);
            in.skip(nskip);
        }

        public java.nio.ByteOrder byteOrder()
        {
            return java.nio.ByteOrder.LITTLE_ENDIAN;
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("/order=");
            buf.append(order.get());
            buf.append("/type=");
            buf.append(type.get());
            buf.append("/name=");
            buf.append(name.get().trim());
            buf.append("/inputUnit=");
            buf.append(inputUnit.get().trim());
            buf.append("/outputUnit=");
            buf.append(outputUnit.get().trim());
            buf.append("/ao_value=");
            buf.append(ao_value.get());
            buf.append("/is_sen=");
            buf.append(is_sen.get());
            buf.append("/sg_value=");
            buf.append(sg_value.get());
            buf.append("/sg_fre=");
            buf.append(sg_fre.get());
            buf.append("/sg_unit=");
            buf.append(sg_unit.get());
            buf.append("/zeroNum=");
            buf.append(zeroNum.get());
            buf.append("/poleNum=");
            buf.append(poleNum.get());
            buf.append("/");
            return buf.toString();
        }
    };

    /**
     * A channel record is 56 bytes of its own fields followed by the fixed part of its pole-zero
     * block; data is not part of the on-disk struct and is filled later by read.
     */
    public static class Channel extends Struct
    {
        public final UTF8String name = new UTF8String(16);
        public final UTF8String inputUnit = new UTF8String(16);
        public final UTF8String outputUnit = new UTF8String(16);
        public final Float32 A = new Float32();
        public final Signed32 numOrder = new Signed32();
        /**
         * Read together with the Channel; the variable-length poles and zeros are then read by
         * zap.parse.
         */
        public final ZeroPoleResp zap = inner(new ZeroPoleResp());

        /**
         * Sized samp × seconds by read, then shortened to the seconds actually decoded if the file
         * ends early.
         */
        public int[] data;

        public java.nio.ByteOrder byteOrder()
        {
            return java.nio.ByteOrder.LITTLE_ENDIAN;
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("/name=");
            buf.append(name.get().trim());
            buf.append("/inputUnit=");
            buf.append(inputUnit.get());
            buf.append("/outputUnit=");
            buf.append(outputUnit.get());
            buf.append("/A=");
            buf.append(A.get());
            buf.append("/numOrder=");
            buf.append(numOrder.get());
            buf.append("/");
            return buf.toString();
        }
    };

    /**
     * Only the Station record is a struct field, so reading a StationBlock consumes just that
     * record; read fills chan separately, one channel at a time.
     */
    public static class StationBlock extends Struct
    {
        public final Station sta = inner(new Station());
        public Channel[] chan = null;

        public java.nio.ByteOrder byteOrder()
        {
          return java.nio.ByteOrder.LITTLE_ENDIAN;
        }
    };

    /**
     * 2048-byte block read between the channel descriptions and the per-second data, so the stream
     * is positioned at the first data block.
     */
    public static class IndexBlock extends Struct
    {
        public final UTF8String blk = new UTF8String(2048);

        public java.nio.ByteOrder byteOrder()
        {
            return java.nio.ByteOrder.LITTLE_ENDIAN;
        }
    };

    /**
     * Eight-byte header before each compressed payload: sec is a Unix time in seconds, shown as a
     * Date, and length is the payload size in bytes.
     */
    public static class DataBlock extends Struct
    {
        public final Unsigned32 sec = new Unsigned32();
        public final Signed16 length = new Signed16();
        public final Unsigned8 transFlag = new Unsigned8();
        public final Unsigned8 dataFlag = new Unsigned8();

        public java.nio.ByteOrder byteOrder()
        {
            return java.nio.ByteOrder.LITTLE_ENDIAN;
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("/sec=");
            buf.append(new Date(sec.get() * 1000L));
            buf.append("/length=");
            buf.append(length.get());
            buf.append("/transFlag=");
            buf.append(transFlag.get());
            buf.append("/dataFlag=");
            buf.append(dataFlag.get());
            buf.append("/");
            return buf.toString();
        }
    };

    /**
     * One per second of data, with dataBlk indexed in the same station order as Layout.staBlk.
     */
    public static class SecondBlock
    {
        public DataBlock[] dataBlk;
    };

    /**
     * The struct fields form the 140-byte start of the file; the three arrays are built by read as
     * the later parts are parsed.
     */
    public static class Layout extends Struct
    {
        public final Header header = inner(new Header());
        public final Network network = inner(new Network());
        /**
         * Unix seconds of the first sample; multiplied by 1000 to build the Date given to every
         * channel.
         */
        public final Unsigned32 startSecond = new Unsigned32();
        public final Signed32 length = new Signed32();

        public StationBlock[] staBlk;
        public IndexBlock indexBlk;
        public SecondBlock[] secBlk;

        public java.nio.ByteOrder byteOrder()
        {
            return java.nio.ByteOrder.LITTLE_ENDIAN;
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("header: ");
            buf.append(header.toString() + "\t");
            buf.append("network: ");
            buf.append(network.toString() + "\t");
            buf.append("/startSecond=");
            buf.append(new Date(startSecond.get() * 1000L));
            buf.append("/length=");
            buf.append(length.get());
            buf.append("/");
            return buf.toString();
        }
    };

    /**
     * Filled by read; a second read replaces the arrays and counts from the new stream.
     */
    Layout layout = new Layout();

    public EdasZipEvent()
    {
        evtFormat = FORMAT_EDAS_ZIP;
    }

    /**
     * Returns false after logging a warning if the file cannot be read or fails a format check.
     * The time series are built only when parsing succeeds.
     */
    public boolean readEvtFile(String fileName)
    {
        try
            {
                DataInputStream in = new DataInputStream(new FileInputStream(
                                                                             fileName));
                read(in);
                in.close();
            }
        catch (IOException ioEx)
            {
                logger.warn(ioEx.getMessage(), ioEx);
                return false;
            }
        catch (EdasZipEventException ex)
            {
                logger.warn(ex.getMessage(), ex);
                return false;
            }

        convertToTimeSeries();

        return true;
    }


    public boolean writeEvtFile(String fileName)
    {
        return false;
    }

    public boolean readEvtFile(URL urlFile)
    {
        throw new UnsupportedOperationException(
                                                "Method readEvtFile() not yet implemented.");
    }

    public boolean writeEvtFile(URL urlFile)
    {
        throw new UnsupportedOperationException(
                                                "Method writeEvtFile() not yet implemented.");
    }

    /**
     * Builds one station-info, response and sample-data entry per channel, walking stations and
     * then their channels in file order.
     */
    private void convertToTimeSeries()
    {
        clat = layout.network.centerLat.get();
        clon = layout.network.centerLon.get();
        calt = layout.network.centerAlt.get();

        RTOneChannelData[] chanData = new RTOneChannelData[TCN];
        RTStationInfo[] rtSI = new RTStationInfo[TCN];
        RTResponse[] rtRsp = new RTResponse[TCN];
        for (int i = 0; i < TCN; i++)
            {
                chanData[i] = new RTOneChannelData();
                rtSI[i] = new RTStationInfo();
                rtRsp[i] = new RTResponse();
            }

        // Flat channel index across all stations: two stations with 3 channels each fill entries
        // 0-2 and 3-5. Because TCN is the sum of all comp values, it never runs past the arrays.
        int chanOrder = 0;
        for (int stn = 0; stn < TSN; stn++)
            {
                Station sta = layout.staBlk[stn].sta;
                int chns = sta.comp.get();
                for (int comp = 0; comp < chns; comp++, chanOrder++)
                    {
                        //main station info
                        rtSI[chanOrder].setNetworkCode("XX");
                        String stnCode = new String(sta.name.get()).trim();
                        rtSI[chanOrder].setStationCode(stnCode);
                        rtSI[chanOrder].setAuxId("00");
                        rtSI[chanOrder].setChannelComp(chns);
                        rtSI[chanOrder].setStationType(chns + "C");
                        rtSI[chanOrder].setInstrumentType(sta.seismometer.get()
                                                          .trim());
                        rtSI[chanOrder].setSampleRate(sta.samp.get());
                        rtSI[chanOrder].setCoordSys("WGS-84");
                        rtSI[chanOrder].setStationLocation(new Location(sta
                                                                        .lat.get(), sta.lon.get()));
                        // The channel's position within its station chooses the component: 0 is
                        // vertical, 1 east-west, and any other position north-south. A SHORT
                        // seismometer mode gives the S prefix and any other mode B, so a 3-channel
                        // BROAD station yields BHZ, BHE and BHN.
                        if (comp == GeoDevConstant.UD)
                            {
                                if (sta.smmode.get() == Station.SMMODE.SHORT)
                                    rtSI[chanOrder].setChannelCode("SHZ");
                                else
                                    rtSI[chanOrder].setChannelCode("BHZ");
                                rtSI[chanOrder].setHAng(-1.0);
                                rtSI[chanOrder].setVAng(0.0);
                            }
                        else if (comp == GeoDevConstant.EW)
                            {
                                if (sta.smmode.get() == Station.SMMODE.SHORT)
                                    rtSI[chanOrder].setChannelCode("SHE");
                                else
                                    rtSI[chanOrder].setChannelCode("BHE");
                                rtSI[chanOrder].setHAng(90.0);
                                rtSI[chanOrder].setVAng(90.0);
                            }
                        else
                            {
                                if (sta.smmode.get() == Station.SMMODE.SHORT)
                                    rtSI[chanOrder].setChannelCode("SHN");
                                else
                                    rtSI[chanOrder].setChannelCode("BHN");
                                rtSI[chanOrder].setHAng(0.0);
                                rtSI[chanOrder].setVAng(90.0);
                            }

                        // Calibration, scale factor, poles and zeros come from this channel's
                        // pole-zero block; the original type comes from the single header-wide
                        // recordType.
                        ZeroPoleResp zap = layout.staBlk[stn].chan[comp].zap;
                        rtRsp[chanOrder].setCalibFactor(zap.sg_value.get());
                        rtRsp[chanOrder].setCalper(zap.sg_fre.get());
                        rtRsp[chanOrder].setScaleFactor(zap.ao_value.get());
                        rtRsp[chanOrder].setZero(zap.zero);
                        rtRsp[chanOrder].setPole(zap.pole);
                        // original type: 0 displacement, 1 velocity, 2 acceleration
                        if (layout.header.recordType.get() == RECORD_TYPE.DISPLACEMENT)
                            rtRsp[chanOrder].setOriginalType(DISPLACEMENT);
                        else if (layout.header.recordType.get() == RECORD_TYPE.VELOCITY)
                            rtRsp[chanOrder].setOriginalType(VELOCITY);
                        else
                            rtRsp[chanOrder].setOriginalType(ACCELERATION);

                        // Every channel gets the same start time; getWaveform supplies a double
                        // copy of its samples.
                        chanData[chanOrder].setData(rtSI[chanOrder],
                                                    rtRsp[chanOrder], new Date(layout.startSecond.get() * 1000L), getWaveform(stn,
                                                                                                                              comp));
                    }
            }
        setTimeSeries(chanData);
    }

    /**
     * Reads the whole stream into layout, in file order: header, stations with their channels,
     * index, then per-second data. A stream that ends during the per-second data is accepted and
     * the sample arrays are shortened. An end of stream earlier than that, or any failed check,
     * aborts with an exception.
     */
    public void read(DataInputStream in) throws IOException,
        EdasZipEventException
    {
        StructUtil.readFully(layout, in);
        if (logger.isDebugEnabled())
            logger.debug("Event layout header\n" + layout);
        int sec = layout.length.get();
        if (sec < 0)
            throw new EdasZipEventException("Invalid event length: " + sec);
        // A zero length is replaced by 3600 seconds, which then sizes the channel arrays and the
        // per-second loop.
        if (sec == 0)
            {
                logger.warn("Event length is 0 second");
                sec = 3600;
            }

        // Every per-second group must hold one data block per station, so this count also drives
        // the data loop.
        TSN = layout.network.numSta.get();
        if (TSN < 0)
            throw new EdasZipEventException("Invalid station count: " + TSN);
        layout.staBlk = new StationBlock[TSN];
        TCN = 0;
        for (int i = 0; i < layout.staBlk.length; i++)
            {
                layout.staBlk[i] = new StationBlock();
                StructUtil.readFully(layout.staBlk[i], in);
                if (logger.isDebugEnabled())
                    logger.debug("Station "
                                 + layout.staBlk[i].sta.name.get() + " info: " + layout.staBlk[i].sta);

                int comp = layout.staBlk[i].sta.comp.get();
                int samp = layout.staBlk[i].sta.samp.get();
                if (comp < 0 || samp < 0)
                    throw new EdasZipEventException("Invalid station "
                                                    + layout.staBlk[i].sta.name.get() + ": comp=" + comp + ", samp=" + samp);

                // Summed in a long and checked so the total channel count cannot wrap past the int
                // range.
                TCN = checkedSize((long) TCN + comp, "channel count");

                layout.staBlk[i].chan = new Channel[comp];
                for (int j = 0; j < comp; j++)
                    {
                        layout.staBlk[i].chan[j] = new Channel();
                        StructUtil.readFully(layout.staBlk[i].chan[j], in);
                        layout.staBlk[i].chan[j].zap.parse(in);
                        // Room for the full event: 100 samples per second for 3600 seconds gives
                        // 360000 ints. The product is taken as a long so checkedSize can reject
                        // sizes too large for an array.
                        layout.staBlk[i].chan[j].data = new int[checkedSize((long) samp * sec,
                                                                            "channel length")];

                        if (logger.isDebugEnabled())
                            {
                                logger.debug("Channel "
                                             + layout.staBlk[i].chan[j].name.get() + " info: " + layout.staBlk[i].chan[j]);

                                logger.debug("Pole and zero: "
                                             + layout.staBlk[i].chan[j].zap);
                            }
                    }
            }

        // Read before the data loop so the stream reaches the first per-second block.
        layout.indexBlk = new IndexBlock();
        StructUtil.readFully(layout.indexBlk, in);

        int[] data = null;
        byte[] bdata = null;
        layout.secBlk = new SecondBlock[sec];
        int nsec = 0;
        // nsec is incremented only when a whole second finishes, so after a break on end of file
        // it equals the number of complete seconds.
        for (int s = 0; s < sec; s++, nsec++)
            {
                layout.secBlk[s] = new SecondBlock();
                layout.secBlk[s].dataBlk = new DataBlock[TSN];

                try
                    {
                        for (int j = 0; j < TSN; j++)
                            {
                                layout.secBlk[s].dataBlk[j] = new DataBlock();
                                // Data blocks arrive in station order, so block j belongs to
                                // staBlk[j] and its sample rate and channel count decide how the
                                // payload is split.
                                StructUtil.readFully(layout.secBlk[s].dataBlk[j], in);
                                if (logger.isDebugEnabled())
                                    logger.
                                        debug("Data info: " + layout.secBlk[s].dataBlk[j]);

                                int len = layout.secBlk[s].dataBlk[j].length
                                    .get();
                                if (len < 0)
                                    throw new EdasZipEventException("Invalid data block length: " + len);
                                bdata = new byte[len];
                                in.readFully(bdata);

                                int srate = layout.staBlk[j].sta.samp.get();
                                int comp = layout.staBlk[j].sta.comp.get();
                                // A decoded second holds srate samples per channel, one channel
                                // after another. With srate 100 and 3 channels, channel 1's
                                // samples sit at 100-199 and are copied into that channel's array
                                // at offset s × 100.
                                data = new int[checkedSize((long) srate * comp, "second block size")];
                                EdasSteim2.decodeSteim2(bdata, 0, bdata.length,
                                                        data);

                                //save to 'int[] data' for each channel
                                for (int i = 0; i < comp; i++)
                                    System.arraycopy(data, i * srate,
                                                     layout.staBlk[j].chan[i].data, s * srate, srate);

                            }
                    }
                catch (EOFException eofEx)
                    {
                        // Stations already read in the unfinished second keep their samples in the
                        // arrays, but the trim below cuts those arrays back to whole seconds.
                        break;
                    }
            }

        // Runs only when the data ended early. With sec 3600, 1800 complete seconds and srate 100,
        // each array shrinks from 360000 to 180000 samples.
        if (nsec < sec)
            {
                for (int j = 0; j < TSN; j++)
                    {
                        int srate = layout.staBlk[j].sta.samp.get();
                        int comp = layout.staBlk[j].sta.comp.get();
                        for (int i = 0; i < comp; i++)
                            {
                                int[] dat = new int[nsec * srate];
                                System.arraycopy(layout.staBlk[j].chan[i].data,
                                                 0, dat, 0, dat.length);
                                layout.staBlk[j].chan[i].data = dat;
                            }
                    }
            }
    }

    /**
     * Returns a new double array converted from the channel's stored integer counts; sta and ch
     * are indices into the station and channel arrays.
     */
    public double[] getWaveform(int sta, int ch)
    {
        int c = layout.staBlk[sta].chan[ch].data.length;
        double[] r = new double[c];
        for (int i = 0; i < c; i++)
            r[i] = (double)layout.staBlk[sta].chan[ch].data[i];
        return r;
    }

    /**
     * Samples per second for every channel of the station at this index.
     */
    public int getSampRate(int sta)
    {
        return layout.staBlk[sta].sta.samp.get();

    }
    
    /**
     * Rejects values outside 0 to Integer.MAX_VALUE instead of letting an int cast wrap: 100000
     * samples per second × 30000 seconds = 3,000,000,000 is refused.
     */
    private static int checkedSize(long n, String what) throws EdasZipEventException
    {
        if (n < 0 || n > Integer.MAX_VALUE)
            throw new EdasZipEventException("Invalid " + what + ": " + n);
        return (int) n;
    }

    /**
     * Builds the list that the Enum32 fields use, keeping the array order so each position matches
     * a stored code.
     */
    private static <T> Vector<T> toVector(T[] a)
    {
        Vector<T> vec = new Vector<T>();
        for (int i = 0; i < a.length; i++)
            vec.add(a[i]);
        return vec;
    }

    /**
     * Reads the file named by the single argument, or a built-in path when there is not exactly
     * one argument, with log4j settings from log4j.properties in the working directory.
     */
    public static void main(String[] args) throws Exception
    {
        PropertyConfigurator.configureAndWatch("log4j.properties");
        EdasZipEvent evt = new EdasZipEvent();

        String file = "/home/samba/data/edas_zip/2006121623000000.dat";
        if (args.length == 1)
            file = args[0];
        evt.readEvtFile(file);
    }
}
