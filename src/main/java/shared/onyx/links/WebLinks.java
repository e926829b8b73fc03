package shared.onyx.links;

import shared.onyx.data.ServerUrls;

/** Web pages the app links to, on the server the settings name. */
public class WebLinks {
	public static final String mapPackagesWiki = ServerUrls.getInstance().buildUrl(ServerUrls.mapPackagesWiki);
}
