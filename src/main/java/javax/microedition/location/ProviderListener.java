/*
 * Receives Android location callbacks, wraps each in a TrackedLocation and hands it to the
 * subclass through notifyLocation. It keeps a fix state that moves between available, lost, not
 * available and network fix, driven by satellite counts and provider status. Most paths
 * dereference provider, so a SensorLocationProvider must be set before callbacks arrive; the two
 * share lastLocation, the satellite count and the fallback flags. The nested innerListener only
 * forwards network updates to the provider's current listener.
 */
package javax.microedition.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Location listener base class for internal GPS implementation.
 */
public abstract class ProviderListener implements LocationListener {
    /**
     * Raw location that provider.lastLocation held before the latest update.
     */
    Location previousLocation;
    /**
     * Last extras that carried a positive satellite count; they are attached to later fixes whose
     * own extras lack one.
     */
    Bundle lastExtras = new Bundle();
    // 1 = fix valid, 2 = fix lost, 3 = not available, 4 = network fix
    int state;
    /**
     * Must be set before any callback; SensorLocationProvider.start assigns it.
     */
    SensorLocationProvider provider;

    public final String satelliteKey = "satellites";

    /**
     * While the network fallback is active, this listener routes network updates to
     * provider.listener, so they pass through the same onLocationChanged logic. handleExtras
     * unregisters it once enough satellites are seen.
     */
    LocationListener innerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (provider != null && provider.listener != null) {
                provider.listener.onLocationChanged(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // The parameter named provider shadows the field here, hence the qualified outer
            // reference.
            if (ProviderListener.this.provider != null && ProviderListener.this.provider.listener != null) {
                ProviderListener.this.provider.listener.onStatusChanged(provider, status, extras);
            }
        }
    };

    @Override
    public void onLocationChanged(Location location) {
        String provider = location.getProvider();
        // handleExtras runs first, so the state read next reflects this update's satellite count;
        // a location whose extras raise the state is already marked fixed.
        handleExtras(location.getExtras());

        boolean gpsFix = state == LocationProvider.AVAILABLE;
        if ("network".equals(provider)) {//Always fixed when fallback
            // A network location is reported only while the GPS state is not AVAILABLE. Setting
            // state 4 lets handleExtras return to AVAILABLE once satellites appear.
            if (!gpsFix) {
                state = 4;
                TrackedLocation l = new TrackedLocation(location, true, lastExtras);
                if (this.provider.pressureAltitude != null) {
                    l.setAltitudeCorrection(this.provider.pressureAltitude);
                }
                l.setAltitudeMode(131072);
                notifyLocation(this.provider, l);
            }
        } else {
            TrackedLocation l = new TrackedLocation(location, gpsFix, lastExtras);
            // The pressure correction takes precedence; the altitude model runs only without it.
            if (this.provider.pressureAltitude != null) {
                l.setAltitudeCorrection(this.provider.pressureAltitude);
            }else if (this.provider != null) {
                l = this.provider.applyAltitudeModel(l);
            }
            notifyLocation(this.provider, l);
        }
        // provider.lastLocation is also what getGpsFix compares timestamps against.
        previousLocation = this.provider.lastLocation;
        this.provider.lastLocation = location;
    }

    public void handleExtras(Bundle extras) {
        int satCount;
        if (extras != null) {
            // A missing key yields -1, which is treated like zero below.
            satCount = extras.getInt(satelliteKey, -1);
            if (satCount > 0) {
                lastExtras = extras;
                // A positive count from extras clears gpsFixAvailable, so onGpsStatusChanged stops
                // counting satellites itself. Without such a count the flag is set and that
                // counting resumes.
                provider.gpsFixAvailable = false;
                provider.satellitesUsed = satCount;
            } else {
                provider.gpsFixAvailable = true;
            }
        } else {//Partial update (missing extras)
            satCount = lastExtras.getInt(satelliteKey, -1);
            provider.gpsFixAvailable = true;
        }
        // A zero or missing count falls back to the count from GPS status events and is written
        // into lastExtras, so attached fixes still report satellites.
        if (satCount <= 0 && provider.satellitesUsed > 0) {
            satCount = provider.satellitesUsed;
            lastExtras.putInt(satelliteKey, satCount);
        }
        // Trace from TEMPORARILY_UNAVAILABLE or state 4: 3 or more satellites switch to AVAILABLE
        // here without a notification. 1 or 2 satellites reach the third branch, which switches
        // and pushes the last GPS fix. From AVAILABLE, exactly 0 satellites reports a loss with a
        // null location.
        if (state != LocationProvider.AVAILABLE && satCount > 2) {
            state = LocationProvider.AVAILABLE;
        } else if (state == LocationProvider.AVAILABLE && satCount == 0) {
            state = LocationProvider.TEMPORARILY_UNAVAILABLE;
            notifyLocation(provider, null);
        } else if (state == LocationProvider.TEMPORARILY_UNAVAILABLE || state == 4) {
            if (satCount > 0) {
                state = LocationProvider.AVAILABLE;
                TrackedLocation l = provider.getGpsFix();
                if (lastExtras != null && l != null) {
                    l.setExtras(lastExtras);
                }
                if (provider.pressureAltitude != null && l != null) {
                    l.setAltitudeCorrection(provider.pressureAltitude);
                }
                notifyLocation(provider, l);
            }
        }
        // More than one satellite ends the network fallback.
        if (provider.networkFallback && satCount > 1) {
            LocationService.removeLocationUpdates(innerListener);
            provider.networkFallback = false;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // A null location tells the subclass that no fix is available.
        notifyLocation(this.provider, null);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
            case android.location.LocationProvider.OUT_OF_SERVICE: {
                state = LocationProvider.OUT_OF_SERVICE;
                // With lastLocation cleared, the next getGpsFix or getNetworkFix adopts any
                // last-known location regardless of its time.
                this.provider.lastLocation = null;
                break;
            }
            case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE: {
                state = LocationProvider.TEMPORARILY_UNAVAILABLE;
                notifyLocation(this.provider, null);
                break;
            }
            case android.location.LocationProvider.AVAILABLE: {
                // An AVAILABLE status alone changes nothing; only the satellite count in its
                // extras moves the state.
                handleExtras(extras);
                break;
            }
        }
    }

    /**
     * Gets a null location when the fix is lost; SensorLocationProvider also calls it with a null
     * provider and location after a heading change.
     */
    public abstract void notifyLocation(SensorLocationProvider provider, TrackedLocation location);
    /**
     * The simulator in SensorLocationProvider calls this when replay starts.
     */
    public abstract void notifyState(SensorLocationProvider provider, int state);
}
