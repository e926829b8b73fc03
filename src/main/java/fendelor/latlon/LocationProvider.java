/*
 * Base for location sources. Subclasses supply startSource, stopSource, getSourceState and
 * getLastFix, while this class owns the listener lists and the fan-out. The static current
 * instance is the active provider: getInstance runs initGpsSource once, and createProvider builds
 * the subclass for providerType, registers the location settings and applies each one at once.
 * Every fix or status dispatch first updates the mode state and sound cues, then notifies state
 * listeners, then fix listeners in descending priority. start and stop set overrideState for one
 * dispatch so it reports a forced state. processFix adjusts altitude according to the alt_values
 * mode.
 */
package fendelor.latlon;

import java.util.Vector;

import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import onyx.platform.PlatformInfo;
import shared.onyx.app.Log;
import shared.onyx.app.ChoiceList;
import shared.onyx.app.PropertyDescriptor;
import shared.onyx.app.SettingListener;
import shared.onyx.elevation.ElevationModel;
import shared.onyx.service.ServiceLocator;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.FixListener;
import shared.onyx.geo.LocationFix;
import shared.onyx.geo.LocationSource;
import shared.onyx.lang.StringTable;
import shared.onyx.math.SmoothingFilter;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppService;
import fendelor.apps.common.DeviceInfo;
import fendelor.audio.cues.SoundCues;
import fendelor.gps.NmeaLocationProvider;
import fendelor.dialogs.Dialogs;
import app.map.GpsIndicator;
import shared.onyx.data.FileUtils;
import fendelor.rating.Settings;
import fendelor.rating.Statistics;

/**
 * A LocationProvider notifies location listeners and state listeners
 * when location updates or state changes are received.
 */
public abstract class LocationProvider implements SettingListener, LocationSource, AppService {

    /**
     * Created by initGpsSource and used by processFix in altitude mode 2.
     */
    private static TrackWriter trackWriter;
    /**
     * Time of the last indicator toggle, for the 500 ms throttle in blinkTick.
     */
    private static long lastBlinkTime;
    /**
     * Static, so it is shared across provider instances, for example after createProvider switches
     * type.
     */
    private static long lastState;

    /**
     * 0 until initGpsSource succeeds; createProvider compares it with the requested type to decide
     * whether to replace current.
     */
    public static int providerType;
    public static LocationProvider current;
    
    /**
     * Set from alt_adjustment only for values from -99 to 99.
     */
    protected static int altitudeAdjustment;
	/**
	 * Lets initGpsSource run at most once until shutdown or a type-0 createProvider clears it.
	 */
	protected static boolean initialized;

	private boolean started;

	/**
	 * Null when alt_filter is 0; replaced on each alt_filter change.
	 */
	private SmoothingFilter altitudeFilter;

	/**
	 * Mirrors the alt_values setting; processFix reads it.
	 */
	protected int altitudeMode;
    
    
    /**
     * Kept in descending priority order by addLocationListener; also the lock for listener changes
     * and, in Jsr179LocationProvider, for reset and stop.
     */
    protected Vector listeners = new Vector();
    
    

    /**
     * -1 means no override; start and stop set it only for the span of one status dispatch.
     */
    private int overrideState = -1;

    private Vector stateListeners = new Vector();
    
	/**
	 * Does nothing unless started. The source is stopped first, then one status event reports
	 * state 7 through the override, and the finally block restores -1 even if that dispatch
	 * throws.
	 */
	public void stop(){
		if(!started){
			return;
		}
		
		started = false;
		stopSource();
		try{ 
			overrideState = 7;
			dispatchStatus(this);
		}finally{
			overrideState = -1;
		}
	}

	/**
	 * The override state is reported once before the source starts and then cleared; defaultState
	 * is passed to startSource. If startSource throws, started stays false and the start counter
	 * is not incremented, so a later start tries again.
	 */
	public void start(int defaultState, int overrideState){
		if(started)return;
		try{
			this.overrideState = overrideState;
			dispatchStatus(this);
		}finally{
			this.overrideState = -1;
		}
		startSource(defaultState);
		started = true;
		
		Statistics.getInstance().gpsStartCount++;
    }

