package shared.onyx.app;

/**
 * Hands out a value when it is asked for.
 */
public interface Provider<T> {
	T get();
}
