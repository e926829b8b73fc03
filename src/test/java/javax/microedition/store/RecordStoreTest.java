/*
 * Exercises the file-backed record store without the app: ids, persistence across reopening,
 * enumerations, listeners, the size quota and closing. Each test gets its own temporary directory,
 * and every store is opened through a RecordStoreManager given that directory and a byte quota.
 */
package javax.microedition.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RecordStoreTest {

	private File dir;

	@Before
	public void folder() throws Exception {
		// A new directory per test keeps one test's stores from being found by another.
		dir = Files.createTempDirectory("rs").toFile();
	}

	@Test
	public void recordsSurviveReopening() throws Exception {
		RecordStoreManager manager = new RecordStoreManager(dir.getPath(), 1000, false);
		RecordStore store = manager.openRecordStore("tracks", true);
		int a = store.addRecord("alpha".getBytes(), 0, 5);
		int b = store.addRecord("beta".getBytes(), 0, 4);
		store.setRecord(a, "gamma!".getBytes(), 0, 6);
		store.deleteRecord(b);
		// Ids are not reused: after records 1 and 2, deleting 2 still leaves the next id at 3; a
		// record of zero length is accepted.
		int c = store.addRecord(null, 0, 0);
		assertEquals(3, c);
		store.close();

		// A new manager reads the file again: records 1 and 3 remain, and the next id goes on at
		// 4.
		RecordStore again = new RecordStoreManager(dir.getPath(), 1000, false).openRecordStore("tracks", false);
		assertEquals(2, again.getNumRecords());
		assertArrayEquals("gamma!".getBytes(), again.getRecord(a));
		// An empty record reads back as null.
		assertNull(again.getRecord(c));
		assertEquals(4, again.addRecord(new byte[1], 0, 1));
	}

	@Test
	public void enumerationFollowsTheStore() throws Exception {
		RecordStore store = new RecordStoreManager(dir.getPath(), 1000, false).openRecordStore("e", true);
		store.addRecord(new byte[] { 3 }, 0, 1);
		store.addRecord(new byte[] { 1 }, 0, 1);
		// The last argument keeps the enumeration following the store, so the record added after
		// it was built appears too, sorted 1, 2, 3.
		RecordEnumeration byValue = store.enumerate(new RecordComparator() {
			public int compare(byte[] x, byte[] y) {
				return x[0] - y[0];
			}
		}, null, true);
		store.addRecord(new byte[] { 2 }, 0, 1);
		assertEquals(3, byValue.numRecords());
		assertEquals(1, byValue.nextRecord()[0]);
		assertEquals(2, byValue.nextRecord()[0]);
		RecordEnumeration filtered = store.enumerate(null, new RecordFilter() {
			public boolean matches(byte[] r) {
				return r[0] > 1;
			}
		}, false);
		// Of the values 3, 1 and 2 only 3 and 2 pass the filter.
		assertEquals(2, filtered.numRecords());
	}

	@Test
	public void listenersAndLimits() throws Exception {
		// A quota of 10 bytes: after the 8-byte record, 3 more bytes would exceed it.
		RecordStore store = new RecordStoreManager(dir.getPath(), 10, false).openRecordStore("l", true);
		final List<String> events = new ArrayList<String>();
		store.addListener(new RecordEventListener() {
			public void recordEvent(int mode, long time, RecordStore s, int id) {
				events.add(mode + ":" + id);
			}

			public void recordAdded(RecordStore s, int id) {
			}

			public void recordChanged(RecordStore s, int id) {
			}

			public void recordDeleted(RecordStore s, int id) {
			}
		});
		int id = store.addRecord(new byte[8], 0, 8);
		store.getRecord(id);
		try {
			store.addRecord(new byte[3], 0, 3);
			fail("over the quota");
		} catch (RecordFullException expected) {
		}
		try {
			store.setRecord(99, new byte[1], 0, 1);
			fail("unknown id");
		} catch (RecordNotFoundException expected) {
		}
		store.deleteRecord(id);
		// Only calls that reached record 1 are heard: its add, read and delete, with modes 1, 2
		// and 4; the failed add and the set on an unknown id report nothing.
		assertEquals("[1:1, 2:1, 4:1]", events.toString());
		store.close();
		try {
			// Any use after close throws.
			store.getNumRecords();
			fail("closed");
		} catch (RecordStoreClosedException expected) {
		}
	}
}
