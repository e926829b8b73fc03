package javax.microedition.ui;

import shared.onyx.microedition.lcdui.FormStyle;

/** Form with a style (see FormStyle). */
public class StyledForm extends Form {
	public StyledForm(String title, FormStyle style) {
		super(title);
		setStyle(style);
	}
}
