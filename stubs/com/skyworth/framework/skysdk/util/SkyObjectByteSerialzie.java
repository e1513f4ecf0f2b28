package com.skyworth.framework.skysdk.util;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the TV platform SDK's serializer of broadcast bodies: a body is UTF-8 JSON, which
 * fastjson decodes into the object.
 */
public class SkyObjectByteSerialzie {
	public static <T> T toObject(byte[] body, Class<T> clazz) {
		return JSON.parseObject(new String(body, StandardCharsets.UTF_8), clazz);
	}
}
