/*
 * Abstract form for finding locations by name; the subclass supplies the current map and opens the
 * chosen point. setDatabases fills the source choice with an "all" entry followed by one entry per
 * database. The search command runs the lookup as a background task, which queries the chosen
 * databases under the dialog's lock, sorts the hits by distance from the last set position and
 * hands them to the UI thread to replace the result list. The open command passes the selected
 * result's point to openLocation, and getInstance returns the last constructed dialog until
 * release.
 */
package fendelor.location;

import javax.microedition.ui.Form;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.Log;
import shared.onyx.app.StringList;
import shared.onyx.app.TaskScheduler;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.GeoPoint;
import shared.onyx.lang.StringTable;
import shared.onyx.location.LocationRecord;

import fendelor.dialogs.App;
import fendelor.map.source.MapDescriptor;
import fendelor.search.SearchSource;

/**
 * Location search: a name is looked up in the chosen location database (or all of them); the
 * results are listed nearest first, and the chosen one is opened on the map by the app.
 */
public abstract class LocationSearchDialog extends Form implements CommandListener {

	/**
	 * Passed to each database as its own limit, so searching all databases can list this many hits
	 * from each one.
	 */
	public static final int MAX_RESULTS = 50;

	private static LocationSearchDialog instance;
	private static final Command searchCommand = new Command(StringTable.search, 8, 1);
	private static final Command openCommand = new Command(StringTable.ok, 4, 2);

	private final TextField queryField = new TextField(StringTable.searchText, "", 100, 0);
	private final ChoiceGroup sourceChoice = new ChoiceGroup(StringTable.locationDatabases, 4);
	private final ChoiceGroup resultList = new ChoiceGroup(StringTable.searchResults, 1);
	/**
	 * Replaced in setDatabases and read under the dialog's lock by the search task.
	 */
	private StringList<SearchSource> databases = new StringList<SearchSource>();
	/**
	 * Matches resultList entry for entry, so a selected index maps straight to a record; replaced
	 * only on the UI thread.
	 */
	private StringList<LocationRecord> results = new StringList<LocationRecord>();
	/**
	 * Null until setPosition is called; without it, results keep the order in which the databases
	 * returned them.
	 */
	private GeoPoint position;

	public LocationSearchDialog() {
		super(StringTable.locationSearchTitle);
		// Each new dialog replaces the one getInstance returns.
		instance = this;
		b(queryField);
		b(sourceChoice);
		b(resultList);
		a(searchCommand);
		a(openCommand);
		a(App.backCommand);
		a(this);
	}

	public static LocationSearchDialog getInstance() {
		return instance;
	}

	public static void release() {
		instance = null;
	}

	/** Lists the names of the databases. */
	public static void showDatabases(StringList<SearchSource> sources) {
		Form form = new Form(StringTable.locationDatabases);
		for (SearchSource s : sources) {
			form.b(new StringItem(null, s.getName()));
		}
		form.a(App.backCommand);
		form.a(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				App.goBack();
			}
		});
		App.getDisplay().show(form);
	}

	public abstract boolean openLocation(MapDescriptor map, GeoPoint destination);

	public abstract MapDescriptor getCurrentMap();

	/** The first choice searches all databases. */
	public synchronized void setDatabases(StringList<SearchSource> sources) {
		databases = new StringList<SearchSource>(sources);
		sourceChoice.deleteAll();
		// Choice index 0 is the "all" entry, so database i sits at choice index i + 1.
		sourceChoice.append(StringTable.allDatabases, null);
		for (SearchSource s : databases) {
			sourceChoice.append(s.getName(), null);
		}
		sourceChoice.setSelectedIndex(0, true);
	}

	/** Results are sorted by their distance from this position. */
	public void setPosition(GeoPoint position) {
		this.position = position;
	}

	public void open() {
		App.getDisplay().show(this);
	}

	public void bringToFront() {
		open();
	}

	public void commandAction(Command c, Displayable d) {
		if (c == searchCommand) {
			search(queryField.f());
		} else if (c == openCommand) {
			int i = resultList.getSelectedIndex();
			// Guards against no selection (-1) and against an index outside the current results.
			if (i >= 0 && i < results.size()) {
				openLocation(getCurrentMap(), results.get(i).getLocation().getPoint());
			}
		} else {
			// Any other command, such as back, returns to the previous screen.
			App.goBack();
		}
	}

	/** Looks the text up in the background and fills the result list. */
	public void search(final String text) {
		// Read on the calling thread before the task starts, so the task uses the choice made when
		// search was called.
		final int source = sourceChoice.getSelectedIndex();
		TaskScheduler.execute(new Runnable() {
			public void run() {
				StringList<LocationRecord> found = new StringList<LocationRecord>();
				synchronized (LocationSearchDialog.this) {
					for (int i = 0; i < databases.size(); i++) {
						// A source of 0 ("all") or -1 (nothing selected) searches every database;
						// a source of 3 searches only database index 2.
						if (source <= 0 || source - 1 == i) {
							try {
								// A failing database is logged, and the other databases are still
								// searched.
								found.addAll(databases.get(i).search(text.trim(), MAX_RESULTS));
							} catch (Exception e) {
								Log.logErrorDetail("Suche in " + databases.get(i).getName(), e);
							}
						}
					}
				}
				// Sorted nearest first; with no position the database order stays.
				if (position != null) {
					final AltitudeSample from = new AltitudeSample(position.getLatitude(), position.getLongitude());
					found.sortWith(new java.util.Comparator<LocationRecord>() {
						public int compare(LocationRecord x, LocationRecord y) {
							// Both distances are computed again on every comparison.
							return Double.compare(distance(from, x), distance(from, y));
						}
					});
				}
				showResults(found);
			}
		});
	}

	private static double distance(AltitudeSample from, LocationRecord r) {
		GeoPoint p = r.getLocation().getPoint();
		// Only latitude and longitude are used; altitude takes no part in the distance.
		return from.distanceTo(new AltitudeSample(p.getLatitude(), p.getLongitude()));
	}

	private void showResults(final StringList<LocationRecord> found) {
		App.runOnUiThread(new Runnable() {
			public void run() {
				// The records and the shown choices are replaced together on the UI thread, so the
				// open command sees matching indexes.
				results = found;
				resultList.deleteAll();
				for (LocationRecord r : found) {
					resultList.append(r.getName(), null);
				}
				// The first, nearest result is preselected when there is one.
				if (found.size() > 0) {
					resultList.setSelectedIndex(0, true);
				}
			}
		});
	}
}
