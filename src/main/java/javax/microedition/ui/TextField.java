package javax.microedition.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * TextField: a label and an edit field of at most maxSize characters. Constraints: low byte 2
 * numeric, 3 phone, 4 URL, 5 decimal, else text; 0x1000 signed, 0x2000 decimal point, 0x10000
 * password, 0x20000 not editable. The item's commands are shown as buttons beside the field.
 */
public class TextField extends Item {
	private String text;
	private int maxSize;
	private int constraints;
	private boolean editable = true;
	private String hint;
	private LinearLayout view;
	private LinearLayout row;
	private EditText edit;
	private boolean filling;
	/** The text the state listener last heard of (it hears when the user has finished an edit). */
	private String notified;

	public TextField(String label, String text, int maxSize, int constraints) {
		super(label);
		this.text = notified = text == null ? "" : text;
		this.maxSize = maxSize;
		this.constraints = constraints;
	}

	/** The text. */
	public String f() {
		return getText();
	}

	public String getString() {
		return getText();
	}

	public String getText() {
		return text;
	}

	/** Sets the text. */
	public void c(String text) {
		setText(text);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		if (this.text.length() > maxSize)
			this.text = this.text.substring(0, maxSize);
		notified = this.text;
		refill(view);
	}

	/** Maximum number of characters. */
	public int getMaxSize() {
		return maxSize;
	}

	/** Input constraints. */
	public int getConstraints() {
		return constraints;
	}

	public void setConstraints(int constraints) {
		this.constraints = constraints;
		refill(view);
	}

	/** Editable (true) or read only. */
	public void setEditable(boolean editable) {
		this.editable = editable;
		refill(view);
	}

	public boolean isEnabled() {
		return editable && (constraints & 0x20000) == 0;
	}

	public void setHint(String hint) {
		this.hint = hint;
		refill(view);
	}

	@Override
	public void addCommand(Command command) {
		super.addCommand(command);
		refill(view);
	}

	@Override
	public void removeCommand(Command command) {
		super.removeCommand(command);
		refill(view);
	}

	@Override
	public View toView() {
		// commands are buttons here, so no click handling on the whole item
		return createView();
	}

	@Override
	protected View createView() {
		if (view == null) {
			row = new LinearLayout(context());
			row.setOrientation(LinearLayout.HORIZONTAL);
			edit = new EditText(context());
			edit.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					if (filling)
						return;
					text = s.toString();
				}
			});
			edit.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
				public boolean onEditorAction(android.widget.TextView v, int actionId, android.view.KeyEvent event) {
					commit();
					return false;
				}
			});
			edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus)
						commit();
				}
			});
			row.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			view = frame(row);
			fill();
		}
		return view;
	}

	/** The user has finished an edit (keyboard action or focus left): a changed text is told. */
	private void commit() {
		if (!text.equals(notified)) {
			notified = text;
			notifyStateChanged();
		}
	}

	@Override
	protected void fill() {
		filling = true;
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Math.max(1, maxSize)) });
		int type;
		switch (constraints & 0xff) {
		case 2:
			type = InputType.TYPE_CLASS_NUMBER;
			break;
		case 3:
			type = InputType.TYPE_CLASS_PHONE;
			break;
		case 4:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case 5:
			type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;
		default:
			type = InputType.TYPE_CLASS_TEXT;
		}
		if ((type & InputType.TYPE_CLASS_NUMBER) != 0) {
			if ((constraints & 0x1000) != 0)
				type |= InputType.TYPE_NUMBER_FLAG_SIGNED;
			if ((constraints & 0x2000) != 0)
				type |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
		}
		if ((constraints & 0x10000) != 0)
			type |= (type & InputType.TYPE_CLASS_NUMBER) != 0 ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
		edit.setInputType(type);
		if (!text.equals(edit.getText().toString()))
			edit.setText(text);
		edit.setHint(hint);
		edit.setEnabled(isEnabled());
		while (row.getChildCount() > 1)
			row.removeViewAt(1);
		for (final Command c : getCommands()) {
			Button b = new Button(context());
			b.setText(c);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					fire(c);
				}
			});
			row.addView(b);
		}
		filling = false;
	}
}
