package shared.onyx.app;

/** Holds screens or resources it can give up at once. */
public interface Releasable {
	void releaseAll();
}
