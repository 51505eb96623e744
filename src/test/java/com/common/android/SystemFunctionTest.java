/*
 * Checks the SDK's calls into the system: alerts and toasts, view, mail and market intents, device
 * facts, media scanning, the rate-us dialog, the network alert, the loading mask, and the news
 * dialog fetched from the stub server. The helpers read the last started intent or the latest
 * alert dialog. clickPositive idles the main looper after the click, so any work the button posts
 * has run before the checks.
 */
package com.common.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

public class SystemFunctionTest extends SdkTest {
	/**
	 * Each call takes the intent off the queue, so successive calls see successive starts.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void clickPositive() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsAlertAndToast() {
		sdk.popAlertDialog("Saved!");
		assertEquals("Saved!", shadowOf(dialog()).getMessage());
		sdk.makeToast("Level up");
		assertEquals("Level up", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensUrlAndStorePage() {
		sdk.openUrl("http://127.0.0.1/page");
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/page", intent.getDataString());
		sdk.go2MarketDetail();
		assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());
	}

	@Test
	public void sendsMailsWithPictures() throws Exception {
		sdk.sendMailByIntent("me@host.test", "Hi");
		Intent intent = started();
		assertEquals(Uri.parse("mailto:me@host.test"), intent.getData());
		assertEquals("Hi", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The picture is written to app storage first, and the mail intent is expected to attach
		// it as EXTRA_STREAM with the same bytes.
		File picture = new File(activity.getFilesDir(), "shot.png");
		new FileOutputStream(picture).write(new byte[] { 1, 2, 3 });
		sdk.sendEmailAndFilePic("me@host.test", "Shot", picture.getPath());
		intent = started();
		assertEquals("me@host.test", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Shot", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new byte[] { 1, 2, 3 }, streamOf(intent));
		sdk.sendEmailAndAssetPic("me@host.test", "Logo", "images/android-logo-mask.png");
		// An asset path is expected to be attached with the asset's exact bytes.
		assertArrayEquals(activity.getAssets().open("images/android-logo-mask.png").readAllBytes(), streamOf(started()));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void reportsDeviceFacts() {
		assertTrue(sdk.getSdCardPath().length() > 0);
		// listAssetFiles is expected to return the number of entries under images, which is 4
		// here.
		assertEquals(4, sdk.listAssetFiles("images"));
		assertEquals(1, sdk.densityScale(), 0);
		assertFalse(sdk.isTablet());
		// xhdpi gives density 2 and the large size class makes the device a tablet, where the
		// default mdpi gave scale 1.
		RuntimeEnvironment.setQualifiers("large-xhdpi");
		assertEquals(2, sdk.densityScale(), 0);
		assertTrue(sdk.isTablet());
		assertTrue(sdk.checkNetworkAvailable());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertFalse(sdk.checkNetworkAvailable());
	}

	@Test
	public void endsSessionAndScansMedia() {
		sdk.refreshDCIM("/sdcard/DCIM/shot.png");
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/DCIM/shot.png"));
		sdk.endSession();
		// endSession is expected to finish the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratesUs() {
		sdk.rateUs();
		AlertDialog rate = dialog();
		assertTrue(rate.isShowing());
		// Dismissing the dialog does not count as rating. Only the positive button sets isRated
		// and opens the market page.
		sdk.dissmissRateUs();
		assertFalse(rate.isShowing());
		assertFalse(sdk.isRated());
		sdk.rateUs();
		clickPositive();
		assertTrue(sdk.isRated());
		assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());
		AlertDialog last = dialog();
		// With the dialog turned off, rateUs shows no new dialog and goes straight to the market
		// page.
		sdk.setNeedRateUsDlg(false);
		sdk.rateUs();
		assertSame(last, dialog());
		assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());
	}

	@Test
	public void showsNetworkAlertAndSettings() {
		sdk.showNetworkAlertDlg();
		clickPositive();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started().getAction());
		sdk.goNetworkSetting();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started().getAction());
	}

	@Test
	public void masksTheScreenWhileLoading() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		sdk.showLoadingView();
		assertEquals(1, content.getChildCount());
		assertTrue(content.getChildAt(0).isClickable());
		sdk.closeLoadingView();
		assertEquals(0, content.getChildCount());
		// showMask is expected to add one view and to remove it on its own once 600 ms of
		// main-looper time has passed.
		com.common.android.view.LockMask.getInstance().showMask(activity, 500, 100);
		assertEquals(1, content.getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void showsNewsBlastFromTheServer() throws Exception {
		metaData().putString("NEWS_BLAST_URL", server + "/news");
		sdk.doNewsBlast();
		// With nothing stored, the server answers 404, and after a short wait no dialog is
		// expected.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialog());
		// The news JSON supplies the dialog's title and message, and the positive button opens its
		// url.
		stub.store.put("/news", "{\"title\":\"New\",\"message\":\"Level 9 is out\",\"url\":\"http://127.0.0.1/l9\"}"
				.getBytes());
		sdk.doNewsBlast();
		waitFor(() -> dialog() != null);
		assertEquals("New", shadowOf(dialog()).getTitle());
		assertEquals("Level 9 is out", shadowOf(dialog()).getMessage());
		clickPositive();
		assertEquals("http://127.0.0.1/l9", started().getDataString());
	}
}
