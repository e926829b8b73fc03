package shared.onyx.microedition.lcdui.transition;

import shared.onyx.anim.Animation;

/** How a screen changes to the next one. */
public enum TransitionType {
	FADE(Animation.Type.FadeIn), SLIDE(Animation.Type.SlideFromRight), SCALE(Animation.Type.ScaleFromTopLeft);

	public final Animation.Type animation;

	TransitionType(Animation.Type animation) {
		this.animation = animation;
	}
}
