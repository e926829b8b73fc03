package shared.onyx.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * The growable list used throughout the app. The short names (at, item, getAt, ...) are the ones
 * the callers use; each stands for the matching List operation.
 */
public class StringList<T> extends ArrayList<T> {

	public StringList() {
	}

	public StringList(int capacity) {
		super(Math.max(capacity, 0));
	}

	public StringList(Collection<? extends T> items) {
		super(items);
	}

	public void append(T item) {
		add(item);
	}

	public void addItem(T item) {
		add(item);
	}

	public void insert(T item, int index) {
		add(index, item);
	}

	public T at(int index) {
		return get(index);
	}

	public T getAt(int index) {
		return get(index);
	}

	public T item(int index) {
		return get(index);
	}

	public T itemAt(int index) {
		return get(index);
	}

	public T getItem(int index) {
		return get(index);
	}

	public T first() {
		return isEmpty() ? null : get(0);
	}

	public T last() {
		return isEmpty() ? null : get(size() - 1);
	}

	public T getLast() {
		return last();
	}

	public T removeAt(int index) {
		return remove(index);
	}

	public boolean removeItem(T item) {
		return remove(item);
	}

	public T removeLast() {
		return isEmpty() ? null : remove(size() - 1);
	}

	/** The elements from start (inclusive) to end (exclusive) as a new list. */
	public StringList<T> slice(int start, int end) {
		return new StringList<T>(subList(Math.max(start, 0), Math.min(end, size())));
	}

	public void reverse() {
		Collections.reverse(this);
	}

	public Object[] array() {
		return toArray();
	}

	public Object[] getElements() {
		return toArray();
	}

	public void sortWith(Comparator<? super T> comparator) {
		sort(comparator);
	}
}
