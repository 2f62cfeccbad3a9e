/*
 * Runs the app as one long Robolectric test. It starts the local server, opens the launcher
 * screen, then in each 20 ms round opens whatever screen the app asked to start, until the time is
 * up. The loop finishes none of the screens it opens.
 */
package com.evrotia;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

/**
 * The program's start (not a test: the README's start command runs it alone): starts the stand-in server, launches the
 * manifest's launcher under Robolectric with the real application class, keeps the main looper running and opens each
 * screen that a screen starts, printing it, for start.seconds seconds (15 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		System.out.println("server: " + TestServer.start());
		Application app = RuntimeEnvironment.getApplication();
		// Prints each screen's class name as the screen is created.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{
			public void onActivityCreated(Activity a, Bundle b) { System.out.println("screen: " + a.getClass().getName()); }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Read from the start.seconds system property, in seconds.
		long end = System.currentTimeMillis() + Long.getLong("start.seconds", 15) * 1000;
		while (System.currentTimeMillis() < end)
		{
			// next is null in a round where nothing was started; an intent without a component is
			// skipped too.
			if (next != null && next.getComponent() != null)
			{
				// setup runs create, start, resume and visible, as when Android opens the screen.
				Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			}
			Thread.sleep(20);
			// The real sleep lets worker threads progress; the looper then runs the tasks due in
			// that same 20 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Takes the intent off the started list, so each screen opens once.
			next = shadowOf(app).getNextStartedActivity();
		}
	}
}
