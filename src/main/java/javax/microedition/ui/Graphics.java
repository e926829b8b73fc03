/*
 * Wraps an Android Canvas in a J2ME-style API, with one shared anti-aliased Paint carrying the
 * current colour and text size. Each shape call sets the paint style first, because fill and
 * stroke calls share that paint. Text is placed by J2ME anchor bits, and arcs are converted to
 * Android's angle direction.
 */
package javax.microedition.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Graphics: draws on an Android canvas with one current colour and paint. */
public class Graphics {
	public final Canvas canvas;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
	}

	public void setColor(int argb) {
		paint.setColor(argb);
	}

	// J2ME anchors
	public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32, BASELINE = 64;

	public void fillRect(int x, int y, int w, int h) {
		// The style is set on every call because the paint is shared, so a prior stroke call would
		// otherwise leave outlines.
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public void drawRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public void fillArc(int x, int y, int w, int h, int start, int arc) {
		paint.setStyle(Paint.Style.FILL);
		// The angles are negated so that positive values run counterclockwise, because Android's
		// drawArc measures clockwise. useCenter true makes a filled pie slice.
		canvas.drawArc(new android.graphics.RectF(x, y, x + w, y + h), -start, -arc, true, paint);
	}

	public void drawArc(int x, int y, int w, int h, int start, int arc) {
		paint.setStyle(Paint.Style.STROKE);
		// useCenter false strokes only the curve, with no radii to the centre.
		canvas.drawArc(new android.graphics.RectF(x, y, x + w, y + h), -start, -arc, false, paint);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		android.graphics.Path path = new android.graphics.Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	public void setFontSize(float px) {
		paint.setTextSize(px);
	}

	/** Draws text at the anchor point (J2ME anchors; 0 means TOP|LEFT). */
	public void drawString(String s, int x, int y, int anchor) {
		paint.setStyle(Paint.Style.FILL);
		Paint.FontMetrics m = paint.getFontMetrics();
		float w = paint.measureText(s);
		// HCENTER wins over RIGHT; text 40 wide centred at x 100 starts at 80.
		float tx = (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
		// BOTTOM wins over VCENTER, then BASELINE; otherwise, including anchor 0, y is the top.
		// With ascent -12 and descent 4, TOP at y 10 puts the baseline at 22, and VCENTER at y 10
		// puts it at 14.
		float ty = (anchor & BOTTOM) != 0 ? y - m.descent : (anchor & VCENTER) != 0 ? y - (m.ascent + m.descent) / 2
				: (anchor & BASELINE) != 0 ? y : y - m.ascent;
		canvas.drawText(s, tx, ty, paint);
	}

	/** Draws the image scaled into the rectangle. */
	public void drawImage(Image img, int x, int y, int w, int h) {
		if (img == null || img.bitmap == null) return;
		// A null source rectangle scales the whole bitmap into the target.
		canvas.drawBitmap(img.bitmap, null, new android.graphics.Rect(x, y, x + w, y + h), paint);
	}

	public void rotate(float degrees, int cx, int cy) {
		canvas.rotate(degrees, cx, cy);
	}

	/**
	 * Pair with restore to undo a rotate for later drawing.
	 */
	public void save() {
		canvas.save();
	}

	public void restore() {
		canvas.restore();
	}
}
