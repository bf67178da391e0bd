/*
 * Keeps at most one slide of the float ball at a time: doHideSmallView cancels the previous slide,
 * then moves the view's x from where it is to offsetX over HIDE_DURATION ms.
 * isSmallViewAnimRunning reports whether that latest slide is still moving.
 */
package sdk.tfun.com.shwebview.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

/**
 * Slides the float ball half away; end() runs only when the slide finishes, not when it is
 * cancelled.
 */
public class AnimatorUtils {

	private static final long HIDE_DURATION = 300;

	private ObjectAnimator mSmallViewAnim;

	public AnimatorUtils(Context context) {
	}

	public interface ViewAnimListener {
		void end();
	}

	public void doHideSmallView(View view, float offsetX, final ViewAnimListener listener) {
		// ObjectAnimator calls onAnimationEnd even after cancel, so each slide's own mCancelled
		// flag is what keeps a cancelled slide's listener silent.
		cancleSmallViewAnim();
		mSmallViewAnim = ObjectAnimator.ofFloat(view, "x", view.getX(), offsetX);
		mSmallViewAnim.setDuration(HIDE_DURATION);
		mSmallViewAnim.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelled && listener != null) {
					listener.end();
				}
			}
		});
		mSmallViewAnim.start();
	}

	public boolean isSmallViewAnimRunning() {
		return mSmallViewAnim != null && mSmallViewAnim.isRunning();
	}

	public void cancleSmallViewAnim() {
		if (mSmallViewAnim != null) {
			mSmallViewAnim.cancel();
		}
	}
}
