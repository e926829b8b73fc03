/*
 * Maps resource paths under the host's map folder to files on the device, downloading missing ones
 * from the server's net root and storing them in place. Loading runs from loadResource through
 * loadBytes or loadBytesOpt into fetchAndStore. A 404 leaves a marker file beside the resource, so
 * later loads return null without asking the server again. The class also manages the properties
 * folder named by getPropertiesKey: it copies the folder from the jar, downloads it, replaces it
 * when the bundled version is newer, and caches the parsed file in properties. One shared instance
 * comes from getInstance, and reset drops it together with the file cache.
 */
package shared.onyx.data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.midlet.MIDlet;

import onyx.model.ModelRegistry;
import onyx.platform.Platform;
import shared.onyx.app.AppHost;
import shared.onyx.app.Log;
import shared.onyx.app.PropertyFile;
import shared.onyx.app.StringUtils;

/**
 * definition einer art "maindir" für data
 */
public class MapDataStore implements ResourceLoader {
	private static MapDataStore inst;
	private PropertyFile properties;
	private String lastPath;
	private int cachedVersion = -1;
	
	public MapDataStore() {
		
	}
	
	public static MapDataStore getInstance() {
		if (inst == null)
			inst = new MapDataStore();
		return inst;
	}
	
	public static void reset() {
		inst = null;
		FileUtils.clearCache();
	}
	
	public byte[] read(String res) throws Exception {
		return loadBytes(res, 0, -1);		
	}
	
	public byte[] loadIgnoringCache(String res) throws Exception {
		return fetchAndStore(false, res, null, 0, -1, true);		
	}
	
	public byte[] loadBytes(String res, int minLength, int minVersion) throws Exception {
		return loadBytesOpt(false, res, null, minLength, minVersion);		
	}
	
	public byte[] loadBytesOpt(boolean fromJarFirst, String res, String urlWithKey, int minLength, int minVersion) throws Exception {
		return fetchAndStore(fromJarFirst, res, urlWithKey, minLength, minVersion, false);		
	}
	
	/**
	 * Returns null without writing anything when the resource exists and forceLoading is false,
	 * when no network is available, or when the data is empty or shorter than minLength. A missing
	 * parent folder is created first, and then no existing-file check is made. A server file
	 * version above minVersion throws FileVersionException: with minVersion 3 and a fileversion
	 * header of 5 the load fails, while minVersion -1 or a header of 0 skips the check.
	 */
	public byte[] fetchAndStore(boolean fromJarFirst, String res, String urlWithKey, int minLength, int minVersion, boolean forceLoading) throws Exception {
		String dir = FileUtils.getParent(res);
		if (!FileUtils.exists(dir)) {
			FileUtils.createDirs(dir);
		} else if (FileUtils.exists(res) && !forceLoading) {
			return null;
		}
		if (!isNetworkAvailable()) {
			return null;
		}
		
		// A missing URL, or one containing "default", is replaced by the path derived from the
		// resource under the net root.
		if (urlWithKey == null || urlWithKey.contains("default")) {
			urlWithKey =  getMapFilePath(res);
		}
		HttpLoader.ResponseInfo outMeta = new HttpLoader.ResponseInfo();
		final byte[] data = HttpLoader.getInstance().load(urlWithKey, null, null, outMeta);
		// With fromJarFirst set, data whose first bytes match the PNG letters or the other listed
		// four-byte header is passed to ImageUtils.process before it is stored.
		if (fromJarFirst && data != null && data.length > 4 && 
				((data[1] == 'P' && data[2] == 'N' && data[3] == 'G') || (data[0] == -1 && data[1] == -40 && data[2] == -1 && data[3] == -32))) {
			ImageUtils.process(data);
		}
		if (outMeta.headers != null) {
			int fileVersion = outMeta.headers.getInt("fileversion");
			if ((fileVersion != 0) && (minVersion != -1) && (fileVersion > minVersion)) {
				throw new FileVersionException(res, minVersion, fileVersion);
			}	
		}
		if (data == null || minLength > data.length || data.length == 0) {
			return null;
		}
		if (data != null) {
    		// The anonymous writer only copies the downloaded bytes out. sneakyThrow lets an I/O
    		// error leave process, which declares no checked exception.
    		FileUtils f = new FileUtils(res, 3, null) {

				@Override
				protected void process(InputStream in, OutputStream out, Object context) {
					try {
						out.write(data);
					} catch (Throwable e) {
						throw sneakyThrow(e);
					}
				}
    			
    		};
    		f.prepare().execute();
		}
		return data;
	}

	
	/**
	 * Built once and kept in propKey, giving a name such as "properties15_512x512.pk".
	 */
	public static String getPropertiesKey() {
		if (propKey == null) {
			propKey = FileUtils.removeExtension("properties15.mf") + "_"+getTileSizeKey()+".pk";	
		}
		
		return propKey;
	}

