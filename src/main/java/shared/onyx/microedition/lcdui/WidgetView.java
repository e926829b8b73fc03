/*
 * Builds a page for the widget row as a vertical layout: a coloured header with the title and a
 * close button, a content frame that takes the remaining height, and a bar with one button per
 * command. Changes to the title, content and buttons are posted as runnables through
 * TaskRunner.instance.runOnUiThread. show, hide and getVisibleMode go through WidgetService when
 * it has an instance. Without one, the page becomes the current screen of Display.active and
 * onEvent is called directly.
 */
package shared.onyx.microedition.lcdui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.TaskRunner;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Display;
import javax.microedition.ui.Displayable;

import fendelor.widgets.WidgetService;
import onyx.microedition.lcdui.PageWidget;
import shared.onyx.anim.Animation;

/**
 * A widget page: a header (title, arrows to the neighbour pages, close button), a content view
 * and its commands as buttons. Shown in the widget row of the main screen.
 */
public class WidgetView extends PageWidget implements Widget, Displayable {
	private String title;
	private final TextView titleView;
	private final FrameLayout content;
	private final LinearLayout buttonBar;
	private final Vector<Command> commands = new Vector<Command>();
	private CommandListener listener;
	private Ticker ticker;
	/**
	 * Starts as 1 and is only stored here and read back through getMode.
	 */
	private int mode = 1;

	public WidgetView(String title) {
		this.title = title;
		setBackgroundColor(Color.WHITE);
		LinearLayout head = new LinearLayout(getContext());
		head.setGravity(Gravity.CENTER_VERTICAL);
		head.setBackgroundColor(0xff144283);
		titleView = new TextView(getContext());
		titleView.setTextColor(Color.WHITE);
		titleView.setSingleLine(true);
		int pad = MIDlet.scaleDensity(4);
		titleView.setPadding(pad, pad, pad, pad);
		// Zero width with weight 1 lets the title fill the header and pushes the close button to
		// the right.
		head.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button close = new Button(getContext());
		close.setText("x");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onClose();
			}
		});
		head.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		content = new FrameLayout(getContext());
		// Zero height with weight 1 gives the content all the height left over by the header and
		// the button bar.
		addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		buttonBar = new LinearLayout(getContext());
		addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		showTitle();
	}

	/** Id of the widget; pages with the same id replace each other. */
	public String getWidgetId() {
		// Uses the runtime class name, so two instances of one subclass share an id.
		return getClass().getName();
	}

	/** Icon file name shown for the page in the icon bar, or null. */
	public String getIconName() {
		return null;
	}

	/** The widget was shown or hidden. */
	public void onEvent(WidgetEvent event) {
	}

	/** The close button: hides the widget. */
	protected void onClose() {
		hide();
	}

	private void showTitle() {
		TaskRunner.instance.runOnUiThread(new Runnable() {
			public void run() {
				// Arrows mark the neighbours: a left arrow for MIDDLE or LAST, a right arrow for
				// MIDDLE or FIRST, and none for other edge values. For example, a FIRST page
				// titled "Trip" shows "Trip ›".
				int edge = getEdge();
				String left = edge == MIDDLE || edge == LAST ? "\u2039 " : "";
				String right = edge == MIDDLE || edge == FIRST ? " \u203a" : "";
				// While a ticker is set, its text replaces the title. It is read into a local so
				// the whole line uses one value.
				Ticker tk = ticker;
				titleView.setText(left + (tk != null ? tk.toString() : title) + right);
			}
		});
	}

	@Override
	protected void onEdgeChanged(int edge) {
		showTitle();
	}

	public void setContentView(final View view) {
		TaskRunner.instance.runOnUiThread(new Runnable() {
			public void run() {
				// An Android view can have only one parent, so it is detached from its old parent
				// before it is added here.
				if (view.getParent() instanceof ViewGroup)
					((ViewGroup) view.getParent()).removeView(view);
				content.removeAllViews();
				content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}

	/** Display mode of the main screen while the widget is shown (1 map and widgets, 2 widgets only). */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void addCommand(Command command) {
		// A command that is already present is ignored, so each command gets at most one button.
		// The bar is rebuilt only when the list changes.
		if (!commands.contains(command)) {
			commands.add(command);
			showButtons();
		}
	}

	public void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	@Override
	public CommandListener getCommandListener() {
		return listener;
	}

	private void showButtons() {
		TaskRunner.instance.runOnUiThread(new Runnable() {
			public void run() {
				buttonBar.removeAllViews();
				// Loops over an array copy of the Vector, so commands added during the loop do not
				// change it.
				for (final Command c : commands.toArray(new Command[0])) {
					Button b = new Button(getContext());
					b.setText(c);
					b.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// Each button fires the command it was created for.
							fire(c);
						}
					});
					buttonBar.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				}
			}
		});
	}

	/** Shows the widget in the widget row, or (without one) as a screen of its own. */
	@Override
	public void show() {
		WidgetService s = WidgetService.getInstance();
		if (s != null) {
			s.show(this);
		} else if (Display.active != null) {
			Display.active.setCurrent(this);
			onEvent(WidgetEvent.SHOWN);
		}
	}

	@Override
	public void hide() {
		WidgetService s = WidgetService.getInstance();
		if (s != null) {
			s.hide(this);
		} else if (Display.active != null && Display.active.current == this) {
			Display.active.back(this);
			onEvent(WidgetEvent.HIDDEN);
		}
	}

	@Override
	public int getVisibleMode() {
		WidgetService s = WidgetService.getInstance();
		if (s == null)
			return Display.active != null && Display.active.current == this ? 2 : 0;
		// With the service, the mode comes from the screen, but only while the screen contains
		// this widget.
		return s.getScreen().containsWidget(this) ? s.getScreen().getCurrentWidgetMode() : 0;
	}

	/** The widget (this page). */
	public Widget getWidget() {
		return this;
	}

	/** Removes the widget for good. */
	public void dispose() {
		// Hides first, then drops the commands and the listener.
		hide();
		commands.clear();
		listener = null;
	}

	// ---- Displayable ----

	@Override
	public void setTicker(Ticker ticker) {
		this.ticker = ticker;
		showTitle();
	}

	@Override
	public Object getView() {
		return this;
	}

	@Override
	public Object getContentView() {
		return content;
	}

	@Override
	public void showDialog() {
		show();
	}

	@Override
	public void close() {
		hide();
	}

	@Override
	public void dismissDialog() {
		hide();
	}

	@Override
	public void startAnimation(Displayable nextScreen, int direction, Animation animation) {
		// A null animation leaves the page unanimated.
		if (animation != null)
			animation.start(this);
	}

	@Override
	public void stopAnimation() {
		clearAnimation();
	}
}
