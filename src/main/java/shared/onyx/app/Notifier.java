package shared.onyx.app;

/** Tells the user something outside the current screen. */
public interface Notifier {
	void notify(NotifyType type, String text);
}
