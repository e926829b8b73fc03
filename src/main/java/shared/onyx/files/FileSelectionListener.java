package shared.onyx.files;

/** Told of the file the user chose (null when none was). */
public interface FileSelectionListener {
	void onFileSelected(String fileName);
}
