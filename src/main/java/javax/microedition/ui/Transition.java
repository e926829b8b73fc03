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
		View v = contentOf(screen);
		if (v != null)
			animation.start(v);
	}

	public void stop() {
		View v = contentOf(screen);
		if (v != null)
			v.clearAnimation();
	}

	/** The content of the dialog's window (what is animated), or null before it is shown. */
	static View contentOf(Dialog dialog) {
		return dialog.getWindow() != null ? dialog.getWindow().findViewById(android.R.id.content) : null;
	}

	private static View viewOf(Displayable screen) {
		Object o = screen.getView();
		if (o instanceof Dialog)
			return contentOf((Dialog) o);
		return o instanceof View ? (View) o : null;
	}

	/** Starts the transition on the displayable's view. */
	public static void begin(Displayable screen, TransitionType type) {
		View view = viewOf(screen);
		if (view != null && type != null)
			new Animation(type.animation).start(view);
	}

	/** Ends any transition on the displayable's view. */
	public static void end(Displayable screen) {
		View view = viewOf(screen);
		if (view != null)
			view.clearAnimation();
	}
}
