/*
 * Adapts a JSR-179 platform location provider to the app's LocationProvider base. startSource
 * builds or reuses the platform provider and attaches an anonymous listener; each update with a
 * fix is turned into a LocationFix by convertFix and handed to the task scheduler inside a
 * FixProcessor. FixProcessor merges any attached NMEA sentences, keeps lastFix and dispatches
 * through the shared current provider. getSourceState reports the local state field until the
 * platform signals a state change, then the platform's own state. stopSource tears the session
 * down, and onTick shows source warnings when state 1 ends.
 */
package fendelor.latlon;

import java.util.Date;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.Orientation;
import javax.microedition.location.QualifiedCoordinates;

import shared.onyx.app.DateFormatter;
import shared.onyx.app.Log;
import shared.onyx.app.SchedulerPriorities;
import shared.onyx.app.TaskScheduler;
import java.util.StringTokenizer;
import shared.onyx.geo.FixDetails;
import shared.onyx.geo.LocationFix;
import shared.onyx.gps.GpsPosition;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.location.LocationProviderInterface;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;
import fendelor.dialogs.Dialogs;
import fendelor.rating.Settings;
import fendelor.sensor.nmea.NmeaFix;
import fendelor.sensor.nmea.NmeaParser;

/**
 * Location provider backed by a JSR-179 javax.microedition.location.LocationProvider.
 */
public class Jsr179LocationProvider extends LocationProvider implements Runnable {
	/**
	 * Static, so the imprecise-mode warning appears at most once across all instances while the
	 * class is loaded.
	 */
	private static boolean showWarning = true;
	/**
	 * Starts at 3, the same value getSourceState reports when no platform provider exists;
	 * startSource moves it to 2 and the listener sets 1, 2 or 4.
	 */
	private int state = 3;
	private javax.microedition.location.LocationProvider locationProvider;
	/**
	 * Set only when the platform provider also implements LocationProviderInterface; sensor
	 * delegation and source warnings do nothing while it is null.
	 */
	private LocationProviderInterface sensorSource;
	private LocationListener locationListener;
	/**
	 * Kept across updates so FixProcessor can carry NMEA fields forward and resend a stale fix;
	 * cleared after more than ten consecutive misses.
	 */
	private LocationFix lastFix;
	/**
	 * Remembered so startSource can apply the flag to a provider created after enableAltitudeModel
	 * was called.
	 */
	private boolean altitudeModelEnabled;
	private QualifiedCoordinates lastCoords;
	/**
	 * Counts consecutive FixProcessor runs that ended without a fix.
	 */
	private int noFixCount;
	/**
	 * Set by providerStateChanged and read by getSourceState.
	 */
	private boolean gotProviderEvent;
	/**
	 * One parser instance reused by every FixProcessor run.
	 */
	private NmeaParser nmeaParser = new NmeaParser();
    /**
     * True when the system property is absent; startSource clears it when only the criteria-free
     * provider could be obtained, which also makes convertFix ignore the heading.
     */
    private boolean agpsSupported = System.getProperty("com.sonyericsson.imei") == null;

    private boolean orientationSensorActive;

    /**
     * enableOrientationSensor and enablePressureSensor delegate only when a sensorSource is attached, otherwise they return
     * false.
     */
    public boolean enableOrientationSensor(boolean strict) {
		if (sensorSource != null) {
			return sensorSource.enableOrientationSensor( strict);
		}
		return false;
	}

	public boolean enablePressureSensor( boolean strict ) {
		if (sensorSource != null) {
			return sensorSource.enablePressureSensor( strict);
		}
		return false;
	}


	/**
	 * Warnings fire on the transition out of state 1: wasActive records whether the previous tick
	 * saw state 1, so a tick seeing 1 followed by one seeing 2 calls showSourceWarnings once, and
	 * later non-1 ticks stay silent until 1 is seen again. getState includes any override set by
	 * the base class.
	 */
	public void onTick() {
		int state = getState();
		boolean reschedule = state == 1; 
		if (!reschedule) {
			if (wasActive) {
				wasActive = false;
				showSourceWarnings();
			}	
		}
		wasActive = reschedule;
	}

