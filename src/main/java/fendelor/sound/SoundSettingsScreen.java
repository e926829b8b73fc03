/*
 * Shows one box per sound in a choice list and one button per sound that opens that sound's detail
 * view. Ticking a box copies every box's state into the shared SoundEntry objects and saves them
 * at once. The back command returns to the screen that was showing when this form was built.
 */
package fendelor.sound;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ButtonItem;
import shared.onyx.sound.SoundEntry;

import fendelor.dialogs.App;

/**
 * The list of sounds: switches them on and off and opens the settings of one sound.
 */
public class SoundSettingsScreen extends Form implements ItemStateListener, CommandListener {
	private final SoundSettings settings;
	private final SoundEntry[] entries;
	private final ChoiceGroup enabledChoice;
	private Displayable parent;

	public SoundSettingsScreen(SoundSettings settings) {
		super(StringTable.soundsTitle);
		this.settings = settings;
		this.entries = settings.getEntries();
		// The current screen is captured before this form is displayed, so it is the one that back
		// returns to.
		this.parent = App.getDisplay().getCurrent();
		a(App.backCommand);
		a((CommandListener) this);
		setItemStateListener((ItemStateListener) this);

		String[] names = new String[entries.length];
		for (int i = 0; i < entries.length; i++)
			names[i] = entries[i].name;
		// Box order follows the entries, so index i of the choice stands for entries[i] in the
		// loops below and in itemStateChanged.
		enabledChoice = new ChoiceGroup(StringTable.soundsEnabled, 2, names, null);
		for (int i = 0; i < entries.length; i++)
			enabledChoice.setSelectedIndex(i, entries[i].enabled);
		b(enabledChoice);

		for (int i = 0; i < entries.length; i++) {
			// A final copy per iteration lets each button's handler open its own entry.
			final SoundEntry entry = entries[i];
			b(new ButtonItem(entry.name) {
				@Override
				protected void onClick() {
					App.getDisplay().setCurrent(new SoundSettingsView(SoundSettingsScreen.this, entry));
				}
			});
		}
	}

	@Override
	public void itemStateChanged(Item item) {
		if (item == enabledChoice) {
			for (int i = 0; i < entries.length; i++)
				entries[i].enabled = enabledChoice.isSelected(i);
			settings.save();
		}
	}

	@Override
	public void commandAction(Command cmd, Displayable screen) {
		if (cmd == App.backCommand)
			App.getDisplay().setCurrent(parent);
	}
}
