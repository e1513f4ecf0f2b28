package com.tianci.media.api;

import com.tianci.media.base.SkyMediaItem;
import com.tianci.media.handler.SkyMediaOperatePathDefs;

/**
 * Stand-in for the TV player's start parameters: the play list and its current index.
 */
public class SkyMediaApiParam {
	SkyMediaItem[] playList;
	int index;

	public void setPlayList(SkyMediaItem[] items, int currentIndex) {
		playList = items;
		index = currentIndex;
	}

	public void setOperatePath(SkyMediaOperatePathDefs.SkyMediaOperatePathEnum path) {
		// The stand-in plays nothing, so who asked does not change what it does.
	}
}
