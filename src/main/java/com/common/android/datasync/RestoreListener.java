/*
 * Hears how a manual restore ended; a failure returns the stored content.
 */
package com.common.android.datasync;

public interface RestoreListener {
	public void onRestoreSuccess();

	public void onRestoreFailed(String content);
}
