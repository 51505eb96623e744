/*
 * One mask at a time: showMask first closes any current one, then lays a new layer over the
 * activity's content; closeMask detaches it from its parent and cancels a pending timed close.
 */
package com.common.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A full-screen overlay with a spinner that takes every touch.
 */
public class LockMask {
	private static LockMask instance;
	private FrameLayout mask;
	/**
	 * One shared runnable, so removeCallbacks in closeMask can cancel the timed close.
	 */
	private final Runnable closer = new Runnable() {
		public void run() {
			closeMask();
		}
	};

	public static synchronized LockMask getInstance() {
		if (instance == null) {
			instance = new LockMask();
		}
		return instance;
	}

	/**
	 * @param closeAfterMs closes by itself after that time when positive, else stays until closeMask()
	 * @param alpha of the black overlay, 0 to 255
	 */
	public void showMask(Activity activity, int closeAfterMs, int alpha) {
		closeMask();
		mask = new FrameLayout(activity);
		mask.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
		mask.setClickable(true);
		mask.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		activity.addContentView(mask, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (closeAfterMs > 0) {
			// For example 3000 closes it after three seconds; showLoadingView passes -1, so no
			// close is scheduled.
			mask.postDelayed(closer, closeAfterMs);
		}
	}

	public void closeMask() {
		if (mask != null) {
			// Cancelled here so an old timer cannot later call closeMask and remove a mask shown
			// after this one.
			mask.removeCallbacks(closer);
			if (mask.getParent() != null) {
				((ViewGroup) mask.getParent()).removeView(mask);
			}
			mask = null;
		}
	}

	public static synchronized void destroy() {
		if (instance != null) {
			instance.closeMask();
			instance = null;
		}
	}
}
