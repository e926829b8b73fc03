/*
 * Takes a sorted snapshot of matching record ids and moves a cursor over it. rebuild reads the
 * store's record map under the store's lock. When kept updated, the enumeration listens to the
 * store and rebuilds on each add, change or delete, which puts the cursor back at the start. After
 * destroy, every method that calls check throws IllegalStateException.
 */
package javax.microedition.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

/**
 * The records of a store that pass the filter, in comparator order (else by id). Kept updated,
 * it is rebuilt on every change of the store.
 */
public class RecordEnumerationImpl implements RecordEnumeration, RecordListener {
	private final RecordStore store;
	private final RecordComparator comparator;
	private final RecordFilter filter;
	private boolean keepUpdated;
	private boolean destroyed;
	/**
	 * Ids in enumeration order; the cursor stays between 0 and ids.length.
	 */
	private int[] ids = new int[0];
	// index of the record nextRecord returns
	private int cursor;

	public RecordEnumerationImpl(RecordStore store, RecordComparator comparator, RecordFilter filter, boolean keepUpdated) {
		this.store = store;
		this.comparator = comparator;
		this.filter = filter;
		rebuild();
		keepUpdated(keepUpdated);
	}

	@Override
	public synchronized void rebuild() {
		check();
		final List<Integer> list = new ArrayList<Integer>();
		// Holding the store's lock keeps the record map unchanged while it is filtered and sorted.
		synchronized (store) {
			for (Enumeration e = store.records.keys(); e.hasMoreElements(); ) {
				Integer id = (Integer) e.nextElement();
				if (filter == null || filter.matches((byte[]) store.records.get(id)))
					list.add(id);
			}
			Collections.sort(list, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					// Without a comparator, records go in ascending id order.
					if (comparator == null)
						return a.compareTo(b);
					return comparator.compare((byte[]) store.records.get(a), (byte[]) store.records.get(b));
				}
			});
		}
		ids = new int[list.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = list.get(i);
		// Every rebuild, including one caused by a store change, restarts at the first record.
		cursor = 0;
	}

	private void check() {
		if (destroyed)
			throw new IllegalStateException("enumeration destroyed");
	}

	@Override
	public synchronized int numRecords() {
		check();
		return ids.length;
	}

	@Override
	public synchronized boolean hasNextElement() {
		check();
		return cursor < ids.length;
	}

	@Override
	public synchronized boolean hasPreviousElement() {
		check();
		return cursor > 0;
	}

	@Override
	public synchronized int nextRecordId() {
		check();
		if (cursor >= ids.length)
			throw new RecordNotFoundException("no next record");
		// Example: with ids {3, 7, 9} and cursor 0, nextRecordId gives 3 and moves the cursor to
		// 1. previousRecordId then gives 3 again and moves the cursor back to 0.
		return ids[cursor++];
	}

	@Override
	public synchronized int previousRecordId() {
		check();
		if (cursor <= 0)
			throw new RecordNotFoundException("no previous record");
		return ids[--cursor];
	}

	@Override
	public byte[] nextRecord() {
		// Takes the id under this enumeration's lock, then reads the record from the store outside
		// that lock.
		return store.getRecord(nextRecordId());
	}

	@Override
	public byte[] previousRecord() {
		return store.getRecord(previousRecordId());
	}

	@Override
	public synchronized void reset() {
		check();
		cursor = 0;
	}

	@Override
	public synchronized void keepUpdated(boolean keep) {
		check();
		// Registers only when switching from off to on, so the store gets this listener once. The
		// constructor reaches this after its own rebuild, so a kept-updated enumeration is built
		// twice.
		if (keep && !keepUpdated)
			store.addListener(this);
		keepUpdated = keep;
		if (keep)
			rebuild();
	}

	@Override
	public synchronized boolean isKeptUpdated() {
		return keepUpdated;
	}

	@Override
	public synchronized void destroy() {
		keepUpdated = false;
		// From now on, check fails and changed ignores store events.
		destroyed = true;
		ids = new int[0];
	}

	private synchronized void changed() {
		if (keepUpdated && !destroyed)
			rebuild();
	}

	@Override
	public void recordAdded(RecordStore s, int recordId) {
		changed();
	}

	@Override
	public void recordChanged(RecordStore s, int recordId) {
		changed();
	}

	@Override
	public void recordDeleted(RecordStore s, int recordId) {
		changed();
	}
}
