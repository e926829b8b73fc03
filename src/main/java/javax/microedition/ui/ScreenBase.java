package javax.microedition.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import shared.onyx.anim.Animation;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.FormStyle;
import shared.onyx.microedition.lcdui.navigation.BackTarget;

/**
 * Base of the full-screen displayables (Form, List): a title bar (icon, title, ticker), the items
 * in a scroll view and the commands as buttons at the bottom (more than three: two and a menu
 * button). The model (items, commands, ticker) may change on any thread; the views follow on the
 * UI thread.
 */
public abstract class ScreenBase implements Displayable {
	protected String title;
	private String subtitle;
	private Ticker ticker;
	private Image icon;
	private final Vector<Command> commands = new Vector<Command>();
	private final Vector<Item> items = new Vector<Item>();
	CommandListener listener;
	ItemStateListener itemListener;
	private boolean cancelable = true;
	private boolean borderVisible = true;
	private ScrollView scroll;
	private FormStyle style = FormStyle.DEFAULT;
	private fendelor.system.Theme theme;
	private BackTarget backTarget;

	private LinearLayout root;
	private View header;
	private TextView titleView;
	private TextView tickerView;
	private ImageView iconView;
	private LinearLayout content;
	private LinearLayout buttonBar;
	private boolean refreshPosted;

	protected ScreenBase(String title) {
		this.title = title;
	}

	// ---- commands ----

	public void a(Command command) {
		addCommand(command);
	}

	public void addCommand(Command command) {
		if (command == null)
			throw new NullPointerException();
		synchronized (commands) {
			if (commands.contains(command))
				return;
			int i = 0;
			while (i < commands.size() && commands.get(i).getPriority() <= command.getPriority())
				i++;
			commands.insertElementAt(command, i);
		}
		redraw();
	}

	public void removeCommand(Command command) {
		commands.removeElement(command);
		redraw();
	}

	public Vector<Command> getCommands() {
		return commands;
	}

	public void a(CommandListener listener) {
		setCommandListener(listener);
	}

	public void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	@Override
	public CommandListener getCommandListener() {
		return listener;
	}

	/** The back-type command (BACK, CANCEL or EXIT) with the lowest priority, or null. */
	public Command getBackCommand() {
		synchronized (commands) {
			for (Command c : commands)
				if (c.commandType == 2 || c.commandType == 3)
					return c;
			for (Command c : commands)
				if (c.commandType == 7)
					return c;
		}
		return null;
	}

	/** Back key: runs the back command, if there is one and a listener. */
	public boolean handleBack() {
		Command back = getBackCommand();
		if (back != null && listener != null) {
			fire(back);
			return true;
		}
		return false;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	// ---- items ----

	public void setItemStateListener(ItemStateListener listener) {
		itemListener = listener;
	}

	public int b(Item item) {
		return append(item);
	}

	public int append(Item item) {
		int n;
		synchronized (items) {
			take(item);
			items.add(item);
			n = items.size() - 1;
		}
		redraw();
		return n;
	}

	/** Appends a text line. */
	public int append(String text) {
		return append(new StringItem(null, text));
	}

	/** Appends an image. */
	public int append(Image image) {
		return append(new ImageItem(null, image, 0, null));
	}

	public Item get(int index) {
		return items.get(index);
	}

	/** Inserts the item before index. */
	public void insert(int index, Item item) {
		synchronized (items) {
			take(item);
			items.insertElementAt(item, index);
		}
		redraw();
	}

	/** Replaces the item at index. */
	public void set(int index, Item item) {
		synchronized (items) {
			take(item);
			items.get(index).owner = null;
			items.set(index, item);
		}
		redraw();
	}

	/** Deletes the item at index. */
	public void delete(int index) {
		synchronized (items) {
			items.remove(index).owner = null;
		}
		redraw();
	}

	/** Deletes all items. */
	public void deleteAll() {
		synchronized (items) {
			for (Item item : items)
				item.owner = null;
			items.clear();
		}
		redraw();
	}

	public int size() {
		return items.size();
	}

	public int indexOf(Item item) {
		return items.indexOf(item);
	}

	private void take(Item item) {
		if (item.owner != null && item.owner != this)
			item.owner.items.remove(item);
		item.owner = this;
	}

	/** Width available to the items, in pixels. */
	public int getWidth() {
		View v = root;
		if (v != null && v.getWidth() > 0)
			return v.getWidth();
		return MIDlet.getScreenWidth();
	}

	// ---- title, icon, ticker ----

	/** Sets the title (null keeps the current one). */
	public void setTitleUnlessNull(String title) {
		if (title != null)
			setTitle(title);
	}

	public void setTitle(String title) {
		this.title = title;
		redraw();
	}

	public String getTitle() {
		return title;
	}

	/** Smaller text below the title (null for none). */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
		redraw();
	}

