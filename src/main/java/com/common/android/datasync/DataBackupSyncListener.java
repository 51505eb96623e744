/*
 * Told after each sync attempt; failures carry a reason text.
 */
package com.common.android.datasync;

public interface DataBackupSyncListener {
	public void onSyncSuccess();

	public void onSyncFailed(String reason);
}
