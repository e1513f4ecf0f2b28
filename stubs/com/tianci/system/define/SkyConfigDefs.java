package com.tianci.system.define;

/**
 * Stand-in for the TV platform's setting definitions: the screen-saver delays.
 */
public class SkyConfigDefs {
	public enum SKY_SYSTEM_ENV_START_SCREEN_SAVER_MODE_ENUM_TYPE {
		ONE_MIN, TWO_MIN, FIVE_MIN, TEN_MIN
	}
}
