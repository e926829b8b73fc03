/*
 * Collects saved map links by scanning the map directory one folder deep for .amurl files. Each
 * file's url and title lines are read into an entry that also carries a delete action for that
 * file. The entries are shown in a ListScreen through an observable list, and nothing is shown
 * when no host is registered.
 */
package fendelor.list;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.microedition.io.file.FileConnection;

import shared.onyx.app.AppHost;
import shared.onyx.app.Log;
import shared.onyx.app.StringList;
import shared.onyx.events.Observable;
import shared.onyx.web.Entry;
import shared.onyx.web.Link;

import fendelor.apps.common.AppContext;
import fendelor.dialogs.App;

/**
 * Opens the list of saved map links: the link files (*.amurl: "url=" and "title=" lines) in the
 * folders of the map directory. ">>" loads a link again, "X" deletes its file.
 */
public class ListDialog {
	public static void open(AppContext context, boolean reload) {
		AppHost host = onyx.model.ModelRegistry.getHost();
		if (host == null)
			return;
		final Observable<Entry> source = new Observable<Entry>();
		// The scan runs on the calling thread, before the screen is shown.
		source.setItems(scan(host.getMapDir()));
		App.getInstance().show(new ListScreen(host, source));
	}

	private static StringList<Entry> scan(String mapDir) {
		StringList<Entry> entries = new StringList<Entry>();
		if (mapDir == null)
			return entries;
		File root = new File(FileConnection.toPath(mapDir));
		File[] dirs = root.listFiles();
		if (dirs == null)
			return entries;
		for (File dir : dirs) {
			// A plain file directly in the map directory is checked too, as a one-element list.
			File[] files = dir.isDirectory() ? dir.listFiles() : new File[] { dir };
			if (files == null)
				continue;
			for (final File f : files) {
				if (!f.getName().endsWith(".amurl"))
					continue;
				// The title defaults to the name of the folder holding the file; for a top-level
				// file that is the map directory's own name.
				String url = null, title = f.getParentFile().getName();
				try {
					BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
					try {
						for (String line; (line = r.readLine()) != null;) {
							// The last url= and title= lines win; an empty title= line keeps the
							// default, while an empty url= line gives a link with an empty url.
							if (line.startsWith("url="))
								url = line.substring(4);
							else if (line.startsWith("title=") && line.length() > 6)
								title = line.substring(6);
						}
					} finally {
						r.close();
					}
				} catch (Exception e) {
					Log.logErrorDetail("ListDialog " + f, e);
					// An unreadable file is logged and left out of the list.
					continue;
				}
				// A file without a url line still gets an entry, with a null link.
				entries.add(new Entry(title, url != null ? new Link(url) : null, new Runnable() {
					public void run() {
						f.delete();
					}
				}));
			}
		}
		return entries;
	}
}
