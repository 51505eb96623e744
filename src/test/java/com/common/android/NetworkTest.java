/*
 * Drives the CDN probe and the network-ready flag through SdkTest's checkCDN helper. A reachable
 * address is expected to report type 0 on the main looper and an unreachable one type 1. Readiness
 * goes out either as a Unity message or to the Java listener, depending on the platform set.
 */
package com.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.common.android.analyticscenter.utils.AppPlateform;

import org.junit.Test;

public class NetworkTest extends SdkTest {
	@Test
	public void answeringCdnIsGooglesAndTellsTheGame() throws Exception {
		// Under platform 4 the test expects readiness to arrive as the Unity message
		// Game.OnNetworkIsReady rather than as a listener call.
		AppPlateform.setPlateform(4);
		checkCDN(server + "/cdn");
		assertEquals("[0 on main]", checked.toString());
		assertTrue(sdk.isNetworkIsReady());
		assertEquals("[Game.OnNetworkIsReady()]", sent.toString());
		AppPlateform.setPlateform(1);
		sdk.setNetworkCheckLister(() -> sent.add("lister"));
		checkCDN(server + "/cdn");
		assertEquals("lister", sent.get(1));
	}

	@Test
	public void silentCdnPicksTheUrlHelper() throws Exception {
		metaData().putString("DATA_BACKUP_URL", server + "/backup");
		// Nothing listens on port 1, so the probe ends with type 1. The DATA_BACKUP_URL set above
		// is then expected to receive the synced user data under /backup/ plus the user id.
		checkCDN(NOTHING_ANSWERS);
		assertEquals("[1 on main]", checked.toString());
		sdk.updateUserData("{\"coins\":1}");
		sdk.setDataSyncListener(() -> sent.add("synced"));
		sdk.userDataSync();
		waitFor(() -> !sent.isEmpty());
		assertTrue(stub.store.containsKey("/backup/" + sdk.getUserId()));
	}

	@Test
	public void noNetworkIsNotReady() throws Exception {
		AppPlateform.setPlateform(4);
		sdk.setNetworkIsReady(true);
		// With no active network the ready flag is expected to drop, even though it was set just
		// before, and no message goes out.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		checkCDN(server + "/cdn");
		assertFalse(sdk.isNetworkIsReady());
		assertTrue(sent.isEmpty());
	}

	@Test
	public void checkingTurnedOffProbesNothing() throws Exception {
		sdk.setAllowedToCheckNetwork(false);
		assertFalse(sdk.isAllowedToCheckNetwork());
		checkCDN(NOTHING_ANSWERS);
		assertEquals("[0 on main]", checked.toString());
	}
}
