package shared.onyx.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void formatFillsNumberedPlaceholdersAndLeavesOthers() {
		assertEquals("3 von 5 (3)", StringUtils.format("{0} von {1} ({0})", new String[] { "3", "5" }));
		assertEquals("{2} {x} {} {0", StringUtils.format("{2} {x} {} {0", new String[] { "a", "b" }));
		assertEquals("Datei {0}", StringUtils.format("Datei {0}", (String[]) null));
		assertEquals("{a}", StringUtils.format("{{0}}", "a"));
	}

	@Test
	public void pathsJoinWithOneSlashAndNormalizeFileUrls() {
		assertEquals("/sdcard/navbr/tracks", StringUtils.joinPath("/sdcard/navbr/", "/tracks"));
		assertEquals("/sdcard/navbr/tracks", StringUtils.joinPath("/sdcard/navbr", "tracks"));
		assertEquals("file:///sdcard/a.trk", StringUtils.joinPath("file:///sdcard/", "a.trk"));
		assertEquals("a.trk", StringUtils.joinPath("", "a.trk"));
		assertEquals("/sdcard", StringUtils.joinPath("/sdcard", null));
		assertEquals("/sdcard/navbr", StringUtils.normalizePath("file:///sdcard//navbr/"));
		assertEquals("/sdcard/navbr", StringUtils.normalizePath("\\sdcard\\navbr"));
		assertEquals("/", StringUtils.normalizePath("file:///"));
		assertEquals("/sdcard/navbr/", StringUtils.toDirectoryPath("/sdcard/navbr"));
		assertArrayEquals(new String[] { "sms", "mail;web" }, StringUtils.split(";sms;;mail;web", ';', 2));
		assertArrayEquals(new String[] { "/sdcard", "/ext" }, StringUtils.split("/sdcard@@/ext@", '@', 99));
	}
}
