/*
 * Caches the first Google account name in one static field; destroy clears it so the next lookup
 * asks AccountManager again.
 */
package com.common.android.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AuthHelper {
	private static String account;

	/**
	 * The first Google account on the device, kept once found; null when there is none.
	 */
	public static synchronized String getAccount(Context context) {
		// A missing account is not cached, so each call looks again until one is added.
		if (account == null) {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			if (accounts.length > 0) {
				account = accounts[0].name;
			}
		}
		return account;
	}

	public static synchronized void destroy() {
		account = null;
	}
}
