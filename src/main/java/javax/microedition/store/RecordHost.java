package javax.microedition.store;

/** What a record store asks of whoever keeps it: space, change and close notices. */
public interface RecordHost {
	/** Event 9: the store was closed. */
	void onStoreEvent(int event, String storeName);

	/** Bytes the store may still take. */
	long getSizeAvailable(RecordStore store);

	void storeChanged(RecordStore store);
}
