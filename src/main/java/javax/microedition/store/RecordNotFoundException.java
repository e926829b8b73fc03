/*
 * Unchecked; openRecordStore throws it for an absent store without create.
 */
package javax.microedition.store;

public class RecordNotFoundException extends RuntimeException {
	public RecordNotFoundException() {
	}

	public RecordNotFoundException(String message) {
		super(message);
	}
}
