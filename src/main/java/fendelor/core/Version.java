package fendelor.core;

/** An app version "major.minor.patch"; an empty or missing text is 0.0.0 (older than any). */
public class Version {

	private final int[] parts = new int[3];
	private final String text;

	public Version(String text) {
		this.text = text != null ? text.trim() : "";
		String[] p = this.text.split("\\.");
		for (int i = 0; i < p.length && i < parts.length; i++) {
			try {
				parts[i] = Integer.parseInt(p[i].trim());
			} catch (NumberFormatException e) {
				parts[i] = 0;
			}
		}
	}

	private int compareTo(Version other) {
		for (int i = 0; i < parts.length; i++)
			if (parts[i] != other.parts[i])
				return parts[i] < other.parts[i] ? -1 : 1;
		return 0;
	}

	public boolean isOlderThan(Version other) {
		return compareTo(other) < 0;
	}

	/** Whether going from this version to the other changes the major number. */
	public boolean isMajorUpgrade(Version other) {
		return other.parts[0] > parts[0];
	}

	public String toString() {
		return text;
	}
}
