/*
 * Unchecked; the manager throws it when writing a store file fails.
 */
package javax.microedition.store;

public class RecordFullException extends RuntimeException {
	public RecordFullException() {
	}

	public RecordFullException(String message) {
		super(message);
	}
}
