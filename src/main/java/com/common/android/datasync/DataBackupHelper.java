/*
 * Keeps the user data as one string in the DataBackup preferences, with a synced flag that each
 * update clears and each successful sync sets. sync runs backup and then finishSync, which records
 * the outcome and tells the listeners and, on success, InternalInterfaceManager; subclasses
 * replace backup and sync but keep that flow.
 */
package com.common.android.datasync;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.common.android.InternalInterfaceManager;
import com.common.android.auth.AuthHelper;

import java.util.UUID;

/**
 * The user data, one JSON text kept in SharedPreferences, which Android backs up to the user's
 * Google account (CDN type 0).
 */
public class DataBackupHelper {
	/**
	 * Protected so DataBackupURLHelper.destroy can clear it along with its own singleton.
	 */
	protected static DataBackupHelper instance;
	protected static final String KEY_CONTENT = "content";
	protected final Context context;
	protected final SharedPreferences preferences;
	private RestoreListener restoreListener;
	private DataBackupSyncListener syncListener;

	protected DataBackupHelper(Context context) {
		this.context = context.getApplicationContext();
		preferences = this.context.getSharedPreferences("DataBackup", Context.MODE_PRIVATE);
	}

	public static synchronized DataBackupHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DataBackupHelper(context);
		}
		return instance;
	}

	public void updateContent(String content) {
		// commit writes before BackupManager is told, so a backup pass reads the new text; synced
		// stays false until a sync succeeds.
		preferences.edit().putString(KEY_CONTENT, content).putBoolean("synced", false).commit();
		new BackupManager(context).dataChanged();
	}

	public String getContentValues() {
		return preferences.getString(KEY_CONTENT, null);
	}

	public String getCurrentAccount() {
		return AuthHelper.getAccount(context);
	}

	public boolean isAccountLoggedin() {
		return getCurrentAccount() != null;
	}

	public void goAccountSetting() {
		context.startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT)
				.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { "com.google" })
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Synchronized so two first callers cannot store different random IDs; once stored, the ID
	 * outlives this object.
	 */
	public synchronized String getUserID() {
		String userId = preferences.getString("user_id", null);
		if (userId == null) {
			userId = UUID.randomUUID().toString();
			preferences.edit().putString("user_id", userId).commit();
		}
		return userId;
	}

	public void dataSync() {
		sync(false);
	}

	public boolean isSynced() {
		return preferences.getBoolean("synced", false);
	}

	/**
	 * Makes the content the user data and syncs it; the restore listener hears the result.
	 */
	public void dataManualRestore(String content) {
		updateContent(content);
		sync(true);
	}

	protected void sync(boolean restore) {
		// Both steps run on the calling thread here; the URL subclass moves them to a worker
		// thread.
		finishSync(backup(), restore);
	}

	/**
	 * @return null when the data is backed up, else why not
	 */
	protected String backup() {
		// Without an account nothing is queued; the reason text goes to finishSync as the failure.
		if (getCurrentAccount() == null) {
			return "No Google account";
		}
		new BackupManager(context).dataChanged();
		return null;
	}

	protected void finishSync(String failure, boolean restore) {
		// Read once before any callback, so a failed restore reports the text stored at that
		// moment, e.g. the content dataManualRestore just wrote.
		String content = getContentValues();
		if (failure == null) {
			preferences.edit().putBoolean("synced", true).commit();
			if (syncListener != null) {
				syncListener.onSyncSuccess();
			}
			InternalInterfaceManager.getInstance(context).notifyDataSync(content);
		} else if (syncListener != null) {
			syncListener.onSyncFailed(failure);
		}
		// restore is true only when called from dataManualRestore, so plain syncs never reach the
		// restore listener.
		if (restore && restoreListener != null) {
			if (failure == null) {
				restoreListener.onRestoreSuccess();
			} else {
				restoreListener.onRestoreFailed(content);
			}
		}
	}

	public RestoreListener getRestoreListener() {
		return restoreListener;
	}

	public void setRestoreListener(RestoreListener restoreListener) {
		this.restoreListener = restoreListener;
	}

	public void setSyncListener(DataBackupSyncListener syncListener) {
		this.syncListener = syncListener;
	}
}
