/*
 * Each show opens a new full-screen WebView dialog on the activity on top, optionally scaling it
 * in; destroy dismisses the last one and drops the singleton.
 */
package com.common.android.moregame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.android.InternalInterfaceManager;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;
import com.common.android.utils.CustomActivityManager;

/**
 * The more-games page of MORE_GAMES_URL in a dialog over the activity on top.
 */
public class MoreGames {
	private static MoreGames instance;
	/**
	 * Used only to read MORE_GAMES_URL; the dialog needs the activity.
	 */
	private final Context context;
	private Dialog dialog;

	private MoreGames(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized MoreGames getInstance(Context context) {
		if (instance == null) {
			instance = new MoreGames(context);
		}
		return instance;
	}

	/**
	 * Null before the first getInstance(Context) and after destroy.
	 */
	public static MoreGames getInstance() {
		return instance;
	}

	/**
	 * @param animation the ordinal of the MoreGameAnimation to enter with
	 */
	public void show(int animation, DialogInterface.OnDismissListener listener) {
		Activity activity = CustomActivityManager.getInstance().getTopActivity();
		// With no activity on top there is nothing to attach to, so nothing shows and the dismiss
		// listener never runs.
		if (activity == null) {
			return;
		}
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(InternalInterfaceManager.getMetaData(context, "MORE_GAMES_URL"));
		// Each show replaces this field, so destroy reaches only the newest dialog.
		dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(webView);
		dialog.setOnDismissListener(listener);
		dialog.show();
		if (animation == MoreGameAnimation.MGAT_BOUNCE.ordinal()) {
			// Grows from half to full size about the view's centre over 800 ms, bouncing as it
			// settles; any other value shows no animation.
			Animation bounce = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			bounce.setDuration(800);
			bounce.setInterpolator(new BounceInterpolator());
			webView.startAnimation(bounce);
		}
	}

	public void destroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		instance = null;
	}
}