	/** Sets the icon shown before the title. */
	public void setIcon(Image icon) {
		this.icon = icon;
		redraw();
	}

	public Ticker getTicker() {
		return ticker;
	}

	@Override
	public void setTicker(Ticker ticker) {
		if (this.ticker != null)
			this.ticker.setObserver(null);
		this.ticker = ticker;
		if (ticker != null)
			ticker.setObserver(new Runnable() {
				public void run() {
					redraw();
				}
			});
		redraw();
	}

	public void setStyle(FormStyle style) {
		this.style = style == null ? FormStyle.DEFAULT : style;
		redraw();
	}

	/** Colours of the screen (null: the current theme). */
	public void setTheme(fendelor.system.Theme theme) {
		this.theme = theme;
		redraw();
	}

	public fendelor.system.Theme getTheme() {
		return theme != null ? theme : fendelor.system.Theme.current();
	}

	// ---- showing ----

	/**
	 * Shows the screen. When it is closed (returnToPrevious()), the back target (if not null) is told, else the
	 * display returns to the screen shown before. Subclasses hook in here (call super).
	 */
	public void show(BackTarget target) {
		backTarget = target;
		showDialog();
	}

	/** Closes the screen and returns to the previous one. */
	public void returnToPrevious() {
		BackTarget target = backTarget;
		backTarget = null;
		if (target != null) {
			target.onReturn(this);
			return;
		}
		Display d = Display.active;
		if (d != null)
			d.back(this);
	}

	public void show() {
		showDialog();
	}

	/** Closes the screen (like returnToPrevious()). */
	public void dismiss() {
		returnToPrevious();
	}

	/** Gives up the screen (closes it). */
	public void cancel() {
		returnToPrevious();
	}

	/** Icon file name shown before the title when no icon image is set, or null. */
	public String getIconName() {
		return null;
	}

	/** Shows (true) or hides the frame around the items. */
	public void setBorderVisible(boolean visible) {
		borderVisible = visible;
		redraw();
	}

	/** Scrolls to the item and gives it the focus. */
	public void focus(final Item item) {
		TaskRunner.instance.runOnUiThread(new Runnable() {
			public void run() {
				View v = item.createView();
				if (v != null && v.getParent() != null) {
					v.requestFocus();
					if (scroll != null)
						scroll.requestChildFocus(content, v);
				}
			}
		});
	}

	public void hide() {
		returnToPrevious();
	}

	public void setVisible(boolean visible) {
		if (visible)
			showDialog();
		else
			returnToPrevious();
	}

	@Override
	public void close() {
		returnToPrevious();
	}

	@Override
	public void dismissDialog() {
	}

	@Override
	public boolean isShown() {
		Display d = Display.active;
		return d != null && d.current == this && root != null && root.getParent() != null;
	}

	@Override
	public void startAnimation(Displayable nextScreen, int direction, Animation animation) {
		if (root != null && animation != null)
			animation.start(root);
	}

	@Override
	public void stopAnimation() {
		if (root != null)
			root.clearAnimation();
	}

	@Override
	public Object getContentView() {
		getView();
		return content;
	}

	/** A tap on an item that has no command of its own. */
	protected void onItemClicked(Item item, View view) {
	}

