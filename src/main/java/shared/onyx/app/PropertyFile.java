package shared.onyx.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

/** A "key=value" text file (UTF-8, one entry a line, '#' starts a comment), as the .mf files are. */
public class PropertyFile {

	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	/** Adds the entries of the stream; a read error is thrown unchecked. */
	public void load(InputStream in) {
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = r.readLine()) != null) {
				int eq = line.indexOf('=');
				if (eq > 0 && !line.trim().startsWith("#"))
					values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Adds the entries of a text in the file's form. */
	public void load(String text) {
		try {
			load(new java.io.ByteArrayInputStream(text.getBytes("UTF-8")));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public Object get(Object key) {
		return values.get(String.valueOf(key));
	}

	public void put(Object key, Object value) {
		values.put(String.valueOf(key), String.valueOf(value));
	}

	/** The entries in the file's form ("key=value" lines). */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (java.util.Map.Entry<String, String> e : values.entrySet())
			sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		return sb.toString();
	}

	public java.util.Enumeration<String> keys() {
		return java.util.Collections.enumeration(values.keySet());
	}

	public int count() {
		return values.size();
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}

	public String getValue(Object key) {
		return values.get(String.valueOf(key));
	}

	public String getString(String key) {
		return values.get(key);
	}

	/** The value as a number, 0 when it is missing or not a number. */
	public int getInt(String key) {
		try {
			return Integer.parseInt(values.get(key));
		} catch (Exception e) {
			return 0;
		}
	}

	public boolean getBoolean(String key) {
		return "true".equalsIgnoreCase(values.get(key));
	}
}
