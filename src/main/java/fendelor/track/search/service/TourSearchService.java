/*
 * Finds tours and fetches their tracks, either online from the tour server or offline from the
 * tours folder. The radius and text of the last query are kept in the settings under one key, so
 * getLastQuery returns what saveQuery stored. search either builds a server request from a
 * TourQuery or filters the local index with it, and wraps the tours it finds in a SearchResult.
 * loadTour stores a fetched track and appends its record to the index, which is how later offline
 * searches find it. File access goes through toursDir and HTTP through open.
 */
package fendelor.track.search.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Comparator;

import shared.onyx.app.StringList;
import shared.onyx.data.FileUtils;
import shared.onyx.data.ServerUrls;
import shared.onyx.net.AuthenticationException;
import shared.onyx.track.Track;
import shared.onyx.track.TrackContext;
import shared.onyx.track.info.TourInfo;

import fendelor.apps.common.AppContext;
import fendelor.rating.Settings;
import fendelor.toursearch.LoadedTour;
import fendelor.track.search.TourQuery;

/**
 * Tour search. Online it asks the tour server at ServerUrls.tourApi:
 * GET &lt;tourApi&gt;search?lat=..&amp;lon=..&amp;radius=..&amp;text=..&amp;max=..&amp;license=..
 * answers text/plain UTF-8, one TourInfo record a line; GET &lt;tourApi&gt;&lt;id&gt;.trk answers the
 * tour's track file; 401/403 ask for a new login. Loaded tours are kept in the "tours" folder,
 * their records in index.txt there; offline the search runs over that index.
 */
public class TourSearchService {
	/**
	 * Settings key whose value is "<radius>;<text>", for example "25;alps".
	 */
	private static final String QUERY_KEY = "tour query";
	private static TourSearchService instance;

	public static synchronized TourSearchService getInstance() {
		if (instance == null)
			instance = new TourSearchService();
		return instance;
	}

	/** The query saved last (radius and text), or the default one. */
	public TourQuery getLastQuery() {
		TourQuery query = new TourQuery();
		try {
			String saved = Settings.getInstance().get(QUERY_KEY);
			// Only the first ';' splits the value, so a text that holds its own ';' survives:
			// "25;a;b" gives radius 25 and text "a;b". A value with no ';', or one that starts
			// with ';', is ignored. A bad number throws before the text is set, so the defaults
			// stay.
			int sep = saved != null ? saved.indexOf(';') : -1;
			if (sep > 0) {
				query.radius = Integer.parseInt(saved.substring(0, sep));
				query.text = saved.substring(sep + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return query;
	}

	public void saveQuery(TourQuery query) {
		try {
			Settings.getInstance().set(QUERY_KEY, query.radius + ";" + (query.text != null ? query.text : ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SearchResult search(final TourQuery query) throws IOException {
		StringList<TourInfo> items = new StringList<TourInfo>();
		if (AppContext.isOnline()) {
			StringBuffer url = new StringBuffer(ServerUrls.getInstance().buildUrl(ServerUrls.tourApi)).append("search?");
			if (query.getLocation() != null)
				url.append("lat=").append(query.getLocation().getLatitude()).append("&lon=").append(query.getLocation().getLongitude()).append('&');
			url.append("radius=").append(query.radius).append("&max=").append(query.max)
				.append("&text=").append(URLEncoder.encode(query.text != null ? query.text : "", "UTF-8"))
				.append("&license=").append(URLEncoder.encode(query.license != null ? query.license : "", "UTF-8"));
			// Online, the server does the filtering, ordering and limit, so every record it sends
			// is kept.
			readRecords(open(url.toString()), items, null);
		} else {
			File index = new File(toursDir(), "index.txt");
			if (index.exists())
				readRecords(new FileInputStream(index), items, query);
			// Offline, the nearest tours come first; without a location every distance is 0.
			items.sortWith(new Comparator<TourInfo>() {
				public int compare(TourInfo a, TourInfo b) {
					return Double.compare(query.distanceTo(a), query.distanceTo(b));
				}
			});
			// The list is cut to max only after sorting, so the nearest tours are the ones kept.
			while (items.size() > query.max)
				items.removeLast();
		}
		return new SearchResult(items);
	}

	/** Loads the tour's track, from the folder or else from the server (kept for offline use). */
	public LoadedTour loadTour(TourInfo tour) throws IOException {
		File dir = toursDir();
		File file = new File(dir, tour.id + ".trk");
		if (!file.exists()) {
			if (!AppContext.isOnline())
				throw new IOException("Tour not available offline: " + tour.name);
			// The download goes to a .part file that is renamed only once it is complete, so a
			// failed transfer never leaves a .trk that the exists check above would take as
			// already loaded.
			File part = new File(dir, tour.id + ".part");
			InputStream in = open(ServerUrls.getInstance().buildUrl(ServerUrls.tourApi) + URLEncoder.encode(tour.id, "UTF-8") + ".trk");
			FileUtils.write(in, part);
			if (!part.renameTo(file))
				throw new IOException("Cannot store tour " + file);
			// The record is appended only after the track is stored, so an offline search lists
			// only tours that loadTour can open.
			FileWriter index = new FileWriter(new File(dir, "index.txt"), true);
			try {
				index.write(tour.toRecord() + "\n");
			} finally {
				index.close();
			}
		}
		return new LoadedTour(Track.load(TrackContext.getInstance().create(false, true), file.getPath()));
	}

	private static File toursDir() throws IOException {
		String dir = AppContext.getInstance().getDirectory("tours");
		if (dir == null)
			throw new IOException("No tours folder");
		File f = FileUtils.toFile(dir);
		f.mkdirs();
		return f;
	}

	private static InputStream open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(30000);
		int code = con.getResponseCode();
		// A refused login gets its own exception type so callers can ask for a new login; any
		// status other than 200 becomes a plain IOException carrying the URL.
		if (code == 401 || code == 403)
			throw new AuthenticationException("HTTP " + code);
		if (code != 200)
			throw new IOException("HTTP " + code + " " + url);
		return con.getInputStream();
	}

	/** Adds the records of in that match query (all when query is null). */
	private static void readRecords(InputStream in, StringList<TourInfo> items, TourQuery query) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				// Blank lines are skipped; every other line, trimmed, is one record.
				if (line.trim().length() == 0)
					continue;
				TourInfo tour = new TourInfo(line.trim());
				if (query == null || query.matches(tour))
					items.append(tour);
			}
		} finally {
			reader.close();
		}
	}
}
