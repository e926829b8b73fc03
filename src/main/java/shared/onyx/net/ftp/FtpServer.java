/*
 * Runs an embedded Apache FtpServer set up from an FtpServerConfig. start runs startServer on a
 * thread named "ftp" and reports the result through onStarted or onStopped; shutdown stops the
 * running server. A single user with the configured name and password, and write permission if
 * configured, has the root folder as home. The View file system maps paths under "/" onto that
 * root, except that a first segment equal to a configured folder name maps onto that folder's
 * path. A DefaultFtplet reports the argument of RETR, STOR and APPE through onFileAccessed before
 * the command runs.
 */
package shared.onyx.net.ftp;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shared.onyx.data.FileUtils;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.filesystem.nativefs.impl.NativeFtpFile;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * The FTP server on the device, handed on to Apache FtpServer. It serves the configured root with
 * the extra folders below it and tells subclasses when it started or failed and which files are
 * fetched or sent.
 */
public class FtpServer {
	/**
	 * Set by startServer and cleared by shutdown; both synchronize on this object.
	 */
	private org.apache.ftpserver.FtpServer server;

	public void onStarted() {
	}

	/** Called when the server could not start or stopped by an error. */
	public void onStopped(Exception error) {
	}

	/** Called before a file is sent or received. */
	public void onFileAccessed(String path) {
	}

	/** Starts the server in the background; onStarted or onStopped follows. */
	public void start(final FtpServerConfig config) {
		// Runs on its own thread so the caller does not wait for setup; onStopped receives any
		// exception from setup or start.
		new Thread(new Runnable() {
			public void run() {
				try {
					startServer(config);
					onStarted();
				} catch (Exception e) {
					onStopped(e);
				}
			}
		}, "ftp").start();
	}

	private synchronized void startServer(final FtpServerConfig config) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(config.port);
		// A null or empty host leaves the server address unset.
		if (config.host != null && config.host.length() > 0)
			listener.setServerAddress(config.host);
		factory.addListener("default", listener.createListener());

		ConnectionConfigFactory connection = new ConnectionConfigFactory();
		connection.setAnonymousLoginEnabled(config.anonymousAllowed);
		factory.setConnectionConfig(connection.createConnectionConfig());

