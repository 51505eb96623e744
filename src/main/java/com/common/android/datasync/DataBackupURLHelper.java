/*
 * Replaces Android backup with an HTTP exchange at the configured URL plus the user ID, run on a
 * new thread per sync, so listeners are called off the main thread.
 */
package com.common.android.datasync;

import android.content.Context;

import com.common.android.InternalInterfaceManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The user data backed up on the own server at DATA_BACKUP_URL/userId (CDN type 1).
 */
public class DataBackupURLHelper extends DataBackupHelper {
	private static DataBackupURLHelper urlInstance;

	private DataBackupURLHelper(Context context) {
		super(context);
	}

	public static synchronized DataBackupURLHelper getInstance(Context context) {
		if (urlInstance == null) {
			urlInstance = new DataBackupURLHelper(context);
		}
		return urlInstance;
	}

	/**
	 * Drops both helpers, so that no listener outlives the facade.
	 */
	public static synchronized void destroy() {
		urlInstance = null;
		instance = null;
	}

	@Override
	protected void sync(final boolean restore) {
		// Each call starts its own thread; two quick syncs can overlap and finish in either order.
		new Thread(new Runnable() {
			public void run() {
				finishSync(backup(), restore);
			}
		}).start();
	}

	/**
	 * With no local data the server's copy is taken (none there yet is no failure), else the local
	 * data is put on the server.
	 */
	@Override
	protected String backup() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(InternalInterfaceManager
					.getMetaData(context, "DATA_BACKUP_URL") + "/" + getUserID()).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			String content = getContentValues();
			// Only stored content makes this a PUT; with none the request stays a GET.
			if (content != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("PUT");
				connection.getOutputStream().write(content.getBytes("UTF-8"));
			}
			int code = connection.getResponseCode();
			// For example, GET 200 stores the body; GET 404 means no copy yet and passes; PUT 201
			// passes as 2xx; PUT 500 gives 500 / 100 = 5, so it fails with "HTTP 500".
			if (content == null && code == HttpURLConnection.HTTP_OK) {
				preferences.edit().putString(KEY_CONTENT, new Scanner(connection.getInputStream(), "UTF-8")
						.useDelimiter("\\A").next()).commit();
			} else if (code / 100 != 2 && !(content == null && code == HttpURLConnection.HTTP_NOT_FOUND)) {
				return "HTTP " + code;
			}
			return null;
		} catch (Exception e) {
			// Timeouts, refused connections and an empty GET body, on which the Scanner finds no
			// token, all end here as the failure text.
			return e.toString();
		}
	}
}
