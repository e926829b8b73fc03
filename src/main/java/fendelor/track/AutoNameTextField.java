/*
 * Text field with an extra command that fills it with the name of a place near the current
 * position. The command first checks connectivity and position. A scheduled task then asks the
 * device geocoder for places and, when there are any, opens a LocationChooser on the UI thread.
 * The chosen name is written into the field.
 */
package fendelor.track;

import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;

import core.device.Device;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.lang.StringTable;
import shared.onyx.platform.Geocoder;
import shared.onyx.platform.Place;
import shared.onyx.app.Log;
import shared.onyx.app.SchedulerPriorities;
import shared.onyx.app.TaskScheduler;

import fendelor.apps.common.AppContext;
import fendelor.dialogs.App;

public class AutoNameTextField extends TextField {
	/** Befehl zum automatischen Erzeugen des Namens */
	public Command autoNameCommand = new Command(StringTable.autoName);
		
	public AutoNameTextField(String label,String text) {
		super(label,text,100, 1);
		
		addCommand(autoNameCommand);
		setCommandListener(new ItemCommandListener() {
			@Override
			public void commandAction(Command cmd, Item sender) {
				// Both checks only log a hint and leave the field unchanged.
				if (!AppContext.isOnline()) {
					Log.logHint(StringTable.autoNameRequiresConnection);
					return;
				}
				AltitudeSample alt = AppContext.getInstance().getMainView().getPosition();
				if (alt != null) {
					autoGenerateName(alt);
				} else {
					Log.logHint(StringTable.noPosition);
				}
			}
		});
	}
	
	private void autoGenerateName(final AltitudeSample alt) {
		// The lookup runs as a scheduled task at normal priority; finally clears the busy
		// indicator even when findPlaces throws.
		TaskScheduler.schedule(new Runnable() { @Override public void run() {
			Geocoder geo = Device.getInstance().getGeocoder();
			// Without a geocoder the task ends before the busy indicator is shown.
			if (geo == null)
				return;
			App.showBusy(true, StringTable.searchingPlaces);
			try {
				final Place[] locations = geo.findPlaces(alt);
				
				// A null or empty result shows nothing and leaves the field as it is.
				if (locations != null && locations.length > 0) {
					App.runOnUiThread(new Runnable() { @Override public void run() {
						new LocationChooser(locations) {
							@Override
							protected void onSelected (String name) {
								AutoNameTextField.this.c(name);
								// the chosen name is an edit of the field: the form takes it over
								AutoNameTextField.this.notifyStateChanged();
							}
						}.show();
					}});
				}
			} catch (Exception e) {
				Log.logErrorDetail("autoGenerateTrackName", e);
			} finally {
				App.showBusy(false, null);
			}
		}}, SchedulerPriorities.NORMAL);
	}
}
