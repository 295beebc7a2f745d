package cn.org.ralrivel.liss.port.edas;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import cn.org.ralrivel.liss.port.BufferedReader0;

import org.junit.Test;

public class Edas24ControlResponseTest {

    /** A reply runs on across '\n' and ends at '\r'; the '\n' of CRLF starts the next one. */
    @Test
    public void joinsLinesUntilCarriageReturn() throws Exception {
        // The second reply begins with the '\n' left from the first CRLF, and its message must
        // still be just "211 OK".
        BufferedReader0 in = new BufferedReader0(new StringReader("100 Wel\ncome\r\n211 OK\r\n"));
        Edas24ControlResponse r = new Edas24ControlResponse(in);
        assertEquals("100", r.getReturnCode());
        assertEquals("100 Welcome", r.getMessage());
        assertEquals("211 OK", new Edas24ControlResponse(in).getMessage());
    }
}
