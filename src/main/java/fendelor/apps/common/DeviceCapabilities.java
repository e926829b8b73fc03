package fendelor.apps.common;

import javax.microedition.midlet.MIDlet;

import android.app.ActivityManager;
import android.content.Context;

/** What the device can do for the map screen. */
public class DeviceCapabilities {

	private static DeviceCapabilities instance;

	/** OpenGL ES 2 is there for the 3D map. */
	public final boolean supports3d;

	private DeviceCapabilities() {
		Context c = MIDlet.getActivityContext();
		ActivityManager am = c != null ? (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE) : null;
		supports3d = am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}

	public static synchronized DeviceCapabilities getInstance() {
		if (instance == null)
			instance = new DeviceCapabilities();
		return instance;
	}

	/** Whether bit n of the app's capabilities (Application.getCapabilities()) is set. */
	public static boolean hasCapability(int n) {
		AppContext ctx = AppContext.getInstance();
		return ctx != null && (ctx.getCapabilities() & (1 << n)) != 0;
	}
}
