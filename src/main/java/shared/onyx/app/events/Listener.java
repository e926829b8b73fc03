package shared.onyx.app.events;

/** Told of each event of a source. */
public interface Listener<T> {
	void handle(T event);
}
