/*
 * Checks the facade's lifecycle and its plain helpers. These cover the singleton that lasts until
 * destroy, the routing of network and data events by platform, the notification settings flow,
 * manifest meta-data lookup, free space and the debug flag.
 */
package com.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.provider.Settings;

import com.common.android.analyticscenter.utils.AppPlateform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowStatFs;

public class StartTest extends SdkTest {
	@Test
	public void startsOnceUntilDestroyed() {
		// getInstance is expected to return the same facade for any context until destroy, after
		// which a new one is built.
		assertSame(sdk, InternalInterfaceManager.getInstance(RuntimeEnvironment.getApplication()));
		assertEquals("InternalSDK:test-internal_sdk-android-lib-v1.0.10.1", InternalInterfaceManager.getVersion());
		InternalInterfaceManager.destroy();
		assertNotSame(sdk, InternalInterfaceManager.getInstance(activity));
	}

	@Test
	public void routesEventsByPlatform() {
		final List<String> heard = new ArrayList<String>();
		sdk.setNetworkCheckLister(() -> heard.add("network"));
		sdk.setDataSyncListener(() -> heard.add("data"));
		// Only a true network status reaches the listener, so heard holds just one "network".
		sdk.notifyNetworkStatus(false);
		sdk.notifyNetworkStatus(true);
		sdk.notifyDataSync("{}");
		assertEquals(Arrays.asList("network", "data"), heard);
		// Under platform 4 the same calls go out as Unity messages, with the sync JSON as the
		// message, and the Java listeners hear nothing more.
		AppPlateform.setPlateform(4);
		sdk.notifyNetworkStatus(false);
		sdk.notifyNetworkStatus(true);
		sdk.notifyDataSync("{}");
		assertEquals(Arrays.asList("Game.OnNetworkIsReady()", "Game.OnUserDataIsReady({})"), sent);
		assertEquals(2, heard.size());
	}

	@Test
	public void opensNotificationSettingsAndStoresTheToggle() {
		assertTrue(sdk.isSystemNotificationAvailable());
		// While notifications are enabled, enableNotification starts nothing.
		sdk.enableNotification();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.setNotificationsEnabled(false);
		assertFalse(sdk.getUserNotificationStatus());
		sdk.enableNotification();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(InternalInterfaceManager.REQ_CODE_APP_NOTIFICATION, started.requestCode);
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.intent.getAction());
		assertEquals(activity.getPackageName(), started.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
		// Coming back from the settings screen is expected to store the status seen then, which is
		// disabled. Later reads give that stored value even after the system turns notifications
		// back on.
		sdk.handleActivityResult(InternalInterfaceManager.REQ_CODE_APP_NOTIFICATION, 0, null);
		shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.setNotificationsEnabled(true);
		assertFalse(sdk.getUserNotificationStatus());
		sdk.disableNotificaton();
		assertEquals(163, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void readsManifestMetaData() {
		// A missing key gives null, and a non-string value is returned as text, so 42 comes back
		// as "42".
		assertNull(InternalInterfaceManager.getMetaData(activity, "TEXT"));
		metaData().putString("TEXT", "abc");
		metaData().putInt("NUMBER", 42);
		assertEquals("abc", InternalInterfaceManager.getMetaData(activity, "TEXT"));
		assertEquals("42", InternalInterfaceManager.getMetaData(activity, "NUMBER"));
		assertNull(InternalInterfaceManager.getMetaData(activity, "MISSING"));
	}

	@Test
	public void computesFreeSpaceAndDebugFlag() {
		// ShadowStatFs uses 4096-byte blocks, so 1536 × 256 = 393216 available blocks make 1536
		// MiB. The expected 1536 shows that free space is counted in MiB from the available-block
		// figure.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500000, 400000, 1536 * 256);
		assertEquals(1536, sdk.getFreeSpace());
		// The debug flag follows FLAG_DEBUGGABLE in the application info.
		activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		assertFalse(sdk.isDebug());
		activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		assertTrue(sdk.isDebug());
	}
}
