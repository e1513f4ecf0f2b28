package com.selsarix.homeshell;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selsarix.homeshell.jni.SelsarixHomeJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android (here Robolectric) creates, starts and resumes SelsarixHomeShellActivity and
 * gives its window focus, with the stand-ins of stubs/. The renderer stand-in prints each call it
 * is asked; the status bar that the shell stored is printed last.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeShellStart {
	@Test
	public void start() throws InterruptedException {
		Robolectric.buildActivity(SelsarixHomeShellActivity.class).create().start().postCreate(null)
				.resume().visible().windowFocusChanged(true);
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Status bar: " + SelsarixHomeJni.getStateBarStatus());
	}
}
