package javax.microedition.store;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps record stores as files &lt;folder&gt;/&lt;name&gt;.rs (the RecordHost of the stores it
 * opens). Every change is written at once; a store may hold up to quota bytes of records, less
 * when the disk has less free space. With encrypted set, records are XORed with the record key.
 */
public class RecordStoreManager implements RecordHost {
	private final File folder;
	private final long quota;
	private final boolean encrypted;
	private final Hashtable<String, RecordStore> open = new Hashtable<String, RecordStore>();

	public RecordStoreManager(String folder, long quota, boolean encrypted) {
		this.folder = new File(folder);
		this.quota = quota;
		this.encrypted = encrypted;
	}

	private File fileOf(String name) {
		return new File(folder, name + ".rs");
	}

	private static String cut(String name) {
		return name.length() > 32 ? name.substring(0, 32) : name;
	}

	/** The open store of that name, loaded from its file; made empty when create is set. */
	public synchronized RecordStore openRecordStore(String name, boolean create) throws IOException {
		name = cut(name);
		RecordStore store = open.get(name);
		if (store != null)
			return store;
		File f = fileOf(name);
		store = new RecordStore(this, name);
		if (f.exists()) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
			try {
				store.loadFrom(in, encrypted);
			} finally {
				in.close();
			}
		} else if (!create) {
			throw new RecordNotFoundException("no record store " + name);
		}
		store.setOpen(true);
		if (!f.exists())
			save(store);
		open.put(name, store);
		return store;
	}

	private synchronized void save(RecordStore store) {
		folder.mkdirs();
		File f = fileOf(store.getName());
		File tmp = new File(folder, store.getName() + ".tmp");
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
			try {
				synchronized (store) {
					store.saveTo(out, encrypted);
				}
			} finally {
				out.close();
			}
			if (!tmp.renameTo(f)) {
				f.delete();
				if (!tmp.renameTo(f))
					throw new IOException("cannot write " + f);
			}
		} catch (IOException e) {
			tmp.delete();
			throw new RecordFullException(e.getMessage());
		}
	}

	@Override
	public synchronized void onStoreEvent(int event, String storeName) {
		if (event == 9)
			open.remove(storeName);
	}

	@Override
	public long getSizeAvailable(RecordStore store) {
		long used = 0;
		synchronized (store) {
			for (Enumeration e = store.records.elements(); e.hasMoreElements(); )
				used += ((byte[]) e.nextElement()).length;
		}
		folder.mkdirs();
		return Math.max(0, Math.min(quota - used, folder.getUsableSpace()));
	}

	@Override
	public void storeChanged(RecordStore store) {
		save(store);
	}
}
