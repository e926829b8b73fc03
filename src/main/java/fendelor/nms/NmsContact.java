package fendelor.nms;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.TaskScheduler;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.GeoPoint;

/**
 * A contact of the NMS feature: name, address and the position of a message. The statics start,
 * refresh and release the phone's contact list that names the addresses.
 */
public class NmsContact {
	private final NmsMessage message;

	public NmsContact(NmsMessage message) {
		this.message = message;
	}

	public String getName() {
		return message.getName();
	}

	public String getAddress() {
		return message.getAddress();
	}

	public GeoPoint getPosition() {
		return toPoint(message.getLocation());
	}

	/** True when both addresses are the same phone number. */
	public static boolean verify(String first, String second) {
		return NmsMessage.isSameNumber(first, second);
	}

	/** Enables the contact list (the phone's contacts when usePim) and loads it in the background. */
	public static void start(boolean usePim) {
		NmsMessage.setEnabled(usePim);
		if (usePim) {
			TaskScheduler.schedule(new BackgroundTask() {
				@Override
				public void doInBackground() {
					NmsMessage.getEntries();
				}

				@Override
				public void onFinished() {
					if (error != null)
						Log.logErrorDetail("NMS contacts", error);
				}
			});
		}
	}

	/** Reads the phone's contacts again (refresh) and stores the list. */
	public static void syncPim(boolean refresh) {
		NmsMessage.loadEntries(refresh);
	}

	public static void release() {
		NmsMessage.cancelLoading();
		NmsMessage.reset();
		NmsMessage.setEnabled(false);
	}

	static GeoPoint toPoint(AltitudeSample sample) {
		return sample == null || !sample.isValid() ? null : sample;
	}

	static AltitudeSample toSample(GeoPoint point) {
		if (point == null || point instanceof AltitudeSample)
			return (AltitudeSample) point;
		return new AltitudeSample(point.getLatitude(), point.getLongitude(), point.getAltitude());
	}
}
