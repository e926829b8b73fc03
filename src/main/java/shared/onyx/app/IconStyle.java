package shared.onyx.app;

/** Look of an icon (fendelor.rating.IconLoader). */
public enum IconStyle {
	NORMAL
}