	public boolean isUnavailable() {
		// Without a sensorSource the provider is never reported as unavailable.
		return sensorSource != null && (!sensorSource.isAvailable() || !sensorSource.isEnabled());
	}

	public String getName() {
		if ((sensorSource != null) && (!sensorSource.isEnabled())) {
			return StringTable.locationProviderDisabledName;
		}
		return StringTable.locationProviderName;
	}

	/**
	 * Shows at most one deferred warning per call, testing disabled, unavailable, suspended and
	 * imprecise in that order; the imprecise warning is also gated by the static showWarning flag.
	 */
	private void showSourceWarnings() {
		if (sensorSource != null) {
			if (!sensorSource.isEnabled()) {
				 Dialogs
						.showDeferredMessage(
                                       StringTable.gpsWarningTitle,
                                       StringTable.gpsDisabledWarning, false);
			}
			else if (!sensorSource.isAvailable()) {
				 Dialogs
						.showDeferredMessage(
                                       StringTable.gpsWarningTitle,
                                       StringTable.gpsUnavailableWarning, false);
			}
			else if (sensorSource.isSuspended())
			{
			    Dialogs.showDeferredMessage(
                                       StringTable.gpsWarningTitle,
                                       StringTable.gpsSuspendedWarning, false);
			}
			else if(!sensorSource.isPreciseMode() && showWarning){
				Dialogs
						.showDeferredMessage(
                                       StringTable.gpsWarningTitle,
                                       StringTable.gpsImpreciseWarning, false);
				showWarning = false;
			}
		}
	}

	private void attachSensorSource() {
        // Only a platform provider that also implements LocationProviderInterface gets a
        // sensorSource; warnings are shown at once so a disabled or unavailable source is reported
        // as soon as it is attached.
        if (locationProvider!=null&&    locationProvider instanceof LocationProviderInterface)
		{
		    sensorSource = (LocationProviderInterface) locationProvider;
		    showSourceWarnings();
		}
	}

	/**
	 * After the first providerStateChanged, the provider's getState() is used and the local state is
	 * ignored. gotProviderEvent is never cleared.
	 */
	protected int getSourceState() {
		// Read into a local once, so clearing the field in stopSource afterwards cannot affect the
		// getState call below.
		javax.microedition.location.LocationProvider lp = locationProvider;
		if (lp == null) {
			return 3;
		}

		if (gotProviderEvent) {			
			return lp.getState();
		}
		return state;
	}

	public LocationFix getLastFix() {
		// Returns null whenever the platform provider is gone, even if lastFix still holds an
		// older fix.
		if (locationProvider == null) {
			return null;
		}
		return lastFix;
	}
	public void enableAltitudeModel(boolean enabled) {
		altitudeModelEnabled = enabled;
        if (locationProvider != null) {
            locationProvider.enableAltitudeModel(enabled);
        }
	}

    /**
     * Read from settings on every call; any exception from Settings yields false.
     */
    public boolean usesOrientation() {
        try {
            return Settings.getInstance().getBoolean("use orientation");
        }
        catch (Exception e) {
            return false;
        }
    }

    public boolean isListening() {
        return locationListener != null;
    }

