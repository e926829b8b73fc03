package shared.onyx.content;

public final class ContentSources {
	private ContentSources() {
	}

	/** The licence groups of the source (a copy). */
	public static long[] toGroupIds(ContentSource source) {
		return source.groupIds.clone();
	}
}
