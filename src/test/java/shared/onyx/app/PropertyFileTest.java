package shared.onyx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PropertyFileTest {

	@Test
	public void parsesKeyValueLinesAndWritesThemBack() {
		PropertyFile f = new PropertyFile();
		f.load("# Karte\nname = Österreich \nurl=http://h/x?a=1&b=2\nkaputt\n  #size=3\nsize=12\nsize=14\n=leer\nflag=TRUE\n");
		assertEquals("Österreich", f.getString("name"));
		assertEquals("http://h/x?a=1&b=2", f.getString("url"));
		assertEquals(14, f.getInt("size"));
		assertEquals(0, f.getInt("name"));
		assertEquals(0, f.getInt("fehlt"));
		assertTrue(f.getBoolean("flag"));
		assertFalse(f.getBoolean("name"));
		assertNull(f.get("kaputt"));
		assertNull(f.get("#size"));
		assertEquals(4, f.count());

		PropertyFile copy = new PropertyFile();
		copy.load(f.toString());
		assertEquals(f.toString(), copy.toString());
		assertEquals("http://h/x?a=1&b=2", copy.get("url"));
	}
}
