package shared.onyx.events;

import java.util.concurrent.CopyOnWriteArrayList;

import shared.onyx.app.StringList;

/** A list of items that tells its observers when it changed. */
public class Observable<T> {

	private final CopyOnWriteArrayList<Observer<T>> observers = new CopyOnWriteArrayList<Observer<T>>();
	private StringList<T> items = new StringList<T>();

	/** The observer is told of the current items at once and of every change. */
	public void addObserver(Observer<T> observer) {
		observers.addIfAbsent(observer);
		observer.onItemsChanged(getItems());
	}

	public synchronized StringList<T> getItems() {
		return new StringList<T>(items);
	}

	public void setItems(StringList<T> newItems) {
		synchronized (this) {
			items = new StringList<T>(newItems);
		}
		for (Observer<T> o : observers)
			o.onItemsChanged(getItems());
	}
}
