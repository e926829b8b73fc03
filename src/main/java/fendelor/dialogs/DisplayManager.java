package fendelor.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import javax.microedition.a.Alert;
import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.TaskRunner;
import javax.microedition.ui.WidgetScreen;
import javax.microedition.ui.Item;
import javax.microedition.ui.Display;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;

/**
 * Shows screens on the display (which remembers the screens shown before, for back); also the busy
 * indicator, the theme and the widget row.
 */
public class DisplayManager implements shared.onyx.microedition.lcdui.DisplayAdapter {

	private static DisplayManager instance;
	private static View progressView;
	private static TextView progressText;
	private static volatile boolean progressCancelled;

	private final Display display;
	/** Runs runnables on the UI thread (runner.runOnUiThread(r)). */
	public final TaskRunner runner;
	private final Widgets widgets = new Widgets();

	private DisplayManager(Display display) {
		this.display = display;
		this.runner = TaskRunner.instance;
	}

	public static void init(Display display) {
		instance = new DisplayManager(display);
	}

	/** null before init and after release. */
	public static DisplayManager getInstance() {
		return instance;
	}

	public static void release() {
		hideProgress();
		instance = null;
	}

	public static fendelor.system.Theme getTheme() {
		return fendelor.system.Theme.current();
	}

	public static void runOnUiThread(Runnable r) {
		App.runOnUiThread(r);
	}

	public Displayable getCurrent() {
		return display.getCurrent();
	}

	/**
	 * Shows the screen; the screen shown until now is remembered for back(). The main screen is
	 * home: nothing before it (the splash) is gone back to.
	 */
	public void show(final Displayable screen) {
		display.setCurrent(screen);
		if (screen != null && screen == App.getInstance().mainScreen)
			TaskRunner.instance.runOnUiThread(new Runnable() {
				public void run() {
					display.clearHistory();
				}
			});
	}

	public void show(app.map.MapController controller) {
		show(controller.getScreen());
	}

	public void setCurrent(Displayable screen) {
		show(screen);
	}

	public void navigate(Displayable screen) {
		show(screen);
	}

	/** Shows the alert; when it ends, next is shown. */
	public void showAlert(Alert alert, Displayable next) {
		display.setCurrent(alert, next);
	}

	/** Leaves the current screen for the one shown before it. */
	public void back() {
		display.back(display.getCurrent());
	}

	/** Gives the item the input focus on the screen that holds it. */
	public void setFocus(Item item) {
		if (item.getForm() != null) {
			item.getForm().focus(item);
		}
	}

	public Widgets getWidgets() {
		return widgets;
	}

	public static boolean isProgressCancelled() {
		return progressCancelled;
	}

	public static void hideProgress() {
		setProgress(false, null);
	}

	/**
	 * Shows (on true) or removes a busy indicator with the text over the current screen. Its cancel
	 * button removes it and marks it cancelled (App.isCancelled()).
	 */
	public static void setProgress(final boolean on, final String text) {
		if (on) {
			progressCancelled = false;
		}
		App.runOnUiThread(new Runnable() {
			public void run() {
				if (!on) {
					if (progressView != null && progressView.getParent() != null) {
						((ViewGroup) progressView.getParent()).removeView(progressView);
					}
					progressView = null;
					return;
				}
				Context c = MIDlet.getActivityContext();
				if (!(c instanceof Activity)) {
					return;
				}
				if (progressView == null) {
					LinearLayout box = new LinearLayout(c);
					box.setOrientation(LinearLayout.VERTICAL);
					box.setGravity(Gravity.CENTER);
					box.setBackgroundColor(0xA0000000);
					box.setClickable(true);
					box.addView(new ProgressBar(c));
					progressText = new TextView(c);
					progressText.setTextColor(Color.WHITE);
					progressText.setGravity(Gravity.CENTER);
					box.addView(progressText);
					Button cancel = new Button(c);
					cancel.setText(StringTable.cancel);
					cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							progressCancelled = true;
							hideProgress();
						}
					});
					box.addView(cancel);
					ViewGroup root = (ViewGroup) ((Activity) c).findViewById(android.R.id.content);
					root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					progressView = box;
				}
				progressText.setText(text != null ? text : "");
			}
		});
	}

	/**
	 * The widget row of the main screen: its state (the widget shown) is saved with the session and
	 * restored at the next start; maps that hide it switch it off (map only) until it is enabled
	 * again in the view mode it had.
	 */
	public static class Widgets {
		private String state;
		private int modeBeforeDisable = -1;

		public String getState() {
			WidgetScreen screen = widgetScreen();
			return screen != null ? screen.getCurrentWidgetId() : state;
		}

		public void restoreState(final String id) {
			state = id;
			final WidgetScreen screen = widgetScreen();
			if (screen != null && id != null) {
				App.runOnUiThread(new Runnable() {
					public void run() {
						screen.setCurrentWidgetById(id);
					}
				});
			}
		}

		public synchronized void setEnabled(boolean on) {
			WidgetScreen screen = widgetScreen();
			if (screen == null) {
				return;
			}
			if (!on && modeBeforeDisable < 0) {
				modeBeforeDisable = screen.getCurrentWidgetMode();
				screen.switchMode(0);
			} else if (on && modeBeforeDisable >= 0) {
				screen.switchMode(modeBeforeDisable);
				modeBeforeDisable = -1;
			}
		}

		private static WidgetScreen widgetScreen() {
			fendelor.widgets.WidgetService service = fendelor.widgets.WidgetService.getInstance();
			return service != null ? service.getScreen() : null;
		}
	}
}
