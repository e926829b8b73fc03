package shared.onyx.content;

/** A source of licensed content (the app, a map series ...) with the licence groups that unlock it. */
public class ContentSource {
	public final String name;
	final long[] groupIds;

	public ContentSource(String name, long[] groupIds) {
		this.name = name;
		this.groupIds = groupIds;
	}
}
