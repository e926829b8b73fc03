package javax.microedition.a;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.TouchWidget;
import javax.microedition.ui.Graphics;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Display;
import javax.microedition.ui.Displayable;

import shared.onyx.anim.Animation;
import shared.onyx.microedition.lcdui.Layer;

/**
 * Canvas: a displayable that paints itself through Graphics and gets pointer and key events. Its Android
 * view (a touch widget, so it can also be a layer of a WidgetScreen: see wrap) fills the screen; it
 * is told when it is shown (showNotify), hidden (hideNotify) and resized (sizeChanged). It shows no
 * ticker.
 */
public abstract class Canvas implements Displayable {
	public static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8;

	private CanvasView view;
	private Object root;
	private Ticker ticker;

	protected abstract void paint(Graphics g);

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void keyPressed(int keyCode) {
	}

	protected void sizeChanged(int w, int h) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	/** Back key; true when the canvas used it (otherwise the display goes back). */
	public boolean onBack() {
		return false;
	}

	public int getWidth() {
		return view != null ? view.getWidth() : 0;
	}

	public int getHeight() {
		return view != null ? view.getHeight() : 0;
	}

	public void repaint() {
		if (view != null) {
			view.postInvalidate();
		}
	}

	/** Game action of an Android (or J2ME) key code, 0 for other keys. */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case -1:
			return UP;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case -2:
			return DOWN;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case -3:
			return LEFT;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case -4:
			return RIGHT;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case -5:
			return FIRE;
		default:
			return 0;
		}
	}

	@Override
	public void setTicker(Ticker ticker) {
		this.ticker = ticker;
	}

	/** The view the display shows for the canvas view; by default the canvas view itself. */
	protected Object wrap(View canvas) {
		return canvas;
	}

	@Override
	public Object getView() {
		if (root == null) {
			view = new CanvasView(MIDlet.getActivityContext());
			root = wrap(view);
		}
		return root;
	}

	@Override
	public Object getContentView() {
		return getView();
	}

	@Override
	public void close() {
		if (Display.active != null) {
			Display.active.back(this);
		}
	}

	@Override
	public void dismissDialog() {
	}

	@Override
	public boolean isShown() {
		return view != null && view.getParent() != null && Display.active != null && Display.active.current == this;
	}

	@Override
	public void startAnimation(Displayable nextScreen, int direction, Animation animation) {
		if (view != null && animation != null) {
			animation.start(view);
		}
	}

	@Override
	public void stopAnimation() {
		if (view != null) {
			view.clearAnimation();
		}
	}

	/** The canvas' view; it takes its touches itself (onTouchEvent), also inside a WidgetScreen. */
	private class CanvasView extends TouchWidget implements Layer {
		CanvasView(Context ctx) {
			super(ctx);
		}

		@Override
		public int getLayerZPosition() {
			return 1;
		}

		@Override
		public boolean isRemovedOnHide() {
			return false;
		}

		@Override
		public void pointerDown(int x, int y) {
			pointerPressed(x, y);
		}

		@Override
		public void pointerMove(int x, int y) {
			pointerDragged(x, y);
		}

		@Override
		public void pointerUp(int x, int y) {
			pointerReleased(x, y);
		}

		// a canvas has no two-finger gestures
		@Override
		public void pinchStart(int x0, int y0, int x1, int y1) {
		}

		@Override
		public void pinchMove(int x0, int y0, int x1, int y1) {
		}

		@Override
		public void pinchEnd(int x0, int y0, int x1, int y1) {
		}

		@Override
		protected void onDraw(android.graphics.Canvas canvas) {
			paint(new Graphics(canvas));
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			sizeChanged(w, h);
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			requestFocus();
			showNotify();
		}

		@Override
		protected void onDetachedFromWindow() {
			hideNotify();
			super.onDetachedFromWindow();
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			int x = (int) e.getX(), y = (int) e.getY();
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pointerPressed(x, y);
				return true;
			case MotionEvent.ACTION_MOVE:
				pointerDragged(x, y);
				return true;
			case MotionEvent.ACTION_UP:
				pointerReleased(x, y);
				return true;
			default:
				return super.onTouchEvent(e);
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return super.onKeyDown(keyCode, event);
			}
			keyPressed(keyCode);
			return true;
		}
	}
}