	@Override
	public Object getView() {
		if (root == null) {
			Context ctx = MIDlet.getActivityContext();
			root = new LinearLayout(ctx);
			root.setOrientation(LinearLayout.VERTICAL);
			LinearLayout head = new LinearLayout(ctx);
			head.setGravity(Gravity.CENTER_VERTICAL);
			head.setBackgroundColor(0xff444444);
			int pad = MIDlet.scaleDensity(4);
			head.setPadding(pad, pad, pad, pad);
			iconView = new ImageView(ctx);
			head.addView(iconView);
			titleView = new TextView(ctx);
			titleView.setTextColor(Color.WHITE);
			titleView.setTextSize(20);
			titleView.setPadding(pad, 0, pad, 0);
			head.addView(titleView);
			root.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			header = head;
			tickerView = new TextView(ctx);
			tickerView.setSingleLine(true);
			tickerView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tickerView.setMarqueeRepeatLimit(-1);
			tickerView.setBackgroundColor(0xffffe082);
			tickerView.setTextColor(Color.BLACK);
			tickerView.setPadding(pad, pad / 2, pad, pad / 2);
			root.addView(tickerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			scroll = new ScrollView(ctx);
			content = new LinearLayout(ctx);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setPadding(pad, pad, pad, pad);
			scroll.addView(content);
			root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			buttonBar = new LinearLayout(ctx);
			buttonBar.setOrientation(LinearLayout.HORIZONTAL);
			root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			fill();
		}
		return root;
	}

	/** Brings the views up to date with the model (= redraw(); subclasses may give it their own meaning). */
	public void refresh() {
		redraw();
	}

	/** Brings the views up to date with the model (on the UI thread, coalesced). */
	protected void redraw() {
		if (root == null)
			return;
		if (TaskRunner.isUiThread()) {
			fill();
			return;
		}
		synchronized (this) {
			if (refreshPosted)
				return;
			refreshPosted = true;
		}
		TaskRunner.instance.post(new Runnable() {
			public void run() {
				synchronized (ScreenBase.this) {
					refreshPosted = false;
				}
				fill();
			}
		});
	}

	private void fill() {
		fendelor.system.Theme th = getTheme();
		root.setBackgroundColor(style == FormStyle.PANEL || th == fendelor.system.Theme.LIGHT ? style.background : th.background);
		header.setBackgroundColor(th.titleBackground);
		header.setVisibility(style.titleShown ? View.VISIBLE : View.GONE);
		int pad = borderVisible ? MIDlet.scaleDensity(4) : 0;
		content.setPadding(pad, pad, pad, pad);
		titleView.setText(subtitle == null ? title : title + "\n" + subtitle);
		Image ic = icon;
		if (ic == null && getIconName() != null)
			ic = fendelor.rating.IconLoader.load(getIconName());
		if (ic != null && ic.bitmap != null) {
			iconView.setImageBitmap(ic.bitmap);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
		Ticker tk = ticker;
		if (tk != null) {
			tickerView.setText(tk.toString());
			tickerView.setVisibility(View.VISIBLE);
			tickerView.setSelected(true);
		} else {
			tickerView.setVisibility(View.GONE);
		}
		Item[] list;
		synchronized (items) {
			list = items.toArray(new Item[0]);
		}
		java.util.ArrayList<View> views = new java.util.ArrayList<View>();
		for (Item item : list) {
			View view = item.toView();
			if (view != null)
				views.add(view);
		}
		boolean same = views.size() == content.getChildCount();
		for (int i = 0; same && i < views.size(); i++)
			same = content.getChildAt(i) == views.get(i);
		if (!same) {
			// rebuilt only when the items changed, so an edit field keeps its focus
			content.removeAllViews();
			for (View view : views) {
				if (view.getParent() instanceof ViewGroup)
					((ViewGroup) view.getParent()).removeView(view);
				content.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		fillButtons();
	}

	private void fillButtons() {
		buttonBar.removeAllViews();
		final Command[] cmds;
		synchronized (commands) {
			cmds = commands.toArray(new Command[0]);
		}
		int shown = cmds.length <= 3 ? cmds.length : 2;
		for (int i = 0; i < shown; i++)
			buttonBar.addView(commandButton(cmds[i].toString(), cmds[i]), weight());
		if (cmds.length > shown) {
			Button more = commandButton(StringTable.menuTitle, null);
			more.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Command.offer(view, cmds, 2, ScreenBase.this);
				}
			});
			buttonBar.addView(more, weight());
		}
		buttonBar.setVisibility(cmds.length == 0 ? View.GONE : View.VISIBLE);
	}

	private static LinearLayout.LayoutParams weight() {
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
	}

	private Button commandButton(CharSequence text, final Command command) {
		Button b = new Button(root.getContext());
		b.setText(text);
		if (command != null) {
			command.button = b;
			b.setEnabled(!command.isBusy());
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					fire(command);
				}
			});
		}
		return b;
	}
}
