package com.selsarix.homeshell;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsarix.homeshell.jni.SelsarixHomeJni;
import com.selsarix.homeshell.log.LogUtil;
import com.selsarix.homeshell.protocol.ActionProtocolCenter;
import com.skyworth.framework.skysdk.properties.SkyGeneralProperties;
import com.tianci.net.api.NetApiForCommon;
import com.tianci.user.api.SkyUserApi;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the home shell as Android does, in a new process: the singletons behind the bridge start
 * empty, as they do when the TV starts the package.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellTestBase {
	protected ActivityController<SelsarixHomeShellActivity> controller;
	protected SelsarixHomeShellActivity activity;

	@Before
	public void startShell() throws Exception {
		clear(SelsarixHomeJni.class, "sInited", false);
		clear(SelsarixHomeJni.class, "_activity", null);
		clear(ActionProtocolCenter.class, "_protocolCenter", null);
		clear(LogUtil.class, "mLogUtil", null);
		NetApiForCommon.setConnect(false, null);
		SkyUserApi.setAccount(null, null);
		SkyGeneralProperties.setProperty(SkyGeneralProperties.GeneralPropKey.CURRENT_SERVER, null);
		controller = Robolectric.buildActivity(SelsarixHomeShellActivity.class).setup();
		activity = controller.get();
		settle(300);
	}

	private static void clear(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Lets the shell's own threads run for the given real time, then runs what they posted. */
	protected static void settle(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Moves the main looper's clock, as time passes on the TV. */
	protected static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The package was terminated, and the renderer stand-in was cleaned up and holds no context. */
	protected boolean terminated() {
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		return shadowOf(manager).isPackageForceStopped(activity.getPackageName()) && !SelsarixHomeJni.showMainPage();
	}

	/** The text of the toast dialog last shown. */
	protected static String toastText() {
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	/** What was submitted to the log-server stand-in. */
	protected static List<String> submittedLogs() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SkyServerLogger")) {
			lines.add(item.msg);
		}
		return lines;
	}
}
