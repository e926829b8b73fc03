package fendelor.track.menu;

import javax.microedition.ui.ab;
import javax.microedition.ui.m;
import javax.microedition.ui.o;
import javax.microedition.ui.p;
import javax.microedition.ui.v;

import shared.onyx.app.Log;
import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.dialogs.App;
import fendelor.g.recording.TrackRecorderScreen;
import fendelor.toursearch.TrackSearch;

/**
 * The track menu: record, track manager and tour search; with a track also its details, route
 * tracking and closing it.
 */
public class TrackMenuLauncher {
	private static final o okCommand = new o(StringTable.ok, 4, 1);

	public static void open(final AppContext ctx, TrackMenuType type, final TrackMenuTarget target) {
		final boolean withTrack = target != null && target.getTrack() != null;
		final String[] labels = withTrack
				? new String[] {StringTable.TRACK_RECORDER_TITLE, StringTable.trackManagerTitle, StringTable.TOUR_SEARCH_TITLE,
						StringTable.trackProperties, StringTable.routeTracking, StringTable.closeTrack}
				: new String[] {StringTable.TRACK_RECORDER_TITLE, StringTable.trackManagerTitle, StringTable.TOUR_SEARCH_TITLE};
		final m choice = new m(null, 1, labels, null);
		final ab menu = new ab(StringTable.trackMenuTitle);
		menu.b(choice);
		menu.a(okCommand);
		menu.a(App.backCommand);
		menu.a(new p() {
			public void a(o command, v display) {
				App.showMain();
				if (command != okCommand)
					return;
				try {
					switch (choice.f()) {
					case 0:
						App.getInstance().show(new TrackRecorderScreen());
						break;
					case 1:
						ctx.getNavBrowser().openTrackGui();
						break;
					case 2:
						TrackSearch.showSearchIfReady();
						break;
					case 3:
						ctx.getNavBrowser().openTrackDetails();
						break;
					case 4:
						ctx.getNavBrowser().startRouteTracking();
						break;
					case 5:
						ctx.getNavBrowser().closeTrack();
						break;
					}
				} catch (Exception e) {
					Log.reportError(StringTable.trackMenuTitle, e);
				}
			}
		});
		App.getInstance().show(menu);
	}
}
