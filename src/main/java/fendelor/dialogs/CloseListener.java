package fendelor.dialogs;

/**
 * Told when a screen closes.
 */
public interface CloseListener {
	void onClose();
}
