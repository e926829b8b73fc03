package fendelor.color;

import java.util.Vector;

import shared.onyx.app.Log;
import shared.onyx.graphics.NamedColor;
import shared.onyx.lang.StringTable;

import fendelor.rating.Settings;

/**
 * Die Farbliste: feste Grundfarben und die vom Nutzer angelegten Farben (löschbar). Die eigenen
 * Farben liegen in der Einstellung "colors", eine Zeile je Farbe ("AARRGGBB Name").
 */
public class ColorStore {
	public static final NamedColor DEFAULT = new NamedColor(0xFF0000FF, StringTable.colorBlue);

	private static final String KEY = "colors";
	private static ColorStore instance;

	private final Vector<NamedColor> colors = new Vector<NamedColor>();

	public static synchronized ColorStore getInstance() {
		if (instance == null)
			instance = new ColorStore();
		return instance;
	}

	private ColorStore() {
		colors.addElement(new NamedColor(0xFF000000, StringTable.colorBlack));
		colors.addElement(new NamedColor(0xFFFFFFFF, StringTable.colorWhite));
		colors.addElement(new NamedColor(0xFFFF0000, StringTable.colorRed));
		colors.addElement(new NamedColor(0xFF00A000, StringTable.colorGreen));
		colors.addElement(DEFAULT);
		colors.addElement(new NamedColor(0xFFFFFF00, StringTable.colorYellow));
		colors.addElement(new NamedColor(0xFFFF8000, StringTable.colorOrange));
		load();
	}

	public synchronized NamedColor[] getColors() {
		NamedColor[] result = new NamedColor[colors.size()];
		colors.copyInto(result);
		return result;
	}

	public synchronized void addColor(NamedColor color) {
		color.removable = true;
		colors.addElement(color);
		save();
	}

	public synchronized void removeColor(NamedColor color) {
		if (color.removable && colors.removeElement(color))
			save();
	}

	/** The stored colour of that name, or null. */
	public synchronized NamedColor find(String name) {
		for (NamedColor c : colors)
			if (c.name != null && c.name.equalsIgnoreCase(name))
				return c;
		return null;
	}

	private void load() {
		try {
			String text = Settings.getInstance().getString(KEY);
			if (text == null)
				return;
			for (String line : text.split("\n")) {
				int sp = line.indexOf(' ');
				if (sp != 8)
					continue;
				NamedColor c = new NamedColor((int) Long.parseLong(line.substring(0, 8), 16), line.substring(9));
				c.removable = true;
				colors.addElement(c);
			}
		} catch (Exception e) {
			Log.logError("ColorStore.load " + e);
		}
	}

	private void save() {
		StringBuffer sb = new StringBuffer();
		for (NamedColor c : colors) {
			if (!c.removable)
				continue;
			String hex = Integer.toHexString(c.argb);
			sb.append("00000000".substring(hex.length())).append(hex).append(' ').append(c.name).append('\n');
		}
		try {
			Settings.getInstance().setString(KEY, sb.toString());
		} catch (Exception e) {
			Log.logError("ColorStore.save " + e);
		}
	}
}
