package javax.microedition.ui;

import shared.onyx.microedition.lcdui.FormStyle;

/** Form with a style (see FormStyle). */
public class aa extends Form {
	public aa(String title, FormStyle style) {
		super(title);
		setStyle(style);
	}
}
