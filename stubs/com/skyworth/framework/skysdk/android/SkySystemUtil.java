package com.skyworth.framework.skysdk.android;

import android.content.Context;

/**
 * Stand-in for the TV platform SDK's system helper: the display read from the context.
 */
public class SkySystemUtil {
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float getDisplayDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
