package cn.org.ralrivel.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads lines, skipping comments (first non-blank character '#') and blank lines.
 */
public class CommentReader extends BufferedReader {

	public CommentReader(Reader in) {
		super(in);
	}

	public String readLine() throws IOException {
		String line;
		do {
			line = super.readLine();
		} while (line != null && (line.trim().length() == 0 || line.trim().startsWith("#")));
		return line;
	}
}
