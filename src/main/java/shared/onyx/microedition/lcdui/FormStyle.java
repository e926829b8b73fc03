package shared.onyx.microedition.lcdui;

/** Look of a screen: whether it shows its title bar, and its background. */
public class FormStyle {
	/** Title bar, white background. */
	public static final FormStyle DEFAULT = new FormStyle(true, 0xffffffff);
	/** No title bar. */
	public static final FormStyle PLAIN = new FormStyle(false, 0xffffffff);
	/** Title bar, light grey panel background. */
	public static final FormStyle PANEL = new FormStyle(true, 0xffeeeeee);
	/** A list of options to tick (looks like DEFAULT). */
	public static final FormStyle MULTIPLE = new FormStyle(true, 0xffffffff);

	public final boolean titleShown;
	public final int background;

	public FormStyle(boolean titleShown, int background) {
		this.titleShown = titleShown;
		this.background = background;
	}
}