	public boolean enableOrientationSensor( boolean force ) {
		return false;
	}
	
	public boolean enablePressureSensor( boolean force ) {
		return false;
	}
	
	protected abstract void startSource(int defaultState);

	public boolean usesOrientation() {
		return false;
	}

	public boolean isListening() {
		return false;
	}

	/**
	 * Reports state 5 while the source starts.
	 */
	public void startWithDefault(int maxState) {
		start(maxState, 5);
	}

	/**
     * Gets the current availability state of the LocationProvider object.
     */
	public int getState() {
		// An override takes precedence over whatever the source reports.
		return overrideState != -1 ? overrideState : getSourceState();
	}

	public static void shutdown() {
		// Clearing initialized makes the next getInstance rerun initGpsSource, and the listener
		// list is emptied so the old instance notifies no one.
		initialized = false; 
		if (current != null) {
			current.stop();
			if (current.listeners != null) {
				current.listeners.removeAllElements();
			}
			current = null;
		}
	}

    /**
     * Gets an instance of the LocationProvider object. I.e. it
     * sets up the location source.
     * <p>
     * @return the location provider or null if none is available
     */
	public static LocationProvider getInstance() 
    throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		// After a failed init providerType is 0, and with no current provider createProvider
		// builds nothing and returns null.
		initGpsSource();
		
