package com.skyworth.framework.skysdk.properties;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the TV's general properties: the value configured for a key, or null.
 */
public class SkyGeneralProperties {
	public enum GeneralPropKey {
		CURRENT_SERVER
	}

	private static final Map<GeneralPropKey, String> properties = new EnumMap<GeneralPropKey, String>(GeneralPropKey.class);

	public static synchronized void setProperty(GeneralPropKey key, String value) {
		properties.put(key, value);
	}

	public static synchronized String getProperty(GeneralPropKey key) {
		return properties.get(key);
	}
}
