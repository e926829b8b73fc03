package fendelor.rating;

import fendelor.system.Theme;

/**
 * The theme the app's forms and panels are drawn in.
 */
public class Themes {
	public static Theme getDefault() {
		return Theme.current();
	}
}
