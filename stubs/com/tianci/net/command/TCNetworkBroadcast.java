package com.tianci.net.command;

/**
 * Stand-in for the TV platform's network broadcast names.
 */
public enum TCNetworkBroadcast {
	TC_NETWORK_BROADCAST_NET_CONNECTE_STATE_CHANGED,
	TC_NETWORK_BROADCAST_NET_ETH_EVENT,
	TC_NETWORK_BROADCAST_NET_WIFI_EVENT,
	TC_NETWORK_BROADCAST_NET_WIFI_HOT_SPOT_STATE_CHANGED
}
