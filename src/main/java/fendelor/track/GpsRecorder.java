package fendelor.track;

import java.io.IOException;

import fendelor.apps.common.AppContext;
import fendelor.rating.Settings;

/**
 * Where recorded tracks are kept: the external tracks folder when the setting "use ape dir" is 1,
 * else the internal one.
 */
public class GpsRecorder {
	public static String getTracksDir() throws IOException {
		String dir = Settings.getInstance().getInt("use ape dir") == 1
				? AppContext.getInstance().getExternalDirectory("tracks")
				: AppContext.getInstance().getDirectory("tracks");
		if (dir == null)
			throw new IOException("no tracks folder");
		return dir;
	}
}
