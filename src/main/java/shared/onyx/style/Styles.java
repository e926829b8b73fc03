package shared.onyx.style;

/** Look of a menu entry or item: with its icon (DEFAULT) or text only (PLAIN). */
public class Styles {
	public static final Styles DEFAULT = new Styles(true);
	public static final Styles PLAIN = new Styles(false);

	public final boolean showIcon;

	private Styles(boolean showIcon) {
		this.showIcon = showIcon;
	}
}
