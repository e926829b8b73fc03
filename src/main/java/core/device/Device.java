package core.device;

import javax.microedition.midlet.MIDlet;

import shared.onyx.platform.AudioService;
import shared.onyx.platform.Geocoder;

/** The device's services for platform-independent code: audio, geocoder and media (camera, gallery). */
public class Device {
	private static final Device instance = new Device();

	private final AudioService audio = new AudioService();
	private final MediaManager media = new MediaManager();

	public static Device getInstance() {
		return instance;
	}

	public AudioService getAudio() {
		return audio;
	}

	/** Null when the device has no geocoding service. */
	public Geocoder getGeocoder() {
		return Geocoder.isAvailable() ? new Geocoder(MIDlet.getActivityContext()) : null;
	}

	public MediaManager getMediaManager() {
		return media;
	}
}
