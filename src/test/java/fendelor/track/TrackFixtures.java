package fendelor.track;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

import app.map.MapPosition;
import app.map.MapView;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.map.data.Atlas;
import fendelor.rating.Settings;
import shared.onyx.geo.AltitudeSample;

/** Files the track tests start from: a data folder with a map installed, track files. */
public class TrackFixtures {
	public static File write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	/** Starts the app on a data folder of the test's own with a free map of 47..48 N, 12.5..14 E installed. */
	public static AppHarness startWithMap() throws IOException {
		File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "store/navbr");
		write(new File(data, "maps/alpen/atlas.mf"), "name=alpen\nparts=p1\n");
		write(new File(data, "maps/alpen/p1/map.mf"), "minLat=47\nminLon=12.5\nmaxLat=48\nmaxLon=14\nwidth=2560\nheight=2560\n");
		Settings.getInstance().set("app", data.getPath());
		return AppHarness.start();
	}

	/** Opens the installed map at the position (as the map list does). */
	public static void openMap(AppHarness h, final double lat, final double lon) {
		final Atlas map = (Atlas) Atlas.loadAll(7, null)[0];
		h.app.runOnUiThread(new Runnable() {
			public void run() {
				AppContext.getInstance().openMap(map, MapPosition.of(new AltitudeSample(lat, lon, 0)), MapView.MapType.MAP_TYPE_2D);
			}
		});
		h.settle();
	}
}
