/*
 * Gives the SDK dialogs, toasts, intents, device queries and rating, each acting on the activity
 * on top at the moment of use rather than a stored one. UI work is posted with runOnUiThread so
 * callers may be on any thread, and the three dialog fields let destroy close what is still open.
 */
package com.common.android.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.common.android.newsblast.NewsBlast;
import com.common.android.utils.CustomActivityManager;
import com.common.android.view.LockMask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The system jobs of the SDK, done on the activity on top. getInstance() is null while there is none.
 */
public class SystemFunction {
	private static SystemFunction instance;
	/**
	 * True by default, so rateUs asks first until told otherwise.
	 */
	private boolean needRateUsDlg = true;
	/**
	 * Set from outside, as NetworkUtil.checkCDN does; only isNetworkIsReady reads it.
	 */
	private boolean networkIsReady = false;
	private AlertDialog alertDialog;
	private AlertDialog rateUsDialog;
	private AlertDialog networkDialog;

	public static synchronized SystemFunction getInstance() {
		// Checked on every call, even once the instance exists, so callers get null while no
		// activity is on top.
		if (CustomActivityManager.getInstance().getTopActivity() == null) {
			return null;
		}
		if (instance == null) {
			instance = new SystemFunction();
		}
		return instance;
	}

	/**
	 * Read fresh each time, so work follows activity changes; null between the last destroy and
	 * the next resume.
	 */
	private Activity activity() {
		return CustomActivityManager.getInstance().getTopActivity();
	}

	private void start(Intent intent) {
		// With no app for the intent, startActivity throws ActivityNotFoundException; it is
		// printed and swallowed, so callers get no error.
		try {
			activity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void popAlertDialog(final String msg) {
		activity().runOnUiThread(new Runnable() {
			public void run() {
				// activity() is read again on the main thread, so the dialog lands on whatever
				// activity is on top when this runs.
				alertDialog = new AlertDialog.Builder(activity()).setMessage(msg)
						.setPositiveButton("OK", null).show();
			}
		});
	}

	public void makeToast(final String msg) {
		activity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void openUrl(String url) {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void go2MarketDetail(String packageName) {
		openUrl("market://details?id=" + packageName);
	}

	public void sendMailByIntent(String to, String subject) {
		// SENDTO with a mailto: URI offers only apps that handle mail.
		start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to))
				.putExtra(Intent.EXTRA_SUBJECT, subject));
	}

	public void sendEmailAndAssetPic(String to, String subject, String assetName) {
		// Only the last part of the asset path names the copy, e.g. img/shot.png becomes shot.png
		// in the external files folder.
		File file = new File(activity().getExternalFilesDir(null), new File(assetName).getName());
		try {
			InputStream in = activity().getAssets().open(assetName);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		sendEmailAndFilePic(to, subject, file.getAbsolutePath());
	}

	public void sendEmailAndFilePic(String to, String subject, String fileName) {
		start(new Intent(Intent.ACTION_SEND).setType("image/*")
				.putExtra(Intent.EXTRA_EMAIL, new String[] { to })
				.putExtra(Intent.EXTRA_SUBJECT, subject)
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName))));
	}

	public boolean checkNetworkAvailable() {
		NetworkInfo info = ((ConnectivityManager) activity().getSystemService(
				Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isTablet() {
		// The size bits are masked out and compared: LARGE (3) and XLARGE (4) count as tablet,
		// SMALL (1) and NORMAL (2) do not.
		return (activity().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public float densityScale() {
		// For example 2.0 on a 320 dpi screen, density being dpi over 160.
		return activity().getResources().getDisplayMetrics().density;
	}

	public String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public int listAssetFiles(String path) {
		try {
			String[] files = activity().getAssets().list(path);
			// Counts only entries directly under path; 0 for a null list or an I/O error.
			return files == null ? 0 : files.length;
		} catch (IOException e) {
			return 0;
		}
	}

	public void refreshDCIM(String file) {
		// Asks the media scanner to index the file so gallery apps list it; no callback is wanted.
		MediaScannerConnection.scanFile(activity(), new String[] { file }, null, null);
	}

	public void endSession() {
		activity().finish();
	}

	public void setNeedRateUsDlg(boolean needRateUsDlg) {
		this.needRateUsDlg = needRateUsDlg;
	}

	public void rateUs() {
		if (!needRateUsDlg) {
			rate();
			return;
		}
		activity().runOnUiThread(new Runnable() {
			public void run() {
				rateUsDialog = new AlertDialog.Builder(activity()).setTitle("Rate us")
						.setMessage("Enjoying the game? Please rate it.")
						.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								rate();
							}
						}).setNegativeButton("Later", null).show();
			}
		});
	}

	private void rate() {
		// The flag is written before the store is opened, so isRate turns true even if no store
		// app opens the page.
		activity().getSharedPreferences("SystemFunction", Context.MODE_PRIVATE).edit()
				.putBoolean("rated", true).commit();
		go2MarketDetail(activity().getPackageName());
	}

	public boolean isRate() {
		return activity().getSharedPreferences("SystemFunction", Context.MODE_PRIVATE)
				.getBoolean("rated", false);
	}

	public void dismissRateUs() {
		if (rateUsDialog != null) {
			rateUsDialog.dismiss();
		}
	}

	public void newsBlast() {
		NewsBlast.getInstance(activity()).show();
	}

	public void showNetworkAlertDialog() {
		activity().runOnUiThread(new Runnable() {
			public void run() {
				networkDialog = new AlertDialog.Builder(activity()).setTitle("No network")
						.setMessage("Please check your network connection.")
						.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								goNetworkSettingDirectly();
							}
						}).setNegativeButton("Cancel", null).show();
			}
		});
	}

	public void goNetworkSettingDirectly() {
		start(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	public void setNetworkIsReady(boolean networkIsReady) {
		this.networkIsReady = networkIsReady;
	}

	public boolean isNetworkIsReady() {
		return networkIsReady;
	}

	/**
	 * Hands the event to the Cocos2d-x engine; its library supplies this method.
	 */
	public native void notifyNetworkIsReady();

	public boolean isResumedFromInAppActivity() {
		return CustomActivityManager.getInstance().isResumedFromInAppActivity();
	}

	public void showLoadingView() {
		activity().runOnUiThread(new Runnable() {
			public void run() {
				// -1 keeps the mask until closeLoadingView; alpha 153 of 255 makes the black
				// overlay 60% opaque.
				LockMask.getInstance().showMask(activity(), -1, 153);
			}
		});
	}

	public void closeLoadingView() {
		activity().runOnUiThread(new Runnable() {
			public void run() {
				LockMask.getInstance().closeMask();
			}
		});
	}

	public void destroy() {
		// Earlier dialogs of the same kind were replaced in these fields, so only the latest of
		// each is dismissed.
		for (AlertDialog dialog : new AlertDialog[] { alertDialog, rateUsDialog, networkDialog }) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		// The next getInstance builds a fresh object, with needRateUsDlg back to true and
		// networkIsReady false.
		instance = null;
	}
}
