package shared.onyx.app;

/** Gets the result of a job. */
public interface ResultListener<T> {
	void onResult(T result);
}
