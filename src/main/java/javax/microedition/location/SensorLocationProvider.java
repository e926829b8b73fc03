/*
 * Supplies location fixes and heading from Android. start attaches a ProviderListener and starts
 * LocationService, which later registers GPS updates; a simulator thread can replay a track file
 * instead. GPS status events count the satellites used, and push network fixes when none are used.
 * Sensor callbacks turn rotation or accelerometer and magnetic readings into an azimuth in the
 * shared OrientationState, convert pressure into an altitude correction and classify motion. A
 * listener must be attached by start before the sensor methods run, because they register
 * listener.provider.
 */
package javax.microedition.location;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import java.util.Iterator;

import javax.microedition.midlet.MIDlet;

import onyx.model.ModelRegistry;
import shared.onyx.app.Log;
import shared.onyx.app.TaskScheduler;
import shared.onyx.app.SchedulerPriorities;
import shared.onyx.microedition.location.LocationProviderInterface;

/**
 * Public facing location provider that collects movement as well as positions fix.
 */
public class SensorLocationProvider extends LocationProvider implements SensorEventListener, GpsStatus.Listener, LocationProviderInterface {
    /**
     * Forces start into the track simulator.
     */
    public static boolean debugMode;

    /**
     * Receives all fixes; its state field is the fix state that getState reads and that GPS status
     * events and the simulator write.
     */
    ProviderListener listener;
    SensorManager sensorManager;
    Sensor rotationSensor;
    Sensor secondarySensor;
    GpsStatus gpsStatus;
    Location lastLocation;
    Thread simThread;
    boolean simStopped;

    /**
     * Set by updateMotionState: true when more than 40% of the linear-acceleration samples in the
     * last period exceeded 1.1.
     */
    public static boolean stationary;
    public static double accelMagnitude;//1.1 threshold for moving device
    /**
     * Sample count, count above the threshold, and the start time of the current period. The time
     * is 0 at first, so the first sample closes a period at once.
     */
    private int accelSampleCount;
    private int shakeCount;
    private long lastSampleTime;

    public static double gravityNominal = SensorManager.GRAVITY_EARTH;
    public static double gravityMeasured = SensorManager.GRAVITY_EARTH;

    public static int fixCounter;

    /**
     * Altitude based on pressure sensor (if available).
     */
    Integer pressureAltitude;
    /**
     * True only while a pressure registration succeeded; pressure events arriving otherwise clear
     * pressureAltitude.
     */
    boolean pressureRegistered;
    /**
     * When set, getGpsFix substitutes a network fix for an unfixed GPS location; handleExtras
     * clears it once more than one satellite is seen.
     */
    boolean networkFallback;
    /**
     * Set by ProviderListener.handleExtras when extras lack a positive satellite count. While it
     * is set, every third satellite status event recounts satellites from GpsStatus.
     */
    boolean gpsFixAvailable;
    /**
     * Satellites used in the last fix, taken from extras or from a GpsStatus count.
     */
    int satellitesUsed;
    int statusCounter;
    /**
     * Minimum time between GPS updates in milliseconds; start sets it to interval * 500.
     */
    long updateInterval = 500;

