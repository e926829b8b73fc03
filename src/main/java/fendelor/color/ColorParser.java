package fendelor.color;

import shared.onyx.graphics.NamedColor;

/**
 * Reads a colour setting back: "#RRGGBB", "#AARRGGBB" (as NamedColor.format() writes it), "0x..."
 * or the name of a stored colour. Anything else gives ColorStore.DEFAULT.
 */
public class ColorParser {
	private static final ColorParser instance = new ColorParser();

	public static ColorParser getInstance() {
		return instance;
	}

	public NamedColor parse(String value) {
		if (value == null || value.trim().length() == 0)
			return ColorStore.DEFAULT;
		String v = value.trim();
		NamedColor named = ColorStore.getInstance().find(v);
		if (named != null)
			return named;
		String hex = v.startsWith("#") ? v.substring(1) : v.toLowerCase().startsWith("0x") ? v.substring(2) : null;
		try {
			if (hex != null && (hex.length() == 6 || hex.length() == 8)) {
				int argb = (int) Long.parseLong(hex, 16);
				if (hex.length() == 6)
					argb |= 0xFF000000;
				for (NamedColor c : ColorStore.getInstance().getColors())
					if (c.argb == argb)
						return c;
				return new NamedColor(argb, v);
			}
		} catch (NumberFormatException e) {
		}
		return ColorStore.DEFAULT;
	}
}
