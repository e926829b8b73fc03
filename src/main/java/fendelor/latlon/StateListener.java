package fendelor.latlon;

/**
 * Told by a LocationProvider before its fix listeners whenever its state may have changed.
 */
public interface StateListener {
	void stateChanged();
}
