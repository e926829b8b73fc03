/*
 * Abstract record store operations: naming, closing, counting, listening, adding a slice of a byte
 * array as a record, reading a record whole or into a buffer at an offset, replacing part of one,
 * deleting, and enumerating records through an optional comparator and filter.
 */
package javax.microedition.store;

/** The MIDP record store operations; RecordStore holds the records. */
public abstract class RecordStoreBase {
	public abstract void close();

	public abstract String getName();

	public abstract int getNumRecords();

	public abstract void addListener(RecordListener listener);

	public abstract int addRecord(byte[] buffer, int start, int length);

	public abstract void deleteRecord(int recordId);

	public abstract int getRecordSize(int recordId);

	public abstract int getRecordInto(int recordId, byte[] buffer, int offset);

	public abstract byte[] getRecord(int recordId);

	public abstract void setRecord(int recordId, byte[] newData, int offset, int numBytes);

	public abstract RecordEnumeration enumerate(RecordComparator comparator, RecordFilter filter, boolean keepUpdated);
}
