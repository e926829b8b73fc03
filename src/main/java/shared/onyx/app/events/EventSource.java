package shared.onyx.app.events;

/** Something whose events listeners can hear. */
public interface EventSource<T> {
	void addListener(Listener<? super T> listener);

	void removeListener(Listener<? super T> listener);

	default void add(Listener<? super T> listener) {
		addListener(listener);
	}

	default void remove(Listener<? super T> listener) {
		removeListener(listener);
	}
}
