/*
 * Reads the link list from the Android assets on each getLinks call, giving an empty list without
 * an activity context.
 */
package fendelor.rating;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

import android.content.Context;

import javax.microedition.midlet.MIDlet;

import shared.onyx.app.Log;

/**
 * Links to further apps shown in the rating form, read from the asset applinks.txt (one link a
 * line: name|text).
 */
public class AppLinks {

	public static class AppLink {
		private final String name;
		private final String text;

		AppLink(String name, String text) {
			this.name = name;
			this.text = text;
		}

		public String getName() {
			return name;
		}

		public String getText() {
			return text;
		}
	}

	public Iterable<AppLink> getLinks() {
		Vector<AppLink> links = new Vector<AppLink>();
		Context context = MIDlet.getActivityContext();
		if (context == null) {
			return links;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("applinks.txt"), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					int bar = line.indexOf('|');
					// Lines with no bar, or starting with one, are skipped; only the first bar
					// splits, so "a|b|c" gives name a and text "b|c".
					if (bar > 0) {
						links.addElement(new AppLink(line.substring(0, bar), line.substring(bar + 1)));
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.logErrorDetail("AppLinks", e);
		}
		return links;
	}
}
