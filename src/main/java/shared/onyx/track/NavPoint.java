package shared.onyx.track;

import shared.onyx.app.StringList;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.overlay.OverlayItem;
import shared.onyx.overlay.OverlayTypes;

/**
 * A navigation point of a track shown as an overlay: its position and the path that leads from
 * the track to it (the path's last point is its end on the far side).
 */
public class NavPoint implements OverlayItem {

	/** The points of the connecting path. */
	public static class Path {
		private final StringList<AltitudeSample> points = new StringList<AltitudeSample>();

		public StringList<AltitudeSample> getPoints() {
			return points;
		}
	}

	private String name;
	private AltitudeSample position;
	private final Path geometry = new Path();

	public NavPoint(String name, AltitudeSample position) {
		this.name = name;
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public void setPosition(AltitudeSample position) {
		this.position = position;
	}

	public Path getGeometry() {
		return geometry;
	}

	@Override
	public int getTypeId() {
		return OverlayTypes.Registry.getInstance().navPoint.getId();
	}

	@Override
	public String toString() {
		return name + " " + position;
	}
}
