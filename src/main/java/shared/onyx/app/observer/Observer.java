package shared.onyx.app.observer;

/** An event listener under the name update. */
public interface Observer<T> extends shared.onyx.app.events.Listener<T> {
	void update(T value);

	default void handle(T value) {
		update(value);
	}
}
