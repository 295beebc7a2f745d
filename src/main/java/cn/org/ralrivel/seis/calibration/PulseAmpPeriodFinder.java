/*
 * Takes the lowest sample as the pulse, using its absolute value as the amplitude, then steps
 * backward from it to measure the period in samples. setData must come before setFindMin, and find
 * must run before the getters are read.
 */
package cn.org.ralrivel.seis.calibration;

/**
 * 在输入数据中找脉冲信号的振幅与周期，非为脉冲实际上应该找振幅大于
 * 噪声振幅的信号
 */
public class PulseAmpPeriodFinder {

    private double[] data;
    private int minPeriod = 50;
    private int avgPeriod = 200;
    private double amp;
    private int period;
    private int indexOfPulse;
    private boolean findMin = true;

    /**
     * 以数据最小值点作为脉冲位置，其绝对值为振幅；
     * 再从该点向前搜索极值点以确定脉冲周期（采样点数）
     */
    public void find() {
        if(data == null)
            return;

        int mi = findMinIndex();
        amp = Math.abs(data[mi]);
        indexOfPulse = mi;

        int i = 0;
        // Steps i back from the minimum and stops at the first slope sign change after more than
        // minPeriod steps, or near the start of the array. With minPeriod 50, the loop can stop
        // only from i = 51 on.
        do {
            i++;
        } while(mi - i + 1 - 2 >= 1 && (!(  //调整周期
                (data[mi - (i-1) ] - data[mi - (i-1) -1 ])
                * (data[mi - (i-1)-1] - data[mi - (i-1) -1-1 ]) <= 0 ) || i <= minPeriod));

        // This needs avgPeriod samples before the turning point; otherwise the period is 0.
        if(mi - (i-1) - avgPeriod < 0 ||
                mi - (i-1) - avgPeriod > data.length) {
            period = 0;
            return;
        } else if(mi - (i-1) - 1 < 0||
                mi - (i-1) - 1 > data.length) {
            period = 0;
            return;
        }

        double p = mi - (i-1);

        // If the turning sample is above the mean of the preceding avgPeriod samples, i shrinks,
        // moving p toward the minimum until the mean is no longer below it.
        if(mean(data, (int) p - avgPeriod, (int) p - 1)
                > data[(int) p])
            ;
        else if(mean(data, (int) p - avgPeriod, (int) p - 1)
                < data[(int) p])

            while(mean(data, (int) p - avgPeriod, (int) p - 1)
                    < data[(int) p]) {
                --i;
                p = mi - (i -1);

            }
        period = i;
    }


    public double getAmp() {
        return amp;
    }

    public int getIndexOfPulse() {
        return indexOfPulse;
    }

    public int getPeriod() {
        return period;
    }

    public void setAvgPeriod(int avgPeriod) {
        this.avgPeriod = avgPeriod;
    }

    /**
     * With false, this negates the stored array in place, which turns a peak into a minimum.
     */
    public void setFindMin(boolean findMin) {
        this.findMin = findMin;
        if(!this.findMin) {
            for(int i = 0; i < data.length; i++) {
                data[i] = -data[i];
            }
        }
    }

    public void setMinPeriod(int minPeriod) {
        this.minPeriod = minPeriod;
    }

    public void setData(double[] data) {
        this.data = data;
    }

    /**
     * The end index is excluded, so the divisor is end - start.
     */
    private double mean(final double[] x, final int start, final int end) {
        double sum = 0;
        for(int i = start; i < end; i++) {
            sum += x[i];
        }
        return sum / (end - start);
    }

    /**
     * The comparison is strict, so ties keep the earliest lowest sample.
     */
    private int findMinIndex() {
        double mv = data[0];
        int mi = 0;
        for(int i = 0; i < data.length; i++) {
            if(data[i] < mv) {
                mi = i;
                mv = data[i];
            }
        }
        return mi;
    }


}
