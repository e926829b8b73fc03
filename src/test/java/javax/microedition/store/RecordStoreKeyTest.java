/*
 * Checks that a record store opened with encryption on writes each record XORed with the key the
 * model registry takes from the host, and reads it back unchanged. A record four bytes longer than
 * the key shows that only the first key.length bytes are changed and the rest are written as they
 * are.
 */
package javax.microedition.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import onyx.model.ModelRegistry;

/** Encrypted record stores of the running app: XORed with the record key of the app's host. */
@RunWith(AppTestRunner.class)
public class RecordStoreKeyTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	@Test
	public void encryptedRecordsAreSavedXoredWithTheDeviceKeyAndLoadedBack() throws Exception {
		AppHarness.start();
		byte[] key = ModelRegistry.getInstance().getRecordKey();
		// The registry's record key must be the host's key.
		assertArrayEquals(ModelRegistry.getHost().getKey(), key);
		File dir = Files.createTempDirectory("rs").toFile();
		byte[] plain = new byte[key.length + 4];
		Arrays.fill(plain, (byte) 'x');
		RecordStore store = new RecordStoreManager(dir.getPath(), 1000, true).openRecordStore("wegpunkte", true);
		int id = store.addRecord(plain, 0, plain.length);
		store.close();

		// the file holds the record XORed with the key; bytes beyond the key stay as they are
		byte[] file = Files.readAllBytes(new File(dir, "wegpunkte.rs").toPath());
		// The record sits at the end of the file, so its bytes are the last plain.length bytes.
		byte[] stored = Arrays.copyOfRange(file, file.length - plain.length, file.length);
		for (int i = 0; i < plain.length; i++)
			assertEquals("byte " + i, i < key.length ? (byte) (plain[i] ^ key[i]) : plain[i], stored[i]);

		assertArrayEquals(plain, new RecordStoreManager(dir.getPath(), 1000, true).openRecordStore("wegpunkte", false).getRecord(id));
		// Opened with encryption off, the same record comes back still XORed, so it no longer
		// equals the plain bytes.
		assertFalse(Arrays.equals(plain, new RecordStoreManager(dir.getPath(), 1000, false).openRecordStore("wegpunkte", false).getRecord(id)));
	}
}
