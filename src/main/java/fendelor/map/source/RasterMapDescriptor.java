package fendelor.map.source;

import java.io.ByteArrayInputStream;

import shared.onyx.app.PropertyFile;

import fendelor.map.data.Atlas;

/**
 * A map drawn from raster tiles, with the render mode (1 normal, 2 and 4 double and fourfold
 * resolution) its view uses.
 */
public abstract class RasterMapDescriptor extends MapDescriptor {
	private int renderMode = 1;

	protected RasterMapDescriptor(String name, String location, PropertyFile props) {
		super(name, location, props);
	}

	/** The installed map with this id, or null. */
	public static MapDescriptor findById(String id) {
		return Atlas.findById(id);
	}

	/**
	 * A map from the bytes of its manifest: the installed map of that name, or a map that is not
	 * installed yet.
	 */
	public static RasterMapDescriptor fromBytes(byte[] data) {
		PropertyFile pf = new PropertyFile();
		pf.load(new ByteArrayInputStream(data));
		String name = pf.getString("name");
		Atlas installed = name == null ? null : Atlas.findById(name.trim());
		return installed != null ? installed : new Atlas(pf);
	}

	/** The render mode of that number; anything but 2 and 4 is the normal mode 1. */
	public static int renderMode(int mode) {
		return mode == 2 || mode == 4 ? mode : 1;
	}

	public void setRenderMode(int mode) {
		renderMode = mode;
	}
}
