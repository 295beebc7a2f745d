package cn.org.ralrivel.liss.port;

import java.sql.Timestamp;

// Buffer is buffer class for DataFrames. It contains the buffer, the start time of all buffer and others.
class Buffer {
    /**
     * Per-channel sample buffer used while building miniSEED records.
     */
    boolean calibrateFlag = false;
    int caliVal = 0;
    //How many samples can hold in MinSeed record?
    int nextMaxSamplesInMiniSeed = 100;
    //Buffer 8k samples
    int buf[] = new int[8192];
    Timestamp startTime = new Timestamp(0L);
    int bufLen = 0;
}
