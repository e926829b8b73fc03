/*
 * Predicate over a record's bytes, used by enumerate to pick records.
 */
package javax.microedition.store;

public interface RecordFilter {
	boolean matches(byte[] candidate);
}
