/*
 * Puts the text and radius fields of a tour query on a form, each one optional, and turns them
 * back into a TourQuery that starts from the last saved one.
 */
package fendelor.track.search.ui;

import javax.microedition.ui.Form;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;

import shared.onyx.lang.StringTable;

import fendelor.track.search.TourQuery;
import fendelor.track.search.service.TourSearchService;

/**
 * The fields of a tour query on a form: name text and search radius.
 */
public class QueryEditor {
	/**
	 * Radius choices in km, in list order; the last entry, 0, means any distance to
	 * TourQuery.matches.
	 */
	private static final int[] RADII = {10, 25, 50, 100, 200, 0};

	private final TourSearchService service;
	private final TextField textField;
	private final ChoiceGroup radiusChoice;

	public QueryEditor(TourSearchService service, boolean withText, boolean withRadius) {
		this.service = service;
		textField = withText ? new TextField(StringTable.TOUR_NAME, "", 64, 0) : null;
		if (withRadius) {
			String[] labels = new String[RADII.length];
			for (int i = 0; i < RADII.length; i++)
				labels[i] = RADII[i] > 0 ? RADII[i] + " km" : StringTable.ANY_DISTANCE;
			radiusChoice = new ChoiceGroup(StringTable.SEARCH_RADIUS, 4, labels, null);
		} else
			radiusChoice = null;
	}

	public void attachTo(Form form) {
		if (textField != null)
			form.b(textField);
		if (radiusChoice != null)
			form.b(radiusChoice);
	}

	public void setQuery(TourQuery query) {
		if (textField != null)
			textField.c(query.text != null ? query.text : "");
		if (radiusChoice != null) {
			// Index 2 is 50 km, the default radius, so a radius that is not in RADII, such as 30,
			// shows as 50 km.
			int sel = 2;
			for (int i = 0; i < RADII.length; i++)
				if (RADII[i] == query.radius)
					sel = i;
			radiusChoice.setSelectedIndex(sel, true);
		}
	}

	/** A new query from the fields; fields not shown keep the last query's values. */
	public TourQuery getQuery() {
		// Starting from the saved query keeps the values of fields that are not shown; max and the
		// licence stay at their defaults.
		TourQuery query = service.getLastQuery();
		if (textField != null)
			query.text = textField.f().trim();
		if (radiusChoice != null && radiusChoice.getSelectedIndex() >= 0)
			query.radius = RADII[radiusChoice.getSelectedIndex()];
		return query;
	}
}