	protected void startSource(int supportedStates) {
		try {
		// Reset on every start so misses from an earlier session do not count toward the lost-fix
		// threshold in the listener.
		failCount = 0;
		if (locationProvider == null) {
            Orientation orientationState;
            // The Orientation flag depends on direction pointer 4 or a nonzero compass setting.
            // Its isSensorActive() is stored in orientationSensorActive.
            if (4 == Settings.getInstance().getInt("direction pointer") || Settings.getInstance().getInt("compass") != 0) {
                orientationState = new Orientation(0.0F,
                                                                      false,
                                                                      0.0F,
                                                                      0.0F);
                
                
            } else {
                orientationState = new Orientation(0.0F,
                                                                      true,
                                                                      0.0F,
                                                                      0.0F);
            }

			// Filled in only when agpsSupported; the fallback request further down passes null
			// criteria instead.
			final Criteria networkPolicy = new Criteria();
			
			this.locationListener = new LocationListener(){
			
					public void locationUpdated(javax.microedition.location.LocationProvider provider, Location location) {
						// Checked on every update: once the shared provider is gone, the else
						// branch detaches this listener and clears the platform fields.
						if (current!= null) {
					        blinkTick();
                            try {
                                // The compass azimuth refresh is best effort; any exception is
                                // swallowed so fix handling continues.
                                if (HeadingTracker.isCompassActive()) {
                                    HeadingTracker.setAzimuth(
                                            Orientation.getInstance().getAzimuth());
                                }
                            } catch (Exception ex) {
                            }
							if(location != null){
								QualifiedCoordinates coords = null;
								try {
								    // A failure here leaves coords null, which is handled below
								    // like an update without a fix.
								    coords = location.getCoordinates();
									
								} catch (Exception e) {
								}
								// this should filter out no fix
								if (coords != null &&
									location.isFixed()) {
									// A valid update resets the failure count. state becomes 4
									// when getAltitudeMode() is 131072, otherwise 1. It is set before
									// FixProcessor is built so that getQuality sees it.
									failCount = 0;
                                    state = location.getAltitudeMode() == 131072 ? 4 : 1;
                                    // FixProcessor converts the location in its constructor on
                                    // this listener thread; only the NMEA merge and the dispatch
                                    // run later on the scheduler.
                                    TaskScheduler.schedule(new FixProcessor(location), SchedulerPriorities.LOCATION);
								} else {
									// Up to two consecutive updates without a fix are absorbed
									// with a short pause. Example: three in a row take failCount
									// from 0 to 1, then 1 to 2, and the third resets it to 0, sets
									// state 2 and schedules run, which dispatches a null fix.
									if (failCount < 2) {
										failCount++;
										try {
											Thread.sleep(10);
										} catch (Exception e) {
										}
									} else if (current != null) {
										// dispatch the fix to notify a fix was lost
										failCount = 0;
                                        state = 2;
                                        TaskScheduler.schedule((Jsr179LocationProvider) current, SchedulerPriorities.LOCATION);
									}
								}
							} else {
								
								// A null location carries no coordinates, so only a status event
								// is dispatched.
								if(provider == null){
                                    current.dispatchStatus(null);
								}else{
                                    if (current != null) {
                                        current.dispatchStatus(current);
                                    }
								}
							}
						} else {
							if (locationProvider != null) {
								// Same teardown as stopSource, but without the reset, the null fix
								// dispatch or onGpsStopped.
								locationProvider.setLocationListener(null, 0, 0, 0);
								state = 3;
								locationListener = null;
								locationProvider = null;
								sensorSource = null;
							}
						}
					}
					public void providerStateChanged(javax.microedition.location.LocationProvider provider, int newState) {
						// Switches getSourceState to the platform's own state from now on, then
						// schedules run so the null fix dispatch refreshes mode state and state
						// listeners.
						gotProviderEvent = true;
                        TaskScheduler.schedule((Jsr179LocationProvider) current, SchedulerPriorities.LOCATION);
					}
				};

			// Cost allowance follows the agps setting, speed, course and altitude are required,
			// and a preferred power consumption is set only when device feature 2 is present.
			if (agpsSupported) 
		    {
			    networkPolicy.setCostAllowed(Settings.getInstance().getBoolean("agps"));
			    networkPolicy.setSpeedAndCourseRequired(true);
			    networkPolicy.setAltitudeRequired(true);
			    if (DeviceInfo.getInstance().hasFeature(2))
		        {
		            networkPolicy.setPreferredPowerConsumption(3);
		        }
			    locationProvider = javax.microedition.location.LocationProvider.getInstance(networkPolicy);
			    attachSensorSource();
		    }
		    // Fallback when criteria were not used or matched no provider; clearing agpsSupported
		    // also makes convertFix report the heading as -1.
		    if (locationProvider == null)
		    {
		        locationProvider = 
		            javax.microedition.location.LocationProvider.getInstance((Criteria) null);
				attachSensorSource();			
				agpsSupported = false;
		    }
			if (locationProvider == null) {
				throw new Exception("No LocationProvider found!");
			} 
			// A one-second interval; -1 for timeout and maximum age selects the implementation
			// defaults.
			locationProvider.setLocationListener(locationListener, 1, -1, -1);
			// Stays 2 until the listener sees the first valid fix.
			state = 2;
			locationProvider.enableAltitudeModel( altitudeModelEnabled);	
			// Applied now because enablePressureSensor delegates to the sensorSource that may just have been
			// attached.
			onSettingChanged("alt_values");		
			orientationSensorActive = orientationState.isSensorActive();
		} else {
			// Reusing an existing platform provider only re-attaches the listener; state moves
			// from 3 to 2, and any other value is kept.
			locationProvider.setLocationListener(locationListener, 1, -1, -1);
			if (state == 3) {
				state = 2;
			}
			
			
		}
		} catch (Throwable thrown) {
			// rethrow never returns normally; the throw keyword only satisfies the compiler, and
			// the original throwable, checked or not, reaches the caller of start.
			throw rethrow(thrown);
		}
	}

