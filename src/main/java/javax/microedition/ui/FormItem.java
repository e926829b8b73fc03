package javax.microedition.ui;

import android.view.View;

/**
 * The widget that shows the value of an item (for example the choices of a ChoiceGroup): its
 * content view is made by createView() on first use, or set with setContentView.
 */
public abstract class FormItem<V extends View> {
	private final String label;
	private V contentView;
	private boolean enabled = true;
	/** The item that holds this widget. */
	Item host;

	public FormItem(String label) {
		this.label = label;
	}

	/** Makes the content view; null when the constructor sets it. */
	protected View createView() {
		return null;
	}

	@SuppressWarnings("unchecked")
	public V getContentView() {
		if (contentView == null)
			contentView = (V) createView();
		return contentView;
	}

	protected void setContentView(V view) {
		contentView = view;
	}

	public String getLabel() {
		return label;
	}

	public void setEnabled(boolean enable) {
		enabled = enable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The value changed: the holding item tells its state listener. */
	protected void notifyStateChanged() {
		if (host != null)
			host.notifyStateChanged();
	}

	/** The dialog screen the holding item is shown in, or null. */
	public DialogScreen getOwnerScreen() {
		return host != null ? host.dialog : null;
	}
}
