/*
 * Keeps each type's message in one table and its deadline in another, and derives the banner's
 * height from the message line count on every layout query. isLocked, hasMessage and paint each
 * call expire first, which drops overdue messages and clears the lock. update takes the GPS state
 * and events and reports whether a repaint is needed. Line height scales with
 * MapRenderSettings.density, and top() places the band just under the button bar or, for bottom
 * alignment, just above it.
 */
package app.map;

import java.util.Hashtable;

import javax.microedition.ui.Graphics;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.gps.GpsEvent;
import shared.onyx.gps.GpsFix;
import shared.onyx.lang.StringTable;

import fendelor.util.CoordinateFormat;

/**
 * The info banner below the button bar: the GPS state with the blinking GPS dot, the position
 * (the GPS position while tracking, else the map centre), extended with speed and altitude, and
 * one message per type (1: status line; shown for 3 s when timed). A timed "full" message locks
 * the banner until it is gone.
 */
public class InfoLayer {
	private final MapGuiLayer layer;
	private final Hashtable<Integer, String> messages = new Hashtable<Integer, String>();
	private final Hashtable<Integer, Long> expiry = new Hashtable<Integer, Long>();
	private boolean visible = true, extended = true, locked;
	private int alignment = Graphics.TOP | Graphics.LEFT;
	private int width, height;
	private GpsEvent lastEvent;
	/**
	 * Starts at 3, which is neither a tracking state (1, 4) nor 2, so stateText shows the GPS-off
	 * text until the first update.
	 */
	private int state = 3;
	private AltitudeSample position;

	public InfoLayer(MapGuiLayer layer) {
		this.layer = layer;
	}

	private int lineHeight() {
		// At density 160 this gives 22 px, at 320 it gives 44, and below density 117 the 16 px
		// floor applies.
		return Math.max(16, 22 * MapRenderSettings.density / 160);
	}

	private int lines() {
		// Two fixed lines (status and altitude) when extended, else one, plus one for each text
		// line of every message; extended with one two-line message gives 4.
		int n = extended ? 2 : 1;
		for (Integer type : messages.keySet().toArray(new Integer[0])) {
			String[] l = getMessageLines(type);
			if (l != null) n += l.length;
		}
		return n;
	}

	private int top() {
		// Band height is the lines times the line height plus 4 px of padding above and below; 4
		// lines at 22 px give 96.
		int h = lines() * lineHeight() + 8;
		return (alignment & Graphics.BOTTOM) != 0 ? height - layer.getButtonBarHeight() - h : layer.getButtonBarHeight();
	}

	public int getBottom() {
		return visible ? top() + lines() * lineHeight() + 8 : layer.getButtonBarHeight();
	}

	public boolean contains(int x, int y) {
		return visible && y >= top() && y < getBottom() && x >= 0 && x < width;
	}

	public boolean isLocked() {
		expire();
		return locked;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setExtended(boolean e) {
		extended = e;
	}

	public void setAlignment(int a) {
		alignment = a;
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	/** Shows (null: removes) the message of the type. */
	public synchronized void showMessage(String msg, int type) {
		if (msg == null) {
			messages.remove(type);
		} else {
			messages.put(type, msg);
		}
		// The deadline is dropped, so an untimed message stays until it is replaced or removed;
		// showTimedMessage sets a new deadline right after.
		expiry.remove(type);
		// Only removing the type-2 message clears the lock here; replacing any message keeps it.
		if (type == 2 && msg == null) locked = false;
	}

	/** Shows the message for 3 seconds; a full message locks the banner meanwhile. */
	public synchronized void showTimedMessage(String msg, int type, boolean full) {
		showMessage(msg, type);
		if (msg != null) {
			expiry.put(type, System.currentTimeMillis() + 3000);
			// The lock only accumulates, so a later timed message that is not full does not
			// release it.
			locked = locked || full;
		}
	}

	private synchronized void expire() {
		long now = System.currentTimeMillis();
		for (Integer type : expiry.keySet().toArray(new Integer[0])) {
			// Any overdue message clears the lock, whichever type set it.
			if (expiry.get(type) < now) {
				messages.remove(type);
				expiry.remove(type);
				locked = false;
			}
		}
	}

	public boolean hasMessage(int type) {
		expire();
		return messages.get(type) != null;
	}

	public String[] getMessageLines(int type) {
		String m = messages.get(type);
		// The markers are stripped and the text is split on newlines; each piece takes one banner
		// line.
		return m == null ? null : m.replace("<br>", "").split("\n");
	}

	/** True while the banner shows the GPS position. */
	public boolean isTracking() {
		return state == 1 || state == 4;
	}

	public void setPosition(AltitudeSample p) {
		position = p;
	}

	public GpsEvent getLastEvent() {
		return lastEvent;
	}

	/** Takes a GPS update; true when the banner changed. */
	public boolean update(GpsFix fix, int newState, GpsEvent ev) {
		boolean changed = newState != state;
		state = newState;
		if (ev != null) {
			lastEvent = ev;
			GpsIndicator.blinkPending = true;
			// Only while tracking (state 1 or 4) does an event's position replace the shown one;
			// otherwise setPosition sets it.
			if (isTracking() && ev.getPosition() != null) {
				position = ev.getPosition();
				changed = true;
			}
		}
		// A hidden banner never asks for a repaint, though it still takes the state and the
		// position.
		return changed && visible;
	}

	private String stateText() {
		return state == 1 ? StringTable.gpsFix : state == 4 ? StringTable.gpsNetworkFix : state == 2 ? StringTable.gpsNoFix : StringTable.gpsOff;
	}

	public void paint(Graphics g) {
		// Expiring before layout keeps top() and lines() in step with what is drawn.
		expire();
		if (!visible) {
			return;
		}
		int lh = lineHeight(), y = top();
		g.setColor(0xC0FFFFFF);
		g.fillRect(0, y, width, lines() * lh + 8);
		g.setFontSize(lh * 0.7f);
		y += 4;
		int dot = lh / 2;
		if (isTracking() && GpsIndicator.visible) {
			g.setColor(0xFF00A000);
			// The dot is half a line high and centred vertically in the first line.
			g.fillArc(6, y + (lh - dot) / 2, dot, dot, 0, 360);
		}
		g.setColor(0xFF000000);
		String pos = position != null ? CoordinateFormat.formatShort(position) : "";
		g.drawString(stateText() + "  " + pos, 10 + dot, y + lh / 2, Graphics.LEFT | Graphics.VCENTER);
		y += lh;
		if (extended) {
			// Altitude is rounded to whole metres.
			String alt = position != null ? Math.round(position.getAltitude()) + " m" : "";
			g.drawString(alt, 10 + dot, y + lh / 2, Graphics.LEFT | Graphics.VCENTER);
			y += lh;
		}
		// Iterates over a snapshot of the keys, so a message shown from another thread while
		// painting does not disturb the loop.
		for (Integer type : messages.keySet().toArray(new Integer[0])) {
			String[] l = getMessageLines(type);
			if (l == null) continue;
			for (String line : l) {
				g.drawString(line, 10, y + lh / 2, Graphics.LEFT | Graphics.VCENTER);
				y += lh;
			}
		}
	}
}
