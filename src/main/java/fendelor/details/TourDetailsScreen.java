package fendelor.details;

import javax.microedition.ui.Form;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.track.info.TourInfo;

import fendelor.dialogs.App;
import fendelor.latlon.DistanceFormatter;

/**
 * Details of a tour: name, start, difficulty, quality and whether it is free. Back returns to the
 * screen before.
 */
public class TourDetailsScreen extends Form implements CommandListener {
	private final App context;
	private Displayable previous;

	public TourDetailsScreen(App context) {
		super(StringTable.TOUR_DETAILS);
		this.context = context;
		a(App.backCommand);
		a(this);
	}

	public void show(TourInfo tour) {
		deleteAll();
		b(new StringItem(StringTable.TOUR_NAME, tour.name));
		if (tour.position != null)
			b(new StringItem(StringTable.TOUR_START, DistanceFormatter.format(1, tour.position)));
		b(new StringItem(StringTable.TOUR_DIFFICULTY, String.valueOf(tour.difficulty + 1)));
		b(new StringItem(StringTable.TOUR_QUALITY, String.valueOf(tour.quality + 1)));
		b(new StringItem(null, tour.isFree() ? StringTable.TOUR_FREE : StringTable.TOUR_LICENSED));
		previous = context.getCurrent();
		context.show(this);
	}

	public void commandAction(Command command, Displayable display) {
		if (previous != null)
			context.show(previous);
		else
			App.showMain();
	}
}
