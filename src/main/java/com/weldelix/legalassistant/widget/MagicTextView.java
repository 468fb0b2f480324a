/*
 * A TextView that animates its text from 0 up to a stored value over 1.5 seconds.
 */
package com.weldelix.legalassistant.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A number that counts up: setValue gives the number, doneStart shows it counting from 0 to it.
 */
public class MagicTextView extends TextView {

	private static final long DURATION = 1500;

	private long mValue;
	private ValueAnimator mAnimator;

	public MagicTextView(Context context) {
		super(context);
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValue(long value) {
		mValue = value;
	}

	public void doneStart() {
		// Cancelling a running animation first keeps two animators from writing the text at the
		// same time.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// The value is captured now, so a setValue call during the run only affects the next
		// start.
		final long value = mValue;
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				// Frames in between truncate, and the last frame shows the exact value. Example:
				// for 200, a fraction of 0.5 shows 100 and a fraction of 1 shows 200.
				setText(String.valueOf(fraction >= 1f ? value : (long) (value * fraction)));
			}
		});
		mAnimator.start();
	}
}
