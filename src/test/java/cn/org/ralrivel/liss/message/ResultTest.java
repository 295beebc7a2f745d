package cn.org.ralrivel.liss.message;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.junit.Test;

public class ResultTest {

    /** A system log result written and read back, as LissClient/CmdTest pass them. */
    @Test
    public void systemLogRoundTrip() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Result.buildResult(true, 5, 0x20100, "N1", "127.0.0.1", 5000, new Date(),
                SystemLog.buildSystemLogInfo("disk full")).write(out);
        Result res = Result.buildResult(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(0x20100, res.getType());
        SystemLog log = new SystemLog(res);
        assertEquals("disk full", log.getLog());
    }

    @Test(expected = MessageParseException.class)
    public void otherSubtypeIsNoSystemLog() throws Exception {
        new SystemLog(Result.buildResult(true, 5, 0x20007, "N1", "127.0.0.1", 0, new Date(), new byte[0]));
    }
}
