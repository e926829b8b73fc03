/*
 * Keeps one progress screen with an info line, a progress gauge and a cancel button; every change
 * to the widgets is queued through App.invokeLater, so background workers may call these methods.
 * show resets the cancel state and shows the screen with the message as title and ticker.
 * setProgress and setInfo update it, and hide clears the ticker and returns to the previous
 * screen. A cancel the user confirms sets a flag that workers poll through isConfirmed.
 */
package fendelor.dialogs;

import javax.microedition.ui.StyledForm;
import javax.microedition.ui.Gauge;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ButtonItem;
import shared.onyx.microedition.lcdui.navigation.BackTarget;
import shared.onyx.microedition.lcdui.FormStyle;

public class LoadingScreen {
	
	private static LoadingScreen loadingScreen;
	private StringItem infoItem;
	private Gauge progressGauge;
	private StyledForm screen;
	/**
	 * Written from the confirmation listener and read by the polling thread, which is why it is
	 * volatile.
	 */
	private volatile boolean confirmed;
	private String message;
	
	private LoadingScreen() {
		infoItem = null;
		progressGauge = null;
		screen = null;
		
		// The widgets are built on the queued runnable rather than in the constructor, so they
		// stay null until it has run.
		App.invokeLater(new Runnable() {
					public void run() {
						screen = new StyledForm("", FormStyle.DEFAULT);
						screen.setTicker(null);
						infoItem = new StringItem("", "");
						screen.b(infoItem);
						progressGauge = new Gauge(null, false, 100, 0);
						screen.b(progressGauge);
						screen.b(new ButtonItem(StringTable.cancel) {
							protected void onAction() {
								Dialogs.showConfirm(StringTable.confirmTitle, StringTable.confirmCancel, new CommandListener() {
									public void commandAction(Command c, Displayable d) {
										if (c == Dialogs.okCommand) {
											confirmed = true;
										}
										else {
											// Declining the cancel puts back the ticker showing
											// the last message passed to show.
											screen.setTicker(new Ticker(message));
										}
									}
								});
							}					
						});
					}});
	}
	
	/**
	 * Drops the instance so the next getInstance builds a new screen.
	 */
	public static void reset() {
		loadingScreen = null;
	}
	
	public static LoadingScreen getInstance() {
		if (loadingScreen == null) {
			loadingScreen = new LoadingScreen();
		}
		return loadingScreen;
	}
	
	public void show(final String message2) {
		// Each show starts with no cancel recorded, so a cancel from an earlier run is not carried
		// over.
		this.confirmed = false;
		this.message = message2;
		App.invokeLater(new Runnable() {
					public void run() {
						screen.setTitleUnlessNull(message2);
						screen.setTicker(new Ticker(message2));
						screen.show((BackTarget)null);
					}});
	}
	
	public void setProgress(final int p) {
		App.invokeLater(new Runnable() {
			public void run() {
				progressGauge.setValue(p);
			}});		
	}
	
	public void hide() {
		App.invokeLater(new Runnable() {
					public void run() {
						screen.setTicker(null);
						screen.returnToPrevious();
					}});
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}

	public void setInfo(final String s) {
		App.invokeLater(new Runnable() {
					public void run() {
						infoItem.b(s);
					}});
	}

}
