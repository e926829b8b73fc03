/*
 * Form that edits one SoundEntry; which controls appear depends on whether the device audio
 * service can record, pick files and offer an alternative source. A picked file, a finished
 * recording and the reset button all go through applySoundFile. It stops the entry, shows the path
 * without the app and sounds folders, stores the full path, shows or removes the reset button and
 * saves SoundSettings.current. The play button plays the entry even while it is disabled by
 * switching enabled around the call. The file browser and the recording dialog are created on
 * first use and reused, and both return to this form.
 */
package fendelor.sound;

import java.util.Hashtable;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import core.device.Device;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ButtonItem;
import shared.onyx.platform.AudioService;
import shared.onyx.sound.SoundEntry;
import shared.onyx.app.Log;
import shared.onyx.app.StringUtils;

import fendelor.apps.common.AppContext;
import fendelor.dialogs.App;
import fendelor.dialogs.FileBrowser;

/**
 * Einstellungen für einen Ton.
 */
public class SoundSettingsView extends Form implements ItemStateListener, CommandListener {

	private static final Command selectCommand = new Command("Auswahl", 5, 1);
	
	/** Rückkehr-Screen */
	private Displayable parent;

	/** Quell-Auswahl */
	private ChoiceGroup sourceChoice;

	/** Pfad für Ton */
	private TextField pathField;

	/** Index für optionalen Knopf zurücksetzen */
	private int resetButtonIndex = -1;

	/** Dateiauswahl */
	private FileBrowser fileBrowser;

	/** Aufzeichnungsanzeige */
	private SoundRecordView recordView;
	
	/** Setting für Ton */
	private SoundEntry trackSettings;
	
	private Hashtable settings = new Hashtable();
	

	public SoundSettingsView (Displayable parent, SoundEntry trackSettings) {
		super(trackSettings.name);
		
		this.trackSettings = trackSettings;
		this.parent = parent;
		this.a(App.backCommand);
		this.a((CommandListener) this);
		this.setItemStateListener((ItemStateListener) this);
		
		// A missing audio service counts as having none of the three capabilities, so only the
		// play button is added.
		AudioService audio = Device.getInstance().getAudio();
		boolean hasRec = (audio != null) && audio.canRecord();
		boolean hasPick = (audio != null) && audio.canPickFiles();
		boolean hasAlt = (audio != null) && audio.supportsAlternative();
		
		if (hasPick || hasRec) {
			// pathField exists only when picking or recording is possible; applySoundFile uses it
			// and is reached only through those features or the reset button they lead to.
			pathField = new TextField(StringTable.soundFile, "", 100, 0);
			this.b(this.pathField);
		}

		if (hasAlt) {
			sourceChoice = new ChoiceGroup("", 2, new String[] {StringTable.soundAlternative}, null);
			// The single entry of the choice mirrors useAlternative; itemStateChanged writes it
			// back.
			sourceChoice.setSelectedIndex(0, trackSettings.useAlternative);
			this.b(sourceChoice);
		}
		
		if (hasPick) {
			b(new ButtonItem(StringTable.chooseSoundFile) {
				@Override
				protected void onClick () {
					openFileChooser();
				}
			});
		}
		if (hasRec) {
			b(new ButtonItem(StringTable.recordSound) {
				@Override
				protected void onClick () {
					openRecordView();
				}
			});
		}
		
		b(new ButtonItem(StringTable.playSound) {
			@Override
			protected void onClick () {
				// Saves the enabled flag and forces it on so play() sounds even for a disabled
				// entry, then restores the old value.
				boolean state = SoundSettingsView.this.trackSettings.enabled;
				SoundSettingsView.this.trackSettings.enabled = true;
				SoundSettingsView.this.trackSettings.play();
				SoundSettingsView.this.trackSettings.enabled = state;
			}
		});
		
		if (hasPick || hasRec) {
			// Shows the stored path and sets up the reset button; as part of applySoundFile this
			// also stops the entry and saves the settings once when the form opens.
			applySoundFile(trackSettings.path);
		}
	}
	
	
	/*
	 * Commands.
	 */
	

	@Override
	public void commandAction (Command cmd, Displayable screen) {
		if (cmd == App.backCommand) {
			App.getDisplay().setCurrent(parent);
		}
	}


	@Override
	public void itemStateChanged (Item item) {
		if (item == sourceChoice) {
			// The change is saved at once, with no separate confirm step.
			trackSettings.useAlternative = sourceChoice.isSelected(0);
			SoundSettings.current.save();
		}
	}


	/** Entfernt App- und Sounds-Ordner vom Anfang des Dateipfads. */
	private static String removeFolder (String fileName) {
		// The prefix test is case-insensitive, but the cut keeps the original case of the rest.
		// Example: app directory /data/app and file /data/app/sounds/Bell.mp3 give Bell.mp3,
		// assuming normalization leaves both unchanged. A file outside the app directory comes
		// back only normalized.
		try {
			String appDir = StringUtils.normalizePath(AppContext.getInstance().getDirectory("app")).toLowerCase();
			fileName = StringUtils.normalizePath(fileName);
			if (fileName.toLowerCase().startsWith(appDir)) {
				fileName = fileName.substring(appDir.length());
				// The remainder may start with or without a slash, depending on whether the app
				// directory ends with one, so both forms are stripped.
				if (fileName.startsWith("/sounds/")) {
					fileName = fileName.substring("/sounds/".length());
				} else if (fileName.startsWith("sounds/")) {
					fileName = fileName.substring("sounds/".length());
				}
			}
		} catch (Exception e) {
			// Errors are only logged, and the path is returned as far as it was processed.
			Log.logError("removeFolderFromFile " + e);
		}
		return fileName;
	}
	

