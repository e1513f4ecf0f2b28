package com.skyworth.framework.skysdk.message;

import android.content.Context;

/**
 * Stand-in for the TV's message box: its unread count, none until a run sets one.
 */
public class MessageManager {
	private static int unreadMessages = 0;

	public static void setAllUnreadMessages(int count) {
		unreadMessages = count;
	}

	public static int getAllUnreadMessages(Context context) {
		return unreadMessages;
	}
}
