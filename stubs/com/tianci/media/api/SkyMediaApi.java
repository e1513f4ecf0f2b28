package com.tianci.media.api;

import android.content.Context;

import com.skyworth.framework.skysdk.ipc.SkyCmdProcessInstance;
import com.tianci.media.base.SkyMediaItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for the TV player. It plays nothing: what it is asked to play becomes its home
 * history, newest first, an item played again moving to the front. It holds the two newest
 * items, the most that its caller (the home page's movie history) takes; the oldest drops off.
 */
public class SkyMediaApi {
	private static final int HOME_HISTORY_SIZE = 2;
	private static final SkyMediaApi instance = new SkyMediaApi();
	private final List<SkyMediaItem> homeHistory = new ArrayList<SkyMediaItem>();

	public static SkyMediaApi getInstance() {
		return instance;
	}

	public static SkyMediaApi getInstance(SkyCmdProcessInstance.SkyCmdProcessInstanceListener listener) {
		return instance;
	}

	public void setContext(Context context) {
	}

	public void startApp(SkyMediaApiParam param) {
		play(param.playList[param.index]);
	}

	public void playHomeHistory(SkyMediaItem item) {
		play(item);
	}

	public synchronized List<SkyMediaItem> getHomeHistory() {
		return new ArrayList<SkyMediaItem>(homeHistory);
	}

	private synchronized void play(SkyMediaItem item) {
		for (Iterator<SkyMediaItem> it = homeHistory.iterator(); it.hasNext();) {
			SkyMediaItem old = it.next();
			if (Objects.equals(old.id, item.id) && Objects.equals(old.url, item.url)) {
				it.remove();
			}
		}
		homeHistory.add(0, item);
		if (homeHistory.size() > HOME_HISTORY_SIZE) {
			homeHistory.remove(HOME_HISTORY_SIZE);
		}
	}
}
