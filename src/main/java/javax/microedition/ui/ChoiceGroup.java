package javax.microedition.ui;

import android.view.View;

import javax.microedition.ui.widget.OptionList;
import javax.microedition.ui.widget.SpinnerItem;

/**
 * ChoiceGroup: a label and choices. Type 1 exclusive (radio buttons), 2 multiple (check boxes),
 * 3 implicit (like exclusive), 4 popup (a spinner).
 */
public class ChoiceGroup extends Item {
	private final int type;
	private final Selectable choices;
	private View view;

	public ChoiceGroup(String label, int type) {
		this(label, type, null, null);
	}

	public ChoiceGroup(String label, int type, String[] texts, Image[] icons) {
		super(label);
		this.type = type;
		FormItem<?> widget = type == 4 ? new SpinnerItem(label) : new OptionList(label, type != 2);
		widget.host = this;
		choices = (Selectable) widget;
		if (texts != null)
			for (int i = 0; i < texts.length; i++)
				choices.findIndex(texts[i], icons != null && i < icons.length ? icons[i] : null);
	}

	/** Selects (or unselects) the choice. */
	public void setSelectedIndex(int index, boolean selected) {
		choices.select(index, selected);
	}

	/** Whether the choice is selected. */
	public boolean isSelected(int index) {
		return choices.isSelected(index);
	}

	/** The selected choice (the first one when several are), or -1. */
	public int getSelectedIndex() {
		return choices.getSelectedIndex();
	}

	/** Appends a choice; returns its index. */
	public int append(String text, Image icon) {
		return choices.findIndex(text, icon);
	}

	/** Appends a choice with a detail line below its text (null: none); returns its index. */
	public int append(String text, String detail, Image icon) {
		return choices.findIndex(detail == null ? text : text + "\n" + detail, icon);
	}

	/** Text of the choice. */
	public String getString(int index) {
		return choices.getItem(index);
	}

	public void set(int index, String text, Image icon) {
		choices.setItem(index, text, icon);
	}

	/** Deletes all choices. */
	public void deleteAll() {
		choices.clear();
	}

	/** Number of choices. */
	public int size() {
		return choices.getCount();
	}

	/** Enables (true) or disables the choices. */
	public void setEnabled(boolean enabled) {
		choices.setEnabled(enabled);
	}

	/** Whether the choices are enabled. */
	public boolean isEnabled() {
		return ((FormItem<?>) choices).isEnabled();
	}

	@Override
	protected View createView() {
		if (view == null) {
			view = frame(((FormItem<?>) choices).getContentView());
			view.setFocusable(true);
		}
		return view;
	}

	@Override
	public View toView() {
		// clicks belong to the choices; item commands are offered on a long press only
		return offerCommandsOnLongPress(createView());
	}
}
