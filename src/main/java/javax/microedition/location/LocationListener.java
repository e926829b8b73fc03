package javax.microedition.location;

/**
 * JSR-179 LocationListener. It is a ProviderListener, so SensorLocationProvider feeds it directly;
 * a null location is a status event.
 */
public abstract class LocationListener extends ProviderListener {

	public abstract void locationUpdated(LocationProvider provider, Location location);

	public abstract void providerStateChanged(LocationProvider provider, int newState);

	/** The provider state last told through providerStateChanged. */
	private int reportedState;

	/** A change of the provider's state (fix, fix lost, network fix) is told first (JSR-179). */
	@Override
	public void notifyLocation(SensorLocationProvider provider, TrackedLocation location) {
		if (provider != null && state != reportedState) {
			reportedState = state;
			providerStateChanged(provider, state);
		}
		locationUpdated(provider, location);
	}

	@Override
	public void notifyState(SensorLocationProvider provider, int state) {
		providerStateChanged(provider, state);
	}
}
