package shared.onyx.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

public class StringTableTest {

	@Test
	public void everyFieldHoldsItsGermanTextFromTheTable() throws Exception {
		// as NavBrowser loads them, in the device's language (no English file: German stays)
		new StringTableManager.LoadStrings(Locale.ENGLISH, StringTable.class, shared.onyx.langjava.StringTable.class);
		for (Class<?> table : new Class<?>[] { StringTable.class, shared.onyx.langjava.StringTable.class }) {
			Properties file = new Properties();
			file.load(new InputStreamReader(table.getResourceAsStream("StringTable.properties"), "UTF-8"));
			for (Field f : table.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()))
					continue;
				assertTrue("no text for " + f.getName(), file.containsKey(f.getName()));
				Object value = f.get(null);
				String text = value instanceof String[] ? String.join("|", (String[]) value) : (String) value;
				assertEquals(f.getName(), file.getProperty(f.getName()), text);
				assertFalse(text, text.contains("\u00c3"));
			}
		}
		assertEquals("Zurück", StringTable.back);
		assertArrayEquals(new String[] { "Ja", "Nein" }, StringTable.YES_NO);
	}
}
