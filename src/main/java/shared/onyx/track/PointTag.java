package shared.onyx.track;

import shared.onyx.waypoint.Waypoint;

/**
 * What a tagged track point stands for: a waypoint (STOP), a lap or segment break (BREAK) or the
 * start of a named segment (SEGMENT), with its name and symbol type.
 */
public class PointTag {

	public static final int STOP = 1;
	public static final int BREAK = 2;
	public static final int SEGMENT = 3;

	public int kind;
	public String name;
	public String type;
	/** Waypoint data (comment, media, navigation) of a STOP. */
	public Waypoint info;

	public PointTag(int kind, String name, String type) {
		this.kind = kind;
		this.name = name;
		this.type = type;
	}

	/** File code of the kind: S, B or N. */
	public char code() {
		return kind == STOP ? 'S' : (kind == BREAK ? 'B' : 'N');
	}

	public static int kindOf(char code) {
		return code == 'S' ? STOP : (code == 'B' ? BREAK : SEGMENT);
	}
}
