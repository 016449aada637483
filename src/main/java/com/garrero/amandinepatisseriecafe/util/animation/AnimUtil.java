/*
 * Creates, times and starts property animations with the NineOldAndroids library, returning each
 * running animator so the caller can attach listeners, as LoadingWheel.fadeOut does. All three
 * public methods build an ObjectAnimator and hand it to start, which sets the duration and then
 * starts it.
 */
package com.garrero.amandinepatisseriecafe.util.animation;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

/** Started animations, returned so callers can listen to them. */
public class AnimUtil {

	/** Fades the view from its alpha to `to`. */
	public static ObjectAnimator animateAlpha(View view, float to, long duration) {
		// Given a single value, the animator reads the view's current alpha as its starting value.
		return start(ObjectAnimator.ofFloat(view, "alpha", to), duration);
	}

	/** Fades a drawable of the view (its background, say) from `from` to `to`, each 0 or 1. */
	public static ObjectAnimator animateAlpha(final View view, Drawable drawable, int from, int to, long duration) {
		// Drawables from resources share their state; the fade must touch this one only.
		ObjectAnimator animator = ObjectAnimator.ofInt(drawable.mutate(), "alpha", from * 255, to * 255);
		// The animator changes the drawable, not the view, so the view is invalidated on every
		// frame to draw the new alpha.
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				view.invalidate();
			}
		});
		return start(animator, duration);
	}

	/** Animates a colour property of the view, e.g. "textColor", through the colours between. */
	public static ObjectAnimator animateViewColor(String property, int from, int to, View view, long duration) {
		ObjectAnimator animator = ObjectAnimator.ofInt(view, property, from, to);
		// ArgbEvaluator blends each channel separately, so halfway from 0xFF000000 to 0xFFFFFFFF
		// gives about 0xFF7F7F7F; plain int interpolation would pass through unrelated colours.
		animator.setEvaluator(new ArgbEvaluator());
		return start(animator, duration);
	}

	private static ObjectAnimator start(ObjectAnimator animator, long duration) {
		animator.setDuration(duration);
		animator.start();
		return animator;
	}
}
