package com.skyworth.framework.skysdk.ipc;

import android.content.Context;
import android.os.Handler;

import com.skyworth.framework.skysdk.crashhandler.TCLogCrashHandler;

/**
 * Stand-in for the TV's command connector. It keeps the listener, reports the connection made
 * (onCmdConnectorInit) on the main looper, hands the TV's broadcasts to the listener (broadcast),
 * and calls the user crash handler from an uncaught-exception handler before handing the
 * exception on to the previous handler.
 */
public class SkyCmdProcessInstance {
	public interface SkyCmdProcessInstanceListener {
		String getCmdClassName();

		byte[] requestPause(String fromtarget, String cmd, byte[] body);

		byte[] requestResume(String fromtarget, String cmd, byte[] body);

		byte[] requestRelease(String fromtarget, String cmd, byte[] body);

		byte[] requestStartToVisible(String fromtarget, String cmd, byte[] body);

		byte[] requestStartToForground(String fromtarget, String cmd, byte[] body);

		byte[] onHandler(String fromtarget, String cmd, byte[] body);

		void onResult(String fromtarget, String cmd, byte[] body);

		void onCmdConnectorInit();
	}

	private static SkyCmdProcessInstance current;
	private SkyCmdProcessInstanceListener listener;
	private TCLogCrashHandler.UserCrashListener crashListener;

	public static SkyCmdProcessInstance getCmdProcessInstance(Context context,
			SkyCmdProcessInstanceListener listener) {
		final SkyCmdProcessInstance instance = new SkyCmdProcessInstance();
		instance.listener = listener;
		current = instance;
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				SkyCmdProcessInstanceListener connected = instance.listener;
				if (connected != null) {
					connected.onCmdConnectorInit();
				}
			}
		});
		return instance;
	}

	/**
	 * What the TV does when it broadcasts a command: the connector hands it to its listener.
	 */
	public static byte[] broadcast(String cmd, byte[] body) {
		SkyCmdProcessInstance instance = current;
		if (instance == null || instance.listener == null) {
			return null;
		}
		return instance.listener.onHandler("system", cmd, body);
	}

	public void setUserCrashHandler(TCLogCrashHandler.UserCrashListener userCrashListener) {
		crashListener = userCrashListener;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				TCLogCrashHandler.UserCrashListener user = crashListener;
				if (user != null) {
					user.onCrash();
				}
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}

	public void onDestory() {
		listener = null;
		crashListener = null;
		if (current == this) {
			current = null;
		}
	}
}
