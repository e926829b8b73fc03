package fendelor.apps.common;

import javax.microedition.midlet.MIDlet;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts of the device for the location settings. Feature bits: 1 GPS receiver, 2 network
 * location, 4 barometer, 8 compass.
 */
public class DeviceInfo {

	private static DeviceInfo instance;

	public final boolean hasBarometer;
	/** Flags added to the GPS source setting on this device (none here). */
	public final int extraSettingFlags = 0;
	private final int features;

	private DeviceInfo() {
		Context c = MIDlet.getActivityContext();
		PackageManager pm = c != null ? c.getPackageManager() : null;
		int f = 0;
		if (pm != null) {
			f |= pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) ? 1 : 0;
			f |= pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK) ? 2 : 0;
			f |= pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER) ? 4 : 0;
			f |= pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) ? 8 : 0;
		}
		features = f;
		hasBarometer = (f & 4) != 0;
	}

	public static synchronized DeviceInfo getInstance() {
		if (instance == null)
			instance = new DeviceInfo();
		return instance;
	}

	public boolean hasFeature(int mask) {
		return (features & mask) != 0;
	}

	/** Metres added to GPS altitudes by default: Android reports them above sea level already. */
	public int defaultAltitudeAdjustment() {
		return 0;
	}
}