		return createProvider(providerType);
	}

	public static LocationProvider createProvider(int providerType) 
    throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		// On a type change the old provider is stopped and its listener list kept for the new
		// instance; requesting the current type returns current as is, without registering
		// settings again.
		Vector list = null;
		if (current != null && LocationProvider.providerType != providerType) {
			current.stop();
			list = current.listeners;
			current = null;
		}
		if (current == null) {
			LocationProvider.providerType = providerType;
			// Type 0 is what a failed initGpsSource leaves, which must run again next time.
			initialized = providerType != 0;
			switch (LocationProvider.providerType) {
				case 1:
					current = new NmeaLocationProvider();
					LocationProvider.providerType = 1;
					break;
				case 2:
					current = (LocationProvider) Class.forName("fendelor.latlon.Jsr179LocationProvider").newInstance();
					LocationProvider.providerType = 2;
					break;
				case 3:
                    // Prefers gps.trk in the app directory and falls back to gps.txt when it does
                    // not exist.
                    String file = AppContext.getInstance().getPath("app") + "/gps.trk";
					if (!FileUtils.exists(file)) {
						file = AppContext.getInstance().getPath("app") + "/gps.txt";
					}
					current = new NmeaLocationProvider(file, false);
					LocationProvider.providerType = 3;
					break;
				case 4:
					// providerType already holds 4 from the assignment above.
					current = new NmeaLocationProvider("comm:AT5;baudrate=9600", true);
					break;
				default:
					break;
			}
			if (current != null) {
				// Inherited listeners are moved over only when the new instance has none of its
				// own.
				if (list != null && current.listeners.size() == 0) {
					current.listeners = list;
				}
	            // Each setting given current as its listener is applied by an immediate
	            // onSettingChanged call, so the stored value takes effect without waiting for a
	            // change.
	            Settings.getInstance().register("alt_adjustment",
		                          "" + DeviceInfo.getInstance().defaultAltitudeAdjustment(),
		                          new PropertyDescriptor(72,
		                                     3,
		                                     2,
		                                    	   StringTable.altAdjustmentTitle,
		                                    	   StringTable.altAdjustmentText,
		                                     null,
		                                     current));
				current.onSettingChanged("alt_adjustment");

				// agps and use orientation have no listener. Jsr179LocationProvider reads agps when it builds its
				// provider and reads use orientation on each usesOrientation call.
				Settings.getInstance().register("agps",
	                    "true",
	                    new PropertyDescriptor(8,
	                               2,
	                               162,
	                               StringTable.agpsTitle,
	                               StringTable.agpsText));	                    

				Settings.getInstance().register("use orientation",
	                    "true",
	                    new PropertyDescriptor(8,
	                               2,
	                               2,
	                               StringTable.useOrientationTitle,
	                               StringTable.useOrientationText));	                    

                Settings.getInstance().register("coordinate format",
                        "0",
                        new PropertyDescriptor(8,
                                   1,
                                   2,
                                   StringTable.coordinateFormatTitle,
                                   StringTable.coordinateFormatText,
                                   new ChoiceList(AltitudeSample.FORMAT_LIST),
                                   current));
            	current.onSettingChanged("coordinate format");


                String[] list2;
                // The alt_values choice list has a third entry only with a barometer, which
                // matches the barometer check for mode 2 in onSettingChanged.
                if (DeviceInfo.getInstance().hasBarometer) {
                    list2 = new String[3];
                    list2[0] = "GPS";
                    list2[1] = "H\u00f6henmodell";
                    list2[2] = "Luftdruck";
                } else {
                    list2 = new String[2];
                    list2[0] = "GPS";
                    list2[1] = "H\u00f6henmodell";
                }
				Settings
                    .getInstance()
                    .register(
                                "alt_values",
                                "0",
                                new PropertyDescriptor(
                                           8,
                                           3,
                                           2,
                                           StringTable.altValuesTitle,
                                           StringTable.altValuesText,
                                           new ChoiceList(list2),
                                           current));
                                           current.onSettingChanged("alt_values");
                                   
				// Registered only when the static isAltitudeModelSupported() returns true. The value reaches the provider
				// through enableAltitudeModel.
				if (javax.microedition.location.LocationProvider.isAltitudeModelSupported()) {
					Settings.getInstance().register("special.altitude.filter",
							"true",
							new PropertyDescriptor(8,
                                       2,
                                       2,
                                       StringTable.altitudeFilterSpecialTitle,
                                       StringTable.altitudeFilterSpecialText,
                                       PropertyDescriptor.yesNoOptions,
                                       current));
					current.onSettingChanged("special.altitude.filter");
		        }
                // Four choices mapped to indices 0 to 3 in onSettingChanged; the default is 1.
                String[] list3;
	            list3 = new String[4];
	            list3[0] = StringTable.altFilterOff;
	            list3[1] = StringTable.altFilterLow;
	            list3[2] = StringTable.altFilterMedium;
	            list3[3] = StringTable.altFilterHigh;
				Settings
               .getInstance()
               .register(
               			   "alt_filter",
                           "1",
                           new PropertyDescriptor(
                                      8,
                                      3,
                                      2,
                                      StringTable.altFilterTitle,
                                      StringTable.altFilterText,
                                      new ChoiceList(list3),
                                      current ));

				current.onSettingChanged("alt_filter");

				// Registered without a listener object, so the call below is what applies the
				// stored value now.
				Settings.getInstance().register("local_dist",
	                    "false",
	                    new PropertyDescriptor(8,
	                               2,
	                               162,
	                               StringTable.localDistTitle,
	                               StringTable.localDistText));

				current.onSettingChanged("local_dist");

			}
		}
		return current;
	}

	public static int getProviderType(){
		return providerType;
	}

    /**
	 * Adds the specified location listener to the location provider.
     *
     * @param listener the  listener of location events
     */