	/**
	 * Scheduled by the listener on a lost fix and on provider state changes; even a null fix
	 * dispatch runs updateModeState and the state listeners in the base class.
	 */
	public void run() {
		current.dispatchFix((LocationFix) null);
	}

	/**
	 * Holds the listeners lock, which stopSource also takes, so a reset cannot interleave with a
	 * stop; the reset is skipped on devices reporting feature 4.
	 */
	public void resetProvider() {
		if (listeners != null && locationProvider != null) {
			synchronized (listeners) {
				if (!DeviceInfo.getInstance().hasFeature(4)) {
					locationProvider.reset();
				}
			}
		}
	}

	/**
	 * The provider is reset and detached before the fields are cleared, and the null fix goes out
	 * afterwards, so listeners then see getSourceState return 3.
	 */
	protected void stopSource() {
		synchronized (listeners) {
			if (locationProvider != null) {
				resetProvider();
				locationProvider.setLocationListener(null, 0, 0, 0);
				state = 3;
				locationListener = null;
				locationProvider = null;
				sensorSource = null;
				current.dispatchFix((LocationFix) null);
				AppContext.onGpsStopped();
			}
		}
	}

	/**
	 * Consecutive updates without a fix, shared by startSource and the listener; it goes back to 0
	 * after reaching 2.
	 */
	public int failCount;
    /**
     * Whether the previous onTick saw state 1.
     */
    private boolean wasActive = false;

    /**
     * Carries one platform location from the listener thread to the scheduler: the constructor
     * converts it and captures any NMEA extra info, and run merges, logs and dispatches.
     */
    private class FixProcessor implements Runnable {
        private LocationFix fix = null;
        private String nmeaSentence = null;

        public FixProcessor(Location location)
        {
            if (location != null) {
                // convertFix returns null when latitude or longitude lies within 0.0001 of zero,
                // so such an update becomes a miss.
                fix=convertFix(location);
                // A fix is kept only if getQuality is not -1, meaning state was 1, or if getAltitudeMode()
                // is 131072.
                if (fix != null &&(fix.getQuality()!=-1||location.getAltitudeMode()==131072))
                {
                    nmeaSentence = location.getExtraInfo("application/X-jsr179-location-nmea");
                } else {
                    fix=null;
                }
            }
        }

