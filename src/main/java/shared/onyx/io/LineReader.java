package shared.onyx.io;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Reads a UTF-8 text stream line by line (readLine() gives null at the end). */
public class LineReader extends BufferedReader {
	public LineReader(InputStream in) {
		super(new InputStreamReader(in, StandardCharsets.UTF_8));
	}
}
