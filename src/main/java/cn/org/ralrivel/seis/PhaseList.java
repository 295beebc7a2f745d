/*
 * Loads the phase names in use from cfg/phaseInUse.ph, resolved against the working directory, on
 * every construction. Three lines read through CommentReader are split on whitespace into the P, S
 * and amplitude lists, in that order.
 */
package cn.org.ralrivel.seis;

import cn.org.ralrivel.io.CommentReader;

import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 定义了常用的震相列表
 *
 */

public class PhaseList {

    static Logger logger = Logger.getLogger(PhaseList.class);

    Vector<String> phaseP = new Vector<String>();

    Vector<String> phaseS = new Vector<String>();

    Vector<String> phaseAmp = new Vector<String>();

    public PhaseList() {
        init();
    }

    public Vector<String> getPhaseP() {
        return phaseP;
    }

    public Vector<String> getPhaseS() {
        return phaseS;
    }

    /**
     * Builds a new vector on each call, P names first and then S names; the other getters hand out
     * the live lists.
     */
    public Vector<String> getATPhase() {
        Vector<String> vector = new Vector<String>();
        vector.addAll(phaseP);
        vector.addAll(phaseS);
        return vector;
    }

    public Vector<String> getPhaseAmp() {
        return phaseAmp;
    }

    // 配置文件依次为P震相、S震相和振幅震相各一行
    private void init() {
        try (FileReader reader = new FileReader(
                    "cfg/phaseInUse.ph")) {
            CommentReader commentReader = new CommentReader(reader);

            String lineStr = commentReader.readLine();
            StringTokenizer st = new StringTokenizer(lineStr);
            while (st.hasMoreTokens()) {
                phaseP.addElement(st.nextToken());
            }

            lineStr = commentReader.readLine();
            st = new StringTokenizer(lineStr);
            while (st.hasMoreTokens()) {
                phaseS.addElement(st.nextToken());
            }

            lineStr = commentReader.readLine();
            st = new StringTokenizer(lineStr);
            while (st.hasMoreTokens()) {
                phaseAmp.addElement(st.nextToken());
            }

        } catch (IOException ioEx) {
            // A read failure is only logged, so the lists keep whatever lines were already parsed
            // and may be empty.
            logger.warn(ioEx.getMessage(), ioEx);
        }

    }

    /**
     * Only constructs a PhaseList, which runs the file load.
     */
    public static void main(String args[]) throws IOException {
        new PhaseList();
    }
}
