package javax.microedition.ui;

import android.app.Dialog;
import android.view.View;

import shared.onyx.anim.Animation;
import shared.onyx.microedition.lcdui.transition.TransitionType;

/** Plays animations on a dialog screen's window, or a transition on any displayable. */
public class Transition {
	private final DialogScreen screen;

	public Transition(DialogScreen screen) {
		this.screen = screen;
	}

	public void play(Animation animation) {
		View v = screen.getWindow() != null ? screen.getWindow().getDecorView() : null;
		if (v != null)
			animation.start(v);
	}

	public void stop() {
		View v = screen.getWindow() != null ? screen.getWindow().getDecorView() : null;
		if (v != null)
			v.clearAnimation();
	}

	private static View viewOf(v screen) {
		Object o = screen.getView();
		if (o instanceof Dialog)
			return ((Dialog) o).getWindow() != null ? ((Dialog) o).getWindow().getDecorView() : null;
		return o instanceof View ? (View) o : null;
	}

	/** Starts the transition on the displayable's view. */
	public static void begin(v screen, TransitionType type) {
		View view = viewOf(screen);
		if (view != null && type != null)
			new Animation(type.animation).start(view);
	}

	/** Ends any transition on the displayable's view. */
	public static void end(v screen) {
		View view = viewOf(screen);
		if (view != null)
			view.clearAnimation();
	}
}
