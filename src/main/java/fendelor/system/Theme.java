package fendelor.system;

import fendelor.rating.Settings;

/**
 * Colours the app's screens are drawn in. Setting "theme": "dark" for the dark theme, anything
 * else the light one; load() reads it again.
 */
public class Theme {
	public static final Theme LIGHT = new Theme("light", 0xffffffff, 0xff000000, 0xff444444, 0xff144283);
	public static final Theme DARK = new Theme("dark", 0xff202020, 0xffeeeeee, 0xff000000, 0xff6fa0e0);

	private static Theme current = LIGHT;

	public final String name;
	public final int background;
	public final int foreground;
	public final int titleBackground;
	public final int accent;

	private Theme(String name, int background, int foreground, int titleBackground, int accent) {
		this.name = name;
		this.background = background;
		this.foreground = foreground;
		this.titleBackground = titleBackground;
		this.accent = accent;
	}

	public static Theme current() {
		return current;
	}

	/** Makes the theme chosen in the settings the current one. */
	public void load() {
		String s = null;
		try {
			s = Settings.getInstance().get("theme");
		} catch (RuntimeException e) {
			// settings not available yet: keep the current theme
		}
		current = "dark".equals(s) ? DARK : LIGHT;
	}
}
