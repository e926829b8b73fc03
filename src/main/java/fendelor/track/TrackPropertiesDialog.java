/*
 * Picks one of two layouts from whether the track info has a source: a read-only summary with the
 * graph command, or a single-choice list of track files. getTrack mirrors that choice, returning
 * the given info or a new one built from the selected name, and every command but graph leaves
 * through App.goBack.
 */
package fendelor.track;

import java.util.Arrays;
import java.util.Collections;

import javax.microedition.ui.Form;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.data.FileUtils;
import shared.onyx.data.TrackFile;
import shared.onyx.lang.StringTable;
import shared.onyx.track.TrackInfo;

import fendelor.dialogs.App;
import fendelor.latlon.DistanceFormatter;
import fendelor.view.graph.GraphOptionsForm;

/**
 * Shows a track's properties, with the graph options for it. For a track without a file it offers
 * the tracks of the tracks folder to choose from (newest name first); accept then stands for the
 * chosen one.
 */
public class TrackPropertiesDialog extends Form implements CommandListener {
	public final Command cancelCommand = new Command(StringTable.back, 2, 2);
	public final Command acceptCommand = new Command(StringTable.ok, 4, 1);
	private final Command graphCommand = new Command(StringTable.graphOptions, 8, 3);

	private final TrackInfo track;
	private String dir;
	private String[] names;
	private ChoiceGroup choice;

	public TrackPropertiesDialog(String title, TrackInfo track) {
		super(title);
		this.track = track;
		a(acceptCommand);
		a(cancelCommand);
		a(this);
		if (track.getSource() != null) {
			a(graphCommand);
			b(new StringItem(StringTable.trackName, track.name));
			b(new StringItem(null, track.getSource().getPath()));
			// Size and start position appear only when known; a size of 0 is left out.
			if (track.size > 0)
				b(new StringItem(null, String.valueOf(track.size)));
			if (track.start != null && track.start.position != null)
				b(new StringItem(null, DistanceFormatter.format(1, track.start.position)));
		} else {
			choice = new ChoiceGroup(StringTable.trackName, 1);
			try {
				dir = GpsRecorder.getTracksDir();
				String[] files = FileUtils.toFile(dir).list();
				int n = 0;
				// Same filtering as the track list: .trk names without the extension, compacted in
				// place and then sorted descending.
				for (int i = 0; files != null && i < files.length; i++)
					if (files[i].endsWith(".trk"))
						files[n++] = FileUtils.stripExtension(files[i]);
				// A null listing yields an empty array, with n then 0.
				names = Arrays.copyOf(files != null ? files : new String[0], n);
				Arrays.sort(names, Collections.reverseOrder());
			} catch (Exception e) {
				// Any failure, such as a missing tracks folder, leaves the list empty.
				names = new String[0];
			}
			for (int i = 0; i < names.length; i++)
				choice.append(names[i], null);
			if (names.length > 0)
				choice.setSelectedIndex(0, true);
			b(choice);
		}
	}

	/** The track shown, or the chosen one; null when none is chosen. */
	public TrackInfo getTrack() {
		if (choice == null)
			return track;
		int i = choice.getSelectedIndex();
		if (i < 0 || i >= names.length)
			return null;
		// The chosen file gets size 0, but keeps the start point of the given info.
		return new TrackInfo(new TrackFile(FileUtils.join(dir, names[i] + ".trk")), 0, track.start, false);
	}

	public void show() {
		App.getInstance().show(this);
	}

	public void commandAction(Command command, Displayable display) {
		if (command == graphCommand)
			App.getInstance().show(new GraphOptionsForm());
		else
			App.goBack();
	}
}
