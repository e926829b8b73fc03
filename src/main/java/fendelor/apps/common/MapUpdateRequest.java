package fendelor.apps.common;

/** A request to look for new maps; forced looks again although the list is up to date. */
public class MapUpdateRequest {

	private boolean force;

	public MapUpdateRequest setForce(boolean force) {
		this.force = force;
		return this;
	}

	public boolean isForce() {
		return force;
	}

	/** A forced update changes the maps without asking; otherwise the user confirms. */
	public boolean needsConfirmation() {
		return !force;
	}
}
