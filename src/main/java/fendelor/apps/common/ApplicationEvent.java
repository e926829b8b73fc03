package fendelor.apps.common;

/** A kind of app event (track opened, recording started, ...). */
public final class ApplicationEvent {

	private final String name;

	public ApplicationEvent(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
