package javax.microedition.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import javax.microedition.ui.TaskRunner;
import javax.microedition.ui.Item;

/**
 * Item with a toggle (made by createCheckBox) that carries the title. In a RelativeLayout
 * container the toggle sits at the left, in a LinearLayout it fills the width.
 */
public abstract class ItemBase extends Item {
	private final ViewGroup container;
	private final boolean vertical;
	private TextView toggle;
	private boolean checked;
	private boolean enabled = true;
	/** True while the view is brought in line with the state (no notification). */
	private boolean syncing;

	protected ItemBase(String title, ViewGroup container, boolean vertical) {
		super(title);
		this.container = container;
		this.vertical = vertical;
	}

	/** Makes the toggle view (a CheckBox or other CompoundButton). */
	protected abstract TextView createCheckBox();

	@Override
	protected View createView() {
		if (toggle == null) {
			toggle = createCheckBox();
			toggle.setText(label);
			if (vertical) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				container.addView(toggle, lp);
			} else {
				container.addView(toggle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			fill();
		}
		return container;
	}

	@Override
	public View toView() {
		// taps belong to the toggle
		return createView();
	}

	@Override
	protected void fill() {
		syncing = true;
		if (toggle instanceof CompoundButton && ((CompoundButton) toggle).isChecked() != checked)
			((CompoundButton) toggle).setChecked(checked);
		toggle.setEnabled(enabled);
		syncing = false;
	}

	public boolean isChecked() {
		return checked;
	}

	/** Sets the state; a change notifies like a tap. */
	public void setChecked(boolean checked) {
		boolean changed = this.checked != checked;
		this.checked = checked;
		refill(toggle);
		if (changed)
			told();
	}

	/** The toggle carries the title, so a new title is shown on it. */
	@Override
	public void setLabel(String label) {
		super.setLabel(label);
		if (toggle != null)
			TaskRunner.instance.runOnUiThread(new Runnable() {
				public void run() {
					toggle.setText(ItemBase.this.label);
				}
			});
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		refill(toggle);
	}

	/** The toggle changed (by a tap or setChecked): the state is read, then the listeners told. */
	@Override
	protected void notifyStateChanged() {
		if (syncing)
			return;
		if (toggle instanceof CompoundButton)
			checked = ((CompoundButton) toggle).isChecked();
		told();
	}

	private void told() {
		onToggled();
		super.notifyStateChanged();
	}

	/** Hook for subclasses: the toggle changed. */
	protected void onToggled() {
	}
}
