package com.tianci.net.define;

/**
 * Stand-in for the TV platform's network definitions: the hotspot states.
 */
public class NetworkDefs {
	public enum HotspotState {
		AP_STATE_DISABLED, AP_STATE_ENABLED
	}
}