	private void applySoundFile (String path) {
		// A sound still playing from the old path is stopped before the path changes.
		trackSettings.stop();
		pathField.c(removeFolder(path));
		trackSettings.path = path;
		// The reset button is offered only while the path differs from the default sound's path;
		// applying the default path removes it.
		setRemoveEnabled(!trackSettings.path.equals(trackSettings.defaultSound.getPath()));
		SoundSettings.current.save();
	}

	
	private void setRemoveEnabled (boolean enabled) {
		if (enabled) {
			// resetButtonIndex is -1 while no reset button exists, which keeps it from being added twice.
			if (resetButtonIndex < 0) {
				resetButtonIndex = b(new ButtonItem(StringTable.resetSound) {
					@Override
					protected void onClick() {
						// Reset goes through applySoundFile, which then removes this same button
						// because the path now equals the default.
						applySoundFile(trackSettings.defaultSound.getPath());
					}
				});
			}
		} else {
			if (resetButtonIndex >= 0) {
				// Clearing the index to -1 lets a later enable add the button again.
				delete(resetButtonIndex);
				resetButtonIndex = -1;
			}
		}
	}
	

	/**
	 * Startet einen Dialog zum Aufnehmen neuer Sprachnotizen
	 */
	private void openRecordView () {
		// Stops the entry before leaving this form.
		trackSettings.stop();
		// The entry name becomes the proposed file name, e.g. "Mein Ton" gives MeinTon.
		String basename = toSafeFileName(trackSettings.name);
		// Created once; the basename only matters for that first creation.
		if (recordView == null) {
			recordView = new SoundRecordView(SoundSettingsView.this, basename) {
				@Override
				protected void onRecordingSaved (final String path) {
					// The update is posted to the UI thread before it changes the form and saves
					// the settings.
					App.runOnUiThread(new Runnable() {
						@Override
						public void run () {
							applySoundFile(path);
						}} );
				}
			};
		}
		App.getDisplay().setCurrent(recordView);
	}
	

	/**
	 * Macht aus einem Namen einen Dateinamen: Umlaute werden ersetzt, nur Buchstaben
	 * und Ziffern bleiben, jedes Wort beginnt mit einem Großbuchstaben.
	 */
	private static String toSafeFileName (String input) {
		// Separators (space, colon, dot, hyphen) are dropped and make the next kept character
		// upper case. Other characters that are not umlauts, ß or ASCII letters and digits are
		// dropped without starting a new word. Letters are lower-cased, so "ABC" gives Abc.
		// Example: "Gipfel-Ärger 2" gives GipfelAerger2.
		boolean atLineStart = true;
		StringBuffer results = new StringBuffer();
		int len = input.length();
		for (int i=0; i < len; i++) {
			char ch = input.charAt(i);
			String repl = "";
			if (ch == ' ' || ch == ':') {
				atLineStart = true;
			} else if (ch == '.' || ch == '-') {
				atLineStart = true;
			} else if (ch == '\u00c4') {
				repl = "ae";
			} else if (ch == '\u00d6') {
				repl = "oe";
			} else if (ch == '\u00dc') {
				repl = "ue";
			} else if (ch == '\u00df') {
				repl = "ss";
			} else if (ch == '\u00e4') {
				repl = "ae";
			} else if (ch == '\u00f6') {
				repl = "oe";
			} else if (ch == '\u00fc') {
				repl = "ue";
			} else if (('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z') || ('0' <= ch && ch <= '9')) {
				repl = Character.toLowerCase(ch) + "";
			}
			// A dropped character leaves atLineStart set, so the capital falls on the next kept
			// character. A two-letter replacement at a word start only capitalizes its first
			// letter, e.g. ß gives Ss.
			if (atLineStart) {
				if (repl.length() >= 2) {
					repl = Character.toUpperCase(repl.charAt(0)) + repl.substring(1);
					atLineStart = false;
				} else if (repl.length() >= 1) {
					repl = repl.toUpperCase();
					atLineStart = false;
				}
			}
			results.append(repl);
		}
		return results.toString();
	}
	

	/**
	 * Erzeugt bzw. öffnet einen Dateibrowser für Sound-Dateien.
	 */
	private void openFileChooser () {
		trackSettings.stop();
		
		// The browser is built once and reused with the same filter and extra entry.
		if (fileBrowser == null) {
			try {
				// The recording extension joins mp3 and wav in the filter, so recorded files are
				// listed too.
				String fileFilter = ((Device)null).getInstance().getAudio().getRecordingExtension();
				fileBrowser = new FileBrowser(StringTable.selectSoundFile, AppContext.getInstance().getDirectory("sounds"), 31, new String[] {"mp3", "wav", fileFilter})  {
					@Override
					public void onDismiss() {
						// Dismissing returns to this settings form.
						App.getDisplay().setCurrent(SoundSettingsView.this);
					}

					@Override
					public void onFileSelected(String fileName) {
						// The chosen file is applied and saved before the browser returns to this
						// form.
						applySoundFile(fileName);
						onDismiss();
					}

					@Override
					public void onCustomCommand(Command com, String fileName) {}
				};
				fileBrowser.setExtraEntries(new String[] {"Keine"});
			} catch (Exception e) {
				Log.reportError("Datei w\u00e4hlen", e);
			}
		}
		
		fileBrowser.open();
	}

}