	private static String getVersionSuffix() {
		return "_"+getTileSizeKey()+".pk";
	}
	
	/**
	 * Returns null unless 1 to 3 characters lie between "properties" and the suffix. For example,
	 * in "properties15_512x512.pk" pos is 0 and the suffix starts at 12, so verDiff = 12 - 0 - 10
	 * = 2. The character after the suffix (a path's "/") goes with it: "a/properties15_512x512.pk/b"
	 * gives "a/b", and "properties15_512x512.pk" gives "".
	 */
	public static String stripVersion(String str) {
		int pos = str.indexOf("properties");
		if (pos >= 0) {
			String versionSuffix = getVersionSuffix();
			int verStart = str.indexOf(versionSuffix, pos);
			if (verStart >= 0) {
				int verDiff = verStart-pos-"properties".length();
				if (1 <= verDiff && verDiff <= 3) {
					return str.substring(0, pos) + str.substring(Math.min(verStart+versionSuffix.length()+1, str.length()));
				}
			}
		}
		return null;
	}
	
	/**
	 * Reads "version" from the properties file bundled in the jar under the properties key. A
	 * value of 0 or more is cached. On any failure the stack trace is printed and -1 is returned,
	 * and the next call tries again.
	 */
	private int getRemoteVersion()  {
		if (cachedVersion >= 0)
			return cachedVersion;
		ResourceStream in = null;
		try {
			String jarUrl = "res://"+getPropertiesKey();
			in = Resources.open(jarUrl+"/properties15.mf", null, 14);
			PropertyFile pf = new PropertyFile();
			pf.load(in);
			cachedVersion = pf.getInt("version");
			return cachedVersion;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static String propKey = null;
		
	/**
	 * With local set, a missing folder is first copied from the jar copy of the same name. The
	 * resulting path is also kept in lastPath.
	 */
	public String getPropertiesPath(boolean local) {
		String propKeyStr = getPropertiesKey();
		String path = StringUtils.combinePath(getDataPath(), propKeyStr);
		if (local && (!FileUtils.exists(path))) {
			String jarPath = "res://"+propKeyStr;
			FileUtils.copy(jarPath, path);       
		}
		lastPath = path;
		return lastPath;
	}
	
	public String getPropertiesFile(boolean localize) {
		return getPropertiesPath(localize)+"/properties15.mf";
	}
	
	/**
	 * The parsed file is cached. When online, the method skips the jar copy and downloads the
	 * folder through read if it is absent; when offline, it copies the folder from the jar if
	 * absent. On failure the error is logged and null is returned, so the next call tries again.
	 */
	public PropertyFile loadProperties(boolean online) {
		if (properties==null) {
			properties = new PropertyFile();
			String pathForLog = null;
			try {
				String path = getPropertiesPath(!online); // auf die remote seite ==> lokalisieren		
				pathForLog = path;
				if (online && (!FileUtils.exists(path))) {
					read(path);
				}
				
				new FileUtils(getPropertiesFile(false)) { 
					@Override
					protected void process(InputStream in, OutputStream out, Object context) {
						properties.load(in);
					}
				}.execute();
	
			} catch (Exception e) {
				Log.logErrorDetail("Loading \""+pathForLog+"\" failed!", e);
				this.properties = null;
		    }
		}		
		return properties;
	}
	
	public PropertyFile loadLocalProperties() {
		PropertyFile lokalProperties = new PropertyFile();
		// Fetches properties15.mf from the server's net root and parses it in memory; nothing is
		// written to disk.
		String url = FileUtils.join(ServerUrls.getInstance().buildUrl(ServerUrls.netRoot),"properties15.mf");
		byte[] data = HttpLoader.getInstance().load(url, null, null, null);
		lokalProperties.load(new ByteArrayInputStream(data));
		return lokalProperties;
	}

	public String getMapGroups(boolean localize) {
		PropertyFile pf = loadProperties(localize);
		// Returns an empty string when the properties cannot be loaded.
		return (pf != null) ? pf.getString("map_groups") : "";
	}
	
	public boolean isAvailable() {
		try {
			// touch
			getDataPath();

			return FileUtils.exists(getPropertiesPath(false));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Compares the local "version" with the one bundled in the jar. When the jar's is higher, the
	 * local folder is deleted and loadProperties(false) copies it afresh from the jar.
	 */
	public void refreshIfOutdated()  {
		String propFile = getPropertiesPath(false);
		if (FileUtils.exists(propFile)) {
			PropertyFile props = loadProperties(false);
			if (props == null)
				return;
			int localVersion =	props.getInt("version");
			int remoteVersion = getRemoteVersion();
			if (remoteVersion > localVersion) {
				FileUtils.delete(propFile);
				this.properties = null;
				loadProperties(false);
			}	
		} 
	}
	
	/**
	 * Moves any current properties aside as a backup, then downloads them again. If that yields
	 * nothing, the backup is renamed back and an exception asking the user to check the connection
	 * is thrown; otherwise the backup is deleted.
	 */
	public void updateProperties()  throws Exception {
		properties = null;
		boolean propExists = false;
		String propFile = getPropertiesPath(false);
		String bakUpPropFile = propFile+".bak";
		FileUtils.deleteIfExists(bakUpPropFile);
		if (FileUtils.exists(propFile)) {
			String baseKey = getPropertiesKey();
			FileUtils.rename(propFile, baseKey+".bak");
			propExists = true;
		}
		Exception exception = null;
		PropertyFile props = null;
		try {
			props = loadProperties(true);
		} catch (Exception e) {
			exception = e;
		}
		if (props == null) {
			if (propExists) 
				FileUtils.rename(bakUpPropFile, getPropertiesKey());
			throw new Exception("Laden fehlgeschlagen, bitte prüfe Deine Internetverbindung! ("+exception+")");
		}
		if (bakUpPropFile != null) {
			try {
				FileUtils.delete(bakUpPropFile);
			} catch (Exception e) {
			}
		}
	}
	
	public String getDataPath() {
		AppHost ihost = ModelRegistry.getHost();
		return ihost.getMapDir();	      //muss richtige Kartenversion zurückgeben 		
	}
	
	private String getMapRoot() {
		return ServerUrls.getNetRoot();
	}
	
	/**
	 * Names the marker file beside a resource, e.g. "tiles/a.png.txt", which records a failed
	 * download.
	 */
	private static String markerFileName(String resUrl) {
		return resUrl + ".txt";
	}
	
	@Override
	public boolean hasMarkerFile(String res) {
		return FileUtils.exists(markerFileName(res));
	}
	
	@Override
	public boolean isNetworkAvailable() {
		return MIDlet.hasNetSupport();
	}

	private static void writeMarker(String resUrl, String messageText) {
		String markerFile = markerFileName(resUrl);
		try {
		    FileUtils f = new FileUtils(markerFile, 3){

				@Override
				protected void process(InputStream in, OutputStream out, Object context) {
					try {
						out.write((messageText + "\n").getBytes());
					} catch (Throwable ex) {
						throw sneakyThrow(ex);
					}
				}
			};
			f.execute();
		} catch (Exception e) {
			Log.logError("createDummyMarkerFile: " + markerFile + e + "#Info: " + messageText);
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean shouldBypassCache(String res, String urlWithKey) {
		// Returns true when an explicit URL is given or the path contains "/navbr/net/" after its
		// first character.
		return (urlWithKey != null) || res.indexOf("/navbr/net/") > 0;
	}

	@Override
	public byte[] loadResource(String res, String urlWithKey, int version, LoadStatus status) throws InterruptedException, FileVersionException {
		try {
			// Unless the platform skips this check, a marker file means an earlier 404, so the
			// method reports 404 and returns null without loading.
			if (!Platform.instance.skipsMarkerCheck()) {
				boolean isDummy = hasMarkerFile(res);
				if (isDummy) {
					if (status != null)
						status.code = 404;
					return null;
				}
			}
			byte[] result;
			if ((urlWithKey!=null) && (urlWithKey.length() > 0)) {
				// A non-empty URL loads with fromJarFirst set; otherwise the URL is derived from
				// the resource path.
				result = loadBytesOpt(true, res, urlWithKey, 0, version);
			} else {
				result = loadBytes(res, 0, version);
			}
			return result;
		} catch (InterruptedException e) {
			throw e;
		} catch (FileVersionException e) {
			throw e;
		} catch (HttpException e) {
			if (e.statusCode == 404) {
				writeMarker(res, "httprepsonse=" + e.statusCode);
			} else {
				Log.logErrorDetail("(1)Laden fehlgeschlagen!", e);
			}
			if (status != null)
				status.code = e.statusCode;
			return null;
		} catch (Exception e) {
			Log.logErrorDetail("(2)Laden fehlgeschlagen!", e);
			return null;
		}
	}
	
	/**
	 * Keeps the part after the first "/net" and appends it to the net root. For
	 * "/data/net/tiles/a.png", pos is 5, then 9, so "/tiles/a.png" is appended. When "/net" is
	 * absent or at the very start, the whole path is appended.
	 */
	public String getMapFilePath(String fn) {
		String result = "";
		int pos = fn.indexOf("/net");
		if (pos > 0)
			pos += 4;
		else
			pos = 0;
	    String path = fn.substring(pos);
	    result = getMapRoot() + path;
		return result;
	}

	public static String getTileSizeKey() {
		return "512x512";
	}

	// rethrows a checked exception unchanged from a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
