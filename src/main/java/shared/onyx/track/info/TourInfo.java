package shared.onyx.track.info;

import shared.onyx.geo.AltitudeSample;

/**
 * A tour as the tour search lists it. Record form (one line of a tour index):
 * id;name;symbol;lat;lon;difficulty;quality;free, where free is 1 or 0; missing trailing fields
 * count as 0.
 */
public class TourInfo {
	public String id;
	public String name;
	public String symbol;
	public AltitudeSample position;
	public int difficulty;
	public int quality;
	private boolean free;

	public TourInfo(String record) {
		String[] f = record.split(";", -1);
		id = f[0];
		name = f.length > 1 ? f[1] : id;
		symbol = f.length > 2 && f[2].length() > 0 ? f[2] : null;
		if (f.length > 4 && f[3].length() > 0 && f[4].length() > 0)
			position = new AltitudeSample(Double.parseDouble(f[3]), Double.parseDouble(f[4]), 0f);
		difficulty = f.length > 5 && f[5].length() > 0 ? Integer.parseInt(f[5]) : 0;
		quality = f.length > 6 && f[6].length() > 0 ? Integer.parseInt(f[6]) : 0;
		free = f.length > 7 && "1".equals(f[7]);
	}

	public boolean isFree() {
		return free;
	}

	public String toRecord() {
		return id + ";" + name + ";" + (symbol != null ? symbol : "") + ";"
				+ (position != null ? position.getLatitude() + ";" + position.getLongitude() : ";")
				+ ";" + difficulty + ";" + quality + ";" + (free ? 1 : 0);
	}
}
