package shared.onyx.app;

/** A store the error report describes. */
public interface Store {
	/** The store's content as text for the error report. */
	String getReport();
}