    Intent serviceIntent;
    String providerName;
    /**
     * Last computed heading in degrees 0..359.
     */
    int azimuth;
    private onyx.tracking.altitude.AltitudeModel altitudeModel;
    /**
     * Low-pass filtered accelerometer or gravity and magnetic vectors, starting at zero, plus
     * matrices reused across sensor events.
     */
    private float[] smoothedAccel = new float[3];
    private float[] smoothedMagnetic = new float[3];
    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];

    /**
     * Its isNetworkAllowed gates getNetworkFix.
     */
    Criteria networkPolicy;
    OrientationState orientation;

    /**
     * A null policy is replaced by default Criteria, so getNetworkFix needs no null check.
     */
    public SensorLocationProvider(Criteria networkPolicy) {
        if (serviceIntent == null) {
            serviceIntent = new Intent(MIDlet.a(), LocationService.class);
        }
        this.networkPolicy = networkPolicy != null ? networkPolicy : new Criteria();
        if (providerName == null) {
            providerName = LocationManager.GPS_PROVIDER;
        }
        // The provider writes heading, pitch and roll into this shared object.
        orientation = OrientationState.getInstance();
    }

    /**
     * Enabling always creates a new model, discarding any state the previous one held.
     */
    public void enableAltitudeModel(boolean enable) {
        if (enable) {
            altitudeModel = new onyx.tracking.altitude.AltitudeModel();
        } else {
            altitudeModel = null;
        }
    }

   /**
    * Applies altitude model calculations on location, if applicable.
    * @param location
    * @return Location with modified altitude.
    */
   TrackedLocation applyAltitudeModel(TrackedLocation location) {
       if (altitudeModel != null) {
           // The altitude is narrowed to float, corrected in the sample and written back; latitude
           // and longitude stay unchanged.
           shared.onyx.geo.AltitudeSample sample = new shared.onyx.geo.AltitudeSample(location.getLatitude(), location.getLongitude(), (float)location.getAltitude());
           altitudeModel.correct(sample);
           location.setAltitude(sample.getAltitude());
       }
       return location;
   }

    public boolean hasAltitudeModel() {
        return altitudeModel != null;
    }

    @Override
    public boolean isEnabled() {
        // The service answer comes first; only a negative one is rechecked with the system
        // LocationManager.
        boolean enabled = LocationService.isProviderEnabled(providerName);
        if (!enabled) {
            LocationManager manager = (LocationManager)MIDlet.a().getSystemService(
                    Context.LOCATION_SERVICE);
            if (manager != null) {
                enabled = manager.isProviderEnabled(providerName);
            }
        }
        return enabled;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        if (listener != null) {
            switch (event) {
                case android.location.GpsStatus.GPS_EVENT_STARTED: {
                    // Engine start means no fix yet, so the listener gets a null location; a stop
                    // marks the state out of service.
                    listener.state = LocationProvider.TEMPORARILY_UNAVAILABLE;
                    listener.notifyLocation(this, null);
                    break;
                }
                case android.location.GpsStatus.GPS_EVENT_STOPPED: {
                    listener.state = LocationProvider.OUT_OF_SERVICE;
                    listener.notifyLocation(this, null);
                    break;
                }
                case android.location.GpsStatus.GPS_EVENT_FIRST_FIX: {
                    listener.state = LocationProvider.AVAILABLE;
                    // getGpsFix may still return null, for example when the last known fix is
                    // older than 20 seconds.
                    listener.notifyLocation(this, getGpsFix());
                    break;
                }
                case android.location.GpsStatus.GPS_EVENT_SATELLITE_STATUS: {
                    if (statusCounter % 3 == 0) {//Every third status event
                        if (gpsFixAvailable) {
                            gpsStatus = LocationService.getGpsStatus(gpsStatus);
                            if (gpsStatus != null) {
                                int satCount = 0;
                                // Only satellites used in the fix are counted, not all visible
                                // ones. The state is raised to AVAILABLE when any are used, but
                                // never lowered here.
                                Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
                                for (; iterator.hasNext();) {
                                    GpsSatellite satellite = iterator.next();
                                    if (satellite.usedInFix()) {
                                        satCount++;
                                    }
                                }
                                satellitesUsed = satCount;
                                if (satellitesUsed > 0) {
                                    listener.state = LocationProvider.AVAILABLE;
                                }
                            }
                        } else if (satellitesUsed <= 0) {//No satellites used, fall back to network
                            // getNetworkFix returns null when the policy forbids network use or
                            // the network provider is off; nothing is sent then.
                            TrackedLocation l = getNetworkFix();
                            if (l != null) {
                                listener.notifyLocation(this, l);
                            }
                        }
                    }
                    // Incremented after the test, so event 0 is processed, then events 3, 6 and so
                    // on.
                    statusCounter++;
                    break;
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values != null) {
            switch (event.sensor.getType()) {
            case Sensor.TYPE_PRESSURE: {
                // Standard-atmosphere conversion of the reading in hPa to whole metres. The value
                // is null while no pressure registration is active, so fixes then get no
                // correction.
                pressureAltitude = pressureRegistered ? Integer.valueOf((int)SensorManager.getAltitude(
                        SensorManager.PRESSURE_STANDARD_ATMOSPHERE, event.values[0])) : null;
                break;
            }
            case Sensor.TYPE_ROTATION_VECTOR: {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                float[] orient = SensorManager.getOrientation(rotationMatrix, smoothedMagnetic);
                // Whole degrees in 0..359: adding 360 maps negative angles, e.g. -90 becomes 270,
                // then MIDlet.getDisplayAngle() is added and the sum wrapped again.
                int az = ((int)(Math.toDegrees(orient[0]) + 360.0) % 360 + MIDlet.getDisplayAngle()) % 360;

                if (listener != null) {
                    // The heading is stored and published only when HeadingFilter.filter, given
                    // the stored and new angles, returns a positive value. Pitch and roll come
                    // from the raw event values.
                    if (shared.onyx.geo.HeadingFilter.filter(
                            (int)orientation.azimuth, az) > 0) {
                        orientation.azimuth = az;
                        orientation.pitch = event.values[1];
                        orientation.roll = event.values[2];

                        // A heading-only notification with null provider and location. It is sent
                        // when the state is not AVAILABLE, there is no last location, or the last
                        // speed is below 1 m/s.
                        if (listener.state != LocationProvider.AVAILABLE || lastLocation == null || lastLocation.getSpeed() < 1.0F) {
                            listener.notifyLocation(null, null);
                        }
                    }
                }
                // Stored even when the filter rejected the value.
                this.azimuth = az;
                break;
            }
            case Sensor.TYPE_ACCELEROMETER:
            case Sensor.TYPE_MAGNETIC_FIELD:
            case Sensor.TYPE_GRAVITY: {
                // Accelerometer, gravity and magnetic updates share the smoothing arrays, which
                // change only under the provider's lock.
                synchronized (this) {
                    // Exponential smoothing: each sample contributes 3%. Example: a stored 0 and a
                    // new reading of 10 give 0.3.
                    final float alpha = 0.97f;
                    final float diff = (1 - alpha);

                    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        smoothedMagnetic[0] = alpha * smoothedMagnetic[0] + diff * event.values[0];
                        smoothedMagnetic[1] = alpha * smoothedMagnetic[1] + diff * event.values[1];
                        smoothedMagnetic[2] = alpha * smoothedMagnetic[2] + diff * event.values[2];
                    } else {
                        smoothedAccel[0] = alpha * smoothedAccel[0] + diff * event.values[0];
                        smoothedAccel[1] = alpha * smoothedAccel[1] + diff * event.values[1];
                        smoothedAccel[2] = alpha * smoothedAccel[2] + diff * event.values[2];
                    }
                    // getRotationMatrix returns false while the vectors are unusable, for example
                    // before both smoothed arrays have moved off zero. No heading is computed
                    // then.
                    if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, smoothedAccel, smoothedMagnetic)) {
                        float[] orient = new float[3];
                        SensorManager.getOrientation(rotationMatrix, orient);
                        // Same wrap as the rotation-vector case: -30 degrees gives 330; adding a
                        // display angle of 90 gives 420 % 360 = 60.
                        int az = ((int)((float)Math.toDegrees(orient[0]) + 360.0F) % 360 + MIDlet.getDisplayAngle()) % 360;

                        if (listener != null) {
                            if (shared.onyx.geo.HeadingFilter.filter(
                                    (int)orientation.azimuth, az) > 0) {
                                orientation.azimuth = az;
                                // Pitch and roll come from whichever sensor event arrived.
                                orientation.pitch = event.values[1];
                                orientation.roll = event.values[2];

                                if (listener.state != LocationProvider.AVAILABLE || lastLocation == null || lastLocation.getSpeed() < 1.0F) {
                                    listener.notifyLocation(null, null);
                                }
                            }
                        }
                        this.azimuth = az;
                    }
                }
                break;
            }
            case Sensor.TYPE_LINEAR_ACCELERATION: {
                updateMotionState(event);
                break;
            }
            }
        }
    }

    /**
     * Groups linear-acceleration magnitudes into periods of at least 1500 ms. Example: 30 samples
     * with 13 above 1.1 give 13/30 ≈ 0.43 > 0.4, so stationary becomes true. Because
     * lastSampleTime starts at 0, the first call closes a one-sample period, and stationary then
     * equals whether that sample exceeded 1.1. After each period the counters reset and
     * ModelRegistry is notified.
     */
    public void updateMotionState(SensorEvent event) {
        accelSampleCount++;
        double ax = event.values[0];
        ax *= ax;
        double ay = event.values[1];
        ay *= ay;
        double az = event.values[2];
        az *= az;
        accelMagnitude = Math.abs(Math.sqrt(ax + ay + az));
        if (accelMagnitude > 1.1) {
            shakeCount++;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastSampleTime >= 1500) {//Evaluated once per sample period: more than 40% shakes
            stationary = (shakeCount * 1.0 / accelSampleCount) > 0.4;
            lastSampleTime = System.currentTimeMillis();
            accelSampleCount = 0;
            shakeCount = 0;

            ModelRegistry.getInstance().notifyMotionChanged();
        }
    }

    public static SensorLocationProvider create(Criteria networkPolicy) {
        return new SensorLocationProvider(networkPolicy);
    }

    /**
     * Does nothing while a simulator thread runs. It waits up to 50 × 100 ms = 5 s for
     * LocationService, then registers even if the service still is not running; an interrupt
     * abandons registration. Removing the listener before requesting leaves a single registration
     * after repeated calls. Updates use updateInterval and a 2 m minimum distance.
     */
    public void scheduleRegistration() {
        if (simThread != null) {
            return;
        }

        TaskScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // The service starts asynchronously; its helpers work only once it runs.
                for (int i = 0; i < 50 && !LocationService.isRunning(); i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (serviceIntent != null) {
                    LocationService.removeLocationUpdates(listener);
                    LocationService.requestLocationUpdates(providerName, updateInterval,
                            2.0F, listener);
                    LocationService.addGpsListener(SensorLocationProvider.this);
                }
            }
        }, SchedulerPriorities.LOCATION);
    }

    public int getState() {
        // Returns 3 without a listener, the value the listener's state comment gives for not
        // available.
        return listener != null ? listener.state : 3;
    }

    /**
     * With autoStop it flags a running thread to stop and drops it; otherwise it loads the track
     * and starts a thread delivering one fix per second. Load errors are printed and the log line is
     * written regardless.
     */
    private void startSimulation(String trackName, boolean autoStop) {
        try {
            if (autoStop) {
                if (simThread != null) {
                    simStopped = true;
                    // Cleared, so a later start replays again or registers with the service.
                    simThread = null;
                }
            } else {
                // Track loading can throw; the outer catch prints the error and no thread starts.
                // The value 15.0 is passed as it stands.
                final RouteProgress progress = new RouteProgress(15.0, TrackLoader.loadTrack(trackName));
                // The listener learns AVAILABLE before the first replayed fix.
                listener.notifyState(this, LocationProvider.AVAILABLE);
                simStopped = false;
                simThread = new Thread() {
                    @Override
                    public void run() {
                        // A thread that a later start replaced ends as well.
                        while (!simStopped && simThread == this) {
                            // Each fix is read before the one-second sleep, so it is delivered
                            // about a second after it was taken from the route.
                            final LocationFix fix = progress.getFix();
                            Location location = new Location("GPS");
                            location.setAccuracy(fix.accuracy);
                            location.setAltitude(fix.position.getAltitude());
                            location.setBearing(fix.course);
                            location.setLatitude(fix.position.getLatitude());
                            location.setLongitude(fix.position.getLongitude());
                            location.setSpeed(fix.speed);
                            location.setTime(System.currentTimeMillis());

                            // Set on every pass, so a state written elsewhere is overwritten on
                            // the next iteration.
                            listener.state = LocationProvider.AVAILABLE;
                            try {
                                sleep(1000);
                                // Any exception, including an interrupted sleep, is swallowed, and
                                // the loop continues until it is stopped.
                                listener.notifyLocation(listener.provider, 
                                        applyAltitudeModel(
                                            new TrackedLocation(location, true, null) {
                                            @Override
                                            public int getSatelliteCount() {
                                                return fix.satellites;
                                            }
                                            @Override
                                            public float getSpeed() {
                                                return fix.speed;
                                            }
                                            }));
                            } catch (Exception e) {
                            }
                        }
                    }
                };
                simThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.writeLine("START LOCATION SIMULATOR");
    }

    public void start(ProviderListener listener, int interval, int powerProfile, int costProfile) {
        // A call with a null listener while one is attached is the stop request.
        final boolean autoStop = listener == null && this.listener != null; 
        if (listener != null) {
            this.listener = listener;
            listener.provider = this;
        }
        // Example: interval 2 gives 1000 ms; the value is updated even on a stop call.
        updateInterval = interval * 500;

        // The simulator replays test.trk (debugMode, or the file is in the data directory);
        // otherwise the GPS is registered through the location service.
        if (debugMode || TrackLoader.exists("test.trk")) {
            // With autoStop the simulator thread is flagged to stop, and no service registration
            // is touched.
            startSimulation("test.trk", autoStop);
        } else if (autoStop) {
            reset();
        } else if (listener != null) {
            LocationService.start(serviceIntent);
            scheduleRegistration();
        }
    }

    /** Removes the location and GPS status registrations and releases the sensors. */
    @Override
    public void reset() {
        if (listener != null) {
            // The network fallback listener is removed along with the main one.
            LocationService.removeLocationUpdates(listener);
            LocationService.removeLocationUpdates(listener.innerListener);
        }
        LocationService.removeGpsListener(this);
        enableOrientationSensor(false);
        enablePressureSensor(false);
    }

    @Override
    public boolean isAvailable() {
        LocationManager manager = (LocationManager)MIDlet.a().getSystemService(Context.LOCATION_SERVICE);
        // True when the device lists providerName, whether or not that provider is enabled.
        return manager != null && manager.getAllProviders().contains(providerName);
    }

    /** Updates are suspended while a listener waits but the location service does not run. */
    @Override
    public boolean isSuspended() {
        return listener != null && simThread == null && !LocationService.isRunning();
    }

    /** False when only the approximate location permission is granted. */
    @Override
    public boolean isPreciseMode() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(MIDlet.a(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean enableOrientationSensor(boolean enable) {
        try {
            if (enable) {
                // Registration happens only while OrientationState.noSensorData is set, that is,
                // when the latest OrientationState was built from all-zero values with an inactive
                // sensor. Otherwise the current flag is returned.
                if (OrientationState.noSensorData) {
                    // Already active: nothing is registered a second time.
                    if (OrientationState.sensorActive && sensorManager != null) {
                        return true;
                    } else {
                        if (sensorManager == null) {
                            sensorManager = (SensorManager)MIDlet.a().getSystemService(
                                Context.SENSOR_SERVICE);
                        }
                        if (sensorManager != null && listener.provider != null) {
                            //Virtual rotation sensor (combines accelerometer, gyro, and geomagnetic field sensors)
                            rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                            // listener.provider is this provider once start has attached a
                            // listener. The registration result becomes the shared sensorActive
                            // flag, and rotation events then arrive in onSensorChanged at game
                            // rate.
                            OrientationState.sensorActive = sensorManager.registerListener(
                                    listener.provider, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
                        }
                    }
                }
            } else {
                if (sensorManager != null && listener.provider != null) {
                    if (rotationSensor != null) {
                        sensorManager.unregisterListener(listener.provider, rotationSensor);
                    }
                    if (secondarySensor != null) {
                        sensorManager.unregisterListener(listener.provider, secondarySensor);
                    }
                }
                // Cleared even when nothing was registered.
                OrientationState.sensorActive = false;
            }
        } catch (Exception e) {
        }
        // Exceptions above are swallowed; the shared flag is returned as it stands.
        return OrientationState.sensorActive;
    }

    @Override
    public boolean enablePressureSensor(boolean enable) {
        try {
            // Cleared first, so a failed or skipped registration reports false.
            pressureRegistered = false;
            if (enable) {
                if (sensorManager == null) {
                    sensorManager =
                            (SensorManager)MIDlet.a().getSystemService(
                                    Context.SENSOR_SERVICE);
                }
                if (sensorManager != null && listener.provider != null) {
                    Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                    pressureRegistered =
                            sensorManager.registerListener(listener.provider, pressureSensor,
                                    SensorManager.SENSOR_DELAY_NORMAL);
                }
            } else {
                if (sensorManager != null && listener.provider != null) {
                    Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                    sensorManager.unregisterListener(listener.provider, pressureSensor);
                }
                // Clearing the altitude stops corrections on later fixes.
                pressureAltitude = null;
            }
        } catch (Exception e) {
        }
        return pressureRegistered;
    }

    /**
     * Builds a fix from the newer of the service's last-known GPS location and lastLocation. The
     * fix is marked fixed only in state AVAILABLE and carries the pressure correction when
     * present. With the fallback on, an unfixed result becomes a network fix, which may be null.
     * Any result older than 20 s is dropped; a fix taken 25 000 ms ago returns null. Without a
     * last-known GPS location the method returns null and does not consult the network.
     */
    public TrackedLocation getGpsFix() {
        Location location = LocationService.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        TrackedLocation result = null;

        if (location != null) {
            // Only a strictly newer location replaces lastLocation, which may hold a network
            // location from getNetworkFix.
            if (lastLocation == null || location.getTime() > lastLocation.getTime()) {
                lastLocation = location;
            }
            
            int state = getState();
            result = new TrackedLocation(lastLocation, state == LocationProvider.AVAILABLE);
            if (pressureAltitude != null) {
                result.setAltitudeCorrection(pressureAltitude);
            }
            if (!result.isFixed() && networkFallback) {
                result = getNetworkFix();
            }
            // Discard fixes older than 20 seconds
            if (result != null && System.currentTimeMillis() - result.getTime() > 20000L) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Requires the policy to allow network use and the network provider to be enabled. The network
     * location replaces lastLocation only when it is newer, so a more recent GPS location is
     * returned instead. The result is always marked fixed, carries mode 131072 like network fixes
     * in ProviderListener, and has no age limit.
     */
    public TrackedLocation getNetworkFix() {
        if (networkPolicy.isNetworkAllowed() && LocationService.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Location location = LocationService.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                if (lastLocation == null || location.getTime() > lastLocation.getTime()) {
                    lastLocation = location;
                }
                
                TrackedLocation result = new TrackedLocation(lastLocation, true);
                if (pressureAltitude != null) {
                    result.setAltitudeCorrection(pressureAltitude);
                }
                result.setAltitudeMode(131072);
                return result;
            }
        }
        return null;
    }

    /**
     * Capability answers are constant and do not query the device.
     */
    public static boolean isSupported() {
        return true;
    }

    @Override
    public boolean supportsHeading() {
        return true;
    }

    @Override
    public boolean supportsSpeed() {
        return true;
    }

    @Override
    public boolean incursCost() {
        return false;
    }
}
