package com.tianci.net.api;

import com.skyworth.framework.skysdk.ipc.SkyCmdProcessInstance;

/**
 * Stand-in for the TV's network service: disconnected until a run connects it, then of the type
 * given ("ETHERNET" or "WIFI").
 */
public class NetApiForCommon {
	private static boolean connected = false;
	private static String netType = null;

	public NetApiForCommon(SkyCmdProcessInstance.SkyCmdProcessInstanceListener listener) {
	}

	public static void setConnect(boolean isConnect, String type) {
		connected = isConnect;
		netType = type;
	}

	public Boolean isConnect() {
		return connected;
	}

	public String getNetType() {
		return netType;
	}
}
