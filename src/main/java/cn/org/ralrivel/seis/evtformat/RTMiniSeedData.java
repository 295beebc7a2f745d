/*
 * Loads MiniSEED channel files listed in an index file. The first line must equal
 * RT_MINI_SEED_DATA_ID. The second names a station profile, parsed once and shared by every
 * channel. Each remaining line gives four channel identifiers and a file name for RTStreamManager
 * to read against that profile. duqi trims a channel list so all channels start at one shared time
 * on a whole second.
 */
package cn.org.ralrivel.seis.evtformat;

import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.config.StationProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * MiniSEED waveform data whose channel files are listed in an index text
 * file, together with a station profile.
 */
public class RTMiniSeedData extends EvtData {

    static Logger logger = Logger.getLogger(RTMiniSeedData.class);

    public RTMiniSeedData() {
        evtFormat = FORMAT_RT_MINI_SEED_DATA;
    }

    public boolean readEvtFile(String fileName) {
        boolean ret = false;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));

            File file = new File(fileName);
            // Unlike the absolute-path variant, a bare file name has a null parent here. Using ""
            // makes listed files resolve against the working directory.
            String parent = file.getParent();
            if (parent == null)
                parent = "";
            else if (!parent.endsWith(File.separator))
                parent += File.separator;

            RTStreamManager rtStreamManager = new RTStreamManager();
            List aList = new LinkedList();
            String lineStr = null;

            if ((lineStr = reader.readLine()) == null) {
                reader.close();
                return ret;
            }
            if (!lineStr.equals(RT_MINI_SEED_DATA_ID)) {
                reader.close();
                throw new UnsupportedEventFormat("RTEvtData waveform discription file format error");
            }
            // An index with a header but no profile line returns false.
            if ((lineStr = reader.readLine()) == null) {
                reader.close();
                return ret;
            }
            FileInputStream fis = new FileInputStream(parent + lineStr);
            StationProfile profile = new StationProfile();
            profile.parseNetwork(fis);
            fis.close();

            while ((lineStr = reader.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(lineStr);

                ChannelLocator cl = new ChannelLocator();
                // The four identifier tokens are taken in left-to-right order before the fifth
                // token, the file name. A line with fewer than five tokens throws
                // NoSuchElementException, which makes the method return false.
                cl.setChannelLocator(st.nextToken(), st.nextToken(), st.nextToken(), st.nextToken());
                String fullName = parent + st.nextToken();
                RTOneChannelData rtOneChannelData = rtStreamManager.readTimeSeries(profile, cl, fullName);

                if (rtOneChannelData != null) {
                    aList.add(rtOneChannelData);
                } else {
                    logger.warn(fullName + "Not Found!");
                }

            }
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
        }

        return ret;
    }

    /**
     * Mutates each channel in place. An empty list leaves the second pass with nothing to do.
     * Every channel needs at least nmove samples, or the new array length goes negative.
     */
    private void duqi(List aList) {
        long lms = Long.MIN_VALUE;
        ListIterator itr = aList.listIterator();
        //找到aList中的最大的arrivaltime
        while (itr.hasNext()) {
            RTOneChannelData rs = (RTOneChannelData) (itr.next());
            long ms = rs.getArrivalTime().getTime();
            if (lms < ms)
                lms = ms;
        }

        // Even an exact whole second moves up a full second, so 3000 ms becomes 4000 ms, and so
        // does 3250 ms.
        lms = (lms / 1000L) * 1000L + 1000L; //为了调整方便，把lms进位到1000的整数倍
        ListIterator itr1 = aList.listIterator();
        while (itr1.hasNext()) {
            //对于每一个通道
            RTOneChannelData rs = (RTOneChannelData) (itr1.next());
            long ms = rs.getArrivalTime().getTime();
            // The product is truncated to int before the integer division. With lms 4000, ms 2500
            // and 100 Hz, 1500 * 100 = 150000 becomes 150 samples dropped.
            int nmove = (int) (((lms - ms) * rs.getSampleRate())) / 1000; //时间偏移乘以采样率，转换为点数
            double data[] = rs.getSampData();
            int len = data.length;
            double newdata[] = new double[len - nmove];
            System.arraycopy(data, nmove, newdata, 0, len - nmove);//向左偏移nmove个位置，去掉头部
            rs.setArrivalTime(new Date(lms)); //将rs的新时间设置为lms
            rs.setSampData(newdata); //Sampdata设置为新的
        }

    }

    public boolean writeEvtFile(String fileName) {
        return false;
    }

    public boolean readEvtFile(java.net.URL urlFile) {
        return false;
    }

    public boolean writeEvtFile(java.net.URL urlFile) {
        return false;
    }

    public static void main(String args[]) {
        EvtData.readEvtData("C:/jbuilder5/projects/RTS/EVT/20011130234902.wfdisc");
    }
}
