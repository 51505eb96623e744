/*
 * One static engine code for the whole process; setPlateform stores any int, and every later
 * getPlateform returns it.
 */
package com.common.android.analyticscenter.utils;

/**
 * The game's engine: 1 plain Android (the default), 2 Cocos2d-x, 4 Unity.
 */
public class AppPlateform {
	private static int plateform = 1;

	public static int getPlateform() {
		return plateform;
	}

	public static void setPlateform(int plateform) {
		AppPlateform.plateform = plateform;
	}
}
