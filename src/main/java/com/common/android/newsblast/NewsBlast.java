/*
 * Fetches the news on a new thread, then shows it on the main thread over the activity on top; OK
 * opens its url through SystemFunction. A fetch error or an empty message ends the run silently.
 */
package com.common.android.newsblast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.common.android.InternalInterfaceManager;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.system.SystemFunction;
import com.common.android.utils.CustomActivityManager;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

/**
 * One news item from NEWS_BLAST_URL, {"title","message","url"}, shown in a dialog.
 */
public class NewsBlast {
	private static NewsBlast instance;
	private final Context context;
	private AlertDialog dialog;

	private NewsBlast(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized NewsBlast getInstance(Context context) {
		if (instance == null) {
			instance = new NewsBlast(context);
		}
		return instance;
	}

	public static NewsBlast getInstance() {
		return instance;
	}

	public void show() {
		final String newsUrl = InternalInterfaceManager.getMetaData(context, "NEWS_BLAST_URL");
		new Thread(new Runnable() {
			public void run() {
				final JSONObject news;
				try {
					URLConnection connection = new URL(newsUrl).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					// The \A delimiter makes next return the whole body as one token; an empty
					// body or invalid JSON throws and is caught below.
					news = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8")
							.useDelimiter("\\A").next());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// optString gives "" for a missing key, so news without a message shows nothing.
				if (TextUtils.isEmpty(news.optString("message"))) {
					return;
				}
				BaseApplication.runOnUiThread(new Runnable() {
					public void run() {
						Activity activity = CustomActivityManager.getInstance().getTopActivity();
						// The activity is looked up after the fetch, on the main thread; if none
						// is on top the news is dropped.
						if (activity == null) {
							return;
						}
						// Each run overwrites this field, so destroy dismisses only the latest
						// dialog.
						dialog = new AlertDialog.Builder(activity).setTitle(news.optString("title"))
								.setMessage(news.optString("message"))
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface d, int which) {
										// SystemFunction is null when no activity is on top by the
										// click; then the button only closes the dialog.
										if (SystemFunction.getInstance() != null) {
											SystemFunction.getInstance().openUrl(news.optString("url"));
										}
									}
								}).show();
					}
				});
			}
		}).start();
	}

	public void destroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		instance = null;
	}
}
