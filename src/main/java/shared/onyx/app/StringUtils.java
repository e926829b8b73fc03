package shared.onyx.app;

import java.util.Vector;

/** String and path helpers. Paths may be file URLs ("file:///sdcard/x") or plain paths. */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Replaces {0}, {1}, ... in the pattern with the arguments. */
	public static String format(String pattern, String[] args) {
		if (pattern == null)
			return null;
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			int end = pattern.indexOf('}', i);
			if (c == '{' && end > i + 1 && args != null) {
				try {
					int n = Integer.parseInt(pattern.substring(i + 1, end));
					if (n >= 0 && n < args.length) {
						sb.append(args[n]);
						i = end + 1;
						continue;
					}
				} catch (NumberFormatException e) {
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	public static String format(String pattern, String arg) {
		return format(pattern, new String[] { arg });
	}

	/** Joins two path parts with exactly one '/' between them. */
	public static String joinPath(String dir, String name) {
		if (isEmpty(dir))
			return name == null ? "" : name;
		if (isEmpty(name))
			return dir;
		boolean a = dir.endsWith("/"), b = name.startsWith("/");
		if (a && b)
			return dir + name.substring(1);
		return (a || b) ? dir + name : dir + "/" + name;
	}

	public static String appendPath(String dir, String name) {
		return joinPath(dir, name);
	}

	public static String combinePath(String dir, String name) {
		return joinPath(dir, name);
	}

	/** The path with a trailing '/'. */
	public static String toDirectoryPath(String path) {
		if (path == null)
			return "/";
		return path.endsWith("/") ? path : path + "/";
	}

	/** The directory part of a path, up to and including its last '/' ("" when there is none). */
	public static String pathPrefix(String path) {
		if (path == null)
			return "";
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	/**
	 * A plain path for comparisons: no "file://" scheme, '/' as separator, no doubled and no
	 * trailing '/'.
	 */
	public static String normalizePath(String path) {
		if (path == null)
			return null;
		String p = path.replace('\\', '/');
		if (p.startsWith("file://"))
			p = p.substring(7);
		while (p.indexOf("//") >= 0)
			p = p.replace("//", "/");
		if (p.length() > 1 && p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p;
	}

	/** Splits at the separator into at most max parts; empty parts are dropped. */
	public static String[] split(String s, int separator, int max) {
		Vector<String> parts = new Vector<String>();
		if (s != null) {
			int start = 0;
			while (start < s.length() && parts.size() < max) {
				if (s.charAt(start) == separator) {
					start++;
					continue;
				}
				int end = parts.size() == max - 1 ? -1 : s.indexOf(separator, start);
				if (end < 0)
					end = s.length();
				parts.addElement(s.substring(start, end));
				start = end + 1;
			}
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static String[] concat(String[] first, String[] second) {
		if (first == null)
			return second;
		if (second == null)
			return first;
		String[] result = new String[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	public static boolean arraysEqual(String[] a, String[] b) {
		return java.util.Arrays.equals(a, b);
	}

	public static int parseInt(String s) {
		return isEmpty(s) ? 0 : Integer.parseInt(s.trim());
	}

	/** The value with the given number of decimals and a '.' as decimal point. */
	public static String formatDecimal(double value, int decimals) {
		return new java.math.BigDecimal(value).setScale(decimals, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	/** Bytes as lower-case hex text. */
	public static String toText(byte[] data) {
		if (data == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			sb.append(Character.forDigit((data[i] >> 4) & 15, 16)).append(Character.forDigit(data[i] & 15, 16));
		}
		return sb.toString();
	}

	/** Bytes as hex text (see toText(byte[])), any other value as its text; null stays null. */
	public static String toText(Object value) {
		return value instanceof byte[] ? toText((byte[]) value) : value == null ? null : value.toString();
	}

	/** Base64 text (as the web service sends binary data) to bytes. */
	public static byte[] decode(String text) {
		return text == null ? null : java.util.Base64.getMimeDecoder().decode(text);
	}
}
