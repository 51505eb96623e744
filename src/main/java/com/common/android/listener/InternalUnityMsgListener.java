/*
 * Carries a message to a method on a named game object.
 */
package com.common.android.listener;

public interface InternalUnityMsgListener {
	public void sendMessage(String gameObjectName, String methodName, String message);
}
