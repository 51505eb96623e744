/*
 * Each test gets a fresh activity and facade from startGame and loses the facade in endGame, while
 * one server started at class load serves every test. checkCDN and waitFor turn the SDK's
 * asynchronous work into blocking checks by pumping the main looper. metaData edits the manifest
 * meta-data that the SDK reads its addresses from.
 */
package com.common.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/**
 * A game under BaseApplication: its activity on top, the facade, and a Unity listener that
 * records each message as "Object.Method(message)"; the stub server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
	protected static final StubServer stub = new StubServer();
	protected static final String server;
	static {
		try {
			// Port 0 lets the system pick a free port, and the chosen one is read back. Failures
			// are rethrown unchecked because a static initializer cannot throw checked exceptions.
			server = "http://127.0.0.1:" + StubServer.start(0, stub).getAddress().getPort();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	protected static final String NOTHING_ANSWERS = "http://127.0.0.1:1/cdn";
	protected ActivityController<Activity> game;
	protected Activity activity;
	protected InternalInterfaceManager sdk;
	/**
	 * These are copy-on-write lists because SDK callbacks may add from worker threads while the
	 * test thread reads.
	 */
	protected final List<String> sent = new CopyOnWriteArrayList<String>();
	protected final List<String> checked = new CopyOnWriteArrayList<String>();

	@Before
	public void startGame() {
		// The platform and the store are static and shared, so they are reset before every test.
		AppPlateform.setPlateform(1);
		stub.store.clear();
		game = Robolectric.buildActivity(Activity.class).setup();
		activity = game.get();
		sdk = InternalInterfaceManager.getInstance(activity);
		sdk.setGameObjectName("Game");
		sdk.setUnityMessageListener(new UnityMessageListener() {
			public void sendMessage(String gameObjectName, String methodName, String message) {
				sent.add(gameObjectName + "." + methodName + "(" + message + ")");
			}
		});
	}

	@After
	public void endGame() {
		// destroy clears the singleton, so the next test's getInstance builds a new facade.
		InternalInterfaceManager.destroy();
	}

	protected Bundle metaData() {
		android.content.pm.ApplicationInfo info = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
		// metaData can be null when nothing has been put yet, so a Bundle is created once and kept
		// on the package's ApplicationInfo, where the SDK reads it.
		if (info.metaData == null) {
			info.metaData = new Bundle();
		}
		return info.metaData;
	}

	protected static byte[] streamOf(Intent intent) throws Exception {
		return Files.readAllBytes(new File(((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
	}

	/** Checks the CDN at that address and waits for the listener's "type" or "type on main". */
	protected void checkCDN(String url) throws Exception {
		checked.clear();
		metaData().putString("CDN_CHECK_URL", url);
		// " on main" is appended when the callback runs on the main looper, so the tests also
		// check the thread.
		sdk.checkCDN(type -> checked.add(type + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : "")));
		waitFor(() -> !checked.isEmpty());
	}

	/** Runs the main looper until the condition holds, for five seconds at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds of 10 ms give the five-second limit. Idling the main looper each round runs
		// the callbacks that worker threads posted to it.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more so that a timeout fails the test instead of returning
		// quietly.
		assertTrue(condition.call());
	}
}
