package shared.onyx.data;

/** Loads map resources into the local cache. */
public interface ResourceLoader {

	boolean isNetworkAvailable();

	boolean hasMarkerFile(String res);

	boolean shouldBypassCache(String res, String urlWithKey);

	byte[] loadResource(String res, String urlWithKey, int version, LoadStatus status) throws InterruptedException, FileVersionException;
}
