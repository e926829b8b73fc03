/*
 * Finds paired Bluetooth devices and reads heart-rate measurements from the chosen one over a GATT
 * connection, reporting states and values to a SessionListener. The query method lists bonded
 * devices. The start method closes any earlier connection, arms a timeout on the main looper,
 * connects, discovers services and turns on measurement notifications. The first measurement
 * cancels the timeout. Each measurement is passed on with the current time. The gatt and timeout
 * fields are shared between the synchronized start and close methods and the callback thread.
 */
package platform.session;

import java.util.Set;
import java.util.UUID;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import javax.microedition.midlet.MIDlet;

import shared.onyx.session.Session;
import shared.onyx.session.SessionInfo;
import shared.onyx.session.SessionListener;

/**
 * Stand-in for the heart-rate sensor session: a Bluetooth LE heart-rate belt (GATT service
 * 0x180D, measurement 0x2A37) among the paired devices. Without Bluetooth nothing is found.
 */
class HeartRateSession implements Session {
	private static final UUID SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	private static final UUID MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	/**
	 * Writing ENABLE_NOTIFICATION_VALUE to this descriptor makes the belt send measurements.
	 */
	private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private Runnable timeout;

	public String getName() {
		return "Herzfrequenz (Bluetooth)";
	}

	private static BluetoothAdapter adapter() {
		Context ctx = MIDlet.getActivityContext();
		BluetoothManager bm = ctx == null ? null : (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
		return bm == null ? null : bm.getAdapter();
	}

	public void query(SessionListener listener, int flags) {
		BluetoothAdapter a = adapter();
		try {
			Set<BluetoothDevice> paired = a == null ? null : a.getBondedDevices();
			// With no adapter or no device list, the listener gets a single onInfo(null, false).
			if (paired == null) {
				listener.onInfo(null, false);
				return;
			}
			// Every bonded device is offered, not only heart-rate belts, and a device without a
			// name is listed by its address.
			for (BluetoothDevice d : paired)
				listener.onInfo(new SessionInfo(d.getName() == null ? d.getAddress() : d.getName(), d.getAddress()), true);
		} catch (SecurityException e) {
			listener.onInfo(null, false);
		}
	}

	public synchronized void start(final SessionListener listener, SessionInfo info, long timeoutMs) throws Exception {
		// Drops an earlier connection and its pending timeout, so at most one gatt is held.
		close();
		BluetoothAdapter a = adapter();
		if (a == null || info == null)
			throw new IllegalStateException("Bluetooth nicht verfügbar");
		listener.onStateChanged(2, info.getName());
		// Runs unless a measurement arrives first, and closes the connection before reporting.
		timeout = new Runnable() {
			public void run() {
				close();
				listener.onStateChanged(4, "timeout");
			}
		};
		handler.postDelayed(timeout, timeoutMs);
		// With autoConnect set to true, Android connects whenever the belt comes into range
		// instead of failing at once.
		gatt = a.getRemoteDevice(info.getAddress()).connectGatt(MIDlet.getActivityContext(), true, new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					g.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					listener.onStateChanged(4, "disconnected");
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				BluetoothGattService s = g.getService(SERVICE);
				BluetoothGattCharacteristic m = s == null ? null : s.getCharacteristic(MEASUREMENT);
				if (m == null) {
					listener.onStateChanged(4, "no heart rate service");
					return;
				}
				// Notifications need both the local flag and the descriptor write on the belt.
				g.setCharacteristicNotification(m, true);
				BluetoothGattDescriptor d = m.getDescriptor(CONFIG);
				if (d != null) {
					d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					g.writeDescriptor(d);
				}
				listener.onStateChanged(1, "waiting");
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
				byte[] v = c.getValue();
				// At least the flag byte and one value byte are required. Example: {0x01, 0x2C,
				// 0x01} has bit 0 set and gives 0x2C | 0x01 << 8 = 300, while {0x00, 0x48} gives
				// 72.
				if (v == null || v.length < 2)
					return;
				// flag bit 0: the value is 16 bit
				int bpm = (v[0] & 1) != 0 && v.length >= 3 ? (v[1] & 0xFF) | (v[2] & 0xFF) << 8 : v[1] & 0xFF;
				// Locks the session because start and close change timeout on other threads, and
				// only the first measurement finds it set.
				synchronized (HeartRateSession.this) {
					if (timeout != null) {
						handler.removeCallbacks(timeout);
						timeout = null;
					}
				}
				listener.onStateChanged(3, "active");
				listener.onValue(System.currentTimeMillis(), bpm);
			}
		});
	}

	/**
	 * Clears each field after releasing it, so a second call does nothing.
	 */
	public synchronized void close() {
		if (timeout != null) {
			handler.removeCallbacks(timeout);
			timeout = null;
		}
		if (gatt != null) {
			try {
				gatt.close();
			} catch (SecurityException e) {
				// nothing open that could be closed
			}
			gatt = null;
		}
	}
}
