package com.tianci.media.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TV player's media item: plain public fields that fastjson reads and writes.
 */
public class SkyMediaItem {
	public enum SkyMediaType {
		NULL, MOVIE, MUSIC, IMAGE, LIVE
	}

	public String id;
	public String name;
	public String url;
	public SkyMediaType type = SkyMediaType.NULL;
	public Map<String, String> extra = new HashMap<String, String>();
}
