/*
 * Walks chosen record ids in both directions with one cursor. It can be rebuilt, kept in step with
 * its store, or destroyed.
 */
package javax.microedition.store;

public interface RecordEnumeration {
	int numRecords();

	boolean hasNextElement();

	boolean hasPreviousElement();

	int nextRecordId();

	int previousRecordId();

	byte[] nextRecord();

	byte[] previousRecord();

	void reset();

	void rebuild();

	void keepUpdated(boolean keepUpdated);

	boolean isKeptUpdated();

	void destroy();
}
