/*
 * Unchecked exception, with an optional message, for a closed record store.
 */
package javax.microedition.store;

public class RecordStoreClosedException extends RuntimeException {
	public RecordStoreClosedException() {
	}

	public RecordStoreClosedException(String message) {
		super(message);
	}
}
