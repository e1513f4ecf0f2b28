package com.tianci.loader;

import com.skyworth.framework.skysdk.ipc.SkyCmdProcessInstance;

/**
 * Stand-in for the TV's downloader: the progress of the download in progress, 0 while none runs.
 */
public class SkyLoaderApi {
	private static int downloadPercent = 0;

	public SkyLoaderApi(SkyCmdProcessInstance.SkyCmdProcessInstanceListener listener) {
	}

	public static void setDownloadPercent(int percent) {
		downloadPercent = percent;
	}

	public int getDownloadPercent() {
		return downloadPercent;
	}
}
