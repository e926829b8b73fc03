/*
 * Tests the app's GPS path with Robolectric. DeviceGps runs the foreground location service that
 * connectGps starts and feeds it simulated locations, satellite status and sensor events; each
 * test then reads GpsManager's state and last position, using the state codes documented on
 * DeviceGps.state. The three tests cover the handover from network to GPS position with jump
 * filtering, compass and barometer data attached while the GPS runs, and replay of a test.trk file
 * with no service started. Each test ends by disconnecting and waiting for state 3.
 */
package javax.microedition.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.location.GpsManager;
import fendelor.rating.Settings;
import shared.onyx.geo.LocationFix;

@RunWith(AppTestRunner.class)
public class LocationServiceTest {

	@After
	public void quit() {
		AppHarness.stop();
		// This runs after AppHarness.stop, so only a service left over after the app's own
		// shutdown gets destroyed here.
		DeviceGps.stopService();
	}

	@Test
	public void networkFixThenFixThenFixLostThroughTheForegroundService() {
		AppHarness h = AppHarness.start();
		DeviceGps gps = new DeviceGps(h);
		// A network provider with a last known location gives the app a position before any
		// satellite is used.
		shadowOf(gps.manager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(gps.manager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
				gps.location(LocationManager.NETWORK_PROVIDER, 47.4, 13.0, 480, 0));
		h.app.connectGps();
		assertTrue(gps.startService());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The single notification belongs to the running foreground service.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		GpsManager gm = GpsManager.getInstance();

		// no satellite in the fix yet: the network position stands in
		gps.satellites(0);
		// State 4 comes from the network position at latitude 47.4.
		assertEquals(4, gm.getState());
		assertEquals(47.4, gm.getLastFix().getCoordinate().getLatitude(), 1e-4);

		gps.satellites(5);
		gps.fix(47.5, 13.1, 500, 7);
		assertEquals(1, gm.getState());
		LocationFix fix = gm.getLastFix();
		assertEquals(47.5, fix.getCoordinate().getLatitude(), 1e-4);
		// The satellite count comes from the "satellites" extra that DeviceGps.location sets.
		assertEquals(7, fix.getSatelliteCount());

		// the jump was skipped; a step on from it is a spike from the network position, which
		// drops both; after the next jump the fix after it is collected as a first point
		gps.fix(47.5003, 13.1, 500, 7);
		gps.fix(47.55, 13.1, 500, 7);
		gps.fix(47.5503, 13.1, 500, 7);
		// Only the position after the last jump is in the pending track.
		assertEquals(1, h.app.getPendingTrack().getSize());
		assertEquals(47.5503, h.app.getPendingTrack().getPoint(0).getLatitude(), 1e-5);

		gps.satellites(0);
		// Once GPS positions have come in, a loss of satellites gives state 2, not the network
		// state 4.
		assertEquals(2, gm.getState());

		h.app.disconnectGps();
		assertTrue(h.waitFor(DeviceGps.state(3)));
		h.settle();
		// The location listeners are removed when the GPS is switched off.
		assertTrue(shadowOf(gps.manager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void compassAndBarometerFeedTheFixesWhileTheGpsRuns() {
		// The barometer feature and both sensors are registered before the app starts, so they
		// exist when it starts.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		shadowOf(sm).addSensor(rotation);
		shadowOf(sm).addSensor(pressure);
		AppHarness h = AppHarness.start();
		Settings.getInstance().set("compass", "1");
		Settings.getInstance().set("alt_values", "2"); // altitude from air pressure
		DeviceGps gps = new DeviceGps(h);
		h.app.connectGps();
		assertTrue(gps.startService());

		// A pressure reading of 900 hPa.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(pressure).setValues(new float[] { 900f }).build());
		// turned 90 degrees about the vertical axis
		float half = (float) Math.toRadians(45);
		// A half angle of 45 degrees puts sin 45 on the z component and cos 45 as the scalar: a
		// turn of 90 degrees about the vertical axis, read below as azimuth 270.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
				.setValues(new float[] { 0, 0, (float) Math.sin(half), (float) Math.cos(half) }).build());
		gps.satellites(5);
		gps.fix(47.5, 13.1, 500, 7);
		// The correction appears on the position only because the pressure reading arrived before
		// it.
		assertEquals(Integer.valueOf(988), GpsManager.getInstance().getLastFix().getAltitudeCorrection());
		assertEquals(270f, OrientationState.getInstance().getAzimuth(), 0.5f);

		h.app.disconnectGps();
		assertTrue(h.waitFor(DeviceGps.state(3)));
		h.settle();
		// Switching the GPS off also removes the sensor listeners.
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void testTrkInTheDataFolderIsReplayedAsGps() throws Exception {
		AppHarness h = AppHarness.start();
		// A test.trk in the data directory makes connectGps replay that track instead of using the
		// device GPS.
		FileWriter w = new FileWriter(new File(onyx.model.ModelRegistry.getInstance().getDataDirectory(), "test.trk"));
		w.write("[track]\n47.5;13.1;500;1700000000\n47.51;13.11;510;1700000060\n");
		w.close();
		h.app.connectGps();
		final GpsManager gm = GpsManager.getInstance();
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return gm.getState() == 1 && gm.getLastFix() != null;
			}
		}));
		// at 15 km/h the replay starts at the track's first point
		assertEquals(47.5, gm.getLastFix().getCoordinate().getLatitude(), 0.001);
		assertEquals(13.1, gm.getLastFix().getCoordinate().getLongitude(), 0.001);
		// The replay starts no location service.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null);
		h.app.disconnectGps();
		assertTrue(h.waitFor(DeviceGps.state(3)));
	}
}