        public void run() {
	            if (fix != null) {
                    try {
	                    // Text of length 10 or less is ignored. Otherwise it is split at each '$'
	                    // into one string per sentence without the '$', and a parser result
	                    // replaces fix through mergeNmea.
	                    if (nmeaSentence != null &&
	                        nmeaSentence.length() > 10)
	                    {
	                        Log.writeNmea(nmeaSentence);
	                        StringTokenizer tokens=new StringTokenizer(nmeaSentence,"$");
	                        int i=0;
	                        String[] nmea=new String[tokens.countTokens()];
	                        while (tokens.hasMoreTokens()){
	                        	nmea[i]=tokens.nextToken();
	                        	i++;
	                        }
	                        NmeaFix p2=nmeaParser.parse(nmea);

	                        if (fix != null && p2 != null){
	                        	fix=mergeNmea(fix,p2);
	                        }
	                    }
                    } catch (Exception e){
                    	// Any failure while parsing or merging drops the whole fix, so this update
                    	// counts as a miss below.
                    	Log.logErrorDetail("ERROR:",e);
                    	fix=null;
                    }
	                if (Log.isNmeaLogActive()) {
	                	// Prefixed with SPEC when the platform provider has an altitude model.
	                	Log.writeNmea(
                            (locationProvider!=null&&locationProvider.hasAltitudeModel()?"SPEC ":"") +
                                DateFormatter.format(new Date())+" LOC: "+fix );
	                }
	                // When this fix has no NMEA data, the fields of the previous NMEA fix are
	                // carried over into a copy, so the previous fix stays as it was.
	                if (fix != null && !(fix instanceof NmeaFix)){
	                	if (lastFix instanceof NmeaFix) {
	                		// current fix doesnt have nmea but last fix did.
	                		fix=mergeNmea(fix,((NmeaFix) lastFix).copy());
	                	}
	                }
	            }
	
	            if (fix != null) {
	            	noFixCount = 0;
		        	// processFix changes the coordinate's altitude in place, so it runs only when
		        	// fix is a different object from lastFix; HeadingTracker and the listeners get
		        	// every fix.
		        	if (lastFix != fix) {
		        		lastFix = fix;
		        		current.processFix(fix);
		        	}
		        	HeadingTracker.addFix(fix);
		            current.dispatchFix(fix);
	            } else {
	            	// A miss resends the previous fix. Misses 1 to 10 in a row resend the stale
	            	// fix, while the 11th resets the count, clears lastFix and dispatches null.
	            	noFixCount ++;
	            	if (noFixCount  > 10) {
	            		noFixCount  = 0;
	            		lastFix = null;
	            	}
		            current.dispatchFix(lastFix);
	            }
        }
    }

    /**
     * The NMEA fix is the result: its coordinate always comes from the platform fix, while course,
     * speed and accuracy replace its values only when usable. Example: a course of 0, NaN or -1
     * keeps the NMEA course, a course of 90 replaces it, and a speed of 0 keeps the NMEA speed.
     */
    private LocationFix mergeNmea(LocationFix fix, NmeaFix p2) {
		p2.setCoordinate(fix.getCoordinate());

		float course=fix.getCourse();
		float kph=fix.getSpeed();
		float vacc=fix.getAccuracy();

		if (!Float.isNaN(course) && (course>0) && (course<=360))
			p2.setCourse(course);
		if (!Float.isNaN(kph) && (kph>0))
			p2.setSpeed(kph);
		if (!Float.isNaN(vacc) && (vacc>0))
			p2.setAccuracy(vacc);
		return p2;
    }

