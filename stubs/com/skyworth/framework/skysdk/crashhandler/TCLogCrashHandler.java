package com.skyworth.framework.skysdk.crashhandler;

/**
 * Stand-in for the TV platform SDK's crash handler: only the listener that it calls on a crash.
 */
public class TCLogCrashHandler {
	public interface UserCrashListener {
		void onCrash();
	}
}
