package com.tianci.user.data;

import com.tianci.user.api.SkyUserApi;

import java.util.Map;

/**
 * Stand-in for the sign-in service's helper: a third-party account's own info is the map that the
 * account info holds under the account type's name.
 */
public class ByteUtil {
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getExtraInfo(Map<String, Object> accountInfo, SkyUserApi.AccountType type) {
		Object extra = accountInfo == null ? null : accountInfo.get(type.name());
		return extra instanceof Map ? (Map<String, Object>) extra : null;
	}
}
