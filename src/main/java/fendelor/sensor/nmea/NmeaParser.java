/*
 * Reads one burst of sentences into a NmeaFix. Each sentence is trimmed, loses its '$', has its
 * checksum checked, is split into fields and is handled by the type after the two-letter talker
 * id. GGA and RMC give position, validity and time; GSA and GSV only fill the fix details. A later
 * sentence overwrites values set by an earlier one. At the end the values go into a GpsPosition
 * and the fix, and accuracies are derived from HDOP and VDOP.
 */
package fendelor.sensor.nmea;

import java.util.Calendar;
import java.util.TimeZone;

import shared.onyx.gps.GpsPosition;

/**
 * Reads one burst of NMEA 0183 sentences (GGA, RMC, GSA, GSV; the '$' may be missing) into a fix.
 * Sentences with a wrong checksum are skipped.
 */
public class NmeaParser {

	/** The fix of the sentences, or null when none of them has a position. */
	public NmeaFix parse(String[] sentences) {
		NmeaFix fix = new NmeaFix();
		double lat = Double.NaN, lon = Double.NaN;
		float alt = 0.0F;
		boolean hasPosition = false;
		boolean valid = false;
		long dayMillis = -1;
		long dateMillis = -1;
		for (int i = 0; i < sentences.length; i++) {
			String s = sentences[i];
			if (s == null) {
				continue;
			}
			s = s.trim();
			if (s.startsWith("$")) {
				s = s.substring(1);
			}
			if (s.length() < 6 || !checksumOk(s)) {
				continue;
			}
			int star = s.indexOf('*');
			// The -1 limit keeps trailing empty fields, so field indexes stay fixed even when the
			// last values are blank.
			String[] f = (star >= 0 ? s.substring(0, star) : s).split(",", -1);
			// Skipping the two-letter talker id makes "GPGGA" and "GNGGA" both read as GGA.
			String type = f[0].substring(2);
			try {
				if (type.equals("GGA") && f.length > 9) {
					if (f[2].length() > 0 && f[4].length() > 0) {
						lat = degrees(f[2], f[3]);
						lon = degrees(f[4], f[5]);
						hasPosition = true;
					}
					// A GGA fix quality of 0 means no fix, so a blank or zero value marks the fix
					// invalid even when a position is present.
					valid = f[6].length() > 0 && Integer.parseInt(f[6]) > 0;
					if (f[7].length() > 0) {
						fix.setSatelliteCount(Integer.parseInt(f[7]));
					}
					if (f[8].length() > 0) {
						fix.getDetails().hdop = Float.parseFloat(f[8]);
					}
					if (f[9].length() > 0) {
						alt = Float.parseFloat(f[9]);
					}
					dayMillis = timeOfDay(f[1]);
				} else if (type.equals("RMC") && f.length > 9) {
					if (f[3].length() > 0 && f[5].length() > 0) {
						lat = degrees(f[3], f[4]);
						lon = degrees(f[5], f[6]);
						hasPosition = true;
					}
					valid = "A".equals(f[2]);
					if (f[7].length() > 0) {
						// RMC speed is in knots, and one knot is 1852 m per 3600 s, so 10 knots
						// gives about 5.14 m/s.
						fix.setSpeed(Float.parseFloat(f[7]) * 1852.0F / 3600.0F);
					}
					if (f[8].length() > 0) {
						fix.setCourse(Float.parseFloat(f[8]));
					}
					dayMillis = timeOfDay(f[1]);
					if (f[9].length() == 6) {
						Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
						c.clear();
						int yy = Integer.parseInt(f[9].substring(4, 6));
						// The date is ddmmyy with a two-digit year: years below 80 go into the
						// 2000s and the rest into the 1900s, and the month is made zero-based for
						// Calendar.
						c.set(yy < 80 ? 2000 + yy : 1900 + yy, Integer.parseInt(f[9].substring(2, 4)) - 1, Integer.parseInt(f[9].substring(0, 2)));
						dateMillis = c.getTimeInMillis();
					}
				} else if (type.equals("GSA") && f.length > 17) {
					if (f[2].length() > 0) {
						fix.getDetails().fixType = Integer.parseInt(f[2]);
					}
					if (f[15].length() > 0) {
						fix.getDetails().pdop = Float.parseFloat(f[15]);
					}
					if (f[16].length() > 0) {
						fix.getDetails().hdop = Float.parseFloat(f[16]);
					}
					if (f[17].length() > 0) {
						fix.getDetails().vdop = Float.parseFloat(f[17]);
					}
				} else if (type.equals("GSV") && f.length > 3) {
					if (f[3].length() > 0) {
						fix.getDetails().satellitesInView = Integer.parseInt(f[3]);
					}
				}
			} catch (RuntimeException e) {
				// a garbled field leaves the sentence out
			}
		}
		if (!hasPosition) {
			return null;
		}
		GpsPosition position = new GpsPosition(lat, lon, alt);
		if (dayMillis >= 0) {
			// Without an RMC date, the time of day is added to today's UTC midnight taken from the
			// device clock.
			position.time = (dateMillis >= 0 ? dateMillis : utcMidnight()) + dayMillis;
		}
		position.speed = fix.getSpeed();
		position.course = fix.getCourse();
		position.satellites = fix.getSatelliteCount();
		fix.setCoordinate(position);
		fix.setTime(position.time);
		fix.setValid(valid);
		if (fix.getDetails().hdop > 0) {
			fix.setAccuracy(fix.getDetails().hdop * NmeaFix.METRES_PER_HDOP);
			position.accuracy = fix.getAccuracy();
		}
		if (fix.getDetails().vdop > 0) {
			fix.setVerticalAccuracy(fix.getDetails().vdop * NmeaFix.METRES_PER_HDOP);
		}
		return fix;
	}

	/** "4807.038","N" gives 48.1173. */
	static double degrees(String value, String hemisphere) {
		double v = Double.parseDouble(value);
		int deg = (int) (v / 100);
		// The whole hundreds are degrees and the rest is minutes, which are divided by 60.
		double result = deg + (v - deg * 100) / 60.0;
		return ("S".equals(hemisphere) || "W".equals(hemisphere)) ? -result : result;
	}

	private static long timeOfDay(String hhmmss) {
		if (hhmmss.length() < 6) {
			return -1;
		}
		double secs = Double.parseDouble(hhmmss.substring(4));
		// "123519.5" gives (12*3600 + 35*60)*1000 + 19500 = 45,319,500 ms.
		return (Integer.parseInt(hhmmss.substring(0, 2)) * 3600L + Integer.parseInt(hhmmss.substring(2, 4)) * 60L) * 1000L + (long) (secs * 1000);
	}

	private static long utcMidnight() {
		long now = System.currentTimeMillis();
		return now - now % 86400000L;
	}

	/** XOR of the characters between '$' and '*' must equal the hex after '*'; none is fine too. */
	static boolean checksumOk(String s) {
		int star = s.indexOf('*');
		if (star < 0) {
			return true;
		}
		// Two hex digits must follow the '*'.
		if (s.length() < star + 3) {
			return false;
		}
		int sum = 0;
		// The '$' was removed earlier, so the XOR runs from the first character up to the '*'.
		for (int i = 0; i < star; i++) {
			sum ^= s.charAt(i);
		}
		try {
			return sum == Integer.parseInt(s.substring(star + 1, star + 3), 16);
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
