package shared.onyx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectPersistorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void keepsOneObjectOfItsTypeAndRejectsOthers() throws Exception {
		File file = new File(tmp.getRoot(), "app.state");
		ObjectPersistor store = new ObjectPersistor("file://" + file.getPath());
		assertNull(store.load(ArrayList.class));

		ArrayList<String> state = new ArrayList<String>();
		state.add("runde.trk");
		store.save(state, ArrayList.class);
		state.add("zweite.trk");
		store.save(state, ArrayList.class); // replaces the stored one
		assertEquals(state, store.load(ArrayList.class));
		assertNull(store.load(String.class));

		try {
			store.save("kein Zustand", ArrayList.class);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertEquals(state, store.load(ArrayList.class));

		Files.write(file.toPath(), "kaputt".getBytes());
		try {
			store.load(ArrayList.class);
			fail();
		} catch (java.io.IOException expected) {
		}
	}
}
