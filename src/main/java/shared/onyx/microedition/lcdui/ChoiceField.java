package shared.onyx.microedition.lcdui;

import java.util.Vector;

import javax.microedition.ui.ChoiceGroup;

/** A choice among objects (shown by their text in a drop-down list); the first one starts selected. */
public class ChoiceField extends ChoiceGroup {
	private final Vector<Object> choices = new Vector<Object>();

	public ChoiceField(String label) {
		super(label, 4);
	}

	public ChoiceField(String label, Object[] choices) {
		this(label);
		for (Object c : choices)
			add(c);
	}

	public void add(Object choice) {
		choices.add(choice);
		append(String.valueOf(choice), null);
	}

	/** The chosen object, or null. */
	public Object getSelected() {
		int i = getSelectedIndex();
		return i >= 0 && i < choices.size() ? choices.get(i) : null;
	}

	/** Chooses the object (compared with equals). */
	public void setSelected(Object choice) {
		int i = choices.indexOf(choice);
		if (i >= 0)
			setSelectedIndex(i, true);
	}

}