public void addLocationListener(FixListener listener) {
			// Insertion keeps the list in descending priority: the new listener goes before the
			// first one whose priority is less than or equal to its own. Example: priorities 9, 5
			// and 1 plus a new 5 give 9, new 5, old 5, 1. A listener already present is not added
			// again.
			synchronized (this.listeners) {
				if (!this.listeners.contains(listener)) {
					int index = 0;
					while(index < listeners.size()){
						FixListener l = (FixListener) listeners
                        .elementAt(index);
						if (l != null && l.getPriority() <= listener.getPriority()) {
							break;
						}
						index++;
					}
					this.listeners.insertElementAt(listener, index);
				}
			}
		}
	public void removeLocationListener(FixListener listener) {
			synchronized (this.listeners) {
			this.listeners.removeElement(listener);
			}
		}
	
	public void addStateListener(StateListener listener) {
		// State listeners keep insertion order, without duplicates.
		synchronized (this.stateListeners) {
			if (!this.stateListeners.contains(listener)) {
				this.stateListeners.addElement(listener);
			}
		}
	}
	
	public void removeStateListener(StateListener listener) {
		synchronized (this.stateListeners) {
			this.stateListeners.removeElement(listener);
		}
	}
    /**
     * Gets the latest valid Location object.
     * <p>
     * @return the last fix or null if no valid Location information is available.
     */
	public abstract LocationFix getLastFix();

	/** Position of the last fix, or null. */
	public AltitudeSample getLastPosition() {
		// Null when the subclass has no fix.
		LocationFix fix = getLastFix();
		return fix != null ? fix.getCoordinate() : null;
	}

	/** The source cannot deliver positions on this device (no receiver, or switched off). */
	public boolean isUnavailable() {
		return false;
	}

	
	
	/**
	 * The elevation lookup returns two ints; the first replaces the altitude when the fix altitude
	 * is zero or below, or when the second is under 40. Returns true only when the altitude was
	 * replaced; a failed lookup is printed and returns false.
	 */
	private boolean applyCachedAltitude(LocationFix location) {
	    ElevationModel locator = ServiceLocator.getDefault();
	    AltitudeSample sample = location.getCoordinate();
	    if (locator != null && sample != null) {
	        try
	        {
		    	int[] list = locator.lookup(sample);
		    	int value = list[0];
                int act = list[1];
		    	if ((sample.getAltitude() <= 0) || (act < 40)) {
		    		sample.setAltitude(value);
		    		return true;
		    	}
	        }
	        catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}

	    }
		return false;
	}

	/**
	 * The filter weight is 100 divided by the integer vertical accuracy: accuracy 20 gives 5,
	 * accuracy 150 gives 0, and no accuracy gives 1. Negative results are clamped to 0 before the
	 * offset is added, so an altitude of -12 with offset 5 becomes 5.
	 */
	private void applyAltitudeOffset(LocationFix location, float offset) {
        if(location == null || !location.isValid())
            return;
		AltitudeSample sample = location.getCoordinate();
		int value = (int) sample.getAltitude();
        int accuracy = ((int) location.getVerticalAccuracy());
        int l = accuracy > 0 ? 100 / accuracy : 1;
        if (altitudeFilter != null) {
        	value = altitudeFilter.filter(value, l);
        }
        value = value < 0 ? 0 : value; 
		sample.setAltitude(value + offset);
	}


	/**
	 * Generic routine to apply various updates to a fix,
	 * such as the altitude correction.
	 * 
	 * @param location
	 */
	protected void processFix(LocationFix location) {
		// The offset is applied first in every mode; in mode 1 a successful lookup then overwrites
		// the adjusted altitude, and in mode 2 the fix is also written by trackWriter when it
		// exists.
		applyAltitudeOffset(location, altitudeAdjustment);
		if (altitudeMode == 1) {
			if (applyCachedAltitude(location)) {
				return;
			}
		}
		else if (altitudeMode == 2) {
		    if (trackWriter != null) {
		        trackWriter.write(location);
		    }
		    return;
		}
	}

    /**
     * Jsr179LocationProvider returns null here once its platform provider is gone, so listeners
     * then receive a null fix.
     */
    public static void resendLastFix() {
        if (current != null) {
            try {
                current.dispatchFix(current.getLastFix());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	/**
	 * State 4 is ignored entirely and does not update lastState. Every other state except 1 resets
	 * HeadingTracker.sampleCount. fixLost plays only on a change from 1 to 2 or 3, so a change
	 * from 1 to 7 is silent. A state dispatch and a fix dispatch may run on two scheduler threads at
	 * once: synchronized, only one of them sees the change (one cue).
	 */
	private synchronized void updateModeState() {

		int cs = this.getState();
		if (cs == 4) return;
		if (cs != 1) {
			HeadingTracker.sampleCount = 0;
		}
		if (lastState != cs) {
			if (cs == 1){
				SoundCues.fixGained.play();
			} else if (lastState == 1 && (cs == 2 || cs == 3)) {
				SoundCues.fixLost.play();
			}
		}
		lastState = cs;

	}

	/**
	 * Calls stateChanged on each state listener in insertion order.
	 */
	private void notifyStateListeners() {
		int index = 0;
		while(index < stateListeners.size()){
			StateListener listener = (StateListener) stateListeners.elementAt(index);
			listener.stateChanged();
			index++;
		}
	}

	/**
	 * dispatch the current location to the listeners.
	 */
	protected void dispatchFix(LocationFix location) {
		dispatchToListeners(this, location);
	}
    /**
     * Used for dispatching status change events.
     * @param source the Location Provider which is the source of the event
     */
	protected void dispatchStatus(LocationProvider source) {
		dispatchToListeners(source,null);
	}

    /**
     * Notifies the state listeners and the location listeners.
     * @param source the Location Provider which is the source of the event
     * @param location the location is set to null to signify status events.
     */
	private void dispatchToListeners(LocationProvider source, LocationFix location) {
		// Mode state and sound cues are updated before any listener runs. Fix listeners are called
		// in list order, and one that throws is logged while the rest still run.
		updateModeState();
		notifyStateListeners();
		FixListener loc = null;
		int index = 0;
		while (index < listeners.size()) {
			try {
				loc = (FixListener) listeners.elementAt(index);
				if(loc!=null){
					loc.locationChanged(source,location);
				}
			// we catch this in order to ensure that all the listeners get
			// called
			} catch (Exception e) {
				e.printStackTrace();
                Log.logErrorDetail("Notify LocationListener failed! " + loc, e);
			}
			index ++;
		}
	}

    /**
     * Toggles the indicator at most once per 500 ms and only while a blink is pending; with calls
     * 200 ms apart and a blink pending each time, every third call toggles.
     */
    public static void blinkTick() {
		long now = System.currentTimeMillis();
		if ((now - lastBlinkTime) > 500L
				&& GpsIndicator.blinkPending) {
			 GpsIndicator.visible = ! GpsIndicator.visible;
			 GpsIndicator.blinkPending = false;
			lastBlinkTime = now;
		}
	}
    
    protected abstract int getSourceState();

	protected abstract void stopSource();

	public void onTick() {
	}

	/**
	 * Synchronized. altitudeAdjustment and AltitudeSample.format are static and shared by every
	 * instance.
	 */
	public synchronized void onSettingChanged(String key) {
		if (key.equals("alt_adjustment")) {
			// Values outside -99 to 99 are ignored and the previous adjustment stays, so 150 keeps
			// the old value while -40 is applied.
			int value = Settings.getInstance().getInt("alt_adjustment");
			if (value < 100 && value > -100) {
				altitudeAdjustment = value;
			}
		} else if (key.equals("coordinate format")) {
			AltitudeSample.format = AltitudeSample.parseFormat(Settings.getInstance().getString("coordinate format"));
		} else if (key.equals("alt_values")) {
			altitudeMode = Settings.getInstance().getInt("alt_values");
			// Mode 2 calls enablePressureSensor(true) only with a barometer. Modes 0, 1 and mode 2 without a
			// barometer call enablePressureSensor(false). Other values return without a call.
			switch (altitudeMode) {
				case 0:
					enablePressureSensor(false);
					return;
				case 1:
					break;
				case 2:
					if (DeviceInfo.getInstance().hasBarometer) {
						enablePressureSensor(true);
						return;
					}
					break;
				default:
					return;
			}
			enablePressureSensor(false);
		} else if (key.equals("special.altitude.filter")) {
			// Routed through current rather than this, so the active provider and its platform
			// source get the flag.
			if (current != null) {
				current.enableAltitudeModel(Settings.getInstance().getBoolean("special.altitude.filter"));
			}
		} else if (key.equals("alt_filter")) {
			// Choices 1 to 3 select windows of 10, 30 and 100; an unknown value keeps the current
			// filter.
			switch (Settings.getInstance().getInt("alt_filter")) {
				case 0:
					altitudeFilter = null;
					break;
				case 1:
					altitudeFilter = new SmoothingFilter(10);
					break;
				case 2:
					altitudeFilter = new SmoothingFilter(30);
					break;
				case 3:
					altitudeFilter = new SmoothingFilter(100);
					break;
				default:
					break;
			}
		} else if (key.equals("local_dist")) {
			// Written to a static field of the platform location class, so it applies to every
			// provider.
			javax.microedition.location.LocationProvider.localDistance = Settings.getInstance().getBoolean("local_dist");
		}
	}

    public boolean equals(Object object) {
        // Equality goes by toString, so any two instances that keep this toString are equal; the
        // constant hashCode stays consistent with that.
        return object != null && toString().equals(object.toString());
    }

    public int hashCode() {
        return 1;
    }

    public String toString() {
        return "LocationProvider";
    }

    public String getName() {
        return StringTable.locationProviderName;
    }
    
	private static void initGpsSource() 
    {
		// providerType is set to 0 first, so an exception leaves it at 0 and initialized false.
		if (initialized) return;
		providerType = 0;
		try 
	    {
		    ChoiceList options;
		    if ((System.getProperty("com.sonyericsson.imei")== null))
		    {
		        options = new ChoiceList(StringTable.gpsSourceOptions);
		    }
		    else
		    {
		        options = new ChoiceList(StringTable.gpsSourceOptionsSonyEricsson);
		    }
			// Forces the gps source setting back to 0 whenever another value is chosen, after
			// offering an external app in a confirm dialog where the platform supports market
			// links.
			SettingListener listener = new SettingListener(){
		    	public void onSettingChanged(String key){
					int value = Settings.getInstance().getInt(key);
					if (value != 0) {
						if (PlatformInfo.supportsMarketLinks()) {
							Dialogs.showConfirm(
                                   StringTable.externalGpsTitle,
                                   StringTable.externalGpsPrompt,
                                   new CommandListener() {

								public void commandAction(Command c, Displayable d) {
									if (c == Dialogs.okCommand) {
										Dialogs.openPlatformRequest("market://details?id=de.mobilej.btgps");
									}
								}
							});
						}
						Settings.getInstance().set( key, "0");
					}
		      	}
		    };

		    // The option list depends on the same system property that sets agpsSupported in
		    // Jsr179LocationProvider.
		    Settings.getInstance().register("gps source", "0",
                      new PropertyDescriptor(72,
                          3,
                          DeviceInfo.getInstance().extraSettingFlags | 2,
                          StringTable.gpsSourceTitle,
                          StringTable.gpsSourceText,
                          options,
                          listener));			
			// A nonzero stored value is reset, so only source 0 is ever in effect.
			if (Settings.getInstance().getInt("gps source") != 0) {
				Settings.getInstance().set("gps source", "0");
			}
			// After a successful init the type is always 2, so getInstance builds Jsr179LocationProvider.
			providerType = 2;
			initialized = true;
		    trackWriter=new TrackWriter(ServiceLocator.getDefault(),
                                    Settings.getInstance());

		}
		catch (Exception e)
	    {
	    	Log.logErrorDetail("LocationProvider init", e);
	    }
	}

    /**
     * State 7 is the value stop reports through its override.
     */
    public static boolean isOffState(int state) {
        return state == 3 || state == 7;
    }

	public abstract void enableAltitudeModel(boolean enabled);
	
}
