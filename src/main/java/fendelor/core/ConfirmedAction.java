package fendelor.core;

import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;

import fendelor.dialogs.Dialogs;

/** Work that runs only after the user confirmed the question. */
public abstract class ConfirmedAction implements Runnable {

	private final String question;

	public ConfirmedAction(String question) {
		this.question = question;
	}

	public void show() {
		Dialogs.showConfirm(StringTable.confirmTitle, question, new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				if (c == Dialogs.okCommand)
					run();
			}
		});
	}
}
