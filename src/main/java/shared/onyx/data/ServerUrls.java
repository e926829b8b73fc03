/*
 * Builds server URLs from a base address and named endpoint paths, switching secure endpoints to
 * https unless a plain http server is configured.
 */
package shared.onyx.data;

import fendelor.rating.Settings;

public final class ServerUrls {

	private String baseUrl = "http://lic.trailview.example";

	private boolean useHttp;

	private boolean skipApiPrefix;

	/**
	 * An endpoint is a path below the server with a secure flag, a port that adds ":port" only
	 * when above 0, and an optional query appended last.
	 */
	public static class Endpoint {
		private String path;
		private boolean secure;
		private int port;
		private String query;

		public Endpoint(String path, boolean secure) {
			this.path = path;
			this.secure = secure;
		}
		
		public String getPath() {
			return path;
		}
		
		public boolean isSecure() {
			return secure;
		}
		
		public int getPort() {
			return port;
		}
		
		/**
		 * Sets the query and returns the same endpoint so the call can be chained in the static
		 * fields below.
		 */
		public Endpoint withIphoneSkin() {
			this.query = "?useskin=iphone";
			return this;
		}
	}
	
	public static ServerUrls getInstance() {
		if (instance == null)
			instance = new ServerUrls();
		return instance;
	}
	
	public String buildUrl(Endpoint endpoint) {
		String port = (endpoint.getPort() > 0) ? ":"+endpoint.getPort() : ""; 
		String result = FileUtils.join((getBaseUrl()+port), endpoint.getPath());
		if (skipApiPrefix)
			result = result.replace("trailview2/", "");
		if (!useHttp && endpoint.isSecure())
			result = result.replace("http:" , "https:");
		return (endpoint.query != null) ? (result+endpoint.query) : result;
	}

	private static ServerUrls instance;
	public static Endpoint netRoot = new Endpoint("net", true); 
	public static Endpoint tourApi = new Endpoint("trailview2/api/tour/",  true); 
	public static Endpoint tourPacket = new Endpoint("touren/packet",  true); 
	public static Endpoint licenseUrl = new Endpoint("trailview/GetLicense",  true); 
	public static Endpoint webLicenseUrl = new Endpoint("trailview/CreateWebLicense",  true); 
	public static Endpoint serviceRoot = new Endpoint("trailview",  true); 
	public static Endpoint licenseApi = new Endpoint("trailview2/api/license",  true); 
	public static Endpoint poisApi = new Endpoint("trailview2/pois",  true); 
	public static Endpoint demoTrackSearch = new Endpoint("trailview/DemoTrackSearch2.jsp",  true); 
	public static Endpoint routeApi = new Endpoint("routing/route?",  true); 
	public static Endpoint authenticateApi= new Endpoint("trailview2/authenticate",  true); 
	public static Endpoint onlineMaps= new Endpoint("downloads/onlinemaps",  true); 
	public static Endpoint externalMapsWiki= new Endpoint("wiki/index.php/Externe_Karten",  true).withIphoneSkin(); 
	public static Endpoint mapPackagesWiki= new Endpoint("wiki/index.php/Karten_Pakete",  true).withIphoneSkin(); 
	public static Endpoint vectorMapsWiki= new Endpoint("wiki/index.php/Vektor_Karten",  true).withIphoneSkin(); 
	
	/** The "serverUrl" setting when set (a plain http URL keeps all endpoints on http), else the built-in server. */
	public static String getBaseUrl() {
		String url = Settings.getInstance().get("serverUrl");
		boolean set = url != null && url.length() > 0;
		getInstance().useHttp = set && url.startsWith("http:");
		return set ? url : getInstance().baseUrl;
	}

	public static String getNetRoot() {
		return getInstance().buildUrl(netRoot);
	}
	
}
