package com.skyworth.framework.skysdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;

/**
 * Stand-in for the TV platform SDK's JSON helper: hands on to fastjson. Text that does not parse
 * gives null, which its callers check for.
 */
public class SkyJSONUtil {
	private static final SkyJSONUtil instance = new SkyJSONUtil();

	public static SkyJSONUtil getInstance() {
		return instance;
	}

	public <T> T parseObject(String text, Class<T> clazz) {
		try {
			return JSON.parseObject(text, clazz);
		} catch (JSONException e) {
			return null;
		}
	}

	public <T> T parseObject(String text, TypeReference<T> type) {
		try {
			return JSON.parseObject(text, type);
		} catch (JSONException e) {
			return null;
		}
	}

	public String compile(Object object) {
		return JSON.toJSONString(object);
	}
}
