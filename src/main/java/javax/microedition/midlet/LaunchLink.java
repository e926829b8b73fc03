package javax.microedition.midlet;

import android.content.Intent;
import android.net.Uri;

/** Reads the link target of a launch intent: a link may wrap the real address as its "url" parameter. */
public class LaunchLink {
	public static String getTargetUrl(Intent intent) {
		Uri data = intent == null ? null : intent.getData();
		if (data == null || data.isOpaque())
			return null;
		String target = data.getQueryParameter("url");
		return target != null && target.length() > 0 ? target : null;
	}
}
