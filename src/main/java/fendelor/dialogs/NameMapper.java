package fendelor.dialogs;

/**
 * Turns file names into the names shown in a file browser and back.
 */
public interface NameMapper {
	String toDisplayName(String fileName);

	/** The file name for an entered display name; original is the file's current name. */
	String toFileName(String displayName, String original);
}
