package shared.onyx.lang;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Properties;

/**
 * Fills the public static String and String[] fields of a string table class from the resource
 * file beside it (StringTable.properties, UTF-8; a String[] is written a|b|c). A file for the
 * locale's language (StringTable_en.properties) may override single texts; the app's texts are
 * German. A field without text gets its own name.
 */
public class StringTableManager {
	public static class LoadStrings {
		public LoadStrings(Locale locale, Class<?>... tables) {
			for (Class<?> table : tables)
				load(table, locale);
		}
	}

	public static synchronized void load(Class<?> table, Locale locale) {
		Properties texts = new Properties();
		read(table, table.getSimpleName() + ".properties", texts);
		if (locale != null && locale.getLanguage().length() > 0)
			read(table, table.getSimpleName() + "_" + locale.getLanguage() + ".properties", texts);
		for (Field f : table.getDeclaredFields()) {
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) || !Modifier.isPublic(m) || Modifier.isFinal(m))
				continue;
			String text = texts.getProperty(f.getName());
			if (text == null)
				text = f.getName();
			try {
				if (f.getType() == String.class)
					f.set(null, text);
				else if (f.getType() == String[].class)
					f.set(null, text.split("\\|", -1));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void read(Class<?> table, String name, Properties into) {
		InputStream in = table.getResourceAsStream(name);
		if (in == null)
			return;
		try {
			try {
				into.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException("string table " + name, e);
		}
	}
}
