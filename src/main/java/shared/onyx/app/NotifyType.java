package shared.onyx.app;

/** How important a notification is. */
public enum NotifyType {
	INFO, WARNING, ERROR
}
