package shared.onyx.service;

/**
 * A service the ServiceLocator creates once per class and initialises with the app's base path
 * (the data folder, or a URL when one was given) and the user.
 */
public abstract class Service {
	protected String basePath;
	protected String userId;

	public void init(String basePath, String userId) throws Exception {
		this.basePath = basePath;
		this.userId = userId;
	}
}
