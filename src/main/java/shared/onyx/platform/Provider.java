package shared.onyx.platform;

/** Who provides the app's online content, by name. */
public class Provider {
	public static final Provider DEFAULT = new Provider("Trailview");

	private final String name;

	public Provider(String name) {
		this.name = name;
	}
}
