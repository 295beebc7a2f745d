package cn.org.ralrivel.liss.port;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/** A BufferedReader whose lines end at '\r' or '\n' alone, and which tells which one ended the last line. */
public class BufferedReader0 extends BufferedReader {
    private char terminator;

    public BufferedReader0(Reader in) {
        super(in);
    }

    /** The line without its terminator; null at end of stream. A line cut by end of stream has terminator 0. */
    public String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        // A "\r\n" pair gives two lines: the first ends at '\r' and the second is empty and ends
        // at '\n'. getTermintor tells them apart.
        while ((c = read()) != -1 && c != '\r' && c != '\n')
            sb.append((char) c);
        terminator = c == -1 ? 0 : (char) c;
        // An empty line cut by end of stream counts as end of stream. Only input that is already
        // at its end returns null.
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    public char getTermintor() {
        return terminator;
    }
}
