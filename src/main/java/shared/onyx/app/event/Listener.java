package shared.onyx.app.event;

/** An event listener under the name onEvent. */
public interface Listener<T> extends shared.onyx.app.events.Listener<T> {
	void onEvent(T event);

	default void handle(T event) {
		onEvent(event);
	}
}
