package shared.onyx.elevation;

import shared.onyx.service.ServiceLocator;

/**
 * The app's elevation model: the default service.
 */
public final class ElevationService {

	private ElevationService() {
	}

	public static ElevationModel getInstance() {
		return ServiceLocator.getDefault();
	}
}
