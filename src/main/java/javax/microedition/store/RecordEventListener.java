package javax.microedition.store;

/** Gets every record event in one call; mode 1 added, 2 read, 3 changed, 4 deleted. */
public interface RecordEventListener extends RecordListener {
	void recordEvent(int mode, long time, RecordStore store, int recordId);
}