		BaseUser user = new BaseUser();
		user.setName(config.user);
		user.setPassword(config.password);
		final File root = FileUtils.toFile(config.root);
		user.setHomeDirectory(root.getPath());
		List<Authority> rights = new ArrayList<Authority>();
		if (config.writable)
			rights.add(new WritePermission());
		user.setAuthorities(rights);
		// The user manager is created without a properties file, and the single configured user is
		// added with save.
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);

		// Each login gets a new View, so each session keeps its own working directory.
		factory.setFileSystem(new org.apache.ftpserver.ftplet.FileSystemFactory() {
			public FileSystemView createFileSystemView(User u) {
				return new View(u, root, config.folders);
			}
		});
		Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
		ftplets.put("access", new DefaultFtplet() {
			@Override
			public FtpletResult beforeCommand(FtpSession session, FtpRequest request) {
				// Upper-cased so that lowercase commands match as well.
				String cmd = request.getCommand().toUpperCase();
				if (cmd.equals("RETR") || cmd.equals("STOR") || cmd.equals("APPE"))
					onFileAccessed(request.getArgument());
				return FtpletResult.DEFAULT;
			}
		});
		factory.setFtplets(ftplets);
		server = factory.createServer();
		server.start();
	}

	public synchronized void shutdown() {
		// Stops the server only while it runs, so shutdown may be called twice or before start.
		if (server != null && !server.isStopped())
			server.stop();
		server = null;
	}

	/** The device's first non-loopback IPv4 address, or 127.0.0.1 without a network. */
	public String getServerAddress() throws Exception {
		Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
		// getNetworkInterfaces can return null, which is treated as an empty list here.
		for (NetworkInterface n : nets == null ? Collections.<NetworkInterface> emptyList() : Collections.list(nets)) {
			if (!n.isUp() || n.isLoopback())
				continue;
			for (InetAddress a : Collections.list(n.getInetAddresses()))
				if (a instanceof Inet4Address && !a.isLoopbackAddress())
					return a.getHostAddress();
		}
		return "127.0.0.1";
	}

	/** A file of the virtual tree: a path, the file behind it. */
	private static class VFile extends NativeFtpFile {
		private final Map<String, String> folders;
		private final User user;

		VFile(String path, File file, User user, Map<String, String> folders) {
			super(path, file, user);
			this.user = user;
			this.folders = folders;
		}

		@Override
		public List<FtpFile> listFiles() {
			List<FtpFile> list = super.listFiles();
			// Only the listing of "/" changes. Real entries named like a configured folder are
			// removed, and one entry per configured folder is appended, pointing at that folder's
			// path.
			if (folders != null && getAbsolutePath().equals("/") && list != null) {
				list = new ArrayList<FtpFile>(list);
				list.removeIf(f -> folders.containsKey(f.getName()));
				for (Map.Entry<String, String> e : folders.entrySet())
					list.add(new VFile("/" + e.getKey(), FileUtils.toFile(e.getValue()), user, null));
			}
			return list;
		}
	}

	/** The root folder plus the extra folders as "/name", with "." and ".." resolved. */
	private static class View implements FileSystemView {
		private final User user;
		private final File root;
		private final Map<String, String> folders;
		/**
		 * The session's working directory as a virtual absolute path, starting at the root.
		 */
		private String cwd = "/";

		View(User user, File root, Map<String, String> folders) {
			this.user = user;
			this.root = root;
			this.folders = folders;
		}

		private String resolve(String path) {
			List<String> parts = new ArrayList<String>();
			// Relative paths are joined to cwd. The empty parts from doubled or leading slashes
			// are skipped below.
			String full = path.startsWith("/") ? path : cwd + "/" + path;
			for (String p : full.split("/")) {
				if (p.length() == 0 || p.equals("."))
					continue;
				if (p.equals("..")) {
					// A ".." at the top is dropped, so the result stays at or below "/". For
					// example, "/maps/../../x" keeps "maps", removes it, ignores the second "..",
					// and resolves to "/x".
					if (!parts.isEmpty())
						parts.remove(parts.size() - 1);
				} else
					parts.add(p);
			}
			StringBuilder sb = new StringBuilder();
			for (String p : parts)
				sb.append('/').append(p);
			// A path with no parts left resolves to "/".
			return sb.length() == 0 ? "/" : sb.toString();
		}

		public FtpFile getFile(String path) {
			String v = resolve(path);
			if (v.equals("/"))
				return new VFile("/", root, user, folders);
			int slash = v.indexOf('/', 1);
			// The first segment chooses the folder. For "/music/a.mp3" it is "music": if that
			// folder is configured, the file is a.mp3 inside its path, otherwise it is music/a.mp3
			// under the root. "/music" alone maps to the folder itself.
			String first = slash < 0 ? v.substring(1) : v.substring(1, slash);
			String base = folders.get(first);
			if (base != null)
				return new VFile(v, new File(FileUtils.toFile(base), slash < 0 ? "" : v.substring(slash + 1)), user, null);
			return new VFile(v, new File(root, v.substring(1)), user, null);
		}

		public FtpFile getHomeDirectory() {
			return getFile("/");
		}

		public FtpFile getWorkingDirectory() {
			return getFile(cwd);
		}

		public boolean changeWorkingDirectory(String dir) {
			FtpFile f = getFile(dir);
			if (!f.isDirectory())
				return false;
			// Stores the file's already-resolved virtual path as the new working directory.
			cwd = f.getAbsolutePath();
			return true;
		}

		public boolean isRandomAccessible() {
			return true;
		}

		public void dispose() {
		}
	}
}
