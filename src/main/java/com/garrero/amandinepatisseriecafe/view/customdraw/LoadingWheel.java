/*
 * Draws a 270-degree arc as a stroked, round-capped ring and spins it with an endless rotation
 * animator. rotate starts the spin, and fadeOut fades the view with AnimUtil and cancels the spin
 * once the fade ends. Detaching from the window also cancels the spin. spin holds the last
 * animator started and stays null until rotate is called.
 */
package com.garrero.amandinepatisseriecafe.view.customdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.util.SimpleCallback;
import com.garrero.amandinepatisseriecafe.util.animation.AnimUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

/** A spinner: an open arc that turns. */
public class LoadingWheel extends View {

	/**
	 * Default size in dp, turned into pixels in onMeasure; at density 2 this is 96 px.
	 */
	private static final float SIZE_DP = 48;
	private static final float STROKE_DP = 4;
	/**
	 * Sweep of the arc in degrees, which leaves a quarter of the circle open.
	 */
	private static final float SWEEP = 270;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private ObjectAnimator spin;

	public LoadingWheel(Context context) {
		this(context, null);
	}

	public LoadingWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(STROKE_DP * getResources().getDisplayMetrics().density);
		paint.setColor(getResources().getColor(R.color.viewkit_loading_wheel));
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// resolveSize keeps this size unless the parent's spec is exact or allows less.
		int size = Math.round(SIZE_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the oval's edge, so insetting by half its width keeps it inside
		// the view. At density 2 the stroke is 8 px, and a 96 px view gets an oval from 4 to 92.
		float inset = paint.getStrokeWidth() / 2;
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(oval, 0, SWEEP, false, paint);
	}

	/** Starts turning, endlessly. */
	public void rotate() {
		spin = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
		// One full turn per second; the linear interpolator keeps the speed even, so the loop
		// shows no pause at each turn.
		spin.setDuration(1000);
		spin.setRepeatCount(ValueAnimator.INFINITE);
		spin.setInterpolator(new LinearInterpolator());
		spin.start();
	}

	/** Fades out over `ms`, then stops turning and runs `done` (may be null). */
	public void fadeOut(long ms, final SimpleCallback done) {
		// The listener goes on the fade that animateAlpha has already started; the wheel keeps
		// spinning while it fades.
		AnimUtil.animateAlpha(this, 0, ms).addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (spin != null) {
					spin.cancel();
				}
				if (done != null) {
					done.call();
				}
			}
		});
	}

	/** A wheel that leaves the screen stops turning. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// spin is null if rotate was never called.
		if (spin != null) {
			spin.cancel();
		}
	}
}
