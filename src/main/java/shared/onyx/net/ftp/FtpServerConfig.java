package shared.onyx.net.ftp;

import java.util.LinkedHashMap;
import java.util.Map;

/** What the device FTP server offers: port, root folder, extra folders shown below the root. */
public class FtpServerConfig {
	public final int port;
	public final String root;
	/** Address to listen on; empty for all interfaces. */
	public final String host;
	public boolean writable;
	public boolean anonymousAllowed;
	/** The account that logs in with its password (a login as "anonymous" only with anonymousAllowed). */
	public String user = "anonymous";
	public String password;
	final Map<String, String> folders = new LinkedHashMap<String, String>();

	public FtpServerConfig(int port, String root, String host) {
		this.port = port;
		this.root = root;
		this.host = host;
	}

	/** Shows the folder at path as "/name" in the server's root. */
	public void addFolder(String name, String path) {
		folders.put(name, path);
	}
}
