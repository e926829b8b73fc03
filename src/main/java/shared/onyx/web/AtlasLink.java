package shared.onyx.web;

import shared.onyx.data.ServerUrls;

/** Where a downloaded atlas came from on the prepared-maps server. */
public class AtlasLink {
	private final String url;

	public AtlasLink(String url) {
		this.url = url;
	}

	/** The link of the atlas folder below &lt;server&gt;/preparedmaps/atlas/. */
	public static AtlasLink create(String mapDir) {
		return new AtlasLink(ServerUrls.getBaseUrl() + "/preparedmaps/atlas/" + mapDir + "/");
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return url;
	}
}
