package shared.onyx.app.events;

import java.util.concurrent.CopyOnWriteArrayList;

/** An event source that hands each dispatched event to its listeners (on the calling thread). */
public class Dispatcher<T> implements EventSource<T> {

	private final CopyOnWriteArrayList<Listener<? super T>> listeners = new CopyOnWriteArrayList<Listener<? super T>>();

	public void addListener(Listener<? super T> listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(Listener<? super T> listener) {
		listeners.remove(listener);
	}

	public void dispatch(T event) {
		for (Listener<? super T> l : listeners)
			l.handle(event);
	}
}
