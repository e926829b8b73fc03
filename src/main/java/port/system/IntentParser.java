/*
 * Builds a WebRequest from an activity's launch intent or from a given intent, using its data link
 * and shared text.
 */
package port.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import javax.microedition.midlet.LaunchLink;

import shared.onyx.web.Url;
import shared.onyx.web.WebRequest;

/** Turns the intent an activity was started with into a WebRequest; null when it carries none. */
public class IntentParser {
	public static WebRequest parse(Object context) {
		Intent intent = null;
		// Any other kind of context yields null.
		if (context instanceof Activity)
			intent = ((Activity) context).getIntent();
		else if (context instanceof Intent)
			intent = (Intent) context;
		if (intent == null)
			return null;
		Uri data = intent.getData();
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (data == null && text == null)
			return null;
		// A text-only share gives a request with a null Url.
		Url url = null;
		if (data != null) {
			// A target link from LaunchLink is used in preference to the raw data URI.
			String target = LaunchLink.getTargetUrl(intent);
			url = new Url(target != null ? target : data.toString());
		}
		return new WebRequest(url, text);
	}
}
