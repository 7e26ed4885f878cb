/*
 * A RelativeLayout that draws three fading white rings under its children. A looping 2 s animator
 * writes a shared progress value and redraws on each frame, and stopRippleAnimation cancels it and
 * clears the rings.
 */
package com.norribex.meterboxprobes.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Circles that spread from the centre behind the children while the animation runs. */
public class RippleLayout extends RelativeLayout {

	private static final int RIPPLES = 3;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator;
	private float progress;
	private boolean running;

	public RippleLayout(Context context) {
		this(context, null);
	}

	public RippleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		setWillNotDraw(false);
	}

	public void startRippleAnimation() {
		// A second start while running is ignored, so only one animator drives progress at a time.
		if (running) {
			return;
		}
		running = true;
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(2000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void stopRippleAnimation() {
		running = false;
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		invalidate();
	}

	public boolean isRippleAnimationRunning() {
		return running;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (running) {
			float max = Math.min(getWidth(), getHeight()) / 2f;
			float min = max / 2f;
			for (int i = 0; i < RIPPLES; i++) {
				// The rings are a third of a cycle apart: at progress 0.5 they sit at 0.5, 0.833
				// and 0.167. Each ring grows from a quarter to a half of the smaller side while
				// its alpha falls from 160 toward 0.
				float f = (progress + (float) i / RIPPLES) % 1f;
				paint.setAlpha((int) (160 * (1 - f)));
				canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, min + f * (max - min), paint);
			}
		}
		super.dispatchDraw(canvas);
	}
}
