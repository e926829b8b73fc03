package onyx.microedition.lcdui;

import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

/** A page of the widget row: it has an id and knows whether it is the only, first, middle or last page. */
public abstract class PageWidget extends LinearLayout {
	public static final int SINGLE = 0, FIRST = 1, MIDDLE = 2, LAST = 3;

	private int edge = SINGLE;

	protected PageWidget() {
		super(MIDlet.getActivityContext());
		setOrientation(VERTICAL);
	}

	public abstract String getWidgetId();

	/** Index in the row this page wants, or -1 for the end. */
	public int getPreferredPosition() {
		return -1;
	}

	public void setSingle() {
		setEdge(SINGLE);
	}

	public void setFirst() {
		setEdge(FIRST);
	}

	public void setMiddle() {
		setEdge(MIDDLE);
	}

	public void setLast() {
		setEdge(LAST);
	}

	public int getEdge() {
		return edge;
	}

	private void setEdge(int edge) {
		if (this.edge != edge) {
			this.edge = edge;
			onEdgeChanged(edge);
		}
	}

	/** The page's place in the row changed. */
	protected void onEdgeChanged(int edge) {
	}
}
