package com.tianci.net.api;

import com.skyworth.framework.skysdk.ipc.SkyCmdProcessInstance;
import com.tianci.net.define.NetworkDefs;

/**
 * Stand-in for the TV's wifi service: the signal level and the hotspot state, level 0 and the
 * hotspot off until a run sets them.
 */
public class NetApiForWifi {
	private static int wifiRssi = 0;
	private static NetworkDefs.HotspotState hotspotState = NetworkDefs.HotspotState.AP_STATE_DISABLED;

	public NetApiForWifi(SkyCmdProcessInstance.SkyCmdProcessInstanceListener listener) {
	}

	public static void setWifiRssi(int level) {
		wifiRssi = level;
	}

	public static void setHotspotState(NetworkDefs.HotspotState state) {
		hotspotState = state;
	}

	public int getWifiRssi() {
		return wifiRssi;
	}

	public NetworkDefs.HotspotState getHotspotState() {
		return hotspotState;
	}
}
