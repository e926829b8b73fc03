package shared.onyx.microedition.lcdui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.Command;

import fendelor.dialogs.App;

/**
 * A tappable text (like a link). A tap runs onClick(), by default onAction(), by default
 * execute(), which opens the URL when one is set.
 */
public class ActionItem extends javax.microedition.ui.Item {
	/** Style 0: a header (bold, grey background); 1: a link (the default). */
	public static final int STYLE_HEADER = 0, STYLE_LINK = 1;

	private String text;
	private String url;
	private int style = STYLE_LINK;
	private boolean highlighted;
	private final ItemStyle colors = new ItemStyle();
	private View view;
	private TextView textView;

	public ActionItem(String text) {
		this(null, text);
	}

	public ActionItem(String label, String text) {
		super(label);
		this.text = text;
	}

	@Override
	protected View createView() {
		if (view == null) {
			textView = new TextView(context());
			int pad = MIDlet.scaleDensity(8);
			textView.setPadding(pad, pad, pad, pad);
			textView.setTextSize(17);
			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ActionItem.this.onClick();
				}
			});
			view = frame(textView);
			fill();
		}
		return view;
	}

	@Override
	public View toView() {
		return offerCommandsOnLongPress(createView());
	}

	protected void onClick() {
		onAction();
	}

	protected void onAction() {
		execute();
	}

	/** Opens the URL, if set; else the tap counts as the SELECT item command (onItemCommand). */
	protected void execute() {
		if (url != null)
			App.openPage(url);
		else
			onItemCommand(javax.microedition.a.List.SELECT_COMMAND, this);
	}

	/** Item commands (when no item command listener is set) and taps arrive here. */
	public void onItemCommand(Command command, javax.microedition.ui.Item item) {
	}

	@Override
	public void fire(Command command) {
		if (getCommandListener() != null)
			super.fire(command);
		else
			onItemCommand(command, this);
	}

	/** Opens the URL when tapped. */
	public ActionItem setUrl(String url) {
		this.url = url;
		return this;
	}

	public void setText(String text) {
		this.text = text;
		refresh();
	}

	public String getText() {
		return text;
	}

	public void setStyle(int style) {
		this.style = style;
		refresh();
	}

	/** Shows the item emphasised. */
	public void highlight() {
		highlighted = true;
		refresh();
	}

	/** Text colour (ARGB). */
	public void d(int argb) {
		setForeground(argb);
	}

	public void setForeground(int argb) {
		colors.setForeground(argb);
		refresh();
	}

	public ItemStyle getStyle() {
		return colors;
	}

	/** Shows text and style again. */
	public void refresh() {
		refill(textView);
	}

	@Override
	protected void fill() {
		textView.setText(text);
		boolean header = style == STYLE_HEADER;
		int fg = colors.getForeground() != 0 ? colors.getForeground() : header ? Color.BLACK : 0xff1e5aa8;
		textView.setTextColor(fg);
		int bg = colors.getBackground() != 0 ? colors.getBackground() : header ? 0xffdddddd : highlighted ? 0xffeef3fb : 0;
		textView.setBackgroundColor(bg);
		textView.setTypeface(header || highlighted ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		int flags = textView.getPaintFlags();
		textView.setPaintFlags(header ? flags & ~Paint.UNDERLINE_TEXT_FLAG : flags | Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public String toString() {
		return text;
	}
}
