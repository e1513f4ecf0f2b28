/*
 * Checks the static bridge methods against a freshly started shell. It asserts which activities or
 * broadcasts the launch calls start, and how the web-space URL is built from the server property,
 * session and md5. It also checks that queries read the network, screen-saver and locale settings,
 * and that page and click events each submit one line under the SkyServerLogger tag.
 */
package com.selsarix.homeshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;

import com.selsarix.homeshell.jni.SelsarixHomeJni;
import com.skyworth.framework.skysdk.properties.SkyGeneralProperties;
import com.tianci.net.api.NetApiForCommon;
import com.tianci.system.api.TCSystemService;
import com.tianci.system.data.TCEnumSetData;
import com.tianci.user.api.SkyUserApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BridgeTest extends ShellTestBase {
	/**
	 * Sets the screen-saver mode (null clears it) and reads the minutes back. Traced below: null
	 * gives 0, ONE_MIN 1, TWO_MIN 2, FIVE_MIN 5, TEN_MIN 10.
	 */
	private static int screenSaverMinutes(String mode) {
		TCSystemService.setSetData("SKY_SYSTEM_ENV_START_SCREEN_SAVER_MODE", mode == null ? null : new TCEnumSetData(mode));
		return SelsarixHomeJni.getScreenSaverStartupTime();
	}

	private static String url(String server, String md5) {
		SkyGeneralProperties.setProperty(SkyGeneralProperties.GeneralPropKey.CURRENT_SERVER, server);
		return SelsarixHomeJni.getHomePageWebSpaceUrl("http://default/", "space?id=3", md5);
	}

	@Test
	public void systemScreensAreStarted() {
		// The ten launches are one && chain, so evaluation stops at the first call that returns
		// false, and the failure does not say which call it was.
		assertTrue(SelsarixHomeJni.launchLocalMedia() && SelsarixHomeJni.launchTvSetting() && SelsarixHomeJni.launchQrcode()
				&& SelsarixHomeJni.launchMovieRecord() && SelsarixHomeJni.launchMyLocalGame() && SelsarixHomeJni.launchMyLocalApps()
				&& SelsarixHomeJni.launchAccount() && SelsarixHomeJni.launchNetworking() && SelsarixHomeJni.launchBlueTooth()
				&& SelsarixHomeJni.launchMessageBox());
		List<String> targets = new ArrayList<String>();
		// getNextStartedActivity consumes the most recent intent first, so inserting each at index
		// 0 restores call order. An explicit component is recorded by its class name, any other
		// intent by its action.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
			targets.add(0, intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
		}
		// Only the first three launches name a component. The others are matched on their action.
		assertEquals(Arrays.asList("com.tianci.localmedia.MainActivity", "com.tianci.setting.TianciSetting",
				"com.tianci.qrcode.SkyQrcode", "selsarix.intent.movie.history", "selsarix.intent.action.GAME_CENTER_MYGAME",
				"selsarix.intent.action.APP_STORE_MYAPPS", "android.settings.ADD_ACCOUNT_SETTINGS",
				"android.settings.NETWORK_OPERATOR_SETTINGS", "android.settings.BLUETOOTH_SETTINGS",
				"com.selsarix.action.MESSAGEBOX"), targets);
		// The screen saver is started through the application context, not the activity, so it is
		// read from the application's shadow.
		assertTrue(SelsarixHomeJni.launchScreenSaverApp());
		assertEquals("com.tianci.ad.screensaver",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		// The source list is a broadcast, not an activity start. getIntExtra defaults to 0, so a
		// missing "specialKey" would fail the check for 178.
		assertTrue(SelsarixHomeJni.launchSourceList());
		Intent sources = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("startSourceList", sources.getAction());
		assertEquals(178, sources.getIntExtra("specialKey", 0));
	}

	@Test
	public void webSpaceUrlTakesTheServerSessionAndMd5() {
		// With no server and no md5, only the default base and path remain.
		assertEquals("http://default/space?id=3", url(null, null));
		assertEquals("http://tv.example/space?id=3&_md5=ab", url("tv.example/", "ab"));
		// An empty md5 adds no "_md5" parameter.
		assertEquals("https://tv.example/space?id=3", url("https://tv.example/", ""));
		// An empty account map with session "sess" is enough to add "_s=sess", and it comes before
		// "_md5".
		SkyUserApi.setAccount(new HashMap<String, Object>(), "sess");
		assertEquals("http://default/space?id=3&_s=sess&_md5=ab", url("", "ab"));
	}

	@Test
	public void queriesAnswerFromTheTv() {
		// startShell leaves the network disconnected, so the first answer is false.
		assertFalse(SelsarixHomeJni.isNetConnected());
		NetApiForCommon.setConnect(true, "WIFI");
		assertTrue(SelsarixHomeJni.isNetConnected());
		assertEquals(0, screenSaverMinutes(null));
		assertEquals(1, screenSaverMinutes("ONE_MIN"));
		assertEquals(2, screenSaverMinutes("TWO_MIN"));
		assertEquals(5, screenSaverMinutes("FIVE_MIN"));
		assertEquals(10, screenSaverMinutes("TEN_MIN"));
		// Locale.TAIWAN gives "tw" rather than "zh", so the country is taken into account for
		// Chinese.
		Locale.setDefault(Locale.TAIWAN);
		assertEquals("tw", SelsarixHomeJni.getCurrentLanguage());
		Locale.setDefault(Locale.CHINA);
		assertEquals("zh", SelsarixHomeJni.getCurrentLanguage());
		Locale.setDefault(Locale.US);
		assertEquals("en", SelsarixHomeJni.getCurrentLanguage());
		assertTrue(SelsarixHomeJni.heartBeat());
		assertTrue(SelsarixHomeJni.finish());
		assertTrue(activity.isFinishing());
		// terminate kills the test's own pid, which ShadowProcess records instead of exiting.
		SelsarixHomeJni.terminate();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void pageCloseAndClicksAreSubmittedOnce() throws Exception {
		// Opening submits nothing by itself, so only two lines are logged overall: one on close
		// and one on click.
		assertTrue(SelsarixHomeJni.logPageOpen("movies", "row 2", 1));
		// One real second passes between open and close, so the logged duration is 1 or 2 seconds,
		// matched by "duration=[12]".
		Thread.sleep(1100);
		assertTrue(SelsarixHomeJni.logPageClose("movies", "row 2", 4));
		// The close consumed the open, so a second close returns false and adds no log line.
		assertFalse("a second close without an open submits nothing", SelsarixHomeJni.logPageClose("movies", "row 2", 4));
		assertTrue(SelsarixHomeJni.logClickEvent("poster", "Seven", 3));
		List<String> logs = submittedLogs();
		assertEquals(2, logs.size());
		// page_position comes from the close call (4), not the open call (1).
		assertTrue(logs.get(0), logs.get(0).startsWith("PageInfo Sirius_OpenEvent 1 {")
				&& logs.get(0).matches(".*duration=[12],.*") && logs.get(0).contains("page_tag=movies")
				&& logs.get(0).contains("page_detail=row 2") && logs.get(0).contains("page_position=4"));
		assertTrue(logs.get(1), logs.get(1).startsWith("Action Sirius_ClickEvent 1 {")
				&& logs.get(1).contains("module_tag=poster") && logs.get(1).contains("module_position=3"));
	}

	@Test
	public void networkToastShowsForTwoSeconds() throws Exception {
		activity.showNetStateToast();
		// Advancing the looper runs the posted toast.
		later(10);
		Dialog toast = ShadowDialog.getLatestDialog();
		assertTrue(toast.isShowing());
		assertEquals(activity.getString(R.string.network_disconnect), toastText());
		// After 1.5 s of real time the toast is still shown, and by 2.5 s it is gone, so it lasts
		// about two seconds.
		settle(1500);
		assertTrue(toast.isShowing());
		settle(1000);
		assertFalse(toast.isShowing());
	}
}
