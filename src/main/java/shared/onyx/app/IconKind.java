package shared.onyx.app;

/** Kind of an icon (fendelor.rating.IconLoader). */
public enum IconKind {
	DEFAULT
}
