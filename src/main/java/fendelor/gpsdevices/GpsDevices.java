package fendelor.gpsdevices;

/**
 * Start-up and shut-down hooks of the GPS device support. The device settings ("gps source",
 * "agps") are registered by fendelor.latlon.LocationProvider, the connection state is kept in the
 * application state, so there is nothing more to register or to free here.
 */
public class GpsDevices {
	public static void registerProperties() {
	}

	public static void release() {
	}
}
