/*
 * Callback that, when run or released, calls returnToPrevious on the form it was built with, and
 * on worker when worker is set.
 */
package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Form;
import javax.microedition.a.List;

import shared.onyx.app.Releasable;

public class DisposingRunnable implements Runnable, Releasable {
	private Form view;
	private List worker;

	public DisposingRunnable(Form view) {
		this.view=view;
	}

	@Override
	public void releaseAll() {
		if (view!=null) {
			view.returnToPrevious();
		}
		if (worker!=null) {
			worker.returnToPrevious();
		}
	}

	@Override
	public void run() {
		releaseAll();
	}


}
