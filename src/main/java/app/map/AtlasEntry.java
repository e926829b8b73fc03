package app.map;

import fendelor.map.data.MapLicense;

/**
 * A map file of an atlas, with the name of its part.
 */
public class AtlasEntry {
	public String name;
	private MapLicense map;

	public AtlasEntry(String name, MapLicense map) {
		this.name = name;
		this.map = map;
	}

	public MapLicense getMap() {
		return map;
	}
}
