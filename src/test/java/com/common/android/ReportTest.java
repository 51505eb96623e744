/*
 * Checks three things: the crash reports made from Unity exceptions, the parsing of Unity
 * stack-trace text into frame maps, and the store-version check. The version check compares the
 * installed versionName with the one found in a store page served from stub.store, and reports
 * whether an upgrade is needed by Unity message or by listener, depending on the platform.
 */
package com.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.utils.UnityStackTrace;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ReportTest extends SdkTest {
	/**
	 * In this fake store page the version is the text of the htlgb span after the Current Version
	 * label, and a bare version elsewhere on a page is expected to be ignored.
	 */
	private static final String STORE_PAGE = "<div class=\"l\">Current Version</div><span><span class=\"htlgb\">%s"
			+ "</span></span><div class=\"m\"></div><span>x</span>";
	static {
		// The store address is fixed in the code: its https requests go to the stub server instead.
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			protected URLConnection openConnection(URL url) throws IOException {
				return new URL(server + url.getPath()).openConnection();
			}
		});
	}

	@Test
	public void reportsUnityExceptions() {
		// An empty trace is expected to produce no report at all.
		sdk.recordUnityException("NullReferenceException", "boom", "");
		assertTrue(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
		// Frames without an "(at file:line)" part are expected to get a null file name and line
		// -1.
		sdk.recordUnityException("NullReferenceException", "boom",
				"Game.Player:Update () (at Assets/Player.cs:42)\nUnityEngine.Debug:Log(Object)\n");
		Throwable reported = ShadowLog.getLogsForTag("Crashlytics").get(0).throwable;
		assertEquals("NullReferenceException:boom", reported.getMessage());
		assertEquals(Arrays.asList(new StackTraceElement("Game.Player", "Update", "Assets/Player.cs", 42),
				new StackTraceElement("UnityEngine.Debug", "Log", null, -1)), Arrays.asList(reported.getStackTrace()));
	}

	@Test
	public void parsesUnityTraces() {
		List<Map<String, String>> frames = UnityStackTrace.parseStackTraceString(
				"\n  Ns.A+B:Run (System.Int32 x) (at C:\\Game\\Assets\\A.cs:7)\r\n\nnot a frame\nNs.C:Go()");
		assertEquals(2, frames.size());
		assertEquals("{class=Ns.A+B, file=C:\\Game\\Assets\\A.cs, line=7, method=Run}",
				new TreeMap<String, String>(frames.get(0)).toString());
		assertEquals("{class=Ns.C, file=null, line=-1, method=Go}", new TreeMap<String, String>(frames.get(1)).toString());
		assertTrue(UnityStackTrace.parseStackTraceString(" \n\n").isEmpty());
		assertTrue(UnityStackTrace.parseStackTraceString(null).isEmpty());
	}

	@Test
	public void checksTheStoreVersion() throws Exception {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.9";
		assertEquals("1.9", sdk.getAppCurrentVersion());
		stub.store.put("/page", String.format(STORE_PAGE, "1.10").getBytes());
		assertEquals("1.10", sdk.getPlayStoreAppVersion(server + "/page"));
		stub.store.put("/empty", "<html>1.10</html>".getBytes());
		assertNull(sdk.getPlayStoreAppVersion(server + "/empty"));
		AppPlateform.setPlateform(4);
		// checkAppVersion asks for this fixed path over https, which the static handler sends
		// here. Expecting an upgrade for 1.10 against the installed 1.9 means the versions are not
		// compared as plain strings, since "1.10" sorts before "1.9".
		stub.store.put("/store/apps/details", String.format(STORE_PAGE, "1.10").getBytes());
		sdk.checkAppVersion();
		waitFor(() -> sent.size() == 1);
		assertEquals("Game.OnNeedUpgradeVersion(true)", sent.get(0));
		AppPlateform.setPlateform(1);
		sdk.setAppUpdateListener(need -> sent.add("upgrade " + need));
		stub.store.put("/store/apps/details", String.format(STORE_PAGE, "1.9").getBytes());
		sdk.checkAppVersion();
		waitFor(() -> sent.size() == 2);
		assertEquals("upgrade false", sent.get(1));
	}
}
