/*
 * Entry animations for MoreGames.show, passed by ordinal; MGAT_BOUNCE is 0.
 */
package com.common.android.moregame.moregameanimation;

public enum MoreGameAnimation {
	MGAT_BOUNCE
}
