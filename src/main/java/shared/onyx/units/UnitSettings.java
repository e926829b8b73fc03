package shared.onyx.units;

import java.util.Locale;

import fendelor.rating.Settings;

/**
 * The units distances and altitudes are shown in: metric, or imperial (miles, feet) when the
 * setting "units" is 1.
 */
public class UnitSettings {

	private static UnitSettings instance;

	public static synchronized UnitSettings getInstance() {
		if (instance == null) {
			instance = new UnitSettings();
		}
		return instance;
	}

	public static synchronized void release() {
		instance = null;
	}

	public boolean isMetric() {
		return Settings.getInstance().getInt("units", 0) != 1;
	}

	/** "850 m" / "12.3 km", or "0.5 mi" / "1200 ft". */
	public String formatDistance(double metres) {
		if (isMetric()) {
			return metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.GERMANY, "%.1f km", metres / 1000.0);
		}
		double feet = metres / 0.3048;
		return feet < 1000 ? Math.round(feet) + " ft" : String.format(Locale.GERMANY, "%.1f mi", metres / 1609.344);
	}

	public String formatAltitude(double metres) {
		return isMetric() ? Math.round(metres) + " m" : Math.round(metres / 0.3048) + " ft";
	}

	/** Speed from m/s, "km/h" or "mph". */
	public String formatSpeed(double metresPerSecond) {
		return isMetric() ? String.format(Locale.GERMANY, "%.1f km/h", metresPerSecond * 3.6) : String.format(Locale.GERMANY, "%.1f mph", metresPerSecond * 2.2369363);
	}
}
