package shared.onyx.app;

/** A ResultListener that may also be told only that the job is done (call()). */
public interface Callback<T> extends ResultListener<T> {

	default void onResult(T result) {
		call();
	}

	default void call() {
	}
}
