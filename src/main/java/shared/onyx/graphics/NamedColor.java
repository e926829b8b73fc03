/*
 * An ARGB colour with a display name; toArgb packs four channels into one int, and the accessors
 * unpack it.
 */
package shared.onyx.graphics;

/** A colour (ARGB) with its name; removable marks the user's own colours. */
public class NamedColor {

	public final int argb;
	public final String name;
	public boolean removable;

	public NamedColor(int argb, String name) {
		this.argb = argb;
		this.name = name;
	}

	public static int toArgb(int r, int g, int b, int a) {
		// Masking keeps each channel to 8 bits, so r = 300 gives 44.
		return ((a & 255) << 24) | ((r & 255) << 16) | ((g & 255) << 8) | (b & 255);
	}

	public int alpha() {
		return (argb >>> 24) & 255;
	}

	public int red() {
		return (argb >> 16) & 255;
	}

	public int green() {
		return (argb >> 8) & 255;
	}

	public int blue() {
		return argb & 255;
	}

	/** "#AARRGGBB" in upper-case hex. */
	public String format() {
		String hex = Integer.toHexString(argb).toUpperCase();
		// toHexString drops leading zeros, so a zero alpha would give fewer than 8 digits.
		while (hex.length() < 8)
			hex = "0" + hex;
		return "#" + hex;
	}

	public String toString() {
		return name;
	}
}
