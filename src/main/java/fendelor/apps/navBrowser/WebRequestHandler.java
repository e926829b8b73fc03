package fendelor.apps.navBrowser;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.StartMode;
import fendelor.dialogs.DisplayManager;
import shared.onyx.app.ResultListener;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.lang.StringTable;
import shared.onyx.web.WebRequest;

/**
 * Handles a request the app was started or called with: a position ("geo:lat,lon?q=name", or a
 * link with lat and lon parameters) becomes the navigation destination. The outcome is told as a
 * message; a launch without a request tells nothing.
 */
public class WebRequestHandler {

	public Runnable createTask(final WebRequestHandler handler, final WebRequest request, final ResultListener<String> messages) {
		return new Runnable() {
			public void run() {
				String message = handler.handle(request);
				if (message != null)
					messages.onResult(message);
			}
		};
	}

	String handle(WebRequest request) {
		if (request == null || request.getUrl() == null)
			return null;
		final AltitudeSample point = parsePosition(request);
		if (point == null)
			return StringTable.webRequestUnknown + " " + request;
		String q = request.getParameter("q");
		final String name = q != null && q.length() > 0 ? q : null;
		DisplayManager.runOnUiThread(new Runnable() {
			public void run() {
				AppContext.getInstance().getNavigationController().setDestination(point, StartMode.DEFAULT, name);
			}
		});
		return StringTable.webRequestDestination + " " + (name != null ? name : point.toString());
	}

	private static AltitudeSample parsePosition(WebRequest request) {
		String text = request.getUrl().toString();
		try {
			if (text.startsWith("geo:")) {
				String[] parts = text.substring(4).split("[?;]")[0].split(",");
				return new AltitudeSample(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
			}
			String lat = request.getParameter("lat"), lon = request.getParameter("lon");
			return lat == null || lon == null ? null : new AltitudeSample(Double.parseDouble(lat), Double.parseDouble(lon));
		} catch (RuntimeException e) {
			return null;
		}
	}
}
