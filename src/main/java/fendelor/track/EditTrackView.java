/*
 * Styled form that edits a track's name, routing unit, warnings and send flag, and forwards each
 * change at once to a TrackEditController; the apply, save and discard buttons also call the
 * controller. itemStateChanged keeps the rules between the options: routing needs a connection and
 * enabled warnings, send is only enabled while routing is on, and the unit is null whenever
 * routing is off. The setting showRoutingWarning makes a notice appear once when routing is turned
 * on with a map source other than OpenStreetMap or OpenCycleMap. Name edits become a .trk file in
 * the tracks directory.
 */
package fendelor.track;

import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.data.FileUtils;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ButtonItem;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.FormStyle;
import javax.microedition.ui.StyledForm;
import shared.onyx.microedition.lcdui.Row;
import shared.onyx.microedition.lcdui.Cell;
import shared.onyx.platform.DistanceUnit;
import shared.onyx.app.Log;

import fendelor.apps.common.AppContext;
import fendelor.dialogs.Dialogs;
import fendelor.rating.Settings;

/**
 * Dialog zum direkten Bearbeiten von Aufnahmen.
 */
public class EditTrackView extends StyledForm implements ItemStateListener, CommandListener {
	
	/** CheckBoxItem für Navigations-Eigenschaften */
	private CheckBoxItem routingEnabled;

	/** CheckBoxItem zum Senden */
	private CheckBoxItem sendToggle;

	/** CheckBoxItem für Navigations-Warnungen */
	private CheckBoxItem warningsEnabled;
	
	/** Controller, der mit Ergebnissen aufgerufen wird */
	private TrackEditController controller;

	/** Eingabefeld für den Namen */
	private TextField nameField;
	
	/** Liste zur Auswahl der Einheiten */
	private ChoiceGroup unitChoice;

	/**
	 * Indexes match the entries appended to unitChoice, so a selected index maps straight to a
	 * unit.
	 */
	private DistanceUnit[] distanceUnits = DistanceUnit.ALL;
	
