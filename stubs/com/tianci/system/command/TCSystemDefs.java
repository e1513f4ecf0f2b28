package com.tianci.system.command;

/**
 * Stand-in for the TV platform's system definitions: the system broadcast names.
 */
public class TCSystemDefs {
	public enum TCSystemBroadcast {
		TC_SYSTEM_BROADCAST_NOTIFY_ENV_CHANCHED,
		TC_SYSTEM_BROADCAST_MEDIA_MOUNTED,
		TC_SYSTEM_BROADCAST_MEDIA_REMOVED
	}
}
