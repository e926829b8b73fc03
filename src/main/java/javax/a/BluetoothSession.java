package javax.a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import javax.microedition.midlet.MIDlet;

/**
 * The Bluetooth session of the app (external GPS devices): made once when the MIDlet is asked
 * for "Bluetooth", kept in instance, closed by release().
 */
public class BluetoothSession {
	public static BluetoothSession instance;
	private BluetoothAdapter adapter;

	public BluetoothSession() {
		Context ctx = MIDlet.getActivityContext();
		BluetoothManager bm = ctx == null ? null : (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = bm == null ? null : bm.getAdapter();
		instance = this;
	}

	/** Stops a running device search and lets the adapter go. */
	public void release() {
		try {
			if (adapter != null && adapter.isDiscovering())
				adapter.cancelDiscovery();
		} catch (SecurityException ex) {
			// no Bluetooth permission: nothing runs that could be stopped
		}
		adapter = null;
	}
}
