/*
 * Hooks the shared activity tracker into lifecycle events at app start, and queues work onto the
 * main thread.
 */
package com.common.android.analyticscenter.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.common.android.utils.CustomActivityManager;

/**
 * The game's Application (or its parent): lets the SDK follow the activity on top.
 */
public class BaseApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(CustomActivityManager.getInstance());
	}

	public static void runOnUiThread(Runnable runnable) {
		// Posts rather than runs, so the runnable waits its turn even when called on the main
		// thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
