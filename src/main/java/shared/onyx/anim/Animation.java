package shared.onyx.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/** Animation of a screen or dialog as it appears. */
public class Animation {
	public enum Type {
		ScaleFromTopLeft, FadeIn, SlideFromRight
	}

	private final Type type;
	private int offset;
	private long duration = 250;

	public Animation(Type type) {
		this.type = type;
	}

	/** Offset (pixels) the animation starts from. */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** An Android animation of this kind. */
	public android.view.animation.Animation create() {
		android.view.animation.Animation a;
		switch (type) {
		case FadeIn:
			a = new AlphaAnimation(0f, 1f);
			break;
		case SlideFromRight:
			a = new TranslateAnimation(android.view.animation.Animation.RELATIVE_TO_PARENT, 1f, android.view.animation.Animation.ABSOLUTE, 0f,
					android.view.animation.Animation.ABSOLUTE, 0f, android.view.animation.Animation.ABSOLUTE, 0f);
			break;
		default:
			a = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, offset, offset);
		}
		a.setDuration(duration);
		return a;
	}

	/** Plays the animation on the view. */
	public void start(View view) {
		view.startAnimation(create());
	}
}
