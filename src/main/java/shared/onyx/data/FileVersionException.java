package shared.onyx.data;

/** The server holds a newer version of a file than the one asked for. */
public class FileVersionException extends Exception {

	public FileVersionException(String res, int minVersion, int fileVersion) {
		super(res + ": version " + fileVersion + " > " + minVersion);
	}
}
