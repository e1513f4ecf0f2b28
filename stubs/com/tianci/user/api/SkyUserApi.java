package com.tianci.user.api;

import com.skyworth.framework.skysdk.ipc.SkyCmdProcessInstance;

import java.util.Map;

/**
 * Stand-in for the TV's sign-in service: signed out (null) until a run signs in with an account's
 * info and session.
 */
public class SkyUserApi {
	public enum AccountType {
		qq
	}

	private static Map<String, Object> accountInfo = null;
	private static String session = null;

	public SkyUserApi(SkyCmdProcessInstance.SkyCmdProcessInstanceListener listener) {
	}

	public static void setAccount(Map<String, Object> info, String sessionId) {
		accountInfo = info;
		session = sessionId;
	}

	public Map<String, Object> getAccoutInfo() {
		return accountInfo;
	}

	public String getSession() {
		return session;
	}
}
