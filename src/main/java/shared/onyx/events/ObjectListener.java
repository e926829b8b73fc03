package shared.onyx.events;

/** Told of an event with its data. */
public interface ObjectListener {
	void onEvent(Object data);
}
