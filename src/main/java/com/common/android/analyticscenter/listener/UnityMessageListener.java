/*
 * One callback carrying a text message to a method on a named game object.
 */
package com.common.android.analyticscenter.listener;

/**
 * The game's bridge to Unity: UnitySendMessage on the named game object.
 */
public interface UnityMessageListener {
	public void sendMessage(String gameObjectName, String methodName, String message);
}
