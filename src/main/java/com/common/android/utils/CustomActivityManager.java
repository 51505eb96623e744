/*
 * Registered by BaseApplication; because only onActivityResumed and onActivityDestroyed act, a
 * paused or stopped activity still counts as on top.
 */
package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.common.android.view.InnerWebViewActivity;

/**
 * Follows the activity on top: the last resumed one, until it is destroyed.
 */
public class CustomActivityManager implements Application.ActivityLifecycleCallbacks {
	private static CustomActivityManager instance;
	private Activity topActivity;
	private boolean lastResumedWasInApp;
	private boolean resumedFromInAppActivity;

	public static synchronized CustomActivityManager getInstance() {
		if (instance == null) {
			instance = new CustomActivityManager();
		}
		return instance;
	}

	public Activity getTopActivity() {
		return topActivity;
	}

	public boolean isResumedFromInAppActivity() {
		return resumedFromInAppActivity;
	}

	public void onActivityResumed(Activity activity) {
		// The old flag is copied out before being overwritten: resuming the web page and then the
		// game makes the game's resume report true, and the next resume false.
		resumedFromInAppActivity = lastResumedWasInApp;
		lastResumedWasInApp = activity instanceof InnerWebViewActivity;
		topActivity = activity;
	}

	public void onActivityDestroyed(Activity activity) {
		// Destroying any other activity, such as one behind the top, leaves the top unchanged.
		if (topActivity == activity) {
			topActivity = null;
		}
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityStarted(Activity activity) {
	}

	public void onActivityPaused(Activity activity) {
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
