/*
 * Holds the CDN type and a check-allowed switch for the process; both are volatile because
 * checkCDN's worker thread writes cdnType while callers on other threads read them.
 */
package com.common.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.common.android.InternalInterfaceManager;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.system.SystemFunction;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
	public interface CDNCheckListener {
		/**
		 * @param cdnType 0: Google's CDN, 1: own URL CDN
		 */
		public void onCDNChecked(int cdnType);
	}

	private static NetworkUtil instance;
	private final Context context;
	private volatile boolean allowedToCheckNetwork = true;
	/**
	 * 0 until a check runs, and kept as is while checks are off or the device is offline.
	 */
	private volatile int cdnType = 0;

	private NetworkUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized NetworkUtil getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkUtil(context);
		}
		return instance;
	}

	/**
	 * Null before the first getInstance(Context) and after destroy.
	 */
	public static NetworkUtil getInstance() {
		return instance;
	}

	public void destroy() {
		instance = null;
	}

	public boolean isAllowedToCheckNetwork() {
		return allowedToCheckNetwork;
	}

	public void setAllowedToCheckNetwork(boolean allowedToCheckNetwork) {
		this.allowedToCheckNetwork = allowedToCheckNetwork;
	}

	public int getCDNType() {
		return cdnType;
	}

	/**
	 * In a worker thread: a connected network is ready, and then CDN_CHECK_URL answering picks
	 * Google's CDN, silence the own URL CDN. The result goes to SystemFunction, the game and the
	 * listener on the main thread. When checking is not allowed, the listener gets the current type.
	 */
	public void checkCDN(final CDNCheckListener listener) {
		// Read once on the calling thread, so a change during the check cannot split one run.
		final boolean allowed = allowedToCheckNetwork;
		new Thread(new Runnable() {
			public void run() {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				// For example, allowed with a connected network gives true; offline gives false
				// and keeps cdnType; not allowed gives false without any probe.
				final boolean ready = allowed && info != null && info.isConnected();
				if (ready) {
					// Any HTTP answer, even 404 or 500, picks 0; only an exception such as a 3 s
					// timeout picks 1.
					cdnType = answers(InternalInterfaceManager.getMetaData(context, "CDN_CHECK_URL")) ? 0 : 1;
				}
				BaseApplication.runOnUiThread(new Runnable() {
					public void run() {
						if (allowed) {
							if (SystemFunction.getInstance() != null) {
								SystemFunction.getInstance().setNetworkIsReady(ready);
							}
							InternalInterfaceManager.getInstance(context).notifyNetworkStatus(ready);
						}
						if (listener != null) {
							// cdnType is read on delivery, so an overlapping check may already
							// have changed it.
							listener.onCDNChecked(cdnType);
						}
					}
				});
			}
		}).start();
	}

	private static boolean answers(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			// Waits for the status line and ignores its value; reaching the server is all that
			// counts.
			connection.getResponseCode();
			connection.disconnect();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
