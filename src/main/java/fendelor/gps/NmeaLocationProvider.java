/*
 * Reads positions on its own thread, which startSource starts and stopSource abandons. The thread
 * delivers only while the reader field still points at it, so a stopped thread stops dispatching
 * even if it is still blocked in a read. Input is one of three kinds: a .trk track loaded whole,
 * log lines containing "LOC" parsed as single records, or '$' NMEA sentences grouped into bursts
 * for the parser. deliver updates state and lastFix, dispatches the fix and, when not realtime,
 * sleeps a second between fixes.
 */
package fendelor.gps;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import shared.onyx.app.Log;
import shared.onyx.app.StringList;
import shared.onyx.geo.LocationFix;
import shared.onyx.gps.GpsPosition;
import shared.onyx.lang.StringTable;
import fendelor.latlon.LocationProvider;
import fendelor.rating.Settings;
import fendelor.sensor.nmea.NmeaFix;
import fendelor.sensor.nmea.NmeaParser;

/**
 * Position source reading NMEA 0183: from an external receiver (a connection URL, read as it
 * comes) or replayed from a file (one fix a second): NMEA sentences, "LOC" lines of the NMEA log,
 * or a .trk track.
 */
public class NmeaLocationProvider extends LocationProvider implements Runnable {

	private final String source;
	private final boolean realtime;
	private final NmeaParser parser = new NmeaParser();
	/**
	 * The identity check for every loop and delivery; setting it to null is how a reader thread is
	 * told to stop.
	 */
	private volatile Thread reader;
	/**
	 * 3 while no reader runs, 2 once started or after an invalid fix, 1 after a valid fix.
	 */
	private volatile int state = 3;
	private volatile LocationFix lastFix;

	/** The receiver chosen in the setting "gps device". */
	public NmeaLocationProvider() {
		this(Settings.getInstance().getString("gps device"), true);
	}

	public NmeaLocationProvider(String source, boolean realtime) {
		this.source = source;
		this.realtime = realtime;
	}

	@Override
	protected synchronized void startSource(int defaultState) {
		// A start while a reader is running is ignored.
		if (reader == null) {
			state = 2;
			reader = new Thread(this, "NMEA");
			reader.start();
		}
	}

	@Override
	protected synchronized void stopSource() {
		Thread t = reader;
		// Cleared before the interrupt, so the old thread fails its reader == self checks even if
		// its read ignores the interrupt.
		reader = null;
		if (t != null) {
			t.interrupt();
		}
		state = 3;
		lastFix = null;
		dispatchFix(null);
	}

	@Override
	protected int getSourceState() {
		return state;
	}

	@Override
	public LocationFix getLastFix() {
		return lastFix;
	}

	@Override
	public void enableAltitudeModel(boolean enabled) {
	}

	public void run() {
		Thread self = Thread.currentThread();
		try {
			// Thrown into the generic catch, which logs it; the finally then resets the state.
			if (source == null || source.length() == 0) {
				throw new IllegalStateException(StringTable.noGpsDevice);
			}
			if (source.toLowerCase().endsWith(".trk")) {
				StringList<javax.microedition.location.LocationFix> track = javax.microedition.location.TrackLoader.loadTrack(source);
				// Each record is paced by deliver, and the loop ends as soon as this thread is no
				// longer the reader.
				for (int i = 0; i < track.size() && reader == self; i++) {
					deliver(toFix(track.get(i)), self);
				}
				return;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(open(source), "ISO-8859-1"));
			try {
				Vector<String> burst = new Vector<String>();
				String line;
				while (reader == self && (line = in.readLine()) != null) {
					line = line.trim();
					int loc = line.indexOf("LOC");
					int dollar = line.indexOf('$');
					// A "LOC" record is one whose "LOC" comes before any '$'; its whole line goes
					// to the LocationFix(String) parser.
					if (loc >= 0 && (dollar < 0 || loc < dollar)) {
						deliver(toFix(new javax.microedition.location.LocationFix(line)), self);
					} else if (dollar >= 0) {
						// Splitting after the first '$' turns "$GPGGA,..$GPRMC,.." into "GPGGA,.."
						// and "GPRMC,..".
						String[] sentences = line.substring(dollar + 1).split("\\$");
						for (int i = 0; i < sentences.length; i++) {
							String sentence = sentences[i].trim();
							// A new GGA or RMC after one of the same kind starts the next burst.
							if (sentence.length() > 5 && startsBurst(burst, sentence.substring(2, 5))) {
								// substring(2, 5) skips the two-letter talker id. Example: the
								// burst holds GPGGA, GPGSA, GPRMC and another GPGGA arrives: the
								// three are parsed as one fix, and the new GGA starts the next
								// burst.
								deliver(parser.parse(burst.toArray(new String[burst.size()])), self);
								burst.removeAllElements();
							}
							burst.addElement(sentence);
						}
					}
				}
				// Flushes the last burst at end of input, since no later GGA or RMC will close it.
				if (reader == self && burst.size() > 0) {
					deliver(parser.parse(burst.toArray(new String[burst.size()])), self);
				}
			} finally {
				in.close();
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (Exception e) {
			// Errors are logged and not rethrown; the finally still ends the session.
			Log.logErrorDetail("NMEA " + source, e);
		} finally {
			// Only the current reader resets; a stopped thread must not touch the state of one
			// started after it.
			if (reader == self) {
				reader = null;
				state = 3;
				dispatchFix(null);
			}
		}
	}

	private static boolean startsBurst(Vector<String> burst, String type) {
		// Only GGA and RMC can close a burst; all other sentence types simply join the current
		// one.
		if (!type.equals("GGA") && !type.equals("RMC")) {
			return false;
		}
		for (int i = 0; i < burst.size(); i++) {
			String s = burst.elementAt(i);
			if (s.length() > 5 && s.substring(2, 5).equals(type)) {
				return true;
			}
		}
		return false;
	}

	private void deliver(LocationFix fix, Thread self) throws InterruptedException {
		// A null parse result or a replaced reader drops the fix without changing state.
		if (fix == null || reader != self) {
			return;
		}
		// An invalid fix dispatches null but keeps the previous lastFix.
		state = fix.isValid() ? 1 : 2;
		if (fix.isValid()) {
			lastFix = fix;
			processFix(fix);
			dispatchFix(fix);
		} else {
			dispatchFix(null);
		}
		if (!realtime) {
			// An interrupt from stopSource breaks this sleep, and run ends through its
			// InterruptedException catch.
			Thread.sleep(1000);
		}
	}

	/** A replayed record as a fix, timed now. */
	private static NmeaFix toFix(javax.microedition.location.LocationFix f) {
		// The values are copied into both the GpsPosition and the NmeaFix, and validity is taken
		// from the position.
		NmeaFix fix = new NmeaFix();
		GpsPosition p = new GpsPosition(f.position);
		p.speed = f.speed;
		p.course = f.course;
		p.accuracy = f.accuracy;
		p.satellites = f.satellites;
		fix.setCoordinate(p);
		fix.setTime(p.time);
		fix.setAccuracy(f.accuracy);
		fix.setVerticalAccuracy(f.verticalAccuracy);
		fix.setCourse(f.course);
		fix.setSpeed(f.speed);
		fix.setSatelliteCount(f.satellites);
		fix.setValid(p.isValid());
		return fix;
	}

	private static InputStream open(String source) throws Exception {
		if (source.indexOf(':') < 0 || source.startsWith("/")) {
			return new FileInputStream(source);
		}
		return ((FileConnection) Connector.open(source, Connector.READ)).openInputStream();
	}
}
