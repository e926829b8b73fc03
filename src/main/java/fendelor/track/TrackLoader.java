package fendelor.track;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.TaskScheduler;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.track.TrackContext;
import shared.onyx.track.TrackInfo;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.StartMode;

/**
 * Opens a chosen track file on the map: loads it in the background, hands it to the app's
 * navigation and then runs the callback.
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
						AppContext.getInstance().getNavigationController().openTrack(track, true, StartMode.DEFAULT);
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
