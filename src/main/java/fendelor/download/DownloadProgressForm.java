/*
 * Shows status text and a 0–100 gauge for one download, fed by appendProgress, and lets the user
 * cancel it. Cancelling tells the item to stop, marks the form cancelled and shows the display
 * that was current when the form was built. The caller checks isCancelled to suppress its
 * completion notice.
 */
package fendelor.download;

import javax.microedition.ui.Form;
import javax.microedition.ui.Gauge;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.net.ProgressStatus;

import fendelor.dialogs.App;

public class DownloadProgressForm extends Form implements CommandListener {
	private DownloadItem item;
	private StringItem statusItem;
	private Gauge progressGauge;
	private static final Command cancelCommand = new Command(StringTable.exit, 3, 2);
	private Displayable previousDisplayable;
	private boolean cancelled=false;
	public DownloadProgressForm(String title, DownloadItem item) {
      super(title);
      
      this.item=item;
      // Captured at construction, so it is the screen that was current before this form was shown.
      this.previousDisplayable=App.getDisplay().getCurrent();
      statusItem = new StringItem(null, "");
      b(statusItem);
      progressGauge = new Gauge(null,false,100,0);
      b(progressGauge);
      a(cancelCommand);
      a( this);
      
    }
	
	public void appendProgress(final int percent, final ProgressStatus progress) {
		// Called from the download's background thread, so widget updates are handed to the UI
		// thread.
		App.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null status still updates the gauge and leaves the previous text in place.
				if(progress!=null) {
					statusItem.b(progress.getName() + " " + progress.getMessage());
				}
				progressGauge.setValue(percent);
			}
		});
	}
	public boolean isCancelled() {
	  return cancelled;
	}
	
	@Override
	public void commandAction(Command cmd, Displayable disp) {
		try {
			if(cmd==cancelCommand) {
			  if (item!=null)	{
				item.cancel();
				// The flag is set only when there is an item to cancel.
				cancelled=true;
			  }
			  setTicker(null);
			  App.getDisplay().show(previousDisplayable);				
			}
		} catch (Exception e) {}
	}
}
