/*
 * Checks the shell's lifecycle as seen from outside. Keys are handled only while the home page is
 * shown, and the status bar and the homepage-switch receiver are set up at start. A pause hides
 * the page after a delay, at once if the shell itself started an activity. Focus changes reach the
 * renderer after 300 ms. Finishing, low memory, a crash, or a renderer that fails after
 * nativeCleanup all lead to termination.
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
import android.view.KeyEvent;
import android.view.View;

import com.selsarix.homeshell.jni.SelsarixHomeJni;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ShellLifecycleTest extends ShellTestBase {
	/**
	 * The tests read the visibility of img_bg to tell whether the home page is showing.
	 */
	private int background() {
		return activity.findViewById(R.id.img_bg).getVisibility();
	}

	/**
	 * By default Activity.onKeyDown starts tracking BACK and returns true. Requiring true without
	 * FLAG_START_TRACKING therefore proves the shell consumed the key itself.
	 */
	private boolean backSwallowed() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, back) && (back.getFlags() & KeyEvent.FLAG_START_TRACKING) == 0;
	}

	@Test
	public void startShowsTheHomePageAndStoresTheStatusBar() throws Exception {
		assertTrue("the native page is shown, so keys are handled", backSwallowed());
		settle(300);
		assertEquals(View.VISIBLE, background());
		// The network is down after startShell, and the stored bar has ten entries.
		assertTrue(SelsarixHomeJni.getStateBarStatus().contains("network:disable"));
		assertEquals(10, SelsarixHomeJni.getStateBarStatus().size());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent("com.skyworth.broadcast.homepage.switch")));
	}

	@Test
	public void pauseLogsTheHoverTimeAndHidesThePage() throws Exception {
		controller.pause();
		settle(300);
		// A pause submits a HoverTime log at level 0.
		assertTrue(submittedLogs().get(0).startsWith("AppInfo Sirius_HoverTime 0"));
		later(2000);
		// Looper time alone does not hide the page. The hide also needs about a second of real
		// time on the shell's threads, which settle(1200) provides.
		assertEquals("the page is hidden only after 1 s", View.VISIBLE, background());
		settle(1200);
		later(2000);
		assertEquals(View.INVISIBLE, background());
		// onKeyDown returns false, so the key is not consumed.
		assertFalse("keys pass through while the page is hidden", activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		controller.resume();
		settle(300);
		assertEquals(View.VISIBLE, background());
		// The shell started an activity just before this pause, so the page hides without the
		// one-second wait.
		SelsarixHomeJni.launchTvSetting();
		controller.pause();
		settle(300);
		later(2000);
		assertEquals("the shell started an activity: hidden at once", View.INVISIBLE, background());
	}

	@Test
	public void finishingCleansUpAndTerminates() {
		activity.finish();
		// Termination happens on the pause that follows finish, and the receiver is unregistered.
		controller.pause();
		assertTrue(terminated());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent("com.skyworth.broadcast.homepage.switch")));
	}

	@Test
	public void backIsSwallowedOnlyWithinOneSecondOfResume() throws Exception {
		assertTrue(backSwallowed());
		// Back is swallowed only within one real second of resume.
		Thread.sleep(1000);
		assertFalse(backSwallowed());
	}

	@Test
	public void homeOpensTheRecentListAfterHalfASecondWhenItResolves() {
		activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		later(600);
		// The home key is ignored when nothing resolves the recent-list action.
		assertNull("nothing resolves the recent list", shadowOf(activity).getNextStartedActivity());
		ComponentName recents = new ComponentName("com.tianci.taskmanager", "com.tianci.taskmanager.Recents");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(recents);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(recents,
				new IntentFilter("com.tianci.taskmanager.recent.action.TOGGLE_RECENTS"));
		activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		// Once the action resolves, nothing starts before 500 ms and the action starts by 600 ms.
		later(400);
		assertNull(shadowOf(activity).getNextStartedActivity());
		later(200);
		assertEquals("com.tianci.taskmanager.recent.action.TOGGLE_RECENTS",
				shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void focusChangesReachTheRendererAfter300msAndAFailureIsFatal() throws Exception {
		activity.onWindowFocusChanged(false);
		assertFalse(SelsarixHomeJni.isCurrentWindowFocused());
		activity.onWindowFocusChanged(true);
		assertTrue(SelsarixHomeJni.isCurrentWindowFocused());
		// nativeCleanup makes the renderer calls fail, so the next focus report is fatal.
		SelsarixHomeJni.nativeCleanup();
		activity.onWindowFocusChanged(false);
		settle(200);
		// After 200 ms there is no dialog yet, and by 1 s the error toast is shown and the package
		// is terminated.
		assertNull("the renderer is asked only after 300 ms", ShadowDialog.getLatestDialog());
		settle(800);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getString(R.string.fatel_error_dropfocus), toastText());
		assertTrue(terminated());
	}

	@Test
	public void aRendererThatFailsToHideOrShowIsFatal() throws Exception {
		SelsarixHomeJni.nativeCleanup();
		controller.pause();
		settle(1600);
		assertEquals(activity.getString(R.string.fatel_error_hide), toastText());
		assertTrue(terminated());
		// Resets the singletons and starts a new shell, so the second case is independent of the
		// first.
		startShell();
		SelsarixHomeJni.nativeCleanup();
		// Showing again after the pause fails with fatel_error_shown.
		controller.pause().resume();
		settle(600);
		assertEquals(activity.getString(R.string.fatel_error_shown), toastText());
	}

	@Test
	public void lowMemoryCleansUpAndTerminates() {
		activity.onLowMemory();
		assertTrue(terminated());
	}

	@Test
	public void crashCleansUpAndTerminates() throws Exception {
		Thread crashing = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("crash");
			}
		});
		crashing.start();
		// join lets the default uncaught-exception handler, which calls the crash listener, finish
		// before the check.
		crashing.join();
		assertTrue(terminated());
	}
}
