/*
 * Told of records added, changed or deleted, given the store and record id.
 */
package javax.microedition.store;

public interface RecordListener {
	void recordAdded(RecordStore store, int recordId);

	void recordChanged(RecordStore store, int recordId);

	void recordDeleted(RecordStore store, int recordId);
}
