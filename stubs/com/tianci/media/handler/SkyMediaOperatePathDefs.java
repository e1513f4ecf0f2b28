package com.tianci.media.handler;

/**
 * Stand-in for the TV player's definitions of who starts it.
 */
public class SkyMediaOperatePathDefs {
	public enum SkyMediaOperatePathEnum {
		MAINPAGE
	}
}
