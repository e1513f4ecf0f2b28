/*
 * Checks the status bar as a set of "key:value" strings. TV broadcasts go through the connector's
 * broadcast, and Android broadcasts are sent to the activity. The shell refreshes the bar on its
 * own thread, so each broadcast is followed by a real-time wait. Covered cases are weather, Wi-Fi
 * level, third-party accounts and a homepage switch, which ends the shell.
 */
package com.selsarix.homeshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.selsarix.homeshell.jni.SelsarixHomeJni;
import com.skyworth.framework.skysdk.ipc.SkyCmdProcessInstance;
import com.skyworth.framework.skysdk.message.MessageManager;
import com.tianci.loader.SkyLoaderApi;
import com.tianci.net.api.NetApiForCommon;
import com.tianci.net.api.NetApiForWifi;
import com.tianci.net.define.NetworkDefs;
import com.tianci.system.api.TCSystemService;
import com.tianci.system.data.TCInfoSetData;
import com.tianci.user.api.SkyUserApi;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class StatusBarTest extends ShellTestBase {
	/**
	 * The username and usericon values are stored Base64-encoded with NO_WRAP, from the text's
	 * default-charset bytes.
	 */
	private static String base64(String text) {
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * A TreeSet makes comparisons independent of the order the shell stores the entries in.
	 */
	private static Set<String> status() {
		return new TreeSet<String>(SelsarixHomeJni.getStateBarStatus());
	}

	/** The TV broadcasts through the connector; the shell refreshes its status bar on its own thread. */
	private static void broadcast(String cmd, byte[] body) throws InterruptedException {
		// Returns null and does nothing when no connector listener is set.
		SkyCmdProcessInstance.broadcast(cmd, body);
		settle(300);
	}

	private static void weather(String value) throws Exception {
		TCSystemService.setSetData("SKY_SYSTEM_ENV_WEATHER", new TCInfoSetData(value));
		// The body is the key name as a quoted JSON string in UTF-8.
		broadcast("TC_SYSTEM_BROADCAST_NOTIFY_ENV_CHANCHED", JSON.toJSONString("SKY_SYSTEM_ENV_WEATHER").getBytes("UTF-8"));
	}

	@Test
	public void systemBroadcastsRefreshTheStatusBar() throws Exception {
		// All state is set before any relevant broadcast.
		TCSystemService.setSetData("SKY_SYSTEM_ENV_WEATHER", null);
		NetApiForCommon.setConnect(true, "ETHERNET");
		TCSystemService.setSetData("SKY_SYSTEM_ENV_EXTERNAL_DEVICE", new TCInfoSetData("USB,SDCARD"));
		SkyLoaderApi.setDownloadPercent(30);
		NetApiForWifi.setHotspotState(NetworkDefs.HotspotState.AP_STATE_ENABLED);
		MessageManager.setAllUnreadMessages(4);
		Map<String, Object> account = new HashMap<String, Object>();
		account.put("nick_name", "Ann");
		account.put("avatar", "http://img/ann.png");
		SkyUserApi.setAccount(account, "s1");
		broadcast("some.other.broadcast", null);
		// After an unrelated broadcast, network:disable is still present, so the bar was not
		// refreshed.
		assertTrue("a broadcast nobody cares about changes nothing", status().contains("network:disable"));
		// One network broadcast refreshes all ten entries, not just the network entry.
		broadcast("TC_NETWORK_BROADCAST_NET_CONNECTE_STATE_CHANGED", null);
		assertEquals(new TreeSet<String>(Arrays.asList("weather:disable", "network:ethernet",
				"bluetooth:disable", "usb:enable", "sdcard:enable", "download:enable", "Hotspot:enable", "msgbox:4",
				"username:" + base64("Ann"), "usericon:" + base64("http://img/ann.png"))), status());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		settle(300);
		assertTrue(status().contains("bluetooth:enable"));
	}

	@Test
	public void weatherIsShownWithOrWithoutTemperatures() throws Exception {
		weather("Shenzhen,Sunny,18,25");
		assertTrue(status().contains("weather:Shenzhen,Sunny,18,25"));
		weather("Shenzhen,Sunny");
		// With only city and condition, the value keeps a trailing comma.
		assertTrue(status().contains("weather:Shenzhen,Sunny,"));
		weather("Shenzhen,Sunny,warm,hot");
		// Temperatures that are not numbers are dropped, as if absent.
		assertTrue(status().contains("weather:Shenzhen,Sunny,"));
		weather("Shenzhen");
		// A single field is not enough, and the weather shows as disable.
		assertTrue(status().contains("weather:disable"));
	}

	@Test
	public void wifiLevelIsClampedToZeroToThree() throws Exception {
		NetApiForCommon.setConnect(true, "wifi");
		NetApiForWifi.setWifiRssi(7);
		broadcast("TC_NETWORK_BROADCAST_NET_WIFI_EVENT", null);
		// An RSSI of 7 is shown as level 3 and -60 as level 0, so the level stays within 0 to 3.
		assertTrue(status().contains("network:wifi_3"));
		NetApiForWifi.setWifiRssi(-60);
		broadcast("TC_NETWORK_BROADCAST_NET_WIFI_EVENT", null);
		assertTrue(status().contains("network:wifi_0"));
	}

	@Test
	public void thirdPartyAccountShowsItsOwnNameAndFace() throws Exception {
		Map<String, Object> qq = new HashMap<String, Object>();
		qq.put("nick", "Bo");
		qq.put("face", "https://qq/bo.png");
		Map<String, Object> account = new HashMap<String, Object>();
		// With third_account set, the name and face come from the "qq" map, not from nick_name.
		account.put("third_account", 1);
		account.put("nick_name", "own");
		account.put("qq", qq);
		SkyUserApi.setAccount(account, "s2");
		broadcast("com.tianci.user.account_changed", null);
		assertTrue(status().contains("username:" + base64("Bo")));
		assertTrue(status().contains("usericon:" + base64("https://qq/bo.png")));
		SkyUserApi.setAccount(null, null);
		broadcast("com.tianci.user.account_changed", null);
		// A null account shows username:disable.
		assertTrue(status().contains("username:disable"));
	}

	@Test
	public void homePageSwitchedToAnotherPackageFinishesTheShell() {
		Intent same = new Intent("com.skyworth.broadcast.homepage.switch");
		activity.sendBroadcast(same.putExtra("current_homepage_pkg", activity.getPackageName()));
		// A switch to the shell's own package leaves it running. Any other package finishes it and
		// terminates the package.
		later(10);
		assertFalse(activity.isFinishing());
		Intent other = new Intent("com.skyworth.broadcast.homepage.switch");
		activity.sendBroadcast(other.putExtra("current_homepage_pkg", "com.other.home"));
		later(10);
		assertTrue(activity.isFinishing());
		assertTrue(terminated());
	}
}
