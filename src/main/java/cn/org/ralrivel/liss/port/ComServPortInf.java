/*
 * Numeric data-type codes plus the open, configure and read calls a comserv port offers;
 * ComServPort maps these codes to frame readers when it opens. The codes under the serial I/O
 * heading are separate types from their network counterparts.
 */
package cn.org.ralrivel.liss.port;

import java.io.IOException;

public interface ComServPortInf {
    //Define Data type
    public static final int DATA_TYPE_EDAS = 0;
    public static final int DATA_TYPE_ALTUS = 1;
    public static final int DATA_TYPE_DR24 = 2;
    public static final int DATA_TYPE_EDAS_REQ = 3;
    public static final int DATA_TYPE_TYT = 4;
    public static final int DATA_TYPE_STEIM2 = 5;
    public static final int DATA_TYPE_GCF = 6;
    public static final int DATA_TYPE_SMART24 = 7;
    public static final int DATA_TYPE_TDE324C = 8;
    public static final int DATA_TYPE_NMXP = 9;
    public static final int DATA_TYPE_EDSP = 10;
    //For serial I/O
    public static final int DATA_TYPE_TDE_SERIAL = 11;
    public static final int DATA_TYPE_GCF_SERIAL = 12;
    public static final int DATA_TYPE_MR2002 = 13;

    public void openComServPort() throws IOException;

    /**
     * ComServPort passes this to its encoder, so there it works only after openComServPort.
     */
    public void setMaxCompressSamples(int maxSamples);

    public byte[] readMiniSeedFrame() throws IOException;

    public void setChannelDiscription(String[] chanDis);

    public void setDataType(int dataType);
}
