package com.tianci.system.api;

import com.skyworth.framework.skysdk.ipc.SkyCmdProcessInstance;
import com.tianci.system.data.TCSetData;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TV's settings service: the data stored under a key, or null, empty until a run
 * stores some.
 */
public class TCSystemService {
	private static final Map<String, TCSetData> settings = new HashMap<String, TCSetData>();

	public TCSystemService(SkyCmdProcessInstance.SkyCmdProcessInstanceListener listener) {
	}

	public static void setSetData(String key, TCSetData data) {
		synchronized (settings) {
			settings.put(key, data);
		}
	}

	public TCSetData getSetData(String key) {
		synchronized (settings) {
			return settings.get(key);
		}
	}
}
