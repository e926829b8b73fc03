package javax.microedition.a;

/** AlertType: the kind of an alert, shown by its icon. */
public class AlertType {
	/** Warning / error. */
	public static final AlertType WARNING = new AlertType(android.R.drawable.ic_dialog_alert);

	final int icon;

	AlertType(int icon) {
		this.icon = icon;
	}
}
