package shared.onyx.app;

/** Where icons are looked up (fendelor.rating.IconLoader: the icons of the app). */
public enum IconPaths {
	DEFAULT
}
