package com.skyworth.framework.skysdk.logger;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the upload to the TV's log server: each submission is written as one line to
 * android.util.Log under the tag SkyServerLogger.
 */
public class SkyServerLogger {
	public enum LOGTYPE {
		PageInfo, Action, AppInfo
	}

	public static void submitAppLog(Context context, String appName, LOGTYPE type, String eventName,
			int level, HashMap<String, String> message, boolean immediately) {
		Log.i("SkyServerLogger", type + " " + eventName + " " + level + " " + message);
	}
}
