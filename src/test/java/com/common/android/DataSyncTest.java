/*
 * Robolectric tests of the user-data flow: account and user ID, sync through Android backup, sync
 * with a stub server, and manual restore. Every callback appends to the shared sent list, so each
 * test checks the events and their order; tests on the URL helper wait for its worker thread with
 * waitFor.
 */
package com.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.backup.BackupManager;
import android.provider.Settings;

import com.common.android.datasync.DataBackupSyncListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataSyncTest extends SdkTest {
	private final DataBackupSyncListener syncListener = new DataBackupSyncListener() {
		public void onSyncSuccess() {
			sent.add("synced");
		}

		public void onSyncFailed(String reason) {
			sent.add("failed");
		}
	};

	private void addGoogleAccount() {
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@host.test", "com.google"));
	}

	private void useUrlCdn(String backupUrl) throws Exception {
		metaData().putString("DATA_BACKUP_URL", backupUrl);
		checkCDN(NOTHING_ANSWERS);
		sdk.setDataBackupSyncListener(syncListener);
	}

	@Test
	public void knowsAccountAndUserId() {
		assertNull(sdk.getAccount());
		assertFalse(sdk.isAccountLoggedin());
		addGoogleAccount();
		assertEquals("player@host.test", sdk.getAccount());
		assertTrue(sdk.isAccountLoggedin());
		sdk.goAddAccountSetting();
		assertEquals(Settings.ACTION_ADD_ACCOUNT,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		String userId = sdk.getUserId();
		assertEquals(userId, sdk.getUserId());
		// The ID survives the facade's destroy because it lives in preferences, not in the object.
		InternalInterfaceManager.destroy();
		assertEquals(userId, InternalInterfaceManager.getInstance(activity).getUserId());
	}

	@Test
	public void syncsThroughAndroidBackup() {
		sdk.setDataBackupSyncListener(syncListener);
		sdk.setDataSyncListener(() -> sent.add("game told"));
		sdk.updateUserData("{\"coins\":5}");
		assertEquals("{\"coins\":5}", sdk.getUserData());
		assertFalse(sdk.isUserDataSynced());
		// No account yet, so the backup path fails at once on this thread and the game is not
		// told.
		sdk.userDataSync();
		assertEquals("[failed]", sent.toString());
		assertFalse(sdk.isUserDataSynced());
		addGoogleAccount();
		// Counted after updateUserData's own dataChanged, so the +1 below is this sync's backup
		// alone.
		int backups = shadowOf(new BackupManager(activity)).getDataChangedCount();
		sdk.userDataSync();
		// On success the sync listener hears first, then the game listener through
		// InternalInterfaceManager.notifyDataSync.
		assertEquals("[failed, synced, game told]", sent.toString());
		assertTrue(sdk.isUserDataSynced());
		assertEquals(backups + 1, shadowOf(new BackupManager(activity)).getDataChangedCount());
	}

	@Test
	public void syncsWithTheOwnServer() throws Exception {
		useUrlCdn(server + "/backup");
		final String path = "/backup/" + sdk.getUserId();
		// Nothing is stored locally yet, so the first sync is a GET that takes the server's copy.
		stub.store.put(path, "{\"coins\":7}".getBytes());
		sdk.setDataSyncListener(() -> sent.add("game told"));
		sdk.userDataSync();
		waitFor(() -> sent.size() == 2);
		assertTrue(sdk.isUserDataSynced());
		assertEquals("{\"coins\":7}", sdk.getUserData());
		sdk.updateUserData("{\"coins\":8}");
		assertFalse(sdk.isUserDataSynced());
		// Now local content exists, so this sync is a PUT, checked in the stub's store below.
		sdk.userDataSync();
		waitFor(() -> sent.size() == 4);
		assertTrue(sdk.isUserDataSynced());
		assertEquals("{\"coins\":8}", new String(stub.store.get(path)));
		assertEquals("[synced, game told, synced, game told]", sent.toString());
	}

	@Test
	public void reportsTheServerDown() throws Exception {
		// Nothing is expected to answer on port 1, so the connection fails and the listener hears
		// it.
		useUrlCdn("http://127.0.0.1:1/backup");
		sdk.userDataSync();
		waitFor(() -> sent.contains("failed"));
		assertFalse(sdk.isUserDataSynced());
	}

	@Test
	public void restoresAndTellsUnity() throws Exception {
		addGoogleAccount();
		sdk.dataManualRestore("{\"coins\":9}");
		assertEquals("{\"coins\":9}", sdk.getUserData());
		// Through Android backup the restore ends on this thread, so no wait is needed.
		assertTrue(sdk.isUserDataSynced());
		assertEquals("[Game.OnRestoreUserDataSuccessfully()]", sent.toString());
		useUrlCdn("http://127.0.0.1:1/backup");
		sdk.dataManualRestore("{\"coins\":3}");
		// The failed restore hands back the content just stored, which shows in the message to the
		// game.
		waitFor(() -> sent.contains("Game.OnRestoreUserDataFailed({\"coins\":3})"));
		assertEquals("{\"coins\":3}", sdk.getUserData());
	}
}
