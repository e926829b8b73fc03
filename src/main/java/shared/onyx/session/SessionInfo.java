/*
 * Immutable pair of a sensor's name and address, printed together by toString.
 */
package shared.onyx.session;

/** One sensor: its name and its (Bluetooth) address. */
public class SessionInfo {
	private final String name;
	private final String address;

	public SessionInfo(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public String toString() {
		// Concatenation prints a null field as "null", e.g. "HRM (null)".
		return name + " (" + address + ")";
	}
}
