/*
 * Covers the SDK screens that start activities or add views: the in-app web page and the flag that
 * marks a resume from it, the more-games dialog, sharing through a chooser, and picking an album
 * picture. Results come back through handleActivityResult, which the tests call by hand with the
 * request codes the SDK started with, and the Unity listener records what the game is told.
 */
package com.common.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.webkit.WebView;

import com.common.android.moregame.MoreGames;
import com.common.android.view.InnerWebViewActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends SdkTest {
	/**
	 * Takes the first child of the content frame, which is where these screens put their WebView.
	 */
	private static WebView webViewIn(Activity activity) {
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void opensInAppPageAndKnowsTheReturn() {
		// An empty address is expected to start nothing.
		sdk.openUrlInAPP("");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		sdk.openUrlInAPP(server + "/page");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InnerWebViewActivity.class.getName(), intent.getComponent().getClassName());
		// Pausing the game, running the page and then resuming models a round trip through the
		// in-app page. Only the first resume after it counts as a return, and a plain pause and
		// resume clears the flag.
		game.pause();
		ActivityController<InnerWebViewActivity> page = Robolectric.buildActivity(InnerWebViewActivity.class, intent)
				.setup();
		assertEquals(server + "/page", shadowOf(webViewIn(page.get())).getLastLoadedUrl());
		page.pause();
		game.resume();
		assertTrue(sdk.isResumedFromInAppActivity());
		game.pause().resume();
		assertFalse(sdk.isResumedFromInAppActivity());
	}

	@Test
	public void showsMoreGamesUntilDestroyed() {
		metaData().putString("MORE_GAMES_URL", server + "/more");
		sdk.showMoreGame();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is built on the game activity wrapped in a theme, so its base context is that
		// activity.
		assertSame(activity, ((ContextThemeWrapper) dialog.getContext()).getBaseContext());
		WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(server + "/more", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getAnimation().getInterpolator() instanceof BounceInterpolator);
		// destroy is expected to dismiss the open dialog and clear the MoreGames singleton.
		InternalInterfaceManager.destroy();
		assertFalse(dialog.isShowing());
		assertNull(MoreGames.getInstance());
	}

	@Test
	public void sharesAndReportsSuccess() throws Exception {
		// Share type 0 comes back in the success message as the string "0". The bytes are written
		// to a file whose Uri travels as EXTRA_STREAM inside the chooser intent, and streamOf
		// reads it back.
		sdk.shareImageTo(0, new byte[] { 1, 2 }, "My score", "shot.png");
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(161, chooser.requestCode);
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		assertEquals("My score", send.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new byte[] { 1, 2 }, streamOf(send));
		sdk.shareVideoTo(0, new byte[] { 3 }, "My run", "run.mp4");
		send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/mp4", send.getType());
		assertArrayEquals(new byte[] { 3 }, streamOf(send));
		// A RESULT_OK for the share request code is what triggers OnShareSuccessed.
		sdk.handleActivityResult(161, Activity.RESULT_OK, null);
		assertEquals("[Game.OnShareSuccessed({\"share_type\":\"0\"})]", sent.toString());
	}

	@Test
	public void picksAPictureFromTheAlbum() throws Exception {
		sdk.selectImageFromAlbum();
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(InternalInterfaceManager.REQ_CODE_SELECT_PIC, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Stores a real 40 by 30 PNG in the media store so that the SDK has an image to decode.
		Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				activity.getContentResolver().openOutputStream(uri));
		final ViewGroup content = activity.findViewById(android.R.id.content);
		sdk.handleActivityResult(162, Activity.RESULT_OK, new Intent().setData(uri));
		// Right after the result a mask view covers the content. It goes away only once
		// Pictures/selected.png is written and its path is sent.
		assertEquals(1, content.getChildCount());
		waitFor(() -> !sent.isEmpty() && content.getChildCount() == 0);
		File selected = new File(activity.getExternalFilesDir("Pictures"), "selected.png");
		assertEquals("Game.OnPickImageFinished(" + new JSONObject().put("path", selected.getPath()) + ")", sent.get(0));
		assertTrue(selected.length() > 0);
		// A cancelled pick reports an empty path.
		sdk.handleActivityResult(162, Activity.RESULT_CANCELED, null);
		assertEquals("Game.OnPickImageFinished({\"path\":\"\"})", sent.get(1));
		// Once invalid data is no longer decoded into a blank bitmap, a file that is not an image
		// is expected to report the same empty path as a cancel and still remove the mask.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		activity.getContentResolver().openOutputStream(uri, "wt").write("not an image".getBytes());
		sdk.handleActivityResult(162, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor(() -> sent.size() == 3 && content.getChildCount() == 0);
		assertEquals(sent.get(1), sent.get(2));
	}
}