	/**
	 * Erzeugt und initialisiert den Dialog.
	 * @param name       der voreinzustellende Name
	 * @param controller Controller, der mit Ergebnissen aufgerufen wird.
	 */
	public EditTrackView (String name, TrackEditController controller) {
		super(StringTable.editTrackTitle, FormStyle.DEFAULT);
		setItemStateListener((ItemStateListener)this);
		a((CommandListener)this);
		this.controller = controller;
		try {
			// Seeds the flag with true on first use; afterwards it changes only once the notice
			// has been shown.
			if (Settings.getInstance().get("showRoutingWarning")==null) {
				Settings.getInstance().set("showRoutingWarning", String.valueOf(true));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		/* Commands */
		Row cl = new Row(new Cell[] {
			new Cell(new ButtonItem(StringTable.apply) {
				@Override
				protected void onClick() {
					// Apply keeps the dialog open and only logs a hint when save reports failure.
					if (!controller.save())
						Log.logHint(StringTable.applyTrackFailed);
				}
			}, 1),
			new Cell(new ButtonItem(StringTable.save) {
				@Override
				protected void onClick() {
					// Save and discard differ only in the flag passed to close.
					controller.close(true);
				}
			}, 8),
			new Cell(new ButtonItem(StringTable.discard) {
				@Override
				protected void onClick() {
					controller.close(false);
				}
			}, 8) });
		cl.addTo(this);

		// Name
		nameField = new AutoNameTextField(StringTable.trackName, name);
		b(nameField);

		// Units
		unitChoice = new ChoiceGroup("", 4);
		for (int i=0; i < distanceUnits.length; i++)
			unitChoice.append(distanceUnits[i].getName(), null);

		routingEnabled = new CheckBoxItem(StringTable.routing);
		// Routing starts checked only when the controller already has a routing unit.
		routingEnabled.setChecked(controller.getRoutingUnit() != null);
		new Row(new Cell[] { new Cell(routingEnabled, 1), new Cell(unitChoice, 1) }).addTo(this);

		warningsEnabled = new CheckBoxItem(StringTable.warnings);
		warningsEnabled.setChecked(controller.isWarningsEnabled());
		b(warningsEnabled);

		sendToggle = new CheckBoxItem(StringTable.send);
		sendToggle.setChecked(controller.isSendEnabled());
		// Send stays disabled, even when checked, until a routing change enables it in
		// itemStateChanged.
		sendToggle.setEnabled(false);
		b(sendToggle);
	}
	

	/*
	 * Kommandos und Ereignisse.
	 */
	

	@Override
	public void commandAction (Command cmd, Displayable d) {
		// Any form command discards the changes.
		controller.close(false);
	}
	

	private DistanceUnit selectedUnit () {
		// Falls back to the first unit when nothing valid is selected, e.g. index -1.
		int idx = unitChoice.getSelectedIndex();
		DistanceUnit unit = distanceUnits[0];
		if (idx >= 0 && idx < distanceUnits.length)
			unit = distanceUnits[idx];
		return unit;
	}


	@Override
	public void itemStateChanged (Item item) {
		boolean useWarnings = warningsEnabled.isChecked();
		boolean useRouting = routingEnabled.isChecked();
		DistanceUnit unit = null;
		if (item == unitChoice) {
			// Picking a unit while routing is off still sends null, so the controller never gets a
			// unit without routing.
			if (useRouting)
				unit = selectedUnit();
			controller.setRoutingUnit(unit);
		} else if (item == routingEnabled || item == warningsEnabled) {
			// Warnings are forwarded as checked; the rules below only change routing.
			controller.setWarningsEnabled(useWarnings);
			
			// Unchecks routing and continues with it off. The same happens below when warnings are
			// off, so turning warnings off also drops routing.
			if (useRouting && !AppContext.isOnline()) {
				Log.logHint(StringTable.routingRequiresConnection);
				routingEnabled.setChecked(false);
				useRouting = false;
			}

			if (useRouting && !useWarnings) {
				Log.logHint(StringTable.routingRequiresWarnings);
				routingEnabled.setChecked(false);
				useRouting = false;
			}

			// Enables send only while routing stays on; its checked state is left as it is.
			sendToggle.setEnabled(useRouting);
			
			String showRoutingWarning = "";
			try {
				showRoutingWarning = Settings.getInstance().get("showRoutingWarning");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A missing value or a failed read gives false here, so the notice is skipped.
			boolean showWarning = Boolean.valueOf(showRoutingWarning).booleanValue();
			if (useRouting && showWarning &&
					!AppContext.getInstance().getMainView().getMapSource().getName().equals("OpenStreetMap") &&
					!AppContext.getInstance().getMainView().getMapSource().getName().equals("OpenCycleMap")) {
				Dialogs.showMessage(StringTable.notice, StringTable.routingMapWarning);
				try { // warning only once
					// Storing false keeps the notice from appearing again.
					Settings.getInstance().put("showRoutingWarning", String.valueOf(false), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Recomputes the unit after the checks, so routing cleared above sends null.
			if (useRouting)
				unit = selectedUnit();
			controller.setRoutingUnit(unit);
		} else if (item == sendToggle) {
			controller.setSendEnabled(sendToggle.isChecked());
		} else if (item == nameField) {
			try {
				// Each name edit points the controller at nameField.f() plus ".trk" inside the
				// tracks directory, e.g. Hike gives Hike.trk there. A failing resolve is reported
				// and the old file stays.
				controller.setFile(FileUtils.resolve(GpsRecorder.getTracksDir(), nameField.f()+".trk"));
			} catch (Exception e) {
				Log.reportError(StringTable.trackFileError, e);
			}
		}
	}


	@Override
	public String getIconName () {
		return "pager_edittrack.svg";
	}
}
