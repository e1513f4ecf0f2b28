/*
 * Drives launchWithProtocol and getExpendDataByProtocol with JSON commands of the form {cmd,
 * cmd_param}. STARTAPP resolves by action, by class or by a package's launcher activity, drops a
 * repeat within about half a second, and falls back to detailtarget. STARTPLAYER needs a network
 * and records the item in the media history, which GETMOVIEHISTORYLIST lists. Malformed or unknown
 * input yields false or an empty list.
 */
package com.selsarix.homeshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsarix.homeshell.jni.SelsarixHomeJni;
import com.selsarix.homeshell.protocol.ActionProtocolCenter;
import com.tianci.media.api.SkyMediaApi;
import com.tianci.media.base.SkyMediaItem;
import com.tianci.net.api.NetApiForCommon;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class ProtocolTest extends ShellTestBase {
	/**
	 * Here cmd_param is a string that itself holds JSON, not a nested object.
	 */
	private static final String HISTORY = "{'cmd':'GETMOVIEHISTORYLIST','cmd_param':'{}'}";

	/**
	 * Swaps single quotes for double quotes so the JSON fits in Java literals. A Java "\\'"
	 * becomes \" after the swap, which is an escaped quote inside a JSON string.
	 */
	private static boolean launch(String protocol) {
		return SelsarixHomeJni.launchWithProtocol(protocol.replace('\'', '"'));
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Registers the component and a filter with the shadow package manager, so action or launcher
	 * lookups can resolve to it.
	 */
	private void install(String pkg, String cls, String action, String category) {
		ComponentName component = new ComponentName(pkg, cls);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/**
	 * The history's first element is the most recent play.
	 */
	private static SkyMediaItem lastPlayed() {
		return SkyMediaApi.getInstance().getHomeHistory().get(0);
	}

	@Test
	public void startAppByActionByClassAndByPackage() {
		// Values under "params" become string extras: the number 12 arrives as "12".
		assertTrue(launch("{'cmd':'STARTAPP','cmd_param':{'action':'tv.video.PLAY','params':{'id':12}}}"));
		Intent intent = started();
		assertEquals("tv.video.PLAY", intent.getAction());
		assertEquals("12", intent.getStringExtra("id"));
		// Advances the looper past the half-second window in which a second STARTAPP is dropped.
		later(600);
		assertTrue(launch("{'cmd':'STARTAPP','cmd_param':{'packagename':'tv.video','classname':'tv.video.Detail'}}"));
		assertEquals("tv.video.Detail", started().getComponent().getClassName());
		later(600);
		install("tv.video", "tv.video.Home", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		// With only a package name, the package's MAIN/LAUNCHER activity is started.
		assertTrue(launch("{'cmd':'STARTAPP','cmd_param':{'packagename':'tv.video'}}"));
		assertEquals("tv.video.Home", started().getComponent().getClassName());
	}

	@Test
	public void aSecondStartWithinHalfASecondIsDroppedAndTheSameCommandReusesItsIntent() {
		install("tv.video", "tv.video.Home", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		String command = "{'cmd':'STARTAPP','cmd_param':{'packagename':'tv.video'}}";
		assertTrue(launch(command));
		started();
		later(400);
		// At 400 ms the repeat returns false and starts nothing.
		assertFalse(launch(command));
		assertNull(started());
		later(200);
		// After 600 ms in total the package is removed. The same command still starts
		// tv.video.Home, so the intent resolved the first time is reused.
		shadowOf(activity.getPackageManager()).removePackage("tv.video");
		assertTrue("the cached intent is started again", launch(command));
		assertEquals("tv.video.Home", started().getComponent().getClassName());
	}

	@Test
	public void detailTargetIsTriedWhenTheFirstTargetFails() {
		// checkActivities(true) makes starting an unresolvable intent throw. The missing action
		// therefore fails, and the shell tries detailtarget.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		install("tv.video", "tv.video.Detail", "tv.video.DETAIL", Intent.CATEGORY_DEFAULT);
		String detail = "'detailtarget':{'packagename':'tv.video','classname':'tv.video.Detail'}";
		assertTrue(launch("{'cmd':'STARTAPP','cmd_param':{'action':'tv.missing.OPEN'," + detail + "}}"));
		assertEquals("tv.video.Detail", started().getComponent().getClassName());
		later(600);
		// An unknown package also falls back to detailtarget.
		assertTrue(launch("{'cmd':'STARTAPP','cmd_param':{'packagename':'tv.missing'," + detail + "}}"));
		assertEquals("tv.video.Detail", started().getComponent().getClassName());
		later(600);
		// Without a detailtarget, an unresolvable action gives false.
		assertFalse(launch("{'cmd':'STARTAPP','cmd_param':{'action':'tv.missing.OPEN'}}"));
	}

	@Test
	public void startPlayerHandsTheItemToTheTvPlayerOnlyWithNetwork() {
		NetApiForCommon.setConnect(true, "ETHERNET");
		// url_type and each extraInfo entry are copied into the item's extra map. "movie" maps to
		// MOVIE.
		assertTrue(launch("{'cmd':'STARTPLAYER','cmd_param':{'id':'7','url':'http://v/7','type':'movie','name':'Seven','url_type':'hls','extraInfo':{'source':'tv'}}}"));
		assertEquals("Seven", lastPlayed().name);
		assertEquals(SkyMediaItem.SkyMediaType.MOVIE, lastPlayed().type);
		assertEquals("hls", lastPlayed().extra.get("url_type"));
		assertEquals("tv", lastPlayed().extra.get("source"));
		// "picture" maps to IMAGE.
		assertTrue(launch("{'cmd':'STARTPLAYER','cmd_param':{'id':'7','url':'http://v/7','type':'picture'}}"));
		assertEquals(SkyMediaItem.SkyMediaType.IMAGE, lastPlayed().type);
		NetApiForCommon.setConnect(false, null);
		// Without a network the command returns false and shows the network_disconnect toast after
		// a looper step. The history still starts with id 7, so nothing was played.
		assertFalse(launch("{'cmd':'STARTPLAYER','cmd_param':{'id':'8','url':'http://v/8','type':'music'}}"));
		later(10);
		assertEquals(activity.getString(R.string.network_disconnect), toastText());
		assertEquals("7", lastPlayed().id);
	}

	@Test
	public void protocolsRunThroughTheActivityThatTheBridgeNowHolds() {
		NetApiForCommon.setConnect(true, "ETHERNET");
		// getInstance is handed a second activity that is only created. The launch must still
		// succeed, meaning the command runs through the activity held by the bridge.
		ActionProtocolCenter.getInstance(Robolectric.buildActivity(SelsarixHomeShellActivity.class).create().get());
		assertTrue("not through the other activity, whose connector is not up",
				launch("{'cmd':'STARTPLAYER','cmd_param':{'id':'7','url':'http://v/7','type':'movie'}}"));
	}

	@Test
	public void movieHistoryListsThePlayedItemsAndPlaysOneAgain() {
		NetApiForCommon.setConnect(true, "WIFI");
		launch("{'cmd':'STARTPLAYER','cmd_param':{'id':'8','url':'http://v/8','type':'music','name':'Eight'}}");
		launch("{'cmd':'STARTPLAYER','cmd_param':{'id':'7','url':'http://v/7','type':'movie','name':'Seven'}}");
		// Newest first: index 0 is Seven and index 1 is Eight.
		List<String> history = SelsarixHomeJni.getExpendDataByProtocol(HISTORY.replace('\'', '"'));
		assertEquals(2, history.size());
		JSONObject eight = JSON.parseObject(history.get(1));
		assertEquals("8", eight.getString("id"));
		assertEquals("Eight", eight.getString("title"));
		// An item that was never played reports a zero position and length.
		assertEquals("00:00:00/00:00:00", eight.getString("content"));
		// Each entry's clickaction is itself a protocol that replays the item with its original
		// type.
		assertTrue(SelsarixHomeJni.launchWithProtocol(eight.getString("clickaction")));
		assertEquals("8", lastPlayed().id);
		assertEquals(SkyMediaItem.SkyMediaType.MUSIC, lastPlayed().type);
	}

	@Test
	public void badProtocolInputGivesFalseOrAnEmptyList() {
		NetApiForCommon.setConnect(true, "WIFI");
		// Truncated JSON, an unknown cmd, an empty param string, a param string holding invalid
		// JSON, and a STARTPLAYER without url all give false, even with a network.
		assertFalse(launch("{'cmd':'STARTAPP','cmd_param':"));
		assertFalse(launch("{'cmd':'REBOOT','cmd_param':{'action':'a'}}"));
		assertFalse(launch("{'cmd':'STARTAPP','cmd_param':''}"));
		assertFalse(launch("{'cmd':'STARTAPP','cmd_param':'{\\'action\\':}'}"));
		assertFalse(launch("{'cmd':'STARTPLAYER','cmd_param':{'id':'9','type':'movie'}}"));
		// Truncated JSON, an array instead of an object, and a cmd that is not a query each give
		// an empty list.
		assertTrue(SelsarixHomeJni.getExpendDataByProtocol("{\"cmd\":\"GETMOVIEHISTORYLIST\"").isEmpty());
		assertTrue(SelsarixHomeJni.getExpendDataByProtocol(HISTORY.replace("{}", "[]").replace('\'', '"')).isEmpty());
		assertTrue(SelsarixHomeJni.getExpendDataByProtocol(HISTORY.replace("GETMOVIEHISTORYLIST", "STARTAPP").replace('\'', '"')).isEmpty());
	}
}
