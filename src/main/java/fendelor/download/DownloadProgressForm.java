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
	private static final Command completeCommand = new Command(StringTable.exit, 3, 2);
	private Displayable previousDisplayable;
	private boolean finished=false;
	public DownloadProgressForm(String title, DownloadItem item) {
      super(title);
      
      this.item=item;
      this.previousDisplayable=App.getDisplay().getCurrent();
      statusItem = new StringItem(null, "");
      b(statusItem);
      progressGauge = new Gauge(null,false,100,0);
      b(progressGauge);
      a(completeCommand);
      a( this);
      
    }
	
	/**
	 * This is invoked from the download's progress listener inside a background task, so the item
	 * updates are posted through App.runOnUiThread.
	 */
	public void appendProgress(final int percent, final ProgressStatus progress) {
		App.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(progress!=null) {
					statusItem.b(progress.getName() + " " + progress.getMessage());
				}
				progressGauge.setValue(percent);
			}
		});
	}
	/**
	 * This is true only after the complete command was used while an item was set. The list form
	 * shows its notice when this is false.
	 */
	public boolean refreshButtons() {
	  return finished;
	}
	
	@Override
	public void commandAction(Command cmd, Displayable disp) {
		try {
			if(cmd==completeCommand) {
			  if (item!=null)	{
				item.cancel();
				finished=true;
			  }
			  setTicker(null);
			  App.getDisplay().show(previousDisplayable);				
			}
		} catch (Exception e) {}
	}
}