	private LocationFix convertFix(Location loc) {
		final QualifiedCoordinates coordinate = loc.getCoordinates();
		final Integer altitudeCorrection = loc.getAltitudeCorrection();
        
		final FixDetails position = new FixDetails();
		double latitude = coordinate.getLatitude();
		double longitude = coordinate.getLongitude();

		// Near-zero coordinates on either axis count as no fix; for example, a latitude of 0.00005
		// makes this return null.
		if (isZero(latitude) || isZero(longitude)) {
			return null;
		}
		final int satCount = loc.getSatelliteCount();
		final GpsPosition sample = new GpsPosition(coordinate.getLatitude(), coordinate.getLongitude(), coordinate.getAltitude());
		final long time = loc.getFixTime();


		// The heading is used only while agpsSupported; otherwise the course is -1, which
		// mergeNmea's range check skips.
		float tc = agpsSupported ? loc.getHeading() : -1;

		final float speed = loc.getSpeed();
		float acc = coordinate.getHorizontalAccuracy();
		float vacc = coordinate.getVerticalAccuracy();
		// NaN accuracies become 0, which getQuality treats as having no accuracy.
		acc = Float.isNaN(acc) ? 0 : acc;
		vacc = Float.isNaN(vacc) ? 0 : vacc;
		// Stored on each conversion that passes the zero check.
		lastCoords = coordinate;
        
		// Final copies so the anonymous fix can capture them.
		final float accuracy = acc;
		final float verticalAccuracy = vacc;
		final float course = tc;
		final int altMode = loc.getAltitudeMode();
		return new LocationFix() {
            public long getTime() {
                return time;
            }

            public FixDetails getDetails() {
                 return position;
            }

            public Integer getAltitudeCorrection() {
                 return altitudeCorrection;
            }

            public float getAccuracy() {
                return accuracy;
            }

			public float getVerticalAccuracy() {
				return verticalAccuracy;
			}

            public GpsPosition getCoordinate() {
            	return sample;
            }

            public float getCourse() {
                return course;
            }

            public float getSpeed() {
                return speed;
            }

        public boolean isValid() {
            return true;
        }

		// Reads the provider's state field at call time, not a captured value, so a fix reports -1
		// once state is no longer 1. Example with satellites: accuracy 40 and 5 satellites give 4,
		// and accuracy 200 with 3 give 2. The last test is accuracy below 1500 or more than two
		// satellites, so accuracy 2000 with 3 satellites gives 1. A satCount of -1 grades by
		// accuracy alone.
		public int getQuality(){
			boolean hasAccuracy = accuracy > 0;
			if(satCount != -1){
				if(state == 1){
					if(hasAccuracy && accuracy < 50 && satCount > 4){
						return 4;
					} else if(hasAccuracy && accuracy < 150 && satCount > 3){
						return 3;
					} else if(hasAccuracy && accuracy < 300 && satCount > 2){
						return 2;
					} else if(hasAccuracy && accuracy < 1500 || satCount > 2){
						return 1;
					}
					return 0;
				}
			}else{
				if(state == 1){
					if(hasAccuracy && accuracy < 50){
						return 4;
					} else if(hasAccuracy && accuracy < 150){
						return 3;
					} else if(hasAccuracy && accuracy < 300){
						return 2;
					} else if(hasAccuracy && accuracy < 1500){
						return 1;
					}
					return 0;
				}
			}
			return -1;
		}
		public int getSatelliteCount(){
			return satCount;
		}
		public int getLocationMethod(){
			return altMode;
		}
		// The state part shows the provider's state at the time of the call.
		public String toString(){
			return 	"lat="+sample.getLatitude()+";lon="+sample.getLongitude()+ 
				";alt="+sample.getAltitude()+
				";accuracy="+accuracy+
				";course="+course+
				";speed="+speed+
				";satellites="+satCount+
				";state="+state+
				";vertical_accuracy="+verticalAccuracy;
		}
	};
	}
    /**
     * An open interval of 0.0001 on both sides of zero.
     */
    private static boolean isZero(double d) {
		return -0.0001 < d && d < 0.0001;
	}

	// Rethrows any throwable without having to declare checked exceptions.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
