package fendelor.track;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.TaskScheduler;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.track.TrackContext;
import shared.onyx.track.TrackInfo;

import shared.onyx.geo.GeoPoint;

import app.map.MapManager;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.NavigationController;
import fendelor.apps.common.StartMode;

/**
 * Opens a chosen track file: loads it in the background, hands it to the app's navigation (on an
 * installed map that covers it, when there is one) and then runs the callback.
 */
public class TrackLoader {
	public void load(final TrackInfo info, final Runnable callback) {
		TaskScheduler.schedule(new BackgroundTask() {
			Track track;

			@Override
			public void doInBackground() throws Exception {
				track = Track.load(TrackContext.getInstance().createDefault(), info.getSource().getPath());
			}

			@Override
			public void onFinished() {
				if (error == null) {
					try {
						NavigationController nav = AppContext.getInstance().getNavigationController();
						GeoPoint[] bounds = track.getPoints().getBounds();
						// on a map that shows it (opened first when another one is shown)
						if (bounds != null && MapManager.findMap(MapManager.getMapKey(bounds[0], bounds[1])) != null)
							nav.openTrackOnMap(track, true, StartMode.DEFAULT);
						else
							nav.openTrack(track, true, StartMode.DEFAULT);
					} catch (Exception e) {
						error = e;
					}
				}
				if (error != null)
					Log.reportError(StringTable.trackLoadError, error);
				else if (callback != null)
					callback.run();
			}
		});
	}
}
