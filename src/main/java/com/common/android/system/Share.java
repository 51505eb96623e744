/*
 * Writes the bytes to a file in the app's external files folder, then offers it through
 * ACTION_SEND in a chooser.
 */
package com.common.android.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a picture or a video through the system chooser, for result 161.
 */
public class Share {
	private static Share instance;
	private Activity activity;

	public static synchronized Share getInstance(Activity activity) {
		if (instance == null) {
			instance = new Share();
		}
		// Replaced on every call, not just the first, so the newest caller's activity does the
		// sharing.
		instance.activity = activity;
		return instance;
	}

	public void shareImageTo(int shareType, byte[] data, String msg, String fileName) {
		share(data, msg, fileName, "image/png");
	}

	public void shareVideoTo(int shareType, byte[] data, String msg, String fileName) {
		share(data, msg, fileName, "video/mp4");
	}

	private void share(byte[] data, String msg, String fileName, String type) {
		File file = new File(activity.getExternalFilesDir(null), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write stops before the chooser, so nothing is shared and the caller is not
			// told.
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND).setType(type)
				.putExtra(Intent.EXTRA_TEXT, msg)
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// 161 comes back as the request code in that activity's onActivityResult.
		activity.startActivityForResult(Intent.createChooser(intent, "Share"), 161);
	}
}
