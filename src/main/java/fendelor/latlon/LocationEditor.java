package fendelor.latlon;

import javax.microedition.ui.ScreenBase;
import javax.microedition.ui.Item;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.lang.StringTable;
import fendelor.rating.Settings;

/**
 * The position rows of a form: a format choice and the position as text in that format. The
 * chosen format is kept in the settings under the bound key.
 */
public class LocationEditor {

	private AltitudeSample position;
	private final ChoiceGroup formatChoice;
	private final TextField positionField;
	private Settings settings;
	private String key;
	private int format = AltitudeSample.format;

	public LocationEditor(AltitudeSample position) {
		this.position = position;
		formatChoice = new ChoiceGroup(StringTable.coordinateFormatTitle, 4, AltitudeSample.FORMAT_NAMES, null);
		positionField = new TextField(StringTable.POSITION, "", 60, 0);
		show();
	}

	public void bindSettings(String key, Settings settings) {
		this.key = key;
		this.settings = settings;
		String stored = settings.getString(key);
		if (stored != null && stored.length() > 0) {
			format = AltitudeSample.parseFormat(stored);
		}
		show();
	}

	public void addTo(ScreenBase form) {
		form.b(formatChoice);
		form.b(positionField);
	}

	public void setEditable(boolean editable) {
		positionField.setEditable(editable);
		formatChoice.setEnabled(editable);
	}

	/** Switching the format rewrites the text; an edited text is read first. */
	public void onItemChanged(Item item) {
		if (item == formatChoice) {
			AltitudeSample edited = getPosition();
			if (edited != null) {
				position = edited;
			}
			format = formatChoice.getSelectedIndex() + 1;
			if (settings != null && key != null) {
				settings.set(key, String.valueOf(format - 1));
			}
			show();
		}
	}

	/** The entered position (keeping the altitude of the original one), or null. */
	public AltitudeSample getPosition() {
		String text = positionField.f();
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		if (position != null && text.equals(DistanceFormatter.format(format, position))) {
			return new AltitudeSample(position); // not edited: the original coordinates, not the rounded text
		}
		AltitudeSample p = DistanceFormatter.parse(format, text);
		if (p != null && position != null) {
			p.setAltitude(position.getAltitude());
		}
		return p;
	}

	private void show() {
		formatChoice.setSelectedIndex(format - 1, true);
		positionField.c(position != null ? DistanceFormatter.format(format, position) : "");
	}
}
