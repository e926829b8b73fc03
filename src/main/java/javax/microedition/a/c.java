package javax.microedition.a;

/** AlertType: the kind of an alert, shown by its icon. */
public class c {
	/** Warning / error. */
	public static final c e = new c(android.R.drawable.ic_dialog_alert);

	final int icon;

	c(int icon) {
		this.icon = icon;
	}
}
