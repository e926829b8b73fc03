package javax.microedition.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view that takes pointer and pinch gestures (the screen's touch listener hands them on). Fling
 * velocities are kept in velocityX/velocityY.
 */
public abstract class TouchWidget extends View {
	public final GestureDetector gestureDetector;
	public float velocityX;
	public float velocityY;
	/** Time (uptime ms) of the last move. */
	public long lastMoveTime;

	protected TouchWidget(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				velocityX = vx;
				velocityY = vy;
				return true;
			}
		});
	}

	public abstract void pointerDown(int x, int y);

	public abstract void pointerMove(int x, int y);

	public abstract void pointerUp(int x, int y);

	public abstract void pinchStart(int x0, int y0, int x1, int y1);

	public abstract void pinchMove(int x0, int y0, int x1, int y1);

	public abstract void pinchEnd(int x0, int y0, int x1, int y1);
}
