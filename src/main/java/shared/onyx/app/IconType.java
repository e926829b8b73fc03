package shared.onyx.app;

/** Where a notification icon is shown: the small status bar icon or the large one. */
public enum IconType {
	SMALL, LARGE
}
