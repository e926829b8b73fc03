package fendelor.mapindex;

/**
 * What the map index knows about a map: the message shown when it is opened ({0} stands for the
 * date of its data).
 */
public class MapInfo {
	private final String startupMessage;

	public MapInfo(String startupMessage) {
		this.startupMessage = startupMessage;
	}

	public String getStartupMessage() {
		return startupMessage;
	}
}
