/*
 * Keeps byte-array records by integer id in memory, with a name, a revision counter and a
 * last-modified time. Changes and closes are reported to the RecordHost, and per-record events go
 * to registered listeners. loadFrom and saveTo stream a header followed by id/length/data entries
 * up to the end of the stream, optionally passing each record through xorWithKey. Record
 * operations, getName, close and enumerate throw RecordStoreClosedException unless setOpen(true)
 * has been called.
 */
package javax.microedition.store;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import onyx.model.ModelRegistry;
import shared.onyx.microedition.lcdui.view.StoreView;

public class RecordStore extends RecordStoreBase {
	/**
	 * Raw table from Integer id to byte[] data.
	 */
	protected Hashtable records = new Hashtable();
	private int revision = 0;
	private long lastModified = 0;
	private String name;
	/**
	 * Only ever incremented, so ids of deleted records are not handed out again.
	 */
	private int nextRecordId = 1;
	private transient Vector listeners = new Vector();
	private transient RecordHost host;
	private transient boolean open;
	private StoreView view;

	public RecordStore(RecordHost host, String name) {
		this.host = host;
		// Long names keep their first 32 characters; a 40-character name loses its last 8.
		if (name.length() > 32)
			name = name.substring(0, 32);
		this.name = name;
		open = false;
	}

	/**
	 * This constructor leaves the name null and the store closed.
	 */
	public RecordStore(RecordHost host, StoreView view) {
		this.host = host;
		this.view = view;
	}
	
	public StoreView getView() {
		return view;
	}

	public void load(DataInputStream dis) throws IOException {
		loadFrom(dis, false);
	}

	public void loadFrom(DataInputStream dis, boolean decryptred) throws IOException {
		name = dis.readUTF();
		revision = dis.readInt();
		lastModified = dis.readLong();
		nextRecordId = dis.readInt();
		// The header fields are already overwritten when this check rejects a stored next id above
		// 1,000,000.
		if (nextRecordId > 1000000)
			throw new IOException("Max RecordID reached!");

		try {
			// The loop ends only on EOFException. A stream cut off inside a record drops that
			// record silently, and loaded ids overwrite existing entries with the same id.
			while (true) {
				int id = dis.readInt();
				int length = dis.readInt();
				// The limit is 500 KiB, that is 512000 bytes per record.
				if (length > 500 * 1024)
					throw new IOException("Err RecordLength!");
				byte[] data = new byte[length];
				dis.readFully(data);
				if (decryptred)
					data = xorWithKey(data);
				records.put(new Integer(id), data);
			}
		} catch (EOFException e) {
			// end of stream ends the record list
		}
	}

	public void save(DataOutputStream dos) throws IOException {
		saveTo(dos, false);
	}

	public void saveTo(DataOutputStream dos, boolean encrypted) throws IOException {
		dos.writeUTF(name);
		dos.writeInt(revision);
		dos.writeLong(lastModified);
		dos.writeInt(nextRecordId);
		// Hashtable key order is unspecified, so records are written in no set order; loading does
		// not depend on it.
		Enumeration e = records.keys();
		while (e.hasMoreElements()) {
			Integer key = (Integer)e.nextElement();
			dos.writeInt(key.intValue());
			byte[] data = (byte[])records.get(key);
			if (encrypted)
				data = xorWithKey(data);
			dos.writeInt(data.length);

			dos.write(data);
		}
	}
	
