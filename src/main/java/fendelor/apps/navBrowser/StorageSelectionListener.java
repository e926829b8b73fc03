package fendelor.apps.navBrowser;

import fendelor.core.StorageLocation;

/**
 * Told the storage the user chose: the volume (null for internal memory) and the folder on it
 * for the app's data (null when the choice was cancelled).
 */
public interface StorageSelectionListener {

	void onSelected(StorageLocation sdCard, StorageLocation privatePart);
}
