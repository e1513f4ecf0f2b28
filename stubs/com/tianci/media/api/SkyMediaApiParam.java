package com.tianci.media.api;

import com.tianci.media.base.SkyMediaItem;
import com.tianci.media.handler.SkyMediaOperatePathDefs;

/**
 * Stand-in for the TV player's start parameters: the play list, its current index and the path
 * that asked.
 */
public class SkyMediaApiParam {
	SkyMediaItem[] playList;
	int index;
	SkyMediaOperatePathDefs.SkyMediaOperatePathEnum operatePath;

	public void setPlayList(SkyMediaItem[] items, int currentIndex) {
		playList = items;
		index = currentIndex;
	}

	public void setOperatePath(SkyMediaOperatePathDefs.SkyMediaOperatePathEnum path) {
		operatePath = path;
	}
}