	// bytes beyond the key length are left unchanged
	public static byte[] xorWithKey(byte[] data) {
		// Each byte is XORed with the key byte at the same index. Doing it twice restores the
		// data, so one function serves both save and load. On any exception the input array is
		// returned as is.
		try {
			byte[] key = ModelRegistry.getInstance().getRecordKey();
			byte[] result = new byte[data.length];
			for(int i = 0; i < data.length; i++) {
				result[i] = i < key.length ? (byte)(data[i] ^ key[i]) : data[i];
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean o) {
		open = o;
	}

	@Override
	public void close() {
		if (!open)
			throw new RecordStoreClosedException();
		if (listeners != null)
			listeners.removeAllElements();
		host.onStoreEvent(9, getName());
		open = false;
	}

	@Override
	public String getName() {
		if (!open)
			throw new RecordStoreClosedException();
		return name;
	}

	@Override
	public int getNumRecords() {
		if (!open)
			throw new RecordStoreClosedException();
		synchronized (this) {
			return records.size();
		}
	}

	@Override
	public void addListener(RecordListener listener) {
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	@Override
	public int addRecord(byte[] buffer, int start, int length) {
		int id;
		if (!open)
			throw new RecordStoreClosedException();
		if (buffer == null && length > 0)
			throw new NullPointerException();
		// The size is checked against the host's free space before anything is copied.
		if (length > host.getSizeAvailable(this))
			throw new RecordFullException();
		byte[] b = new byte[length];
		// A null buffer is accepted only with length 0 or less, and then stores an empty record.
		if (buffer != null)
			System.arraycopy(buffer, start, b, 0, length);
		synchronized (this) {
			records.put(new Integer(nextRecordId), b);
			revision++;
			// The id stored above is returned, and the counter moves on for the next add.
			id = nextRecordId++;
			lastModified = System.currentTimeMillis();
		}
		// The host and the listeners are told after the lock is released.
		host.storeChanged(this);
		notifyListeners(1, id);
		return id;
	}

	@Override
	public void deleteRecord(int recordId) {
		if (!open)
			throw new RecordStoreClosedException();
		synchronized (this) {
			if (records.remove(new Integer(recordId)) == null)
				throw new RecordNotFoundException();

			revision++;
			lastModified = System.currentTimeMillis();
		}
		host.storeChanged(this);
		notifyListeners(4, recordId);
	}

	@Override
	public int getRecordSize(int recordId) {
		if (!open)
			throw new RecordStoreClosedException();
		synchronized (this) {
			byte[] b = (byte[])records.get(new Integer(recordId));
			if (b == null)
				throw new RecordNotFoundException();
			return b.length;
		}
	}

	@Override
	public int getRecordInto(int recordId, byte[] buffer, int offset) {
		int size;
		synchronized (this) {
			// getRecordSize checks both the open state and existence; the nested synchronized is
			// fine because Java locks are reentrant.
			size = getRecordSize(recordId);
			System.arraycopy(records.get(new Integer(recordId)), 0, buffer, offset, size);
		}
		// Mode 2 reaches only RecordEventListeners; plain RecordListeners have no read callback.
		notifyListeners(2, recordId);
		return size;
	}

	@Override
	public byte[] getRecord(int recordId) {
		byte[] b;
		synchronized (this) {
			b = new byte[getRecordSize(recordId)];
			getRecordInto(recordId, b, 0);
		}
		// A zero-length record comes back as null, not as an empty array.
		return (b.length < 1) ? null : b;
	}

	@Override
	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) {
		if (!open)
			throw new RecordStoreClosedException();
		if (numBytes > host.getSizeAvailable(this))
			throw new RecordFullException();
		byte[] b = new byte[numBytes];
		System.arraycopy(newData, offset, b, 0, numBytes);
		synchronized (this) {
			Integer key = new Integer(recordId);
			// Removing first raises RecordNotFoundException with the id for a missing record; an
			// existing id simply gets the new array.
			if (records.remove(key) == null)
				throw new RecordNotFoundException("id=" + key);
			records.put(key, b);
			revision++;
			lastModified = System.currentTimeMillis();
		}
		host.storeChanged(this);
		notifyListeners(3, recordId);
	}

	@Override
	public RecordEnumeration enumerate(RecordComparator c, RecordFilter f, boolean k) {
		if (!open)
			throw new RecordStoreClosedException();
		// The open state is checked only when the enumeration is created.
		return new RecordEnumerationImpl(this, c, f, k);
	}

	// mode: 1 added, 2 read, 3 changed, 4 deleted
	private void notifyListeners(int mode, int recordId) {
		long now = System.currentTimeMillis();
		if (listeners != null) {
			for (Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
				RecordListener listener = (RecordListener)e.nextElement();
				if (listener instanceof RecordEventListener) {
					((RecordEventListener)listener).recordEvent(mode, now, this, recordId);
				} else {
					// Plain listeners get added, changed and deleted events; mode 2 falls through
					// the switch with no call.
					switch (mode) {
						case 3:
							listener.recordChanged(this, recordId);
							break;
						case 4:
							listener.recordDeleted(this, recordId);
							break;
						case 1:
							listener.recordAdded(this, recordId);
							break;
					}
				}
			}
		}
	}
}
