/*
 * A static slot read by getInstance and emptied by destory; no code in this class fills it.
 */
package com.common.android.iap;

/**
 * The in-app billing helper: getInstance() is the running one, or null. Nothing in this SDK's
 * surface starts billing, so no helper is running here.
 */
public class SSCIAPHelper {
	private static SSCIAPHelper instance;

	public static SSCIAPHelper getInstance() {
		return instance;
	}

	public void destory() {
		instance = null;
	}
}
