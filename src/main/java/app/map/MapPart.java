package app.map;

/**
 * One part of an atlas as its atlas.mf lists it (key parts: "name[:type],..."). Parts of type
 * "3D" lie in the atlas folder itself, the others in a folder of their own.
 */
public class MapPart {
	public String name;
	public String type;

	public MapPart(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public static MapPart[] parse(String parts) {
		if (parts == null || parts.trim().length() == 0) {
			return new MapPart[0];
		}
		String[] items = parts.split(",");
		MapPart[] result = new MapPart[items.length];
		for (int i = 0; i < items.length; i++) {
			String[] p = items[i].trim().split(":");
			result[i] = new MapPart(p[0].trim(), p.length > 1 ? p[1].trim() : "2D");
		}
		return result;
	}

	public boolean is3d() {
		return "3D".equalsIgnoreCase(type);
	}
}
